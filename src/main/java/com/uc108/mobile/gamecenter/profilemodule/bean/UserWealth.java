/*
 * Plain public fields with no logic. Numbers default to 0 and strings to null until something
 * fills them.
 */
package com.uc108.mobile.gamecenter.profilemodule.bean;

/**
 * One entry of the user's wealth menu (happy coins, tongbao …): its module code, name, amount, the
 * red-dot stamps and the page the server gives for it.
 */
public class UserWealth {

    public String code;
    public String name;
    public long number;
    public long redDotStamp;
    public long lastClickTimestamp;
    public String url;
}
