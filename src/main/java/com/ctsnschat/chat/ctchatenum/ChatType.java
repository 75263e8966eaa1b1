/*
 * Only one kind exists, and ChatMessage sets it by default.
 */
package com.ctsnschat.chat.ctchatenum;

/**
 * Kind of conversation a message belongs to.
 */
public enum ChatType {
    Chat
}
