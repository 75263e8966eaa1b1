/*
 * Wraps android.util.Log. d and e use the fixed tag and i takes the caller's tag; String.valueOf
 * turns a null message into the text "null".
 */
package com.uc108.gamecenter.commonutils.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class LogUtil {

    private static final String TAG = "gamecenter";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
