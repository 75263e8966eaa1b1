/*
 * Reads display, resource and process facts through the global application context, so each call
 * works without an Activity.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.List;

public class Utils {

    public static DisplayMetrics displayMetrics() {
        return CtGlobalDataCenter.applicationContext.getResources().getDisplayMetrics();
    }

    /** A resource id of the app by its type and name, 0 when there is none. */
    public static int getIdByName(String type, String name) {
        // getIdentifier takes the name first and the type second, the reverse of this method's
        // parameters. The app's own package name limits the lookup to its own resources.
        return CtGlobalDataCenter.applicationContext.getResources().getIdentifier(name, type,
                CtGlobalDataCenter.applicationContext.getPackageName());
    }

    /**
     * The status bar's height in pixels (0 when the system names none).
     */
    public static int getStatusBarHeight() {
        android.content.res.Resources res = CtGlobalDataCenter.applicationContext.getResources();
        // The system's own dimen is looked up in the "android" package; an id of 0 means it does
        // not exist.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Whether the app's process is the one the user sees. */
    public static boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) CtGlobalDataCenter.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, and a process missing from it counts as background. Only the entry
        // with this process's pid is checked, and only IMPORTANCE_FOREGROUND counts, so an app
        // that is only visible gives false.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == android.os.Process.myPid()) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
