/*
 * Small display helpers for the profile screens: a fixed grid gap in pixels, and charm amounts as
 * short text.
 */
package com.uc108.mobile.gamecenter.profilemodule.utils;

import android.content.Context;

/**
 * Helpers of the profile screens.
 */
public class CommonUtilsInProfile {

    /**
     * The gap between the cells of the top-up grids: 8dp in pixels.
     */
    public static int getSpace(Context context) {
        // Density times 8, plus 0.5 before truncating, rounds to the nearest pixel: density 2.75
        // gives 22.5, so 22.
        return (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A charm amount as shown elsewhere: "9999", "1.2万". */
    public static String editCharmNum(int num) {
        return com.uc108.gamecenter.commonutils.utils.StringUtils.getShowText(num);
    }
}
