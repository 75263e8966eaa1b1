/*
 * Holds a saved account's id, name and password, which are fixed at construction, plus display
 * fields that the account list fills in afterwards.
 */
package com.uc108.mobile.gamecenter.accountmodule.model;

/**
 * One row of the account list: a saved account (userId 0: the "add account" row).
 */
public class UserInfoBean {

    public boolean isEdit;
    /**
     * Stays -1 until it is set; the add-account and log-out rows keep it.
     */
    public int sex = -1;
    public String nickName;
    public String userPortrait;
    private int userId;
    private String name;
    private String password;

    public UserInfoBean(int userId, String name, String password) {
        this.userId = userId;
        this.name = name;
        this.password = password;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
