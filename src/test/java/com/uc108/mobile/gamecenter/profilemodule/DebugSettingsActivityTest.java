package com.uc108.mobile.gamecenter.profilemodule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest {

    @After
    public void tearDown() {
        CtHttp.setDnsDebug(false);
    }

    @Test
    public void theButtonTurnsDnsDebugOn() throws Exception {
        StubServer.start();
        HallHomeActivity home = Robolectric.setupActivity(HallHomeActivity.class);
        ViewGroup entries = (ViewGroup) home.findViewById(com.cymevo.m.hallhomemodule.R.id.ll_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if ("调试设置".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        DebugSettingsActivity debug = Robolectric.buildActivity(DebugSettingsActivity.class, intent).setup().get();
        debug.findViewById(R.id.btnDns).performClick();
        // The next request logs the host it resolves.
        ShadowLog.clear();
        Robolectric.setupActivity(HallHomeActivity.class);
        boolean logged = false;
        for (int i = 0; i < 200 && !logged; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CtHttp")) {
                logged |= item.msg.startsWith("dns 127.0.0.1 -> 127.0.0.1");
            }
        }
        assertTrue(logged);
    }
}
