/*
 * Shows an about screen with the user id, channel, device model, OS release and app version, which
 * can be closed by the back button, a sliding gesture or system back. onCreate inflates the
 * layout, wires these close paths, fills the info rows through showInfo and then sets up a hidden
 * debug entry in initDebugMode. Ten rapid taps on the scroll view's content reveal llDebug, which
 * opens DebugSettingsActivity. The unlock flag and the tap counter are static, so every instance
 * shares them for the life of the process, while lastClickTime belongs to each instance.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.ChannelUtils;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.widget.SlidingFinishRLView;
import com.uc108.mobile.gamecenter.profilemodule.DebugSettingsActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;

public class AboutTcyActivity extends BaseActivity {
    private LinearLayout mLinerLayout;
    private ScrollView aboutTcySV;
    private TextView channelIdTextView, userIdTextView, phoneTypeTextView,
            phoneSystemTextView, settingTcyAppVerstion;
    private SlidingFinishRLView slidingFinishRLView;
    private ImageButton mBackIBtn;
    private LinearLayout llDebug;
    private long lastClickTime;
    /**
     * Once this is set, every later instance shows llDebug at start and stops counting taps.
     */
    private static boolean debugMode;
    /**
     * Not reset when the activity is recreated; a new instance starts with lastClickTime at 0, so
     * its first tap has a gap of 0 and adds to the count left by an earlier instance.
     */
    private static int clickCount;
    /**
     * Checked with ==, so the count must land exactly on this value; because the first tap already
     * counts as 1, ten taps each within 500 ms of the one before unlock debug mode.
     */
    private static int DEBUG_COUNT = 10;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_about_tcy);
        aboutTcySV = (ScrollView) findViewById(R.id.about_tcy_sv);
        slidingFinishRLView = (SlidingFinishRLView) findViewById(R.id.silding_finish_rl);
        slidingFinishRLView
                .setOnSildingFinishListener(new SlidingFinishRLView.OnSildingFinishListener() {
                    @Override
                    public void onSildingFinish() {
                        AboutTcyActivity.this.finish();
                    }
                });
        // The scroll view is handed to the sliding layout as its touch view, so it must be looked
        // up before this call.
        slidingFinishRLView.setTouchView(aboutTcySV);
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AboutTcyActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // llDebug must be assigned before initDebugMode runs, since that method uses it both
        // directly and inside its listeners.
        llDebug = (LinearLayout) findViewById(R.id.llDebug);
        showInfo();
        initDebugMode();
    }

    private void initDebugMode() {
        // Tapping the content quickly DEBUG_COUNT times reveals the debug entry
        aboutTcySV.getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A gap over 500 ms resets the count to 0, and that tap is not counted itself:
                // taps at 0, 300 and 1200 ms give counts 1, 2 and 0. A negative gap from a clock
                // moved back also resets the count.
                if (!debugMode) {
                    long clickTime = System.currentTimeMillis();
                    if (lastClickTime == 0) {
                        lastClickTime = clickTime;
                    }
                    long diff = clickTime - lastClickTime;
                    if (diff >= 0 && diff <= 500) {
                        clickCount++;
                    } else {
                        clickCount = 0;
                    }
                    // Updated on every tap, so each gap is measured from the previous tap and not
                    // from the first one.
                    lastClickTime = clickTime;
                    if (clickCount == DEBUG_COUNT) {
                        debugMode = true;
                        llDebug.setVisibility(View.VISIBLE);
                        ToastUtils.showToast("点击按钮打开调试设置", 1000);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Shows the entry right away in a new instance when an earlier instance in the same
        // process already unlocked debug mode.
        if (debugMode) {
            llDebug.setVisibility(View.VISIBLE);
        }
        llDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(AboutTcyActivity.this, DebugSettingsActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * On API 19 and above this makes the status bar translucent so the content draws beneath it.
     * On each global layout pass it then takes the status bar height from the top of the visible
     * frame, grows the toolbar by that height and pushes the back button down by the same margin.
     * For example, a 48 px toolbar_height and a frame top of 24 px give a 72 px toolbar, full
     * width (-1), with a 24 px top margin on the button.
     */
    private void initToolBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final RelativeLayout toolBarRL = (RelativeLayout) findViewById(R.id.toolbar_rl);
            ViewTreeObserver vto = toolBarRL.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @TargetApi(16)
                public void onGlobalLayout() {
                    Rect localRect = new Rect();
                    AboutTcyActivity.this.getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(localRect);
                    int statusHeight = localRect.top;
                    RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(-1,
                            mContext.getResources().getDimensionPixelOffset(R.dimen.toolbar_height)
                                    + statusHeight);
                    toolBarRL.setLayoutParams(toolbarParams);
                    // Copies the button's current params, so its size stays the same and only the
                    // top margin changes.
                    RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                            mBackIBtn.getLayoutParams());
                    btnParams.setMargins(0, statusHeight, 0, 0);
                    mBackIBtn.setLayoutParams(btnParams);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super so this close uses the stay and finish animation pair;
        // the back button and the slide gesture only call finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
    }

    private void showInfo() {
        userIdTextView = (TextView) findViewById(R.id.setting_userid);
        channelIdTextView = (TextView) findViewById(R.id.setting_channelid);
        phoneTypeTextView = (TextView) findViewById(R.id.setting_phonetype);
        phoneSystemTextView = (TextView) findViewById(R.id.setting_phonesystem);
        settingTcyAppVerstion = (TextView) findViewById(R.id.settingTcyAppVerstion);
        mLinerLayout = (LinearLayout) findViewById(R.id.liyt_show);

        // Concatenating with "" turns a numeric id into text, so it is shown as it is instead of
        // going to the setText(int) resource overload.
        userIdTextView.setText("" + ProfileManager.getInstance().getUserProfile().getUserId());
        String channel = ChannelUtils.getTcyChannel();
        // A null channel shows a fixed text instead of the word null.
        if (channel == null) {
            channelIdTextView.setText("无");
        } else
            channelIdTextView.setText(channel);

        phoneTypeTextView.setText(Build.MODEL);
        phoneSystemTextView.setText(Build.VERSION.RELEASE);
        settingTcyAppVerstion.setVisibility(View.VISIBLE);
        // The version name gets a V prefix, so 1.2.3 is shown as V1.2.3.
        settingTcyAppVerstion.setText("V" + PackageUtilsInCommon.getVersionName());

    }

}
