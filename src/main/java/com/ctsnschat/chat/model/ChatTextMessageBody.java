/*
 * Holds one text, which is never null unless null is passed in; SnsBase sends it under the key
 * text.
 */
package com.ctsnschat.chat.model;

public class ChatTextMessageBody extends ChatMessageBody {
    private String message = "";

    public ChatTextMessageBody() {
    }

    public ChatTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
