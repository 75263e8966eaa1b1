/*
 * Static starters for the profile module's screens. Each one builds an intent with the extras the
 * target reads and starts it, either plainly or for a result with a fixed request code. Both
 * pay-way starters share one helper that packs the price, amount, setting version and tag under
 * CoinChoosePayWayActivity's keys.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.app.Activity;
import android.content.Intent;

import com.uc108.mobile.api.profile.bean.UserDistrict;

import java.io.Serializable;
import java.util.List;

/**
 * Opens the profile module's screens.
 */
public class UIHelper {

    public static void showHappyCoinPayActivity(Activity activity) {
        activity.startActivity(new Intent(activity, HappyCoinPayActivity.class));
    }

    public static void showGiveHappyCoinStep1(Activity activity) {
        activity.startActivity(new Intent(activity, GiveHappyCoinStep1Activity.class));
    }

    /**
     * The pay-way step for a happy-coin tier; its result comes back to the top-up screen as request
     * 1208, which reloads the tiers and the balance.
     */
    public static void showHappyCoinPaywayActivity(Activity activity, int money, double happyCoin, long settingVersion, String settingTag) {
        showPayway(activity, new Intent(activity, HappyCoinChoosePayWayActivity.class), money, happyCoin, settingVersion,
                settingTag, HappyCoinPayActivity.REQUESTCODE_PAY_FOR_HAPPYCOIN);
    }

    /**
     * The int tongbao amount widens to the double that showPayway stores, so the pay-way screen
     * reads EXTRA_NUMBER as a double for both coin kinds.
     */
    public static void showTongbaoChoosePaywayActivity(Activity activity, int money, int tongbao, long settingVersion, String settingTag) {
        showPayway(activity, new Intent(activity, TongbaoChoosePayWayActivity.class), money, tongbao, settingVersion,
                settingTag, TongbaoPayActivity.REQUESTCODE_PAY_FOR_TONGBAO);
    }

    private static void showPayway(Activity activity, Intent intent, int money, double number, long settingVersion,
                                   String settingTag, int requestCode) {
        intent.putExtra(CoinChoosePayWayActivity.EXTRA_MONEY, money);
        intent.putExtra(CoinChoosePayWayActivity.EXTRA_NUMBER, number);
        intent.putExtra(CoinChoosePayWayActivity.EXTRA_SETTING_VERSION, settingVersion);
        intent.putExtra(CoinChoosePayWayActivity.EXTRA_SETTING_TAG, settingTag);
        // The calling activity receives the result under requestCode, so each coin kind returns to
        // its own top-up screen.
        activity.startActivityForResult(intent, requestCode);
    }

    /** The districts of a city; the choice comes back under "selectArea" for request 112. */
    public static void showLocationDistrictActivityForResult(Activity activity, List<UserDistrict> districts) {
        // The list is cast to Serializable to fit in the intent; a list whose implementation is
        // not serializable makes this cast throw ClassCastException.
        activity.startActivityForResult(new Intent(activity, LocationDistrictActivity.class)
                .putExtra("userDistrictList", (Serializable) districts), 112);
    }

    public static void showVistorListActivity(Activity activity, String myId, String userId) {
        activity.startActivity(new Intent(activity, VisitorListActivity.class).putExtra("userId", userId));
    }

    public static void showMyGiftListActivity(Activity activity, String myId, String userId) {
        activity.startActivity(new Intent(activity, MyGiftListActivity.class));
    }

    /**
     * A user's homepage (mine when friendId is myId) for request 1004; another user's page answers
     * with "backCount", the pages the user came back through.
     */
    public static void showUserinfoActivity(Activity activity, String myId, String friendId, String from) {
        // myId must not be null because equals is called on it; the user's own id opens
        // NewMyUserinfoActivity and any other id opens NewUserInfoActivity.
        Intent intent = new Intent(activity, myId.equals(friendId) ? NewMyUserinfoActivity.class : NewUserInfoActivity.class);
        // Both pages get the same extras and request 1004; NewUserInfoActivity reads "userId" and
        // answers with "backCount".
        activity.startActivityForResult(intent.putExtra("myUserId", myId).putExtra("userId", friendId).putExtra("from", from), 1004);
    }
}
