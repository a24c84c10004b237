/*
 * Holds the parent comment's fields at the top level, alongside a status string and the list of
 * its replies, all exposed through getters only.
 */
package com.gallebex.scanningschool.bean.main;

import java.util.List;

/**
 * Response wrapper of one comment: the comment itself (nickname, content, upvotes, ...) and the
 * replies list under it.
 */
public class CommentReplyPage<T> {

    /**
     * Status string as received; this class does not interpret it.
     */
    private String status;
    private String nickname;
    private String portrait_url;
    private String datetime;
    private String content;
    private int upvote;
    private int upvote_status;
    /**
     * getReplies returns this list itself rather than a copy, so changes made through it alter
     * this object's list.
     */
    private List<CommentReply> replies;

    public String getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getContent() {
        return content;
    }

    public int getUpvote() {
        return upvote;
    }

    public int getUpvote_status() {
        return upvote_status;
    }

    public List<CommentReply> getReplies() {
        return replies;
    }
}
