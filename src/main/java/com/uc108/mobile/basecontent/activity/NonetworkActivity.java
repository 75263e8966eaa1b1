/*
 * Shows a no-network screen whose single tap target opens the system Settings screen and closes
 * this activity, then reports the tap to the Sensors analytics helper.
 */
package com.uc108.mobile.basecontent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.R;

public class NonetworkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nonetwork);

        findViewById(R.id.tvToSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                // Finishing right after launching Settings takes this screen off the back stack,
                // so pressing Back in Settings does not return here.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
