/*
 * Base of a channel's per-activity hook; every lifecycle method is empty, so a subclass overrides
 * only what it needs. TcyPlugin creates subclasses by reflection through a public constructor
 * taking one Activity, so every subclass must keep such a constructor.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A channel's hook into one activity's lifecycle, created with that activity by TcyPlugin.
 */
public abstract class IPluginActivity {

    private final Activity mContext;

    public IPluginActivity(Activity context) {
        mContext = context;
    }

    public Activity getContext() {
        return mContext;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * A hook like the others; it does not finish the activity.
     */
    public void finish() {
    }
}
