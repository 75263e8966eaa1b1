/*
 * Shows the district list passed under "userDistrictList", sorted by spell name without regard to
 * case, and returns the tapped district to the caller. onCreate reads the extra, then initData
 * sorts it in place, initUi builds the views and the adapter, and initListener wires the back
 * controls and the list taps. initListener uses mBackIBtn and districtListview, which initUi
 * assigns, so that call order must hold. A tap ends in setIntentResult, which sets RESULT_OK with
 * the district under "selectArea" and finishes.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.UserChooseAreaAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 区县信息
 */
public class LocationDistrictActivity extends BaseActivity {
    private ImageButton mBackIBtn;
    private TextView titleTV;
    private ListView districtListview;
    private List<UserDistrict> mUserDistrictList;
    private UserChooseAreaAdapter mDistrictAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsTint(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_choose_city);
        // The cast is unchecked; this same list instance is sorted in initData and then handed to
        // the adapter.
        mUserDistrictList = (List<UserDistrict>) getIntent().getSerializableExtra("userDistrictList");
        initData();
        initUi();
        initListener();
    }

    private void initData() {
        if (CollectionUtils.isNotEmpty(mUserDistrictList)) {
            Collections.sort(mUserDistrictList, new Comparator<UserDistrict>() {
                @Override
                public int compare(UserDistrict lhs, UserDistrict rhs) {
                    // Upper-casing both spell names makes the order ignore case; for example
                    // "xuhui" sorts after "Huangpu" because "XUHUI" is greater than "HUANGPU".
                    return lhs.getSpellName().toUpperCase().compareTo(rhs.getSpellName().toUpperCase());
                }
            });
        }
    }

    private void initListener() {
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        districtListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's object is returned as it is; the caller reads it from the "selectArea"
                // extra.
                UserDistrict userDistrict = (UserDistrict) parent.getItemAtPosition(position);
                setIntentResult(userDistrict);
            }
        });
    }

    private void initUi() {
        View statusBarView = findViewById(R.id.view_status_bar);
        int heightView = Utils.getStatusBarHeight();
        // From KitKat on, the status bar placeholder is sized to full width and the status bar
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightView);
            statusBarView.setLayoutParams(layoutParams);
        }
        ImageView bgImageView = (ImageView) findViewById(R.id.igv_bg_blur);
        // The background falls back from the blurred bitmap to the default bitmap, and then to the
        // default_bg drawable.
        if (ApiManager.getHallHomeApi().getBlurBgBitmap() != null) {
            bgImageView.setImageBitmap(ApiManager.getHallHomeApi().getBlurBgBitmap());
        } else if (ApiManager.getHallHomeApi().getDefalutBitmap() != null) {
            bgImageView.setImageBitmap(ApiManager.getHallHomeApi().getDefalutBitmap());
        } else {
            bgImageView.setImageResource(R.drawable.default_bg);
        }
        titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText("修改城市");
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        districtListview = (ListView) findViewById(R.id.lv_location);
        // Unlike the city screen, the adapter is set whether or not the extra was present.
        mDistrictAdapter = new UserChooseAreaAdapter(this, mUserDistrictList);
        districtListview.setAdapter(mDistrictAdapter);
    }


    /**
     * The key "selectArea" matches the one LocationCityEditActivity reads in onActivityResult,
     * which passes the district on to its own caller.
     */
    private void setIntentResult(UserDistrict selectUserDistrict) {
        UserDistrict mUserDistrict = selectUserDistrict;
        Intent intent = new Intent();
        intent.putExtra("selectArea", mUserDistrict);
        // 返回区县的选中回调
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
