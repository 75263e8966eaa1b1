/*
 * Shows stranger messages through the shared list screen. It adds a text view that briefly shows
 * how many flowers a flower message brought, then fades it out.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.ctsnschat.chat.model.ChatMessage;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.adapter.StrangerMsgAdapter;

/**
 * 陌生人私信: messages and flowers from users who are not friends.
 */
public class StrangerMsgActivity extends MsgListActivity {

    private TextView mFlowerAnimTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which has already set the stranger layout; before that
        // call the view would not exist.
        mFlowerAnimTv = (TextView) findViewById(R.id.tv_flower_anim);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_stranger_msg;
    }

    @Override
    protected String kind() {
        return "stranger";
    }

    @Override
    protected StrangerMsgAdapter createAdapter() {
        return new StrangerMsgAdapter(this, mMsgList);
    }

    /** Shows the flowers of a flower message, fading out (delay: ms before it starts). */
    public void parseFlowerMsgAndShowAnim(ChatMessage msg, int delay) {
        mFlowerAnimTv.setText("🌹 ×" + msg.attributeJson.optInt("Number"));
        mFlowerAnimTv.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        // The text stays fully visible for delay plus 1500 ms, then fades over 500 ms. With delay
        // 1000, the fade runs from 2500 to 3000 ms.
        fade.setStartOffset(delay + 1500);
        fade.setDuration(500);
        // Keeps the view at alpha 0 once the fade ends, although its visibility stays VISIBLE.
        fade.setFillAfter(true);
        mFlowerAnimTv.startAnimation(fade);
    }
}
