/*
 * Implements the profile module's API on top of two preference files, screens of this module and a
 * QR encoder. Location answers combine the city last picked in the chooser with the located city,
 * and prefer the picked one. The chooser is fed by a server city list fetched on demand, and
 * setLastChoice stores its pick and broadcasts the change. The flower count lives in a separate
 * preference file. The other methods start screens, hand scanning to an external app, or draw a QR
 * code as a bitmap.
 */
package com.uc108.mobile.gamecenter.profilemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.api.profile.bean.UserCity;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocationCityEditActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.NearbyActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.fragment.ChooseLocationFragment;
import com.uc108.mobile.gamecenter.profilemodule.ui.fragment.QRCodeScanFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The profile module's ProfileApi. The user's place is kept in preferences: the located city
 * ("show_city", "city" or "city,district"; location itself is a stand-in) and the city chosen in
 * the city chooser ("last_choice_city", "last_choice_district").
 */
public class ProfileApiImpl implements ProfileApi {

    /**
     * Preference file for all the location keys below; the flower count uses PREF_PROFILE instead.
     */
    public static final String PREF_LOCATION = "profile_location";
    public static final String KEY_SHOW_CITY = "show_city";
    public static final String KEY_LAST_CHOICE_CITY = "last_choice_city";
    public static final String KEY_LAST_CHOICE_DISTRICT = "last_choice_district";
    public static final String KEY_IGNORE_DITUI_CITY = "ignore_ditui_city";
    public static final String KEY_HAS_SHOWED_CHANGE_CITY = "has_showed_change_city";
    public static final String PREF_PROFILE = "profile";
    public static final String KEY_FLOWER_COUNT = "flower_count";

    private static SharedPreferences location() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
    }

    @Override
    public List<String> getShowCity() {
        String showCity = location().getString(KEY_SHOW_CITY, "");
        // An empty or missing value gives an empty list. "cityA,districtB" gives ["cityA",
        // "districtB"], and a value with no comma gives one element. The result is a fresh
        // ArrayList that the caller may change.
        return TextUtils.isEmpty(showCity) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(showCity.split(",")));
    }

    @Override
    public String getDisplayCurrentCity(String city, String district) {
        // A null part counts as empty, so ("cityA", null) gives "cityA".
        return (city == null ? "" : city) + (district == null ? "" : district);
    }

    @Override
    public String getLastChoiceCity() {
        return location().getString(KEY_LAST_CHOICE_CITY, "");
    }

    @Override
    public boolean getIsIgnoreDituiCity() {
        return location().getBoolean(KEY_IGNORE_DITUI_CITY, false);
    }

    @Override
    public boolean getHasShowedChangeCity() {
        return location().getBoolean(KEY_HAS_SHOWED_CHANGE_CITY, false);
    }

    @Override
    public void setHasShowedChangeCity(boolean showed) {
        location().edit().putBoolean(KEY_HAS_SHOWED_CHANGE_CITY, showed).apply();
    }

    /**
     * Prefers the chooser's city and district, and falls back to the located city only when no
     * city was chosen and useShowCity is set. Example: with nothing chosen, show_city
     * "cityA,districtB" gives cityA and districtB, while show_city "cityA" gives cityA and an
     * empty district.
     */
    @Override
    public UserDistrict getMyLocationForRequestHeader(boolean useShowCity) {
        UserDistrict district = new UserDistrict();
        district.setCityName(getLastChoiceCity());
        district.setDistrictName(location().getString(KEY_LAST_CHOICE_DISTRICT, ""));
        List<String> showCity = getShowCity();
        // A chosen district alone does not block the fallback; only an empty chosen city does.
        if (TextUtils.isEmpty(district.getCityName()) && useShowCity && !showCity.isEmpty()) {
            district.setCityName(showCity.get(0));
            district.setDistrictName(showCity.size() > 1 ? showCity.get(1) : "");
        }
        return district;
    }

    /**
     * Opens the city chooser with the server's cities; on a FragmentActivity the place chosen is
     * stored as the user's city.
     */
    @Override
    public void showChooseLocationActivity(final Activity activity, boolean fromHome) {
        ProfileRequestManager.getCityList(new ProfileRequestManager.CityListListener() {
            @Override
            public void onResult(boolean status, List<UserCity> cities) {
                // A failed fetch and a screen that is already closing are both treated as a load
                // failure, so nothing is shown on a finishing activity.
                if (!status || activity.isFinishing()) {
                    ToastUtils.showToastNoRepeat(R.string.load_fail_reason);
                    return;
                }
                Bundle args = new Bundle();
                // The list is passed as a Serializable extra, so the list object the request
                // returns must be serializable.
                args.putSerializable("userCityList", (Serializable) cities);
                if (activity instanceof FragmentActivity) {
                    // The chooser is added as a tagged fragment with no container.
                    // commitAllowingStateLoss lets the commit go through even if the activity's
                    // state was saved while the request ran.
                    Fragment chooser = new ChooseLocationFragment();
                    chooser.setArguments(args);
                    ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(chooser, "choose_city")
                            .commitAllowingStateLoss();
                } else {
                    // Activities that are not FragmentActivity get the separate city edit screen,
                    // with the same "userCityList" extra.
                    activity.startActivity(new Intent(activity, LocationCityEditActivity.class).putExtras(args));
                }
            }

            @Override
            public void onError() {
                ToastUtils.showToastNoRepeat(R.string.load_fail_reason);
            }
        }, "ProfileApi");
    }

    /** Stores a chosen place as the user's city and tells the app. */
    public static void setLastChoice(UserDistrict district) {
        // Both keys go in one edit, so readers never see a new city paired with an old district.
        // The broadcast follows, so listeners read the stored values.
        location().edit().putString(KEY_LAST_CHOICE_CITY, district.getCityName())
                .putString(KEY_LAST_CHOICE_DISTRICT, district.getDistrictName()).apply();
        BroadcastManager.getInstance().sendLocalBroadcast(BroadcastActions.TAG_CITY_CHANGED);
    }

    /**
     * Hands the scan to a QR-code scanner app, when one is installed; what it scanned is read by
     * a view-less helper on the (FragmentActivity) screen.
     */
    @Override
    public void showQRCodeScanActivity(Activity activity) {
        Intent scan = new Intent(QRCodeScanFragment.ACTION_SCAN);
        // The scan is only started when some app handles ACTION_SCAN. The cast below needs the
        // activity to be a FragmentActivity.
        if (scan.resolveActivity(activity.getPackageManager()) != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(new QRCodeScanFragment(), "scan")
                    .commitAllowingStateLoss();
        } else {
            ToastUtils.showToastNoRepeat("没有可用的扫码应用");
        }
    }

    @Override
    public void showNearbyActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NearbyActivity.class));
    }

    @Override
    public int getFlowerCounts() {
        // Defaults to 0 until setFlowerCounts has stored a value.
        return CtGlobalDataCenter.applicationContext.getSharedPreferences(PREF_PROFILE, Context.MODE_PRIVATE).getInt(KEY_FLOWER_COUNT, 0);
    }

    @Override
    public void setFlowerCounts(int count) {
        CtGlobalDataCenter.applicationContext.getSharedPreferences(PREF_PROFILE, Context.MODE_PRIVATE).edit().putInt(KEY_FLOWER_COUNT, count).apply();
    }

    @Override
    public void openUserinfoActivity(Activity activity, String userId, String from) {
        // The screen is named by a class-name string, so renaming that class means changing this
        // string too.
        activity.startActivity(new Intent().setClassName(activity,
                "com.uc108.mobile.gamecenter.profilemodule.ui.NewUserInfoActivity").putExtra("userId", userId).putExtra("from", from));
    }

    @Override
    public Bitmap getQrBitmap(String text) {
        try {
            // Asks for a 300 by 300 matrix, and each matrix cell becomes one bitmap pixel.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Row-major index: with width 300, cell (x 2, y 1) lands at 1·300+2 = 302. Set
                    // cells are black and the others white.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure yields null, so callers must handle a missing bitmap.
            return null;
        }
    }
}
