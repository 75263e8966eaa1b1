/*
 * SnsBase sends name() and parses it back with valueOf, so renaming a constant breaks the
 * exchange.
 */
package com.ctsnschat.chat.ctchatenum;

/**
 * Body kind of a message; the name is what the server stores.
 */
public enum Type {
    TXT, IMAGE, VOICE
}
