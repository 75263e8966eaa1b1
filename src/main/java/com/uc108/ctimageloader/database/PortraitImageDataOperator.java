/*
 * Keeps portrait URLs in the private SharedPreferences file portrait_image, one string per user
 * id. The file is opened through CtGlobalDataCenter.applicationContext, which must be set first.
 */
package com.uc108.ctimageloader.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.ctimageloader.data.ImageData;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The portraits kept on the device, by user id: the last portrait URL known for each user.
 */
public class PortraitImageDataOperator {

    private static SharedPreferences prefs() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("portrait_image", Context.MODE_PRIVATE);
    }

    public static void saveUserAvatar(String userId, String url) {
        // apply updates memory at once and writes to disk in the background; a null url removes
        // the entry.
        prefs().edit().putString(userId, url).apply();
    }

    /**
     * @return the user's kept portrait, or null when none is kept
     */
    public static ImageData getUserAvatar(String userId) {
        String url = prefs().getString(userId, null);
        if (url == null) {
            return null;
        }
        ImageData imageData = new ImageData();
        imageData.url = url;
        return imageData;
    }
}
