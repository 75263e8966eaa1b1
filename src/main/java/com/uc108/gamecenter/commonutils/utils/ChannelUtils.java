/*
 * Reads one string from the app's manifest meta-data through the package manager, which fills the
 * metaData bundle only because GET_META_DATA is asked for.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The app's distribution channel, from the manifest's meta-data "TCY_CHANNEL" (null when unset).
 */
public class ChannelUtils {

    public static String getTcyChannel() {
        try {
            ApplicationInfo info = CtGlobalDataCenter.applicationContext.getPackageManager().getApplicationInfo(
                    CtGlobalDataCenter.applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; getString also
            // gives null when the value is not a string.
            return info.metaData == null ? null : info.metaData.getString("TCY_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
