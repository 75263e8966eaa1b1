/*
 * Plugs the "huodong" kind into the shared message list screen, with its own layout and an adapter
 * built on the list that the base activity loads and trims.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.adapter.HuodongMsgAdapter;

/**
 * 活动消息: notices of activities and awards.
 */
public class HuodongMsgActivity extends MsgListActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_huodong_msg;
    }

    @Override
    protected String kind() {
        return "huodong";
    }

    @Override
    protected HuodongMsgAdapter createAdapter() {
        // The adapter gets the base class's own list object, so every reload or deletion there is
        // what it renders.
        return new HuodongMsgAdapter(this, mMsgList);
    }
}
