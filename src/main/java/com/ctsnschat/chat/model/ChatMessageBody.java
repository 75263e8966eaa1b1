package com.ctsnschat.chat.model;

/**
 * Base of every message body.
 */
public abstract class ChatMessageBody {
}
