/*
 * Lists the user's wealth items. onCreate sets up the RecyclerView with GoodsMenuAdapter. onResume
 * asks the server again each time the screen comes to the front, so values changed on other
 * screens appear on return.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.UserWealth;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.GoodsMenuAdapter;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileMenuManager;

import java.util.List;

/**
 * My wealth: the goods menu (GoodsMenuAdapter) of the user's wealth items from the server, reloaded
 * on each return.
 */
public class MyWealthActivity extends BaseActivity {

    private GoodsMenuAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wealth);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_goods_menu);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsMenuAdapter(this);
        list.setAdapter(mAdapter);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends a new request; on success the same list is stored in the
        // ProfileMenuManager singleton and given to the adapter.
        ProfileRequestManager.getUserWealth(new ProfileRequestManager.GetUserWealthListener() {
            @Override
            public void onResult(boolean succeed, List<UserWealth> wealth) {
                if (succeed) {
                    ProfileMenuManager.getInstance().setGoodsMenus(wealth);
                    mAdapter.setData(wealth);
                }
            }

            // A refusal or a failed request leaves whatever the adapter already shows.
            @Override
            public void onError() {
            }
        }, getRequestTag());
    }
}
