/*
 * On first creation, starts the scanner through the zxing SCAN action and reads the SCAN_RESULT
 * text. When that text begins with the app's base URL plus /ClientMisc/TcyAppUrl?, it opens the
 * add-friend screen. The fragment removes itself after any result.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.gamecenter.friendmodule.ui.AddFriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendAddActivity;

/**
 * A view-less helper on the screen that starts 扫一扫: it hands the scan to the scanner app and,
 * for the app's own QR link (the one QrPopUpWindow encodes), opens the add-friend screen for the
 * user in its userID=.
 */
public class QRCodeScanFragment extends Fragment {

    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final int REQUEST_SCAN = 114;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored instances skip the launch, so the scanner opens once per added fragment.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read before the request code is checked; a missing intent gives null, which fails the
        // check below.
        String text = data == null ? null : data.getStringExtra("SCAN_RESULT");
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && text != null
                && text.startsWith(RequestUtils.getBaseUrl() + "/ClientMisc/TcyAppUrl?")) {
            ApiManager.getFriendApi().openFriendAddActivity(getActivity(), FriendAddActivity.FROM_SCAN,
                    Uri.parse(text).getQueryParameter("userID"), AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND, 0);
        }
        // Removed on every outcome, including a cancel or a link that does not match.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
