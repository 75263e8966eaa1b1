/*
 * Both fields start empty, never null; SnsBase fills remoteUrl from the server and sends the file
 * found at localUrl.
 */
package com.ctsnschat.chat.model;

/**
 * A body with a file: its path on this device and its URL on the server.
 */
public abstract class ChatFileMessageBody extends ChatMessageBody {
    public String localUrl = "";
    public String remoteUrl = "";

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
