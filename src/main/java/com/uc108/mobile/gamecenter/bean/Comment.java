/*
 * Holds a comment's author, text, time, area and avatar images, plus its replies as nested Comment
 * objects. Identity rests on the id alone, so collections treat two objects with the same id as
 * one comment, whatever their content.
 */
package com.uc108.mobile.gamecenter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a game area or a news item, or a reply to a comment. Two comments are equal when
 * their ids are.
 */
public class Comment implements Serializable {

    private String id;
    private String userId;
    private String userName;
    private String content;
    /**
     * A boxed Long, so it is null when no time was set.
     */
    private Long time;
    private String area;
    private String headImg;
    private String headFrameUrl;
    /**
     * Replies are Comments themselves; the list is null unless set.
     */
    private List<Comment> listReply;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadFrameUrl() {
        return headFrameUrl;
    }

    public void setHeadFrameUrl(String headFrameUrl) {
        this.headFrameUrl = headFrameUrl;
    }

    public List<Comment> getListReply() {
        return listReply;
    }

    public void setListReply(List<Comment> listReply) {
        this.listReply = listReply;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes a comment unequal to everything, even itself. Two comments with id "7"
        // and different text are equal.
        return o instanceof Comment && id != null && id.equals(((Comment) o).id);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0. This agrees with equals, because equal comments always share a
        // non-null id.
        return id == null ? 0 : id.hashCode();
    }
}
