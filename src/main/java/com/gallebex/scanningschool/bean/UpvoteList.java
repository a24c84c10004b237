/*
 * Plain data holder for one upvote record. Every field is private with a getter only, so none is
 * set by the code here.
 */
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
    /**
     * Int fields read as 0 and string fields read as null when never assigned.
     */
    private int book_index;
    private int section_index;
    private int video_index;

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

    public String getVideo_name() {
        return video_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getBook_index() {
        return book_index;
    }

    public int getSection_index() {
        return section_index;
    }

    public int getVideo_index() {
        return video_index;
    }
}
