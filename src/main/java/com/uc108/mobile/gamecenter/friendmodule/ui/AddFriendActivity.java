/*
 * Screen offering several ways to add a friend. The back button finishes the activity, and
 * onViewClick dispatches on the id of the clicked row. The WeChat and QQ rows share the app
 * through the hall API and pass this activity as the ShareListener; the outcome comes back through
 * onError, onComplete or onCancel as a toast. onActivityResult hands results to the QQ share
 * handler.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.friendmodule.R;

public class AddFriendActivity extends BaseActivity implements HallApi.ShareListener {

    private ImageButton mBackIBtn;
    public static final int REQUEST_CODE_TO_ADD_FRIEND = 121;
    @Override
    protected void onCreate(Bundle onSavedInstanceState)
    {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initView();
    }

    private void initView()
    {
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The public method taking a View has the form an XML android:onClick handler uses. Ids that
     * match no branch are ignored.
     */
    public void onViewClick(View v)
    {
        int viewId = v.getId();
        if(viewId == R.id.add_friend_by_weixin_rl){
            // The two share options check the network first and show a toast instead of sharing
            // when it is down. Scan, nearby and search open their screens without that check.
            if (!NetUtils.hasNetWork()) {
                ToastUtils.showToastNoRepeat(R.string.net_disconnect);
            } else {
                ApiManager.getHallApi().shareApp(this, 0, this);
            }
        }else if(viewId == R.id.add_friend_by_qq_rl){

            if (!NetUtils.hasNetWork()) {
                ToastUtils.showToastNoRepeat(R.string.net_disconnect);
            } else {
                ApiManager.getHallApi().shareApp(this, 2, this);
            }
        }else if(viewId == R.id.add_friend_by_saoyisao_rl){
            ApiManager.getProfileApi().showQRCodeScanActivity(this);
        }else if(viewId == R.id.add_friend_by_nearby_rl){
            ApiManager.getProfileApi().showNearbyActivity(this);
        }else if(viewId == R.id.search_rl){
            Intent intent = new Intent(this, FriendSearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onError() {
        ToastUtils.showToastNoRepeat(R.string.share_fail);
    }

    @Override
    public void onComplete() {
        ToastUtils.showToastNoRepeat(R.string.share_success);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToastNoRepeat(R.string.share_cancle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the QQ share handler, whatever its requestCode, after the
        // base class has seen it.
        ApiManager.getHallApi().shareQQOnActivityResult(requestCode, resultCode, data);
    }
}
