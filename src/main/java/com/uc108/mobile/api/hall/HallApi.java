package com.uc108.mobile.api.hall;

import android.app.Activity;

/**
 * The hall (game centre) module's calls for other modules (implemented by gamecenter.HallApiImpl).
 */
public interface HallApi {

    /** Opens the city chooser. */
    void showChooseLocationActivity(Activity activity);
}
