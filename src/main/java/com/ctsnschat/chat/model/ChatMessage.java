/*
 * Carries one message's addresses, times, status and body as public fields that SnsBase and
 * CtSnsChatConversation read and write directly. getInstance sets the direction, which
 * getConversationId uses to choose between to and from. downloadAttachment uses that id to notify
 * the right conversation after it saves a file body.
 */
package com.ctsnschat.chat.model;

import com.ctsnschat.chat.CtSnsChatClient;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Direct;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * One IM message. Sent messages are addressed to {@code to}; received ones come {@code from} the
 * other user, whose id also names the conversation.
 */
public class ChatMessage implements Serializable {
    public String msgId;
    public String from;
    public String to;
    public long msgTime;
    /** Time of the message before this one in its conversation, 0 for the first. */
    public long lasttimestamp;
    public Status status = Status.CREATE;
    public Direct direct;
    public Type type;
    public ChatType chatType = ChatType.Chat;
    public int typeId;
    public ChatMessageBody chatMessageBody;
    public JSONObject attributeJson;
    public boolean isListened;

    public static ChatMessage getInstance(boolean isSend, Type type) {
        ChatMessage message = new ChatMessage();
        message.direct = isSend ? Direct.SEND : Direct.RECEIVE;
        message.type = type;
        // Stamped with local time at creation; a received message overwrites it with the server's
        // time.
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    /** Id of the other user, which names the conversation. */
    public String getConversationId() {
        return direct == Direct.SEND ? to : from;
    }

    /**
     * Fetches the file of an image or voice message from the server into its local path. Blocks:
     * call it off the main thread. The conversation is told when it is done.
     */
    public void downloadAttachment() {
        // Text bodies have nothing to fetch, so the method returns without changing the status or
        // notifying.
        if (!(chatMessageBody instanceof ChatFileMessageBody)) {
            return;
        }
        ChatFileMessageBody body = (ChatFileMessageBody) chatMessageBody;
        status = Status.INPROGRESS;
        // The download result alone decides SUCCESS or FAIL, and the conversation is notified
        // either way.
        status = CtSnsChatClient.download(body.remoteUrl, new File(body.localUrl)) ? Status.SUCCESS : Status.FAIL;
        CtSnsChatConversation.getConversation(getConversationId()).notifyChanged();
    }
}
