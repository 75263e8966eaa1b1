/*
 * Tells flower messages apart: false when the message has no attribute JSON, or when its "Number"
 * is missing, zero or negative.
 */
package com.uc108.mobile.gamecenter.friendmodule.utils;

import com.ctsnschat.chat.model.ChatMessage;

public class MsgUtils {

    /** A flower message carries the number of flowers sent. */
    public static boolean isFlowerMsg(ChatMessage message) {
        return message.attributeJson != null && message.attributeJson.optInt("Number") > 0;
    }
}
