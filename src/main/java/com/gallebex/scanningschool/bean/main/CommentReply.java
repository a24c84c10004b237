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
    private int upvote_status;
    private int reply_index;
    /**
     * View state: whether the upvote icon shows as checked. Starts false.
     */
    private boolean isZan = false;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUpvote() {
        return upvote;
    }

    public void setUpvote(int upvote) {
        this.upvote = upvote;
    }

    public int getUpvote_status() {
        return upvote_status;
    }

    public void setUpvote_status(int upvote_status) {
        this.upvote_status = upvote_status;
    }

    public int getReply_index() {
        return reply_index;
    }

    public void setReply_index(int reply_index) {
        this.reply_index = reply_index;
    }

    public boolean isZan() {
        return isZan;
    }

    public void setZan(boolean zan) {
        isZan = zan;
    }
}
