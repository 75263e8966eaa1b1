/*
 * Base click listener that runs the subclass's onViewClick, then sends the local broadcast
 * tag_everywhere_click and reports the click to Sensors Analytics; a static helper detects rapid
 * repeat taps.
 */
package com.uc108.mobile.basecontent.listener;

import android.content.Intent;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.mobile.broadcast.BroadcastManager;

public abstract class CustomClickListener implements View.OnClickListener {
    
    /**
     * Shared by all callers of isFastDouleClick, not kept per listener.
     */
    private static long lastTime = 0;
    
    /**
     * 判断是否快速双击了
     */
    public static boolean isFastDouleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastTime;
        // True within 500 ms of the previous call, e.g. calls at 1000 and 1300 ms; lastTime moves
        // forward on both paths.
        if (Math.abs(timeD) < 500) {
            lastTime = time;
            return true;
        }
        lastTime = time;
        return false;
    }
    
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        onViewClick(view);
        Intent intent=new Intent();
        intent.setAction("tag_everywhere_click");
        BroadcastManager.getInstance().sendLocalBroadcast(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    
    protected abstract void onViewClick(View view);
}
