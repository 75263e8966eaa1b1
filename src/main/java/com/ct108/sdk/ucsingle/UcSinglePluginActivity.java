/*
 * Ties the UC single-player plugin to activity lifecycle events. It starts SDK init when the home
 * activity is created, and half a second after each resume it retries init and settles any payment
 * still marked as running. The static isPaying flag is shared with UcSdkSinglePlugin, which sets
 * it after a pay call and clears it in its pay result handlers.
 */
package com.ct108.sdk.ucsingle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ct108.plugin.IPluginActivity;
import com.ct108.plugin.TcyPlugin;
import com.ct108.sdk.channelutils.GameAggregationUtils;
import com.cymevo.m.ctthread.ThreadManager;

public class UcSinglePluginActivity extends IPluginActivity{
    /**
     * True from a successful pay call until a pay result arrives, the activity resumes, or it is
     * destroyed.
     */
    public static boolean isPaying = false;
    public UcSinglePluginActivity(Activity context) {
        super(context);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
    }

    @Override
    public void onCreate() {
        if (GameAggregationUtils.isHomeActivity(getContext())){
            UcSdkSinglePlugin.ucNetworkAndInitUCGameSDK();
        }
    }
    @Override
    public void onDestroy() {
        isPaying = false;
    }
    @Override
    public void onNewIntent(Intent intent) {
        
    }
    @Override
    public void onPause() {
        
    }
    @Override
    public void onRestart() {
        
    }
    @Override
    public void onResume() {
        // This runs 500 ms later on the main thread, so a pay result handled within that time
        // clears isPaying before it is checked.
        ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Init is skipped on the splash activity; ucNetworkAndInitUCGameSDK also returns
                // at once while an init is in flight.
                if (!UcSdkSinglePlugin.isInitSuccess && !GameAggregationUtils.isSplashActivity()) {
                    UcSdkSinglePlugin.ucNetworkAndInitUCGameSDK();
                }
                // a pay flow still marked as running on resume means the channel never reported back
                if (isPaying) {
                    isPaying = false;
                    TcyPlugin.getInstance().onChannelPayed(2, "订单创建失败", null);
                }
            }
        }, 500);
    }
    @Override
    public void onStart() {
        
    }
    @Override
    public void onStop() {
        
    }
    @Override
    public void finish() {
        
    }
}
