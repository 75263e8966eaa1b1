/*
 * Reads the app's version name from the package manager, asking about its own package name with no
 * flags.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The app's own package facts.
 */
public class PackageUtilsInCommon {

    /** The app's version name, "" when the package manager does not know it. */
    public static String getVersionName() {
        Context context = CtGlobalDataCenter.applicationContext;
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so callers always get a string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
