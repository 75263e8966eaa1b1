/*
 * Bundles the three share values, which the constructor sets once and which are afterwards only
 * read, since no setter exists.
 */
package com.uc108.mobile.api.hall.bean;

import java.io.Serializable;

/**
 * What a game's share button shares: a title, a line of text and a link.
 */
public class Share implements Serializable {

    private String title;
    private String content;
    private String url;

    /**
     * Stores the arguments as given, nulls included.
     */
    public Share(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
