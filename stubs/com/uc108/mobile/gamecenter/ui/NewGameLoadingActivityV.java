/*
 * Stand-in for the game engine's loading screen (the engine is a host program that is not here):
 * it only says what it would load.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.basecontent.BaseActivity;

/**
 * The loading screen before a room's game or a record's playback starts. The game engine that
 * would take over is not here, so the screen only says what it is loading: the room of
 * "allroominfo" with its game, or the record of "recordCode" when "isRecord".
 */
public class NewGameLoadingActivityV extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        AllRoomInfo info = (AllRoomInfo) getIntent().getSerializableExtra("allroominfo");
        if (getIntent().getBooleanExtra("isRecord", false)) {
            text.setText("正在加载录像 " + getIntent().getStringExtra("recordCode"));
        } else if (info != null && info.getRoomInfo() != null) {
            text.setText("正在进入房间 " + info.getRoomInfo().roomNo + " " + info.getUpApp().gameName);
        }
        setContentView(text);
    }
}
