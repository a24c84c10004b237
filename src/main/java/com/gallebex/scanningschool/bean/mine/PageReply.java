package com.gallebex.scanningschool.bean.mine;

import java.util.List;

/**
 * Response wrapper holding a status string and the replies list.
 */
public class PageReply<T> {

    private String status;
    private List<RepliesList> replies;

    public String getStatus() {
        return status;
    }

    public List<RepliesList> getReplies() {
        return replies;
    }
}
