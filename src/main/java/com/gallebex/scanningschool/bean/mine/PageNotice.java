package com.gallebex.scanningschool.bean.mine;

import java.util.List;

/**
 * Response wrapper holding a status string and the notices list.
 */
public class PageNotice<T> {

    private String status;
    private List<NoticeList> notices;

    public String getStatus() {
        return status;
    }

    public List<NoticeList> getNotices() {
        return notices;
    }
}
