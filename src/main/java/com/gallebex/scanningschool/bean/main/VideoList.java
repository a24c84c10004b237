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

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public int getSection_index() {
        return section_index;
    }

    public void setSection_index(int section_index) {
        this.section_index = section_index;
    }
}
