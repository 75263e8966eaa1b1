/*
 * Checks that opening HallHomeActivity signs in the user StubServer provides. A user-data listener
 * is registered first, then the activity is built and the main looper is pumped until that
 * listener hears its first change, up to 250 × 20 ms. That first change must be RESULT_SUCCESS.
 * UserDataCenter, ProfileManager and IdentityManager must then agree on a non-zero user id, and
 * the portrait URL must point at the server's local img folder.
 */
package com.uc108.mobile.ctdatacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;
import com.uc108.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home signs in the stand-in server's user; the data centre holds it and tells its listeners. */
@RunWith(RobolectricTestRunner.class)
public class SignedInUserTest {

    @Test
    public void homeSignsInTheServersUser() throws Exception {
        StubServer.start();
        final List<Integer> told = new ArrayList<>();
        // Registered before the activity is built so the first change cannot be missed. Only the
        // change type is recorded.
        UserDataChangeListenerWrapper.addUserDataChangeListener((type, info, map) -> told.add(type));
        Robolectric.buildActivity(HallHomeActivity.class).setup();
        for (int i = 0; i < 250 && told.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // get(0) throws if nothing was heard within the wait, which fails the test.
        assertEquals(UserDataCenter.RESULT_SUCCESS, (int) told.get(0));
        int id = UserDataCenter.getInstance().getUserID();
        assertTrue(id != 0);
        assertEquals(String.valueOf(id), ProfileManager.getInstance().getUserProfile().getUserId());
        assertTrue(IdentityManager.getInstance().hasSignedIn());
        // The pattern accepts any port and any single-digit portrait number.
        assertTrue(UserDataCenter.getInstance().getPortraitData().portraiturl.matches("http://127.0.0.1:\\d+/img/portrait_\\d.png"));
    }
}
