/*
 * Shows a list of cities passed in under the "userCityList" extra, sorted by spell name, and
 * returns the place the user picks to the caller. When CityUtils.isDirectlyCity accepts the first
 * city's province name, the screen lists that city's districts instead. onCreate reads the extra,
 * then initData sorts, initUi builds the views and adapter, and initListener handles taps. A
 * tapped district is returned directly. A tapped city with no districts is returned as a synthetic
 * district. A city with districts opens the district screen, and onActivityResult relays that
 * screen's choice. Every result leaves through setIntentResult under "selectArea".
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.UserCity;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.UserChooseAreaAdapter;
import com.uc108.mobile.gamecenter.profilemodule.utils.CityUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 省一级城市列表
 */
public class LocationCityEditActivity extends BaseActivity {
    private ImageButton mBackIBtn;
    private TextView titleTV;
    private View shadeView;
    private ListView cityListview;
    /**
     * Sorted in place by initData and shown only when isDistrict is false; a missing extra leaves
     * it null, and then initUi sets no adapter.
     */
    private List<UserCity> mUserCityList;
    private List<UserDistrict> mUserDistrictList;
    /**
     * True only when the first city's province passes CityUtils.isDirectlyCity; it decides which
     * list the adapter holds and how onItemClick casts each row.
     */
    private boolean isDistrict = false;

    /**
     * Duration in milliseconds of the shade fade in showShadeAnimation.
     */
    private final int TIME_ANIMATION_SHADE = 450;
    private UserChooseAreaAdapter mCityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsTint(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_choose_city);
        mUserCityList = (List<UserCity>) getIntent().getSerializableExtra("userCityList");
        if (CollectionUtils.isNotEmpty(mUserCityList)) {
            // Only the first entry is checked, so for such a province that one city's districts
            // are shown in place of the city list.
            if (CityUtils.isDirectlyCity(mUserCityList.get(0).getProvinceName())) {
                isDistrict = true;
                mUserDistrictList = mUserCityList.get(0).getDistrictList();
            }
        }
        // Sorting must come before initUi so the adapter is built over ordered lists, and initUi
        // must come before initListener because it assigns cityListview.
        initData();
        initUi();
        initListener();
    }

    /**
     * Fades the shade view from fully transparent to fully opaque over TIME_ANIMATION_SHADE
     * milliseconds.
     */
    private void showShadeAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(TIME_ANIMATION_SHADE);
        shadeView.startAnimation(alphaAnimation);
    }

    private void initData() {
        if (CollectionUtils.isNotEmpty(mUserCityList)) {
            Collections.sort(mUserCityList, new Comparator<UserCity>() {
                @Override
                public int compare(UserCity lhs, UserCity rhs) {
                    // Both spell names are upper-cased, so the order ignores case: "beijing" and
                    // "Anhui" compare as "BEIJING" and "ANHUI", which puts Anhui first.
                    return lhs.getSpellName().toUpperCase().compareTo(rhs.getSpellName().toUpperCase());
                }
            });
        }
        if (CollectionUtils.isNotEmpty(mUserDistrictList)) {
            Collections.sort(mUserDistrictList, new Comparator<UserDistrict>() {
                @Override
                public int compare(UserDistrict lhs, UserDistrict rhs) {
                    return lhs.getSpellName().toUpperCase().compareTo(rhs.getSpellName().toUpperCase());
                }
            });
        }
    }

    private void initListener() {
        cityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserCity mUserCity;
                UserDistrict mUserDistrict;
                // The row's type follows isDistrict, so the cast must use the same flag that chose
                // the adapter's list in initUi.
                if (isDistrict) {
                    mUserDistrict = (UserDistrict) parent.getItemAtPosition(position);
                    if (mUserDistrict == null) {
                        return;
                    }
                    setIntentResult(mUserDistrict);
                } else {
                    mUserCity = (UserCity) parent.getItemAtPosition(position);
                    if (mUserCity == null) {
                        return;
                    }
                    // A city without districts is returned at once, wrapped as a district with
                    // empty district fields; otherwise the district screen is opened and its
                    // choice arrives in onActivityResult.
                    if (CollectionUtils.isEmpty(mUserCity.getDistrictList())) {
                        setIntentResult(newUserDistric(mUserCity));
                        return;
                    }

                    UIHelper.showLocationDistrictActivityForResult(LocationCityEditActivity.this, mUserCity.getDistrictList());
                }

            }
        });

    }

    /**
     * Copies the city and province IDs, names and spell name into a new UserDistrict and sets the
     * district ID and name to empty strings, so the caller always receives the same result type.
     */
    private UserDistrict newUserDistric(UserCity mUserCity) {
        UserDistrict mUserDistrict = new UserDistrict();
        mUserDistrict.setCityID(mUserCity.getCityID());
        mUserDistrict.setCityName(mUserCity.getCityName());
        mUserDistrict.setDistrictID("");
        mUserDistrict.setDistrictName("");
        mUserDistrict.setProvinceID(mUserCity.getProvinceID());
        mUserDistrict.setProvinceName(mUserCity.getProvinceName());
        mUserDistrict.setSpellName(mUserCity.getSpellName());
        return mUserDistrict;
    }

    private void initUi() {
        View statusBarView = findViewById(R.id.view_status_bar);
        int heightView = Utils.getStatusBarHeight();
        // From KitKat on, the status bar placeholder is set to full width and exactly the status
        // bar height; older versions keep the layout's own size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightView);
            statusBarView.setLayoutParams(layoutParams);
        }
        ImageView bgImageView = (ImageView) findViewById(R.id.igv_bg_blur);
        // The background falls back in order: the blurred bitmap, then the default bitmap, then
        // the bundled default_bg drawable.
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
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shadeView = findViewById(R.id.view_shade);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cityListview = (ListView) findViewById(R.id.lv_location);
        if (isDistrict) {
            if (mUserDistrictList != null) {
                mCityAdapter = new UserChooseAreaAdapter(mContext, mUserDistrictList);
                cityListview.setAdapter(mCityAdapter);
            }
        } else {
            if (mUserCityList != null) {
                mCityAdapter = new UserChooseAreaAdapter(mContext, mUserCityList);
                cityListview.setAdapter(mCityAdapter);
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收区县选中回调
        if (resultCode == RESULT_OK && requestCode == 112) {
            Object object = data.getSerializableExtra("selectArea");
            LogUtil.i("zht", "object:" + object);
            setIntentResult((UserDistrict) object);
        }
    }

    /**
     * Every selection path ends here: the district is put under "selectArea", the result is set to
     * RESULT_OK and this screen closes.
     */
    private void setIntentResult(UserDistrict selectUserDistrict) {
        Intent intent = new Intent();
        intent.putExtra("selectArea", selectUserDistrict);
        // 返回选中的地区
        setResult(RESULT_OK, intent);
        finish();
    }
}
