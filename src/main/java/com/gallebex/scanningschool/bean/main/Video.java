package com.gallebex.scanningschool.bean.main;

/**
 * Answer of video_load: where the video file and its source page lie.
 */
public class Video {

    private String status;
    private String video_url;
    private String source_url;

    public String getStatus() {
        return status;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getSource_url() {
        return source_url;
    }
}
