/*
 * A file body that adds the voice length, which SnsBase sends and receives under the key length.
 */
package com.ctsnschat.chat.model;

public class ChatVoiceMessageBody extends ChatFileMessageBody {
    /** Seconds. */
    public int length;

    public ChatVoiceMessageBody(String localUrl, int length) {
        this.localUrl = localUrl;
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
