package com.gallebex.scanningschool.bean.mine;

import java.util.List;

/**
 * Response wrapper holding a status string and the feedbacks list.
 */
public class PageFeed<T> {

    private String status;
    private List<FeedList> feedbacks;

    public String getStatus() {
        return status;
    }

    public List<FeedList> getFeedbacks() {
        return feedbacks;
    }
}
