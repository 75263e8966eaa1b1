/*
 * Holds a ranked user's id, name, portrait address, age and sex as read-only values. Every field
 * keeps its default (0 or null) until set.
 */
package com.uc108.mobile.gamecenter.profilemodule.bean;

/**
 * A user of the local star ranking.
 */
public class StarTop {
    private int userID;
    private String userName;
    private String portraitUrl;
    private int age;
    private int sex;

    public int getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }
}
