/*
 * Data for one reply: author, time, text, upvote count, the user's upvote state and the reply
 * index. All of it is read-only except isZan, a view flag set through setZan.
 */
package com.gallebex.scanningschool.bean.main;

/**
 * One reply under a comment.
 */
public class CommentReply {

    private String nickname;
    private String portrait_url;
    private String datetime;
    private String content;
    private int upvote;
    /**
     * Read-only, unlike isZan, so changing the displayed icon does not change this stored status.
     */
    private int upvote_status;
    private int reply_index;
    /**
     * View state: whether the upvote icon shows as checked. Starts false.
     */
    private boolean isZan = false;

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

    public int getReply_index() {
        return reply_index;
    }

    public boolean isZan() {
        return isZan;
    }

    public void setZan(boolean zan) {
        isZan = zan;
    }
}
