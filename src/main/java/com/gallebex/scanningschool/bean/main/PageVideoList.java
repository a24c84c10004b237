package com.gallebex.scanningschool.bean.main;

import java.util.List;

/**
 * Response wrapper holding a status string and the videos list of a section.
 */
public class PageVideoList<T> {

    private String status;
    private List<VideoList2> videos;

    public String getStatus() {
        return status;
    }

    public List<VideoList2> getVideos() {
        return videos;
    }
}
