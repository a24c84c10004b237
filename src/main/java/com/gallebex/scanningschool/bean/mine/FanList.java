/*
 * Represents one entry in a fan list: the other user's phone-number field, nickname, signature and
 * portrait link, two int follow flags, a Cstatus int and a boolean isFans marker. State is private
 * and is touched only through getters and setters that hold no logic.
 */
package com.gallebex.scanningschool.bean.mine;

public class FanList {

    private String other_phonenumber;
    private String nickname;
    private String signature;
    private String portrait_url;
    private int is_follower;
    private int is_following;
    /**
     * isFans starts explicitly false and is separate from the int is_follower and is_following
     * fields; no code here keeps them in step.
     */
    private boolean isFans=false;
    private int Cstatus;

    public int getCstatus() {
        return Cstatus;
    }

    /**
     * The parameter is lowercase cstatus while the field is Cstatus, so the assignment needs no
     * this prefix.
     */
    public void setCstatus(int cstatus) {
        Cstatus = cstatus;
    }

    /**
     * Boolean accessors are named isFans and setFans rather than following the field name
     * literally.
     */
    public boolean isFans() {
        return isFans;
    }

    public void setFans(boolean fans) {
        isFans = fans;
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
