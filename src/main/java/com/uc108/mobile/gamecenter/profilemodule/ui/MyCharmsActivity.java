/*
 * Shows the current user's charm value, visit count, recent visitors and received gifts, all read
 * from the MyUserinfoDataManager singleton. onCreate finds the views, sets the click handlers,
 * renders once, and then registers a local receiver for "TAG_USERINFO_GETTED". Each such broadcast
 * re-renders from the manager, and onDestroy drops that registration. Tapping the visitor grid or
 * the gift grid opens the matching list screen for this user. The back button closes the screen
 * with a custom exit animation.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.StringUtils;
import com.uc108.mobile.api.profile.bean.GiftBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.VisitInfoBean;
import com.uc108.mobile.gamecenter.profilemodule.utils.MyUserinfoDataManager;
import com.uc108.mobile.gamecenter.profilemodule.widget.UserHomepageGride4;

import java.util.List;

public class MyCharmsActivity extends BaseActivity {

    private UserHomepageGride4 mLvVisitors, mLvGifts;
    private TextView mTvVisitCount, mTvCharmValue;

    private View mViewNoVisitor, mViewNoGift, mViewVisitorShowMore, mViewGiftShowMore;
    private BroadcastReceiver broadcastReceiver = null;

    /**
     * The user ID is turned into a string once, when the activity object is constructed, and is
     * passed as both arguments to the visitor and gift list screens.
     */
    final String userid = "" + UserDataCenter.getInstance().getUserID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_charms);
        // initViews must run first because renderData and the listeners use the views it finds.
        initViews();
        initListeners();
        renderData();
        registerBroadcasts();
    }

    private void initViews() {
        mViewNoGift = findViewById(R.id.no_gifts);
        mViewNoVisitor = findViewById(R.id.no_visitors);
        mViewGiftShowMore = findViewById(R.id.gifts_show_more);
        mViewVisitorShowMore = findViewById(R.id.visitors_show_more);
        mTvCharmValue = (TextView) findViewById(R.id.tv_charm_value);
        mLvGifts = (UserHomepageGride4) findViewById(R.id.layout_gifts);
        mLvVisitors = (UserHomepageGride4) findViewById(R.id.layout_visitors);
        mTvVisitCount = (TextView) findViewById(R.id.tv_visit_count);
    }

    private void registerBroadcasts() {
        // onReceive checks the action again, so only this action triggers a re-render.
        IntentFilter intentFilter = new IntentFilter("TAG_USERINFO_GETTED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("TAG_USERINFO_GETTED")) {
                    renderData();
                }
            }
        };
        BroadcastManager.getInstance().registerLocalReceiver(this,broadcastReceiver, intentFilter);
    }

    /**
     * 显示数据
     */
    private void renderData() {
        List<GiftBean> mListGifts = MyUserinfoDataManager.getInstance().getListGifts();
        List<VisitInfoBean> mListVisitors = MyUserinfoDataManager.getInstance().getVisitors();
        // The visit count is shown with a leading space in front of it.
        mTvVisitCount.setText(" " + MyUserinfoDataManager.getInstance().getVisitCount());
        int mCharmValue = MyUserinfoDataManager.getInstance().getCharmValue();

        // An empty or missing visitor list shows the placeholder and hides the grid and its
        // show-more view; otherwise the grid is filled and shown. Gifts follow the same rule
        // below.
        if (CollectionUtils.isEmpty(mListVisitors)) {
            mViewNoVisitor.setVisibility(View.VISIBLE);
            mViewVisitorShowMore.setVisibility(View.GONE);
            mLvVisitors.setVisibility(View.GONE);
        } else {
            mViewNoVisitor.setVisibility(View.GONE);
            mViewVisitorShowMore.setVisibility(View.VISIBLE);
            mLvVisitors.setVisibility(View.VISIBLE);
            mLvVisitors.setVisitorDatas(mListVisitors, mContext);
        }
        if (CollectionUtils.isEmpty(mListGifts)) {
            mViewNoGift.setVisibility(View.VISIBLE);
            mViewGiftShowMore.setVisibility(View.GONE);
            mLvGifts.setVisibility(View.GONE);
        } else {
            mViewNoGift.setVisibility(View.GONE);
            mViewGiftShowMore.setVisibility(View.VISIBLE);
            mLvGifts.setVisibility(View.VISIBLE);
            mLvGifts.setGiftDatas(mListGifts, mContext);
        }
        // The charm value's display text comes from StringUtils.getShowText, not from the raw int.
        mTvCharmValue.setText(StringUtils.getShowText(mCharmValue));
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's receiver registration through BroadcastManager before the base
        // teardown runs.
        BroadcastManager.getInstance().unRegisterReceiver(this);
        super.onDestroy();
    }

    private void initListeners() {
        // The click handlers are set on the grids themselves, so tapping anywhere on a grid opens
        // its full list.
        findViewById(R.id.layout_visitors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入访客列表页面
                UIHelper.showVistorListActivity(mContext, userid, userid);
            }
        });
        findViewById(R.id.layout_gifts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入礼物列表页面
                UIHelper.showMyGiftListActivity(mContext, userid, userid);
            }
        });
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that these two animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
            }
        });
    }
}
