/*
 * Reports whether the context's current configuration is landscape; any other orientation gives
 * false.
 */
package com.ct108.sdk.channelutils;

import android.content.Context;
import android.content.res.Configuration;

public class CommonUtils {

    public static boolean isGameLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
