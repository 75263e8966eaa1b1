package com.uc108.gamecenter.commonutils.utils;

import android.util.DisplayMetrics;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class Utils {

    public static DisplayMetrics displayMetrics() {
        return CtGlobalDataCenter.applicationContext.getResources().getDisplayMetrics();
    }

    /** A resource id of the app by its type and name, 0 when there is none. */
    public static int getIdByName(String type, String name) {
        return CtGlobalDataCenter.applicationContext.getResources().getIdentifier(name, type,
                CtGlobalDataCenter.applicationContext.getPackageName());
    }
}
