package com.gallebex.scanningschool.bean.mine;

/**
 * The user's own profile.
 */
public class Info {

    private String status;
    private String nickname;
    /**
     * "男" or "女".
     */
    private String sex;
    private String signature;
    private String portrait_url;
    /**
     * 6 is 小学, 7 to 9 are 初一 to 初三, 10 to 12 are 高一 to 高三.
     */
    private int grade;
    private String area0;
    private String area1;
    private String following_number;
    private String follower_number;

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getArea0() {
        return area0;
    }

    public void setArea0(String area0) {
        this.area0 = area0;
    }

    public String getArea1() {
        return area1;
    }

    public void setArea1(String area1) {
        this.area1 = area1;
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
}
