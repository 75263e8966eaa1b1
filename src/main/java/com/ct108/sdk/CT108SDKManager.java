/*
 * Singleton through which SDK code reaches the app's top activity, which TcyPlugin tracks;
 * getTopContext returns null while no activity is on top.
 */
package com.ct108.sdk;

import android.content.Context;

import com.ct108.plugin.TcyPluginWrapper;

public class CT108SDKManager {

    private static CT108SDKManager sInstance;

    public static synchronized CT108SDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new CT108SDKManager();
        }
        return sInstance;
    }

    public Context getTopContext() {
        return TcyPluginWrapper.getTopContext();
    }
}
