/*
 * Holds the banner's image address, the address of the page it opens and its title, all set by
 * deserialization.
 */
package com.uc108.mobile.gamecenter.friendmodule.bean;

/**
 * The banner over the feedback questions: its image and the page it opens.
 */
public class FeedBackBanner {
    private String imgUrl;
    private String URL;
    private String title;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getURL() {
        return URL;
    }

    public String getTitle() {
        return title;
    }
}
