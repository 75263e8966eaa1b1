/*
 * Builds server addresses. Each getter appends a fixed path to getBaseUrl, which reads the string
 * resource and drops a trailing slash, so a setting ending in "/" does not give "//coin".
 */
package com.uc108.gamecenter.commonutils.utils;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.gamecenter.R;

/**
 * The server addresses: all made from the one setting server_base_url.
 */
public class RequestUtils {

    /**
     * The server's base URL without a trailing slash.
     */
    public static String getBaseUrl() {
        String url = CtGlobalDataCenter.applicationContext.getString(R.string.server_base_url);
        // Only one slash is removed: a value ending in "api/" becomes "api", and getUserUrl then
        // ends in "api/user".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Base of the happy-coin pages and requests.
     */
    public static String getHappyCoinPayUrl() {
        return getBaseUrl() + "/coin";
    }

    /**
     * Base of the game engine downloads: the version and ".zip" follow.
     */
    public static String getEngineUrl() {
        return getBaseUrl() + "/game/package/";
    }

    /**
     * Base of the user pages (the local-star vote page is shared from here).
     */
    public static String getUserUrl() {
        return getBaseUrl() + "/user";
    }
}
