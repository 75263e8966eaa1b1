/*
 * Holds one visitor's id, name, sex and portrait. username starts as an empty string rather than
 * null, and headFrameUrl is a public field with no getter.
 */
package com.uc108.mobile.gamecenter.profilemodule.bean;

/**
 * A visit to a user's homepage: who came ("visitId") and how the visitor looks.
 */
public class VisitInfoBean {
    private String visitId;
    private String username = "";
    private String sex;
    private String portraitUrl;
    public String headFrameUrl;

    public String getVisitId() {
        return visitId;
    }

    public String getUsername() {
        return username;
    }

    public String getSex() {
        return sex;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
