/*
 * Shows how many certification photos were passed in. On confirm, it opens IdentifyShareActivity
 * with the signed-in user's data and closes with RESULT_OK. putUser is static and public, so it
 * can be used without an instance.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.wxapi.IdentifyShareActivity;

import java.util.List;

/**
 * Local-star certification: with the photos passed as "imagesStr", asking for it opens the share
 * screen that gathers votes and answers RESULT_OK.
 */
public class IdentifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify);
        // The extra is read as a list of any element type; a missing extra gives null and a count
        // of 0.
        final List<?> images = (List<?>) getIntent().getSerializableExtra("imagesStr");
        ((TextView) findViewById(R.id.tv_identify_images)).setText("认证照片：" + (images == null ? 0 : images.size()) + "张");
        findViewById(R.id.btn_identify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 0 is put first, then putUser adds area, avator, preavator and sex.
                Intent share = putUser(new Intent(mContext, IdentifyShareActivity.class).putExtra("type", 0));
                if (images != null && !images.isEmpty()) {
                    // This runs after putUser, so the first photo's string replaces the portrait
                    // URL under avator; with no photos, the portrait stays.
                    share.putExtra("avator", String.valueOf(images.get(0)));
                }
                startActivity(share);
                // RESULT_OK is set as soon as the share screen is started, whatever happens there.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** Puts the signed-in user's city, portrait, head frame and sex on an IdentifyShareActivity intent. */
    public static Intent putUser(Intent share) {
        // A missing portrait leaves avator and preavator null instead of leaving them out.
        PortraitData portrait = UserDataCenter.getInstance().getPortraitData();
        return share.putExtra("area", ApiManager.getProfileApi().getMyLocationForRequestHeader(true).getCityName())
                .putExtra("avator", portrait == null ? null : portrait.portraiturl)
                .putExtra("preavator", portrait == null ? null : portrait.headframeUrl)
                .putExtra("sex", ProfileManager.getInstance().getUserProfile().getGender());
    }
}
