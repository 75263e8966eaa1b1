/*
 * SnsBase and ChatMessage set these values; a new ChatMessage starts as CREATE.
 */
package com.ctsnschat.chat.ctchatenum;

/**
 * Delivery state: a sent message goes CREATE, INPROGRESS, then SUCCESS or FAIL; a received one is
 * INPROGRESS while its attachment downloads.
 */
public enum Status {
    CREATE, INPROGRESS, FAIL, SUCCESS
}
