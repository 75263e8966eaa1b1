/*
 * Robolectric tests that drive the channel plugins against StubServer and a built
 * HallHomeActivity. They cover the account plugin TcyPlugin picks, the single-channel SDK plugin's
 * init, payment and exit, and the analytics login that follows a sign-in. Exit answers and payment
 * results are recorded as strings in mResults and compared through its toString, so their order is
 * checked too. Sign-in and payment answers arrive from other threads, so idleUntil alternates
 * short sleeps with running the main looper until a condition holds.
 */
package com.ct108.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.sdk.tcy.TcySdkPlugin;
import com.ct108.sdk.ucsingle.UcSdkSinglePlugin;
import com.ct108.sdk.ucsingle.UcSinglePluginActivity;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

/** The channel plugins TcyPlugin loads, and the analytics back end the statistics registry creates. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginTest {

    /**
     * Built in setUp after the server starts, so its own start-up sign-in has a server to answer
     * it; tests also read the activities it starts.
     */
    private HallHomeActivity mHome;
    private final List<String> mResults = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        mHome = Robolectric.buildActivity(HallHomeActivity.class).setup().get();
    }

    /**
     * At most 400 rounds of 25 ms, about ten seconds. It does not fail on timeout, so each call is
     * followed by its own assertion.
     */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records each exit answer as confirm or cancel in mResults.
     */
    private final LogoutCallback mExitCallback = new LogoutCallback() {
        @Override
        public void onConfirm() {
            mResults.add("confirm");
        }

        @Override
        public void onCancel() {
            mResults.add("cancel");
        }
    };

    @Test
    public void ownAccountPluginFollowsTheSignInAndAsksBeforeExit() throws Exception {
        // TcyPlugin decides which plugin is used; here it must be the account plugin.
        PluginProtocol plugin = TcyPlugin.getInstance().getPlugin();
        assertTrue(plugin instanceof TcySdkPlugin);
        plugin.login();
        idleUntil(() -> plugin.isLogined());
        assertTrue(plugin.isLogined());
        // The session ID is the signed-in user's numeric ID written as a string.
        assertEquals("" + UserDataCenter.getInstance().getUserID(), plugin.getSessionID());
        assertTrue(plugin.isAccountInfoCompleted());
        long settled = System.currentTimeMillis() + 1000; // the home's own sign-in may still be answering
        idleUntil(() -> System.currentTimeMillis() > settled);
        // Signs out through the user SDK rather than the plugin, so the plugin has to notice the
        // sign-out by itself.
        com.ct108.sdk.usercenter.Ct108UserSdk.logout(null);
        idleUntil(() -> !plugin.isLogined());
        assertFalse(plugin.isLogined());
        StubServer.stop();
        StubServer.start(); // the server's own signed-in user again, whom a silent login takes
        plugin.silentLogin();
        idleUntil(() -> plugin.isLogined());
        assertTrue(plugin.isLogined());

        // The first exit dialog is cancelled with its negative button and the second is confirmed,
        // which gives the recorded order cancel, confirm.
        plugin.waitingForExit(mExitCallback);
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("退出", shadowOf(exit).getTitle());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        plugin.waitingForExit(mExitCallback);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel, confirm]", mResults.toString());

        plugin.antiAddictionQuery(null);
        assertEquals("调用防沉迷查询接口成功！", ShadowToast.getTextOfLatestToast());
        // Account switching starts the login activity, which is read from the application's queue
        // of started activities.
        plugin.accountSwitch();
        assertEquals("com.ct108.sdk.usercenter.LoginActivity",
                shadowOf(mHome.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ucPluginInitsPaysUnpaidAndExits() throws Exception {
        UcSdkSinglePlugin plugin = new UcSdkSinglePlugin();
        // Init needs an Activity and the plugin's config. The hook is built before the wait, so it
        // is in place when init finishes.
        plugin.InitInActivity(mHome, new ConfigInfo(mHome));
        UcSinglePluginActivity hook = new UcSinglePluginActivity(mHome);
        idleUntil(() -> UcSdkSinglePlugin.isInitSuccess);
        assertTrue(UcSdkSinglePlugin.isInitSuccess);

        Hashtable<String, String> order = new Hashtable<>();
        order.put("res_client_product_name", "100欢乐币");
        order.put("res_client_amount", "1.00");
        order.put("res_client_cp_order_id", "A1");
        order.put("res_client_notify_url", "n");
        order.put("res_client_app_name", "a");
        order.put("res_client_attach_info", "i");
        // The result callback is registered through TcyPlugin, while OnPayOrder on the plugin
        // itself sends the order. Each result is recorded as its code followed by its message.
        TcyPlugin.getInstance().payOrder(order, (code, message, data) -> mResults.add(code + message));
        plugin.OnPayOrder(order);
        // The order's res_client_amount and res_client_cp_order_id must arrive as the SDK's
        // order_amount and cp_order_id.
        SDKParams sent = UCGameSdk.defaultSdk().getLastPayParams();
        assertEquals("1.00", sent.get("order_amount"));
        assertEquals("A1", sent.get("cp_order_id"));
        assertTrue(UcSinglePluginActivity.isPaying);
        // The SDK's answer is posted to the main looper; once it runs, code 2 is recorded and
        // isPaying is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2订单创建失败]", mResults.toString());
        assertFalse(UcSinglePluginActivity.isPaying);

        // Back from a pay screen that never answered: the payment is reported failed once.
        UcSinglePluginActivity.isPaying = true;
        // Resuming while isPaying is still set reports a failure after a delay; 600 ms of looper
        // time covers it, so the list gains exactly one more entry.
        hook.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals("[2订单创建失败, 2订单创建失败]", mResults.toString());
        mResults.clear();

        plugin.waitingForExit(mExitCallback);
        // The exit dialog is posted, so the looper is idled before each dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        plugin.waitingForExit(mExitCallback);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation is delivered after a delay, hence 600 ms of looper time rather than a
        // plain idle.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals("[cancel, confirm]", mResults.toString());
    }

    @Test
    public void ucPluginExitWithNoScreenLeftIsConfirmed() {
        UcSdkSinglePlugin plugin = new UcSdkSinglePlugin();
        // With no screen left to hold a dialog, the exit is confirmed at once.
        Robolectric.buildActivity(HallHomeActivity.class).setup().destroy(); // the top screen closes
        plugin.waitingForExit(mExitCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm]", mResults.toString());
    }

    @Test
    public void ucPluginWithNoNetworkOffersSettings() {
        ConnectivityManager cm = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ucNetworkAndInitUCGameSDK shows a settings prompt instead of
        // starting init; its positive button opens the system settings from the home.
        shadowOf(cm).setActiveNetworkInfo(null);
        UcSdkSinglePlugin.ucNetworkAndInitUCGameSDK();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(mHome).getNextStartedActivity().getAction());
    }

    @Test
    public void analyticsLogsInOnUserChange() throws Exception {
        // a normal permission, granted at install
        shadowOf(mHome.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // A connected Wi-Fi network, so the analytics SDK has a network to report over.
        ConnectivityManager cm = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        TcyPlugin.getInstance().getPlugin().login();
        // Waits for both the sign-in and the analytics login ID; the test then requires that ID to
        // equal the signed-in user's ID.
        idleUntil(() -> UserDataCenter.getInstance().getUserID() != 0
                && SensorsDataAPI.sharedInstance().getLoginId() != null);
        String userId = "" + UserDataCenter.getInstance().getUserID();
        assertEquals(userId, SensorsDataAPI.sharedInstance().getLoginId());
    }
}
