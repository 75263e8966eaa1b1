/*
 * Sends the user's chat messages and polls for incoming ones through CtSnsChatClient, always on
 * ThreadManager tasks. sendMessage appends the message to the recipient's conversation and posts
 * it; post stores the server's id and URLs or marks the message FAIL, then notifies.
 * receiveMessages runs one poll at a time and advances sLastReceivedTime, so each poll asks only
 * for newer messages. When the signed-in user id changes, the static listener drops every
 * conversation and restarts polling from 0.
 */
package com.ct108.tcysdk.sns;

import android.text.TextUtils;
import android.util.Base64;

import com.ct108.tcysdk.data.GlobalData;
import com.ctsnschat.chat.CtSnsChatClient;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatFileMessageBody;
import com.ctsnschat.chat.model.ChatImageMessageBody;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.ctsnschat.chat.model.ChatVoiceMessageBody;
import com.ctsnschat.chat.util.ImageUtils;
import com.ctsnschat.tools.IMPathUtils;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Sends the user's messages through the IM server and fetches the ones sent to the user; each
 * message lands in the conversation of the other user, which is told of every change.
 */
public class SnsBase {

    /** Server time of the newest message received. */
    private static long sLastReceivedTime;
    /**
     * True while a poll task is queued or running; it is set and cleared under the class lock, so
     * overlapping receiveMessages calls return at once.
     */
    private static boolean sReceiving;
    /** The user whose messages are held. */
    private static long sUserId = GlobalData.UserBasicInfo.getUserID();

    static {
        // Another user signed in: their messages from the start, none of the last user's conversations.
        UserDataChangeListenerWrapper.addUserDataChangeListener((resultType, info, map) -> {
            if (GlobalData.UserBasicInfo.getUserID() != sUserId) {
                sUserId = GlobalData.UserBasicInfo.getUserID();
                sLastReceivedTime = 0;
                CtSnsChatConversation.clear();
            }
        });
    }

    /** Adds a new message to its conversation and sends it. */
    public static void sendMessage(ChatMessage message) {
        message.from = String.valueOf(GlobalData.UserBasicInfo.getUserID());
        message.status = Status.INPROGRESS;
        // The message is added before the network call, so the sender sees it at once as
        // INPROGRESS; resendMessage skips this step because the message is already in its
        // conversation.
        CtSnsChatConversation.getConversation(message.to).addMessage(message);
        post(message);
    }

    public static void resendMessage(ChatMessage message) {
        message.status = Status.INPROGRESS;
        post(message);
    }

    private static void post(final ChatMessage message) {
        ThreadManager.getInstance().addTask(new TaskBase() {
            @Override
            public void run() {
                CtSnsChatConversation conversation = CtSnsChatConversation.getConversation(message.to);
                try {
                    JSONObject reply = CtSnsChatClient.request("chat/send", toJson(message));
                    // optInt also gives 0 when code is missing, so such a reply is taken as
                    // success too.
                    if (reply.optInt("code") == 0) {
                        message.msgId = reply.optString("msgId");
                        // An image body is also a file body, so an accepted image gets both
                        // remoteUrl and thumbnailUrl from the reply.
                        if (message.chatMessageBody instanceof ChatFileMessageBody) {
                            ((ChatFileMessageBody) message.chatMessageBody).remoteUrl = reply.optString("remoteUrl");
                        }
                        if (message.chatMessageBody instanceof ChatImageMessageBody) {
                            ((ChatImageMessageBody) message.chatMessageBody).thumbnailUrl = reply.optString("thumbnailUrl");
                        }
                        message.status = Status.SUCCESS;
                    } else {
                        message.status = Status.FAIL;
                        // The server's notice (e.g. not friends) shows as a message from the other side.
                        if (!TextUtils.isEmpty(reply.optString("msg"))) {
                            // The notice is a received TXT message with from and to swapped, so it
                            // shows on the other user's side of the conversation.
                            ChatMessage notice = ChatMessage.getInstance(false, Type.TXT);
                            notice.from = message.to;
                            notice.to = message.from;
                            notice.status = Status.SUCCESS;
                            notice.chatMessageBody = new ChatTextMessageBody(reply.optString("msg"));
                            conversation.addMessage(notice);
                        }
                    }
                } catch (Exception e) {
                    // Any network, JSON or file error marks the message FAIL, which leaves it
                    // ready for resendMessage.
                    message.status = Status.FAIL;
                }
                // This runs on every outcome, so the view refreshes once the status settles.
                conversation.notifyChanged();
            }
        });
    }

    private static JSONObject toJson(ChatMessage message) throws Exception {
        JSONObject json = new JSONObject().put("from", message.from).put("to", message.to)
                .put("type", message.type.name()).put("typeId", message.typeId);
        if (message.attributeJson != null) {
            json.put("attribute", message.attributeJson);
        }
        if (message.chatMessageBody instanceof ChatTextMessageBody) {
            json.put("text", ((ChatTextMessageBody) message.chatMessageBody).getMessage());
        } else if (message.chatMessageBody instanceof ChatFileMessageBody) {
            // A file is sent inline as Base64 without line breaks, together with its name; when
            // the local file is missing, only the name is sent.
            File file = new File(((ChatFileMessageBody) message.chatMessageBody).localUrl);
            json.put("name", file.getName());
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    json.put("data", Base64.encodeToString(CtSnsChatClient.readAll(in), Base64.NO_WRAP));
                }
            }
            // A voice message also carries its length, which receive reads back under the same
            // key.
            if (message.chatMessageBody instanceof ChatVoiceMessageBody) {
                json.put("length", ((ChatVoiceMessageBody) message.chatMessageBody).getLength());
            }
        }
        return json;
    }

    /**
     * Fetches the messages sent to this user since the last fetch. Voice files are downloaded
     * before the message counts as received; images keep their server URLs and a local thumbnail.
     */
    public static synchronized void receiveMessages() {
        if (sReceiving) {
            return;
        }
        sReceiving = true;
        ThreadManager.getInstance().addTask(new TaskBase() {
            @Override
            public void run() {
                try {
                    // since is the newest server time seen so far, so only later messages come
                    // back; a missing messages array ends the loop at once.
                    JSONArray list = CtSnsChatClient.request("chat/messages?user=" + GlobalData.UserBasicInfo.getUserID()
                            + "&since=" + sLastReceivedTime, null).optJSONArray("messages");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        receive(list.getJSONObject(i));
                    }
                } catch (Exception e) {
                    // A failed poll is only logged; the next call resumes from the time reached by
                    // the messages handled before the failure.
                    e.printStackTrace();
                } finally {
                    synchronized (SnsBase.class) {
                        sReceiving = false;
                    }
                }
            }
        });
    }

    private static void receive(JSONObject json) {
        // A missing type means TXT; an unknown name makes valueOf throw, which ends this poll in
        // the caller's catch.
        Type type = Type.valueOf(json.optString("type", "TXT"));
        ChatMessage message = ChatMessage.getInstance(false, type);
        message.msgId = json.optString("msgId");
        message.from = json.optString("from");
        message.to = json.optString("to");
        message.msgTime = json.optLong("msgTime");
        message.typeId = json.optInt("typeId");
        message.attributeJson = json.optJSONObject("attribute");
        message.status = Status.SUCCESS;
        // The time is raised before the body is handled, so a message counts toward the next since
        // value even if its download fails: times 100, 250 and 180 leave 250.
        sLastReceivedTime = Math.max(sLastReceivedTime, message.msgTime);
        // Received messages go to the sender's conversation, which is also where replies to that
        // sender go.
        CtSnsChatConversation conversation = CtSnsChatConversation.getConversation(message.from);
        if (type == Type.TXT) {
            message.chatMessageBody = new ChatTextMessageBody(json.optString("text"));
        } else if (type == Type.IMAGE) {
            // The local path is the server's file name inside the sender's image folder; only the
            // thumbnail is fetched now, saved as th_ plus that name.
            ChatImageMessageBody body = new ChatImageMessageBody(new File(IMPathUtils.getImagePath(message.from), json.optString("name")).getPath());
            body.remoteUrl = json.optString("remoteUrl");
            body.thumbnailUrl = json.optString("thumbnailUrl");
            CtSnsChatClient.download(body.thumbnailUrl, new File(ImageUtils.getThumbnailImagePath(message.from, body.localUrl)));
            message.chatMessageBody = body;
        } else {
            // Any type other than TXT and IMAGE is read as voice.
            ChatVoiceMessageBody body = new ChatVoiceMessageBody(new File(IMPathUtils.getVoicePath(message.from), json.optString("name")).getPath(), json.optInt("length"));
            body.remoteUrl = json.optString("remoteUrl");
            message.chatMessageBody = body;
            // The message is added as INPROGRESS so the view shows it; downloadAttachment then
            // blocks this poll task until the file is saved or fails, and the return skips the
            // second add below.
            message.status = Status.INPROGRESS;
            conversation.addMessage(message);
            message.downloadAttachment();
            return;
        }
        conversation.addMessage(message);
    }
}
