/*
 * Loads another user's profile by the "userId" extra and fills in the name, the charm and visit
 * counts, the framed portrait, and the visitor and gift grids. From creation on it also keeps a
 * result ready: the number of homepages returned through, which is one more than the count its own
 * child page reported. Pages opened from here through UIHelper use request 1004, so a chain of
 * homepages adds one per page as the user backs out.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.widget.UserHomepageGride4;

/**
 * Another user's homepage ("userId"): name, portrait, charm, visitors and givers. Opening it
 * counts a visit. It answers with "backCount": the homepages the user came back through.
 */
public class NewUserInfoActivity extends BaseActivity {

    private int mBackCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_userinfo);
        // The result is set at once, so leaving before any child page answers still reports
        // backCount 1.
        putResult();
        ProfileRequestManager.getUserinfo(new ProfileRequestManager.UserinfoListener() {
            @Override
            public void onResult(boolean status, ProfileRequestManager.Userinfo info) {
                // The isFinishing check skips filling in the views of a page that is already
                // closing.
                if (!status || isFinishing()) {
                    return;
                }
                ((TextView) findViewById(R.id.tv_userinfo_name)).setText(info.nickName);
                ((TextView) findViewById(R.id.tv_userinfo_charm)).setText("魅力值 " + info.charm + "  访客 " + info.visitCount);
                DefaultPortraitUtils.loadPortrait((PortraitAndFrameView) findViewById(R.id.userinfo_portrait),
                        info.portraitUrl, info.headFrameUrl, info.sex);
                ((UserHomepageGride4) findViewById(R.id.userinfo_visitors)).setVisitorDatas(info.visitors, mContext);
                ((UserHomepageGride4) findViewById(R.id.userinfo_gifts)).setGiftDatas(info.gifts, mContext);
            }

            @Override
            public void onError() {
            }
        }, getRequestTag(), getIntent().getStringExtra("userId"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1004 is the one UIHelper.showUserinfoActivity uses; a child that returns no data
        // leaves the previous count in place.
        if (requestCode == 1004 && data != null) {
            mBackCount = data.getIntExtra("backCount", 0);
            putResult();
        }
    }

    private void putResult() {
        // Example: a child reports 2, so this page reports 3 to its own opener.
        setResult(RESULT_OK, new Intent().putExtra("backCount", mBackCount + 1));
    }
}
