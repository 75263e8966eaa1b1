/*
 * Shows web content from WebBaseActivity with its toolbar hidden and a separate back image that
 * closes the screen. Layout and setup run only when isRecreate is false. In that case they run in
 * a fixed order: views, URL, listeners, data, then the broadcast receiver.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.mobile.gamecenter.R;

public class GameDetailWebActivity extends WebBaseActivity {
    
    private RelativeLayout toolbarRelativeLayout;
    private ImageView backImageView;
    
    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        // When isRecreate is set, nothing here is built, so the layout and back button are left to
        // the base class.
        if (!isRecreate) {
            setContentView(R.layout.activity_base_web);
            toolbarRelativeLayout = (RelativeLayout)this.findViewById(R.id.toolbar_rl);
            toolbarRelativeLayout.setVisibility(View.GONE) ;
            backImageView =  (ImageView)this.findViewById(R.id.backImageView);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            backImageView.setVisibility(View.VISIBLE);
            initView();
            initUrl();
            initListener();
            initData();
            registerBroadcastReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRecreate) {
        }
    }


}
