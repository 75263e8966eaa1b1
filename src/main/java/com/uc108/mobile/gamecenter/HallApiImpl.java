package com.uc108.mobile.gamecenter;

import android.app.Activity;

import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.HallApi;

/**
 * The hall module's HallApi.
 */
public class HallApiImpl implements HallApi {

    @Override
    public void showChooseLocationActivity(Activity activity) {
        ApiManager.getProfileApi().showChooseLocationActivity(activity, true);
    }
}
