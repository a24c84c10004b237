/*
 * Holds one booklet in search results: its name, its SearchSection list and an is_current string
 * that PageSearch.merge_current compares with "1".
 */
package com.gallebex.scanningschool.bean.contentbean;

import java.util.List;

public class SearchList<T> {

    private String booklet_name;
    private List<SearchSection> sections;

    private String is_current;

    public String getBooklet_name() {
        return booklet_name;
    }

    public void setBooklet_name(String booklet_name) {
        this.booklet_name = booklet_name;
    }

    public List<SearchSection> getSections() {
        return sections;
    }

    public void setSections(List<SearchSection> sections) {
        this.sections = sections;
    }

    public String getIs_current() {
        return is_current;
    }

    public void setIs_current(String is_current) {
        this.is_current = is_current;
    }
}
