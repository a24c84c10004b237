package com.gallebex.scanningschool.bean.main;

import java.util.List;

/**
 * Response wrapper holding a status string and the comments list of one video.
 */
public class CommentPage<T> {

    private String status;
    private List<Comment> comments;

    public String getStatus() {
        return status;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
