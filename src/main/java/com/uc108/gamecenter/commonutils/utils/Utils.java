package com.uc108.gamecenter.commonutils.utils;

import android.util.DisplayMetrics;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class Utils {

    public static DisplayMetrics displayMetrics() {
        return CtGlobalDataCenter.applicationContext.getResources().getDisplayMetrics();
    }

    /**
     * The status bar's height in pixels (0 when the system names none).
     */
    public static int getStatusBarHeight() {
        android.content.res.Resources res = CtGlobalDataCenter.applicationContext.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
