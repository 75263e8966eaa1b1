/*
 * Stand-in for the device's location service (the LBS / AMap SDK), which is not here: it reports
 * the located city from the setting located_city ("city" or "city,district"; empty: not located).
 */
package com.uc108.stub.location;

import android.content.Context;

import com.uc108.mobile.gamecenter.R;

public class LocationSdk {

    /** The located city, "city" or "city,district". */
    public static String getLocatedCity(Context context) {
        return context.getString(R.string.located_city);
    }
}
