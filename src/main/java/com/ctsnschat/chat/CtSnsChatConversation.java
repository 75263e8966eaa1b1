/*
 * Keeps one conversation object per other-user id in a process-wide map, created on first request,
 * so every caller using an id shares its message list and its single listener. Message changes run
 * under the object's lock, while notifyChanged posts to the main looper, so the listener always
 * runs on the main thread after the change. Each added message records the time of the message
 * before it in lasttimestamp.
 */
package com.ctsnschat.chat;

import android.os.Handler;
import android.os.Looper;

import com.ctsnschat.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages exchanged with one user, oldest first, held in memory for this process.
 */
public class CtSnsChatConversation {

    public interface OnMessageChangedListener {
        void onMessageChanged();
    }

    /**
     * The map is reached only through static synchronized methods, which take the class lock.
     */
    private static final Map<String, CtSnsChatConversation> sConversations = new HashMap<>();

    private final String mConversationId;
    private final List<ChatMessage> mMessages = new ArrayList<>();
    private OnMessageChangedListener mListener;

    private CtSnsChatConversation(String conversationId) {
        mConversationId = conversationId;
    }

    public static synchronized CtSnsChatConversation getConversation(String conversationId) {
        CtSnsChatConversation conversation = sConversations.get(conversationId);
        if (conversation == null) {
            conversation = new CtSnsChatConversation(conversationId);
            sConversations.put(conversationId, conversation);
        }
        return conversation;
    }

    /** Forgets every conversation. */
    public static synchronized void clear() {
        sConversations.clear();
    }

    public String getConversationId() {
        return mConversationId;
    }

    public synchronized List<ChatMessage> getAllMessages() {
        // The method returns a copy, so the caller may iterate over it while messages are added on
        // other threads.
        return new ArrayList<>(mMessages);
    }

    public void setOnMessageChangedListener(OnMessageChangedListener listener) {
        mListener = listener;
    }

    public void addMessage(ChatMessage message) {
        synchronized (this) {
            // Records the time of the previous last message: adding after a message at 1000 sets
            // 1000, and the first message gets 0.
            message.lasttimestamp = mMessages.isEmpty() ? 0 : mMessages.get(mMessages.size() - 1).msgTime;
            mMessages.add(message);
        }
        notifyChanged();
    }

    public void removeMessage(ChatMessage message) {
        synchronized (this) {
            int index = mMessages.indexOf(message);
            if (index < 0) {
                return;
            }
            mMessages.remove(index);
            // The message that moved into the removed slot now follows a different one, so its
            // lasttimestamp is reset to that message's time, or to 0 at the head.
            if (index < mMessages.size()) {
                mMessages.get(index).lasttimestamp = index == 0 ? 0 : mMessages.get(index - 1).msgTime;
            }
        }
        notifyChanged();
    }

    public void setMessageListened(ChatMessage message) {
        message.isListened = true;
        notifyChanged();
    }

    /** Tells the listener on the main thread that messages or their states changed. */
    public void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onMessageChanged();
                }
            }
        });
    }
}
