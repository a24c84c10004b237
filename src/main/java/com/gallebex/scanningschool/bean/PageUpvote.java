/*
 * Holds a response status string together with the list of UpvoteList entries that comes with it.
 */
package com.gallebex.scanningschool.bean;

import java.util.List;

public class PageUpvote<T> {

    private String status;
    private List<UpvoteList> upvotes;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<UpvoteList> getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(List<UpvoteList> upvotes) {
        this.upvotes = upvotes;
    }

}
