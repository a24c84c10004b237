package com.gallebex.scanningschool.bean.main;

import java.util.List;

/**
 * Response wrapper of one comment: the comment itself (nickname, content, upvotes, ...) and the
 * replies list under it.
 */
public class CommentReplyPage<T> {

    private String status;
    private String nickname;
    private String portrait_url;
    private String datetime;
    private String content;
    private int upvote;
    private int upvote_status;
    private List<CommentReply> replies;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public int getUpvote_status() {
        return upvote_status;
    }

    public void setUpvote_status(int upvote_status) {
        this.upvote_status = upvote_status;
    }

    public List<CommentReply> getReplies() {
        return replies;
    }

    public void setReplies(List<CommentReply> replies) {
        this.replies = replies;
    }
}
