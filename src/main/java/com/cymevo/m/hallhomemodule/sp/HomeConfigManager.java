/*
 * Reads and writes boolean home settings. The lazily made singleton keeps no values itself, and
 * each call opens a helper on the same "home_config" name, so gets and sets always address one
 * file.
 */
package com.cymevo.m.hallhomemodule.sp;

import com.uc108.mobile.sharedpreferences.CtSharedPreferencesHelper;

/**
 * The hall home's settings, kept in the preferences file "home_config".
 */
public class HomeConfigManager {

    private static HomeConfigManager sInstance;

    public static synchronized HomeConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new HomeConfigManager();
        }
        return sInstance;
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return new CtSharedPreferencesHelper("home_config").getBooleanValue(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        new CtSharedPreferencesHelper("home_config").setBooleanValue(key, value);
    }
}
