/*
 * On first creation, starts LocationCityEditActivity with this fragment's arguments as extras. On
 * success it hands the chosen UserDistrict to ProfileApiImpl.setLastChoice, and it removes itself
 * whatever the result.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.gamecenter.profilemodule.ProfileApiImpl;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocationCityEditActivity;

/**
 * A view-less helper on the screen that asks for the city chooser: it opens the chooser with the
 * server's cities ("userCityList") and stores the place chosen ("selectArea") as the user's city.
 */
public class ChooseLocationFragment extends Fragment {

    private static final int REQUEST_CHOOSE_CITY = 113;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restored from saved state, so recreating the host does not open the chooser
        // a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(getActivity(), LocationCityEditActivity.class)
                    .putExtras(getArguments()), REQUEST_CHOOSE_CITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a result without data leaves the stored choice unchanged.
        if (requestCode == REQUEST_CHOOSE_CITY && resultCode == android.app.Activity.RESULT_OK && data != null) {
            ProfileApiImpl.setLastChoice((UserDistrict) data.getSerializableExtra("selectArea"));
        }
        // Removed after every result, so the fragment lives for one round trip only;
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
