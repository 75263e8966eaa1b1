/*
 * Shows a debug settings screen from the activity_debugsettings layout, whose single wired button,
 * btnDns, asks the hall home API to open its HTTP DNS debug view; AboutTcyActivity opens it once
 * its hidden debug entry is unlocked.
 */
package com.uc108.mobile.gamecenter.profilemodule;

import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;

public class DebugSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        setContentView(R.layout.activity_debugsettings);
        // init has to run after setContentView, because findViewById can only find btnDns in the
        // inflated layout.
        init();
    }

    private void init() {
        findViewById(R.id.btnDns).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ApiManager.getHallHomeApi().openHttpdnsDebug();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
