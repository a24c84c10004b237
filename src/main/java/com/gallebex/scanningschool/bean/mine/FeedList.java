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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
