package com.cymevo.m.hallhomemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.activity.NonetworkActivity;

/**
 * The hall home, the app's launcher: runs the start-up flow and holds an entry for each screen
 * that no other screen opens.
 */
public class HallHomeActivity extends BaseActivity {

    private LinearLayout mLlEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_home);
        mLlEntries = (LinearLayout) findViewById(R.id.ll_entries);
        Ct108UserSdk.AutoLogin();
        addEntry("客服反馈", screen(com.uc108.mobile.gamecenter.friendmodule.ui.FeedbackActivity.class));
        if (!NetUtils.hasNetWork()) {
            startActivity(new Intent(this, NonetworkActivity.class));
        }
    }

    private void addEntry(String title, final Intent intent) {
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_home_entry, mLlEntries, false);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        mLlEntries.addView(entry);
    }

    private Intent screen(Class<?> activity) {
        return new Intent(this, activity);
    }

}
