/*
 * Read-only title and time of one feedback item; neither field has a setter.
 */
package com.gallebex.scanningschool.bean.mine;

/**
 * One feedback the user sent.
 */
public class FeedList {

    private String title;
    private String datetime;

    public String getTitle() {
        return title;
    }

    public String getDatetime() {
        return datetime;
    }
}
