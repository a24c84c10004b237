/*
 * Carries the data for one profile page: a status string, profile text fields, following, follower
 * and collection counts, and a list of OtherComment entries. Each field is a private value reached
 * only through a plain getter and setter, with no validation or conversion.
 */
package com.gallebex.scanningschool.bean.main;

import java.util.List;

public class PageOtherInfo<T> {

    /**
     * Here is_following is a String, while FanList and FollowingList keep their is_following as an
     * int.
     */
    private String is_following; //是否关注
    private String status;
    private String nickname;
    private String signature;
    private String portrait_url;
    /**
     * The three counts are strings, so any numeric use needs parsing by the caller.
     */
    private String following_number;
    private String follower_number;
    private String collection_number;
    /**
     * setComments stores the given list reference without copying and getComments returns that
     * same reference, so changes made through either side show up here; the field stays null until
     * set.
     */
    private List<OtherComment> comments;

    public String getIs_following() {
        return is_following;
    }

    public void setIs_following(String is_following) {
        this.is_following = is_following;
    }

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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public String getFollowing_number() {
        return following_number;
    }

    public void setFollowing_number(String following_number) {
        this.following_number = following_number;
    }

    public String getFollower_number() {
        return follower_number;
    }

    public void setFollower_number(String follower_number) {
        this.follower_number = follower_number;
    }

    public String getCollection_number() {
        return collection_number;
    }

    public void setCollection_number(String collection_number) {
        this.collection_number = collection_number;
    }

    public List<OtherComment> getComments() {
        return comments;
    }

    public void setComments(List<OtherComment> comments) {
        this.comments = comments;
    }
}
