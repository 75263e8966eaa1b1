/*
 * Walks from the home screen to the about screen, checks the device and app facts it shows, then
 * taps its content ten times to reveal the debug entry. The debug entry opens
 * DebugSettingsActivity, and its DNS button switches CtHttp into DNS debug mode. A fresh home
 * screen then makes a request, and the test polls the "CtHttp" log tag until the resolution line
 * appears. The DNS debug flag is global, so tearDown clears it after each run.
 */
package com.uc108.mobile.gamecenter.profilemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.m.cthttp.CtHttp;
import com.ct108.sdk.profile.ProfileManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.AboutTcyActivity;
import com.uc108.stub.server.StubServer;

import java.lang.reflect.Field;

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
        // btnDns sets this flag for the whole process, so without this reset later tests would
        // keep resolving and logging in debug mode.
        CtHttp.setDnsDebug(false);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheDeviceAndTenTapsOpenTheDebugSettingsWhoseButtonTurnsDnsDebugOn() throws Exception {
        StubServer.start();
        HallHomeActivity home = Robolectric.setupActivity(HallHomeActivity.class);
        ViewGroup entries = (ViewGroup) home.findViewById(com.cymevo.m.hallhomemodule.R.id.ll_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Every child of ll_entries is cast to TextView, so a child of another type fails the
            // test with a ClassCastException.
            if ("关于".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        // the about screen: who and what runs; ten quick taps show its debug entry
        AboutTcyActivity about = Robolectric.buildActivity(AboutTcyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(ProfileManager.getInstance().getUserProfile().getUserId(), text(about, R.id.setting_userid));
        // Only the joined text is compared, so the test passes however the model and release are
        // split between the two fields.
        assertEquals(Build.MODEL + Build.VERSION.RELEASE, text(about, R.id.setting_phonetype) + text(about, R.id.setting_phonesystem));
        assertEquals("V1.0", text(about, R.id.settingTcyAppVerstion)); // the manifest's version
        assertEquals(about.getString(R.string.tcy_channel), text(about, R.id.setting_channelid));
        View content = ((ViewGroup) about.findViewById(R.id.about_tcy_sv)).getChildAt(0);
        SensorsDataAutoTrackHelper.trackViewOnClick(content); // the first tracking is slow
        Field clickCount = AboutTcyActivity.class.getDeclaredField("clickCount"); // static: outlives screens
        clickCount.setAccessible(true);
        // A null target works because the field is static, and zeroing it keeps taps from earlier
        // tests from counting toward the threshold.
        clickCount.set(null, 0);
        // Nine taps must leave the entry hidden and the tenth must show it, which pins the
        // threshold at exactly ten.
        for (int i = 0; i < 9; i++) {
            content.performClick();
        }
        assertEquals(View.GONE, about.findViewById(R.id.llDebug).getVisibility());
        content.performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.llDebug).getVisibility());
        about.findViewById(R.id.llDebug).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        DebugSettingsActivity debug = Robolectric.buildActivity(DebugSettingsActivity.class, intent).setup().get();
        debug.findViewById(R.id.btnDns).performClick();
        // The next request logs the host it resolves.
        ShadowLog.clear();
        Robolectric.setupActivity(HallHomeActivity.class);
        boolean logged = false;
        // Up to 200 rounds of 20 ms gives the request about four seconds, and each round runs the
        // main looper's posted tasks. The |= keeps the flag true once a matching line is seen.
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
