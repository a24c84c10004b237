package com.gallebex.scanningschool.bean;

/**
 * The logged-in user as UserLocalData keeps it (JSON text in the preferences).
 */
public class User {

    private String phone_number;
    private String nickname;
    private String sex;
    private String portrait_url;
    private String signature;
    private int grade;
    private String area0;
    private String area1;

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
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

    public String getPortrait_url() {
        return portrait_url;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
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
}
