package com.gallebex.scanningschool.bean.mine;

import java.util.List;

/**
 * Response wrapper holding a status string and the followers list.
 */
public class PageFans<T> {

    private String status;
    private List<FanList> followers;

    public String getStatus() {
        return status;
    }

    public List<FanList> getFollowers() {
        return followers;
    }
}
