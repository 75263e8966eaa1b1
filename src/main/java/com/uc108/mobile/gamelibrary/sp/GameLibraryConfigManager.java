/*
 * Reads and writes string settings in the application context's private "gamelibrary_config"
 * preferences file.
 */
package com.uc108.mobile.gamelibrary.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The game library's stored settings.
 */
public class GameLibraryConfigManager {

    private static GameLibraryConfigManager sInstance;

    public static synchronized GameLibraryConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameLibraryConfigManager();
        }
        return sInstance;
    }

    /**
     * Fetched on every call rather than kept, so it always uses the current application context.
     */
    private SharedPreferences prefs() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("gamelibrary_config", Context.MODE_PRIVATE);
    }

    public void setStringValue(String key, String value) {
        // apply writes to disk in the background; a read right after already sees the new value in
        // memory.
        prefs().edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
