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
        return (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
