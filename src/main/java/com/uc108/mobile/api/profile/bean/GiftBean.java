/*
 * Carries one gift giver's row for a ranking list. Every field except headFrameUrl goes through
 * accessors; headFrameUrl is public and used directly, and markedName can be read but not set
 * here. giveNumber and rank are kept as strings, so any numeric sorting or arithmetic is left to
 * callers.
 */
package com.uc108.mobile.api.profile.bean;

/**
 * A user who gave gifts: how much charm the gifts gave ("giveNumber") and the rank among givers.
 */
public class GiftBean {
    private String userID;
    private String username;
    private String markedName;
    private String portraitUrl;
    public String headFrameUrl;
    private String giveNumber;
    private String rank;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMarkedName() {
        return markedName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getGiveNumber() {
        return giveNumber;
    }

    public void setGiveNumber(String giveNumber) {
        this.giveNumber = giveNumber;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
