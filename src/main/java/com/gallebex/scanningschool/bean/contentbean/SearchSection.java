/*
 * Holds one section in search results: its name, its own index and the index of the book it
 * belongs to, each set and read through its accessor.
 */
package com.gallebex.scanningschool.bean.contentbean;

public class SearchSection {

    private String section_name;
    private int section_index;
    private int book_index;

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

    public void setBook_index(int book_index) {
        this.book_index = book_index;
    }

    public int getBook_index() {
        return book_index;
    }

}
