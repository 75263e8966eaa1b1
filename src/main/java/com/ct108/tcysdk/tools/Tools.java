/*
 * Reports whether external storage is mounted, using only Environment's state.
 */
package com.ct108.tcysdk.tools;

import android.os.Environment;

public class Tools {

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
