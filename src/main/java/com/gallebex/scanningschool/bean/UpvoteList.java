package com.gallebex.scanningschool.bean;

/**
 * One upvote on a comment of the user: who upvoted it, when, and the video the comment belongs to.
 */
public class UpvoteList {

    private String other_phonenumber;
    private String nickname;
    private String portrait_url;
    private String datetime;
    private String video_name;
    private String image_url;
    private int book_index;
    private int section_index;
    private int video_index;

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
}
