package com.gallebex.scanningschool.bean.mine;

import java.util.List;

/**
 * Response wrapper holding a status string and the followings list.
 */
public class PageFollow<T> {

    private String status;
    private List<FollowingList> followings;

    public String getStatus() {
        return status;
    }

    public List<FollowingList> getFollowings() {
        return followings;
    }
}
