/*
 * A notice's text and time string, read-only, with fields set only by reflective parsing such as
 * Gson.
 */
package com.gallebex.scanningschool.bean.mine;

/**
 * One system notice.
 */
public class NoticeList {

    private String content;
    private String datetime;

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }
}
