/*
 * Shows the signed-in user's nickname and charm, then keeps the charm current. It draws the value
 * MyUserinfoDataManager holds now, listens for the local broadcast that manager sends when user
 * info arrives, and asks it to refresh. The QR button builds its popup from the located city and
 * district and the portrait URL held by UserDataCenter.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.utils.MyUserinfoDataManager;
import com.uc108.mobile.gamecenter.profilemodule.widget.QrPopUpWindow;

/**
 * My homepage: name, charm (opening my charms) and my QR code.
 */
public class NewMyUserinfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_userinfo);
        ((TextView) findViewById(R.id.tv_my_name)).setText(ProfileManager.getInstance().getUserProfile().getNickName());
        // Shows whatever charm the manager holds before the refresh, so the text is filled while
        // the new value loads.
        showCharm();
        // The receiver is registered before refresh() is called, so the broadcast that answers the
        // refresh has a listener waiting.
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showCharm();
            }
        }, new IntentFilter(MyUserinfoDataManager.TAG_USERINFO_GETTED));
        MyUserinfoDataManager.getInstance().refresh();
        findViewById(R.id.tv_my_charm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MyCharmsActivity.class));
            }
        });
        findViewById(R.id.btn_my_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place and portrait are read on each click, so the popup reflects them at
                // that moment; with no portrait data, null is passed for the URL.
                UserDistrict place = ApiManager.getProfileApi().getMyLocationForRequestHeader(true);
                PortraitData portrait = UserDataCenter.getInstance().getPortraitData();
                new QrPopUpWindow(mContext, v, ApiManager.getProfileApi().getDisplayCurrentCity(place.getCityName(),
                        place.getDistrictName()), portrait == null ? null : portrait.portraiturl);
            }
        });
    }

    private void showCharm() {
        ((TextView) findViewById(R.id.tv_my_charm)).setText("魅力值 " + MyUserinfoDataManager.getInstance().getCharmValue());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receivers registered for this activity, the charm receiver among them,
        // before the base teardown.
        BroadcastManager.getInstance().unRegisterReceiver(this);
        super.onDestroy();
    }
}
