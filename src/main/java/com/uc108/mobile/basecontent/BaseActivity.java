/*
 * Gives every screen a shared lifecycle: onCreate adds the screen to the list and tells the
 * plugin, onResume tells the plugin, and onDestroy undoes both, closes the dialog and drops the
 * screen's receivers. The static list lets helpers finish screens, and each screen keeps one
 * lazily made progress dialog and a request tag.
 */
package com.uc108.mobile.basecontent;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ct108.plugin.TcyPlugin;
import com.uc108.mobile.basecontent.dialog.HallProgressDialog;
import com.uc108.mobile.broadcast.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: keeps the open activities (last on top) and the shared progress dialog.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Ordered by onCreate calls; a screen stays listed until its onDestroy, so a finishing screen
     * remains in the list until then.
     */
    public static List<BaseActivity> mActivities = new ArrayList<>();

    protected BaseActivity mContext;
    private HallProgressDialog mProgressDialog;
    private boolean mIsTint = true;
    private boolean mIsWhiteToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivities.add(this);
        TcyPlugin.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TcyPlugin.getInstance().onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes, because a dialog still showing when its
        // activity is destroyed leaks its window.
        dismissProgressDialog();
        mActivities.remove(this);
        BroadcastManager.getInstance().unRegisterReceiver(this);
        TcyPlugin.getInstance().onDestroy(this);
        super.onDestroy();
    }

    public static void exitAllActivity() {
        // Loops over a copy, so changes to mActivities during the loop cannot disturb it.
        for (BaseActivity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    /**
     * Finishes every open screen but the first one, the home.
     */
    public static void exitAllActivityWithoutHome() {
        // With four screens, this finishes indexes 3, 2 and 1 and leaves index 0.
        for (int i = mActivities.size() - 1; i > 0; i--) {
            mActivities.get(i).finish();
        }
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // A dialog cannot be shown over a finishing screen, so the call does nothing then.
        if (isFinishing()) {
            return;
        }
        // There is one dialog per screen; later calls reuse it and update its message and
        // cancelable flag.
        if (mProgressDialog == null) {
            mProgressDialog = new HallProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId), true);
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        showProgressDialog(getString(resId), cancelable);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Tag of this screen's requests, so they can be told apart and dropped with the screen.
     */
    public String getRequestTag() {
        // Appends this instance's hash, so two open copies of the same screen get different tags.
        return getClass().getName() + "@" + hashCode();
    }

    public void setIsTint(boolean isTint) {
        mIsTint = isTint;
    }

    public void setIsWhiteToolbar(boolean isWhiteToolbar) {
        mIsWhiteToolbar = isWhiteToolbar;
    }
}
