/*
 * Holds one comment record as plain mutable state: text fields for the video name, image link,
 * timestamp, counts and comment body, plus int fields that place the comment by book, section,
 * video and comment index. Each field is private and is read or written only through a matching
 * getter and setter, with no checks or derived values, so any value can be stored, including null
 * strings. Implementing Serializable lets instances pass through Java object serialization, which
 * covers every non-transient field here.
 */
package com.gallebex.scanningschool.bean.main;

import java.io.Serializable;

public class OtherComment implements Serializable {

    private String video_name;
    private String image_url;
    private String datetime;
    /**
     * The upvote and reply counts are kept as strings, not numbers, so callers must parse them
     * before doing arithmetic; no accessor converts them.
     */
    private String upvote_count;
    private String reply_count;
    private String comment_content;
    /**
     * Unlike the counts, upvote_status and the four indices are ints that read as 0 until a setter
     * runs.
     */
    private int upvote_status;
    private int book_index;
    private int section_index;
    private int video_index;
    private int comment_index;

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }


    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getUpvote_count() {
        return upvote_count;
    }

    public void setUpvote_count(String upvote_count) {
        this.upvote_count = upvote_count;
    }

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public int getUpvote_status() {
        return upvote_status;
    }

    public void setUpvote_status(int upvote_status) {
        this.upvote_status = upvote_status;
    }

    public int getBook_index() {
        return book_index;
    }

    public void setBook_index(int book_index) {
        this.book_index = book_index;
    }

    public int getSection_index() {
        return section_index;
    }

    public void setSection_index(int section_index) {
        this.section_index = section_index;
    }

    public int getVideo_index() {
        return video_index;
    }

    public void setVideo_index(int video_index) {
        this.video_index = video_index;
    }

    public int getComment_index() {
        return comment_index;
    }

    public void setComment_index(int comment_index) {
        this.comment_index = comment_index;
    }
}
