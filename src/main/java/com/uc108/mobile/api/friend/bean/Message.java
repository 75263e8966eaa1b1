/*
 * A serializable notice record. Its fields are set once through the constructor and read through
 * getters, and its identity is the id alone.
 */
package com.uc108.mobile.api.friend.bean;

import java.io.Serializable;

/**
 * A platform notice. Times are epoch ms as text; showTime may be empty or "0", then createTime is
 * shown as it is.
 */
public class Message implements Serializable {
    private String id;
    private String title;
    private String content;
    private String showTime;
    private String createTime;
    private boolean isRead;

    public Message() {
    }

    public Message(String id, String title, String content, String showTime, String createTime, boolean isRead) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.showTime = showTime;
        this.createTime = createTime;
        this.isRead = isRead;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Two notices with the same id are equal whatever their text or read state, so a set, or a
     * list removal by equals, treats a fetched copy as the same notice. A notice with a null id
     * equals no other notice, and its hash is 0.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Message && id != null && id.equals(((Message) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
