package com.gallebex.scanningschool.bean.main;

public class Comment {

    private String other_phonenumber;
    private String nickname;
    private String portrait_url;
    private String datetime;
    private String content;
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

    public void setOther_phonenumber(String other_phonenumber) {
        this.other_phonenumber = other_phonenumber;
    }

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

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getUpvote_status() {
        return upvote_status;
    }

    public void setUpvote_status(int upvote_status) {
        this.upvote_status = upvote_status;
    }

    public int getComment_index() {
        return comment_index;
    }

    public void setComment_index(int comment_index) {
        this.comment_index = comment_index;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
