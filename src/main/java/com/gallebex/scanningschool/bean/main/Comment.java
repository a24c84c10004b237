/*
 * One comment, read through its getters: author, time, text, upvote and reply counts, the user's
 * own upvote state and the comment's index. Only ischeck can be changed, through setIscheck.
 */
package com.gallebex.scanningschool.bean.main;

public class Comment {

    private String other_phonenumber;
    private String nickname;
    private String portrait_url;
    private String datetime;
    private String content;
    /**
     * These counts have no setters, so they stay as loaded.
     */
    private int upvote;
    private int reply;
    /**
     * 0 when the user has not upvoted this comment.
     */
    private int upvote_status;
    private int comment_index;
    /**
     * View state: whether the upvote icon shows as checked. Starts false.
     */
    private boolean ischeck = false;

    public String getOther_phonenumber() {
        return other_phonenumber;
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

    public int getReply() {
        return reply;
    }

    public int getUpvote_status() {
        return upvote_status;
    }

    public int getComment_index() {
        return comment_index;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
