/*
 * Reports whether the active network is connected, using the connectivity service of the
 * application context.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class NetUtils {

    public static boolean hasNetWork() {
        ConnectivityManager manager = (ConnectivityManager) CtGlobalDataCenter.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
