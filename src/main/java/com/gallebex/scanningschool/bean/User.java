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
}
