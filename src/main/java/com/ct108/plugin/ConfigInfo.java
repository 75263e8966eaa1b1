/*
 * Reads the channel's settings from the app resources once, at construction, and keeps them.
 * TcyPlugin builds one in init and gives it to the plugin both as pluginContext and in
 * InitInActivity.
 */
package com.ct108.plugin;

import android.content.Context;

import com.uc108.mobile.gamecenter.R;

/**
 * The channel configuration from the app's settings: the channel's app id, and the game id and
 * extra info the account SDK signs in with.
 */
public class ConfigInfo {

    private final String mAppId;
    private final int mGameId;
    private final String mExtInfo;

    /**
     * A missing resource makes construction throw Resources.NotFoundException.
     */
    public ConfigInfo(Context context) {
        mAppId = context.getString(R.string.channel_app_id);
        mGameId = context.getResources().getInteger(R.integer.channel_game_id);
        mExtInfo = context.getString(R.string.channel_ext_info);
    }

    public String getAppId() {
        return mAppId;
    }

    public int getGameId() {
        return mGameId;
    }

    public String getExtInfo() {
        return mExtInfo;
    }
}
