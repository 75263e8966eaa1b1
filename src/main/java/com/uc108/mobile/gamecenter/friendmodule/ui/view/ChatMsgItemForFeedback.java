/*
 * Builds the view for one feedback chat message from a subclass's layout and fills in its text and
 * time. The constructor inflates the layout and calls setData at once. setData can be called again
 * later to show another message on the same view.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.gamecenter.friendmodule.R;

/**
 * A row of the feedback chat: the text, and the time when 5 minutes have passed since the row
 * before.
 */
public abstract class ChatMsgItemForFeedback {

    private View mLayout;
    private TextView mTvTime;
    private TextView mTvContent;

    public ChatMsgItemForFeedback(ChatMessage message, long msgTime, Context context) {
        // getLayoutId runs from the superclass constructor, before a subclass's own fields are
        // set, so it must return a constant.
        mLayout = LayoutInflater.from(context).inflate(getLayoutId(), null);
        mLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvTime = (TextView) mLayout.findViewById(R.id.tv_feedback_time);
        mTvContent = (TextView) mLayout.findViewById(R.id.tv_feedback_content);
        setData(message);
    }

    protected abstract int getLayoutId();

    public View getLayout() {
        return mLayout;
    }

    public void setData(ChatMessage message) {
        mTvContent.setText(((ChatTextMessageBody) message.chatMessageBody).getMessage());
        // Example: with the previous message at 1,000,000 ms and this one at 1,300,000 ms, the gap
        // is 300,000 ms, exactly 5 minutes, so the time shows.
        boolean showTime = message.msgTime - message.lasttimestamp >= 5 * 60 * 1000;
        mTvTime.setText(showTime ? CommonUtils.getShowTime(message.msgTime) : "");
        mTvTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
    }
}
