/*
 * Singleton that reads channel settings from the app resources through the application context.
 */
package com.ct108.sdk.core;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.gamecenter.R;

public class ChannelConfigHelper {

    private static ChannelConfigHelper sInstance;

    public static synchronized ChannelConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelConfigHelper();
        }
        return sInstance;
    }

    /**
     * The channel's music setting: 1 on, anything else off.
     */
    public int isMusicEnabled() {
        // The integer is returned as it is; callers compare it with 1.
        return CtGlobalDataCenter.applicationContext.getResources().getInteger(R.integer.channel_music_enabled);
    }
}
