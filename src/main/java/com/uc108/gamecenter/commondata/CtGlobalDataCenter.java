/*
 * Static fields read across the app; applicationContext stays null until startup code sets it.
 */
package com.uc108.gamecenter.commondata;

import android.content.Context;

/**
 * Data the whole app shares: the application context (set at start) and the style flags.
 */
public class CtGlobalDataCenter {

    public static Context applicationContext;

    public static boolean isWhiteStyle;
}
