package com.uc108.mobile.api.hallhome;

/**
 * The hall home module's calls for other modules (implemented by hallhomemodule.HallHomeApiImpl).
 */
public interface HallHomeApi {

    /** Turns on the HTTP layer's DNS debug mode: each resolved host is logged. */
    void openHttpdnsDebug();

    /** The home's background, blurred, for screens drawn over it; null when it has none. */
    android.graphics.Bitmap getBlurBgBitmap();

    /** The home's default background; null when it has none. */
    android.graphics.Bitmap getDefalutBitmap();
}
