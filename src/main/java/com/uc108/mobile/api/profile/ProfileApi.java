/*
 * Exposes the profile module's data and screens to other modules through an interface whose
 * implementation lives in that module. Several members work in pairs: the change-city flag and the
 * flower count are each written by one method and read by another.
 */
package com.uc108.mobile.api.profile;

import android.app.Activity;
import android.graphics.Bitmap;

import com.uc108.mobile.api.profile.bean.UserDistrict;

import java.util.List;

/**
 * The profile module's calls for other modules (implemented by profilemodule.ProfileApiImpl).
 */
public interface ProfileApi {

    /** The located city to offer: [city] or [city, district]; empty when there is none. */
    List<String> getShowCity();

    /** How a city and its district are shown together. */
    String getDisplayCurrentCity(String city, String district);

    /** The city the user chose, or "" when none was chosen. */
    String getLastChoiceCity();

    boolean getIsIgnoreDituiCity();

    boolean getHasShowedChangeCity();

    /**
     * Stores the flag that getHasShowedChangeCity returns.
     */
    void setHasShowedChangeCity(boolean showed);

    /** The user's place: the chosen city, else (when allowed) the located one; null when none. */
    UserDistrict getMyLocationForRequestHeader(boolean useShowCity);

    void showChooseLocationActivity(Activity activity, boolean fromHome);

    void showQRCodeScanActivity(Activity activity);

    void showNearbyActivity(Activity activity);

    /** The user's flowers as last known. */
    int getFlowerCounts();

    /**
     * Sets the value getFlowerCounts returns; SendFlowerView reads that value only when it is
     * built.
     */
    void setFlowerCounts(int count);

    void openUserinfoActivity(Activity activity, String userId, String from);

    /** A QR code of the text. */
    Bitmap getQrBitmap(String text);
}
