package com.uc108.mobile.gamecenter.profilemodule.bean;

/**
 * One entry of the user's wealth menu (happy coins, tongbao …): its module code, name, amount and
 * the red-dot stamps.
 */
public class UserWealth {

    public String code;
    public String name;
    public long number;
    public long redDotStamp;
    public long lastClickTimestamp;
}
