package com.uc108.mobile.api.hall;

import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;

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

    /** Shows an image (a web or file URL) on the whole screen. */
    void showImageViewActivity(Activity activity, String url);

    /** The game's name, with its classic area in brackets when withArea. */
    String getGameAreaName(AppBeanData appBean, boolean withArea);
}
