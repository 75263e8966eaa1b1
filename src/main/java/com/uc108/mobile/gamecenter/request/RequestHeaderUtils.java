/*
 * Builds a new header map on each call, holding the signed-in user's id and the app's version
 * name.
 */
package com.uc108.mobile.gamecenter.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers the app's own web pages are asked with: the signed-in user and the app version.
 */
public class RequestHeaderUtils {

    public static Map<String, String> getHeaderMap() {
        Map<String, String> headers = new HashMap<>();
        // The id goes through String.valueOf, so it is sent as text whatever its type.
        headers.put("UserId", String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()));
        Context context = CtGlobalDataCenter.applicationContext;
        try {
            headers.put("AppVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the header is still sent, with empty text.
            headers.put("AppVersion", "");
        }
        return headers;
    }
}
