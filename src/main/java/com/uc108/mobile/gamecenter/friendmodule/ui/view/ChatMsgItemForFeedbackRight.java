/*
 * A feedback chat row drawn with the right-side item layout. Inflating the row and filling in the
 * text and time are left to the base class.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.content.Context;

import com.ctsnschat.chat.model.ChatMessage;
import com.uc108.mobile.gamecenter.friendmodule.R;

public class ChatMsgItemForFeedbackRight extends ChatMsgItemForFeedback {

    public ChatMsgItemForFeedbackRight(ChatMessage message, long msgTime, Context context) {
        super(message, msgTime, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_feedback_msg_right;
    }
}
