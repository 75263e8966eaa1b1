/*
 * Holds one player's id and nickname, matched by index to a record's score lists.
 */
package com.uc108.mobile.gamecenter.bean;

import java.io.Serializable;

/**
 * One player of a game record.
 */
public class UserListBean implements Serializable {
    private long userId;
    private String nickName;

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
