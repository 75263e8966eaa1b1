/*
 * Sends a named analytics event, with no properties, through the shared SensorsData instance.
 */
package com.uc108.mobile.basecontent.utils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * Analytics events: each is tracked through SensorsData under its name.
 */
public class EventUtil {

    public static void onEvent(String name) {
        SensorsDataAPI.sharedInstance().track(name);
    }
}
