/*
 * Adds a thumbnail URL, which stays empty until a send reply or a received message sets it.
 */
package com.ctsnschat.chat.model;

public class ChatImageMessageBody extends ChatFileMessageBody {
    public String thumbnailUrl = "";

    public ChatImageMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
