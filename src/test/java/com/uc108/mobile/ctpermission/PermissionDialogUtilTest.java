/*
 * Checks the dialog PermissionDialogUtil shows after a refused permission, for each DialogType,
 * always for the camera permission ("相机"). show asks for a dialog and returns the one Robolectric
 * last saw; settings reads the action of the next started activity, or null. The necessary types
 * finish the activity after the positive button, and only the rationale one opens app-details
 * settings. The unnecessary types keep the activity running. The last part checks that on
 * AppActivity the unnecessary rationale opens no settings.
 */
package com.uc108.mobile.ctpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.uc108.mobile.gamecenter.profilemodule.DebugSettingsActivity;
import com.uc108.mobile.runtime.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "permission refused" dialog, for each of its types.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogUtilTest {

    /**
     * The permission name passed here is the one embedded in the expected description texts.
     */
    private static Dialog show(Activity activity, PermissionHelper.DialogType type) {
        PermissionDialogUtil.getInstance(activity).showPermissionDialog(type, "相机");
        return ShadowDialog.getLatestDialog();
    }

    private static String settings(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous one.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getAction();
    }

    @Test
    public void eachTypeDoesWhatItSays() {
        Activity a = Robolectric.setupActivity(DebugSettingsActivity.class);
        Dialog d = show(a, PermissionHelper.DialogType.NECESSARY_FAIL);
        assertEquals("您拒绝了相机权限，无法正常使用", ((TextView) d.findViewById(R.id.tv_description)).getText().toString());
        // For NECESSARY_FAIL the positive button finishes the activity and starts nothing.
        d.findViewById(R.id.btn_positive).performClick();
        assertTrue(a.isFinishing());
        assertNull(settings(a));

        // A fresh activity is needed for each case because the one before is finishing.
        a = Robolectric.setupActivity(DebugSettingsActivity.class);
        d = show(a, PermissionHelper.DialogType.NECESSARY_RATIONALE);
        assertEquals("您拒绝了相机权限，请到系统设置开启权限", ((TextView) d.findViewById(R.id.tv_description)).getText().toString());
        d.findViewById(R.id.btn_positive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings(a));
        assertTrue(a.isFinishing());

        // The optional ones, as a screen shows them through its PermissionHelper; the dialog is reused.
        a = Robolectric.setupActivity(DebugSettingsActivity.class);
        // The callback adapter is only there to build a helper; no callback is checked.
        PermissionHelper helper = new PermissionHelper(a, new PermissionCallbackAdapter());
        helper.showUnNecessaryFailDialog("相机");
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_positive).performClick();
        // The unnecessary failure dialog only dismisses itself.
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertNull(settings(a));
        // The rationale call shows the same Dialog object d again, now with the settings
        // behaviour, without finishing the activity.
        helper.showUnNecessaryRationaleDialog("相机");
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_positive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings(a));
        assertFalse(a.isFinishing());

        // On a game screen of the runtime, an optional refusal does not leave the game for settings.
        a = Robolectric.setupActivity(AppActivity.class);
        // Same button, but on the runtime's AppActivity no settings intent is started.
        d = show(a, PermissionHelper.DialogType.UNNECESSARY_RATIONALE);
        d.findViewById(R.id.btn_positive).performClick();
        assertNull(settings(a));
    }
}
