/*
 * Holds the user's profile as parsed from a JSON response; with only getters and no constructor,
 * its fields are set reflectively, as Gson in OkHttpHelper does, using each field name,
 * underscores included, as the JSON key.
 */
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
    /**
     * Counts are kept as strings, so a caller must parse them before doing arithmetic.
     */
    private String following_number;
    private String follower_number;

    public String getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public int getGrade() {
        return grade;
    }

    public String getArea0() {
        return area0;
    }

    public String getArea1() {
        return area1;
    }

    public String getFollowing_number() {
        return following_number;
    }

    public String getFollower_number() {
        return follower_number;
    }
}
