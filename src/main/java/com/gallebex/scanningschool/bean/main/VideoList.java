/*
 * Read-only pair of a section's name and index, with no setters.
 */
package com.gallebex.scanningschool.bean.main;

/**
 * One section of a book.
 */
public class VideoList {

    private String section_name;
    private int section_index;

    public String getSection_name() {
        return section_name;
    }

    public int getSection_index() {
        return section_index;
    }
}
