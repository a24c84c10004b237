/*
 * Describes one booklet: its subject name and subject index, its own index and name, and an
 * isOpened flag.
 */
package com.gallebex.scanningschool.bean.contentbean;

public class BookList {

    private String booklet_subject;
    private int subject_index;
    private int booklet_index;
    private String booklet_name;
    /**
     * Only this field has an initial value, false, and it changes only through setOpened.
     */
    private boolean isOpened = false;

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public String getBooklet_subject() {
        return booklet_subject;
    }

    public void setBooklet_subject(String booklet_subject) {
        this.booklet_subject = booklet_subject;
    }

    public int getBooklet_index() {
        return booklet_index;
    }

    public void setBooklet_index(int booklet_index) {
        this.booklet_index = booklet_index;
    }

    public String getBooklet_name() {
        return booklet_name;
    }

    public void setBooklet_name(String booklet_name) {
        this.booklet_name = booklet_name;
    }

    public int getSubject_index() {
        return subject_index;
    }

    public void setSubject_index(int subject_index) {
        this.subject_index = subject_index;
    }

}
