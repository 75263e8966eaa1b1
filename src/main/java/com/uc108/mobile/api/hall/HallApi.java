package com.uc108.mobile.api.hall;

import android.app.Activity;
import android.content.Context;

/**
 * The hall (game centre) module's calls for other modules (implemented by gamecenter.HallApiImpl).
 */
public interface HallApi {

    /** Opens the city chooser. */
    void showChooseLocationActivity(Activity activity);

    /** Opens a web page with its title. */
    void showEventWebActivity(Context context, String url, String title);
}
