/*
 * Shows the contacts home screen: a message list fragment, an entry to the friend list screen and
 * a red dot for new invitations. onCreate marks invitations read, builds the views, registers an
 * SDK listener and requests all friends. SDK callbacks are handed to the fragment on the UI
 * thread. The red-dot listener is registered only while the screen is resumed, the SDK listener
 * from onCreate until onDestroy. The back controls store the current time as the unread chat
 * message time before closing.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.action.ActionGetFriendsList;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.fragment.FriendMsgFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人主页
 */
public class FriendActivity extends BaseActivity {

    private ImageView smallRedDotFriendIV; //小红点
    /**
     * Created in initUI and given a reference back to this activity; it also receives the
     * forwarded SDK callbacks.
     */
    private FriendMsgFragment friendMsgFragment;
    /**
     * Placeholder toggled through showEmptyView; null until initUI has run.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style flags are set before super.onCreate is called: white style gets a white
        // toolbar, otherwise tinting is turned off.
        if (CtGlobalDataCenter.isWhiteStyle) {
            setIsWhiteToolbar(true);
        } else {
            setIsTint(false);
        }
        super.onCreate(savedInstanceState);
        GlobalDataOperator.makeInviteListRead();
        setContentView(R.layout.activity_friend);
        // initUI must run before the fragment transaction below, since it is what creates
        // friendMsgFragment; before it there is no fragment to add.
        initUI();
        // Registered here and removed only in onDestroy, so callbacks keep arriving while the
        // activity is paused.
        TcysdkListenerWrapper.addListener(tcysdkListener);
        new ActionGetFriendsList().getAllFriends();
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, friendMsgFragment).commit();
    }

    /**
     * Added in onResume and removed in onPause, so the dot is refreshed from outside only while
     * this screen is in the foreground.
     */
    private FriendApi.FriendShowRedDotListener redDotListener = new FriendApi.FriendShowRedDotListener() {
        @Override
        public void onShowFriendRedDot() {
            renderRedPoint();
        }
    };

    private TcysdkListener tcysdkListener = new TcysdkListener() {
        @Override
        public void onCallback(int status, String data, HashMap<String, Object> customData) {
            // The status argument is passed on as the action code and the data string is dropped.
            onTcySdkCallback(status, customData);
        }
    };

    public void onTcySdkCallback(final int action, HashMap<String, Object> customData) {
        // Callbacks are posted to the UI thread before reaching the fragment, so the fragment can
        // update views; the null check covers a callback arriving before the fragment exists.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (friendMsgFragment != null) {
                    friendMsgFragment.onTcySdkCallBack(action);
                }
            }
        });
    }

    public void initUI() {
        emptyView = findViewById(R.id.ll_none);
        if (!CtGlobalDataCenter.isWhiteStyle) {
            View statusBar = findViewById(R.id.view_status_bar);
            int statusBarHeight = Utils.getStatusBarHeight();
            // Only on KitKat and later is the placeholder view resized to the status bar height at
            // full width; on older versions it keeps its layout size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusBar.setLayoutParams(lParams);
            }
        }
        smallRedDotFriendIV = (ImageView) findViewById(R.id.iv_red_point);

        findViewById(R.id.rl_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(FriendActivity.this, FriendListActivity.class);
                startActivity(intent);
                EventUtil.onEvent("news_addresslist_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        List<Fragment> fragList = new ArrayList<Fragment>();
        // Reuses a fragment that is already set, otherwise creates one.
        if (null == friendMsgFragment) {
            friendMsgFragment = new FriendMsgFragment();
        }
        friendMsgFragment.setFriendActivity(this);
        fragList.add(friendMsgFragment);

        findViewById(R.id.ll_back).setOnClickListener(backClickListener);
        findViewById(R.id.ibtn_back).setOnClickListener(backClickListener);

    }

    /**
     * Shared by the back layout and the back button.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ApiManager.getHallApi().setKeyUnReadChatMessageTime(System.currentTimeMillis());
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Does nothing until initUI has found the view.
     */
    public void showEmptyView(boolean isShow) {
        if (emptyView != null) {
            if (isShow) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiManager.getFriendApi().addFriendShowRedDotListener(redDotListener);
        // Refreshes at once, since invitations may have changed while the listener was removed.
        renderRedPoint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApiManager.getFriendApi().removeFriendShowRedDotListener(redDotListener);
    }

    /***
     * 有新朋友的时候显示小红点
     */
    public void renderRedPoint() {
        // A non-empty name of the last inviter shows the dot; null or empty hides it. Needs initUI
        // to have set the image view first.
        String inviterName = GlobalDataOperator.getLastInviteDataName();
        if (!TextUtils.isEmpty(inviterName)) {
            smallRedDotFriendIV.setVisibility(View.VISIBLE);
        } else {
            smallRedDotFriendIV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        TcysdkListenerWrapper.removeListener(tcysdkListener);
        super.onDestroy();
    }
}
