/*
 * Converts dp to pixels; adding 0.5 before the cast rounds positive values to the nearest, e.g. 10
 * dp at density 2.75 is 27.5 + 0.5, giving 28.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.res.Resources;

public class PxUtils {

    /**
     * dp to px with the screen's density; needs no context, so it works in static initialisers.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
