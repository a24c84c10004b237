package com.gallebex.scanningschool.bean.main;

import java.util.List;

/**
 * Response wrapper holding a status string and the sections list of a book.
 */
public class PageSection<T> {

    private String status;
    private List<VideoList> sections;

    public String getStatus() {
        return status;
    }

    public List<VideoList> getSections() {
        return sections;
    }
}
