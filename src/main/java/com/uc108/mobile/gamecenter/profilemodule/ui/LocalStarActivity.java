/*
 * Hosts the star-ranking and local-celebrity fragments in one container. Tabs switch by showing
 * one fragment and hiding the other, not by replacing them, so both stay added. Before the
 * fragments are added, onCreate fills two statics: the grid cell width and the portrait list. A
 * certification result with RESULT_OK hides the certification button in both tabs.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.ui.fragment.LocalCelebrityFragment;
import com.uc108.mobile.gamecenter.profilemodule.ui.fragment.StarTopFragment;

import java.util.ArrayList;

/**
 * Local stars: the star ranking and the local celebrities in two tabs. Their empty states offer
 * certification (request 111); once it is asked for, the tabs hide that button.
 */
public class LocalStarActivity extends BaseActivity {

    /** The width of a grid cell: a third of the screen. */
    public static int width;
    /** The user's photos that certification shows. */
    public static ArrayList<String> mPortraitInfoList = new ArrayList<>();

    private StarTopFragment mStarTop;
    private LocalCelebrityFragment mCelebrity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_star);
        // Integer division, so a screen 1080 pixels wide gives 360; it is set before the fragments
        // are added below.
        width = getResources().getDisplayMetrics().widthPixels / 3;
        // Cleared first, so an earlier launch's portrait is not kept; afterwards the list holds at
        // most the current portrait URL.
        mPortraitInfoList.clear();
        if (UserDataCenter.getInstance().getPortraitData() != null) {
            mPortraitInfoList.add(UserDataCenter.getInstance().getPortraitData().portraiturl);
        }
        mStarTop = tab(new StarTopFragment());
        mCelebrity = tab(new LocalCelebrityFragment());
        // commitNow applies both adds at once, so the two fields refer to added fragments before
        // any tab is clicked; the celebrity tab starts hidden.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_local_star, mStarTop)
                .add(R.id.fl_local_star, mCelebrity).hide(mCelebrity).commitNow();
        findViewById(R.id.tv_tab_startop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().show(mStarTop).hide(mCelebrity).commitNow();
            }
        });
        findViewById(R.id.tv_tab_celebrity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().show(mCelebrity).hide(mStarTop).commitNow();
            }
        });
    }

    /**
     * Every tab starts with isShowBtn set to true; only onActivityResult hides the button later.
     */
    private <T extends Fragment> T tab(T fragment) {
        Bundle args = new Bundle();
        args.putBoolean("isShowBtn", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both tabs hide the button, whichever one asked, and only for the certification request
        // code with RESULT_OK; a cancel changes nothing.
        if (requestCode == StarTopFragment.CODE_IDENTIFY && resultCode == RESULT_OK) {
            mStarTop.hideButton();
            mCelebrity.hideButton();
        }
    }
}
