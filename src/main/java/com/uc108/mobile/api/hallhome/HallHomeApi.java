package com.uc108.mobile.api.hallhome;

/**
 * The hall home module's calls for other modules (implemented by hallhomemodule.HallHomeApiImpl).
 */
public interface HallHomeApi {

    /** Turns on the HTTP layer's DNS debug mode: each resolved host is logged. */
    void openHttpdnsDebug();
}
