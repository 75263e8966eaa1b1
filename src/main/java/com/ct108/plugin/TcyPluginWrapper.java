/*
 * Static helpers for channel plugins that pass work on to Android or to TcyPlugin.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Static helpers the channel plugins call.
 */
public class TcyPluginWrapper {

    /**
     * Leaves the start activity for the app's main screen, the launcher activity.
     */
    public static void SwitchToGameActivity(Activity activity) {
        // Finishing after starting the launcher activity leaves that activity on top in place of
        // the start activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        activity.startActivity(intent);
        activity.finish();
    }

    public static Context getTopContext() {
        // Null before any activity has reported onCreate and after the top one is destroyed.
        return TcyPlugin.getInstance().getTopActivity();
    }

    public static void runOnMainThread(Runnable runnable) {
        // Posted to the main looper, so the runnable runs later even when this is called on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
