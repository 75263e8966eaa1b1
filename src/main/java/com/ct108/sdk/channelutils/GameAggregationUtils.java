/*
 * Answers game-aggregation questions from the app resources, the package manager and TcyPlugin's
 * top activity.
 */
package com.ct108.sdk.channelutils;

import android.content.Context;
import android.content.Intent;

import com.ct108.plugin.TcyPluginWrapper;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.gamecenter.R;

/**
 * Game aggregation: the games run inside the game centre, whose home is the launcher activity.
 */
public class GameAggregationUtils {

    public static boolean isOpenGameAggregation() {
        // Read from the application context held by CtGlobalDataCenter, so the caller needs no
        // context.
        return CtGlobalDataCenter.applicationContext.getResources().getBoolean(R.bool.channel_game_aggregation);
    }

    public static boolean isHomeActivity(Context context) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Compares the launcher component's class with the context's own class, so only an
        // activity context can match. A package with no launcher intent gives false.
        return launcher != null && launcher.getComponent().getClassName().equals(context.getClass().getName());
    }

    /**
     * The app has no splash screen of its own: the top screen is a splash only while none is open.
     */
    public static boolean isSplashActivity() {
        // True before the first activity reports onCreate to TcyPlugin, and again after the top
        // activity is destroyed.
        return TcyPluginWrapper.getTopContext() == null;
    }
}
