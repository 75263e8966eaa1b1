/*
 * Wraps one private SharedPreferences file, opened by name through CtGlobalDataCenter's
 * application context, which must be set before construction. Boolean reads return the default for
 * a missing key. Writes use apply, so reads see them at once while the disk write happens later.
 */
package com.uc108.mobile.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * One preferences file of the app.
 */
public class CtSharedPreferencesHelper {

    private final SharedPreferences mPreferences;

    public CtSharedPreferencesHelper(String fileName) {
        mPreferences = CtGlobalDataCenter.applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
