/*
 * Represents one entry in a following list: the other user's phone-number field, nickname,
 * signature, portrait link, int is_following and is_follower flags, a Cstatus int and a boolean
 * isFollower marker. Fields are private and are read or written only through plain getters and
 * setters.
 */
package com.gallebex.scanningschool.bean.mine;

public class FollowingList {

    private String other_phonenumber;
    private String nickname;
    private String signature;
    private String portrait_url;
    private int is_following;
    private int Cstatus;
    private int is_follower;
    /**
     * isFollower has no initialiser and so defaults to false; it is independent of the int
     * is_follower field, and nothing here syncs them.
     */
    private boolean isFollower;

    /**
     * The boolean pair is named isFollower and setFollower, not after the field literally.
     */
    public boolean isFollower() {
        return isFollower;
    }

    public void setFollower(boolean follower) {
        isFollower = follower;
    }
    public int getCstatus() {
        return Cstatus;
    }

    /**
     * The parameter cstatus differs in case from the field Cstatus, so no this prefix is required.
     */
    public void setCstatus(int cstatus) {
        Cstatus = cstatus;
    }
    public int getIs_following() {
        return is_following;
    }

    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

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

    public int getIs_follower() {
        return is_follower;
    }

    public void setIs_follower(int is_follower) {
        this.is_follower = is_follower;
    }
}
