/*
 * Answers HallHomeApi for the hall home. It can only turn the HTTP layer's DNS debug on, never
 * off, and it returns null from both bitmap getters.
 */
package com.cymevo.m.hallhomemodule;

import com.cymevo.m.cthttp.CtHttp;
import com.uc108.mobile.api.hallhome.HallHomeApi;

/**
 * The hall home module's HallHomeApi.
 */
public class HallHomeApiImpl implements HallHomeApi {

    @Override
    public void openHttpdnsDebug() {
        CtHttp.setDnsDebug(true);
    }

    /** The home draws no background picture: the screens over it use their own default. */
    @Override
    public android.graphics.Bitmap getBlurBgBitmap() {
        return null;
    }

    @Override
    public android.graphics.Bitmap getDefalutBitmap() {
        return null;
    }
}
