/*
 * ChatMessage.getConversationId picks to for SEND and from for RECEIVE.
 */
package com.ctsnschat.chat.ctchatenum;

/**
 * Whether this user sent the message or received it.
 */
public enum Direct {
    SEND, RECEIVE
}
