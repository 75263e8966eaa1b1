/*
 * Connects the shared plugin protocol to the UC game SDK in single-player mode. InitInActivity
 * stores the app id, orientation and launch data in static fields and registers the static event
 * receiver. Initialization runs through ucNetworkAndInitUCGameSDK, which checks the network and
 * then calls initSdk, with isInIniting blocking overlapping starts. The SDK reports back through
 * the receiver, whose handlers set the init flags, retry a failed init, report pay results to the
 * plugin and resolve the exit callback saved by waitingForExit. Pay state is shared with the
 * plugin activity through its isPaying flag.
 */
package com.ct108.sdk.ucsingle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.PluginProtocol;
import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.channelutils.APNUtil;
import com.ct108.sdk.channelutils.CommonUtils;
import com.ct108.sdk.channelutils.ExitCallback;
import com.ct108.sdk.channelutils.GameAggregationUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Hashtable;

public class UcSdkSinglePlugin extends PluginProtocol {

    private final static String TAG = "UcSdkSinglePlugin";
    private static final String SDK_VERSION = "9.0.0.1";
    /**
     * Game id for the init parameters, parsed from the config in InitInActivity; it must be set
     * before initUcGameSdk runs.
     */
    private static int appid;
    private static UCOrientation mOrientation;
    /**
     * Exit callback from the latest waitingForExit call; the exit handlers in the receiver read
     * it, so a newer request replaces an older one.
     */
    private static LogoutCallback mCallback;
    /**
     * Data string of the launching activity's intent, passed to init as pullup_info; it is null
     * when the intent carries no data.
     */
    private static String pullupInfo;
    /**
     * Set to true only by the handler for event 1, on the main thread; the plugin activity checks
     * it on resume to decide whether to retry init.
     */
    public static boolean isInitSuccess = false;
    /**
     * True while an init call is in flight; ucNetworkAndInitUCGameSDK does nothing while it is
     * set.
     */
    private static boolean isInIniting = false;
    /**
     * One parameter object shared by every init attempt; each attempt overwrites its two entries
     * with the current values.
     */
    private static SDKParams sdkParams = new SDKParams();
    /**
     * Last session id handed out, kept so getSessionID can still return it after sign-out.
     */
    private static String sid = null;

    @Override
    public void InitInActivity(Context context, ConfigInfo info) {
        // Integer.valueOf throws NumberFormatException unless the configured app id is a decimal
        // number; for example, "1234" becomes 1234.
        appid = Integer.valueOf(info.getAppId());
        mOrientation = CommonUtils.isGameLandscape(context) ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT;
        // The cast requires the context to be an Activity; a plain Context throws
        // ClassCastException.
        pullupInfo = ((Activity) context).getIntent().getDataString();
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver); // 注册回调监听函数
        // With game aggregation on, init is not started here and is left to the plugin activity's
        // onCreate and onResume calls.
        if (!GameAggregationUtils.isOpenGameAggregation()) {
            ucNetworkAndInitUCGameSDK();
        }
    }

    public static void ucNetworkAndInitUCGameSDK() {
        if (!isInIniting) {
            // Init only starts when the network is up. Otherwise a dialog that cannot be dismissed
            // with back offers system settings or quitting, and the retry comes when the activity
            // resumes with init still unfinished.
            if (APNUtil.isNetworkAvailable(CT108SDKManager.getInstance().getTopContext())) {
                initUcGameSdk();
            } else {
                isInIniting = false;
                AlertDialog.Builder ab = new AlertDialog.Builder(CT108SDKManager.getInstance()
                        .getTopContext());
                ab.setMessage("网络未连接,请设置网络");
                ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        try {
                            ((Activity) CT108SDKManager.getInstance().getTopContext())
                                    .startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Quitting ends the whole process at once with status 0.
                        System.exit(0);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                ab.setCancelable(false);
                ab.show();
            }
        }
    }

    private static void initUcGameSdk() {
        // 第一步：填充SDKParams对象，该对象用来传递初始化信息。
        ParamInfo gpi = new ParamInfo();
        gpi.setGameId(appid);
        gpi.setOrientation(mOrientation);
        sdkParams.put("gameParams", gpi);
        sdkParams.put("pullup_info", pullupInfo);
        // 第二步：调用init方法，完成SDK的初始化。
        try {
            // Set before initSdk so calls made during init return early. The init handlers and a
            // failed call clear it, so a later retry can run.
            isInIniting = true;
            Activity activity = (Activity) CT108SDKManager.getInstance().getTopContext();
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            // Without a top activity, init cannot start; clearing the flag lets the next call try
            // again.
            isInIniting = false;
            e.printStackTrace();
        }
    }

    @Override
    public void InitInStartActivity(Activity context, ConfigInfo configInfo) {

    }

    @Override
    public void InitInApplication(Context context) {

    }

    @Override
    public String getUserId() {
        // String concatenation turns the profile's user id into text.
        return "" + ProfileManager.getInstance().getUserProfile().getUserId();
    }

    @Override
    public String getUserName() {
        return ProfileManager.getInstance().getUserProfile().getUsername();
    }

    @Override
    public boolean isLogined() {
        return IdentityManager.getInstance().getUserIdentity().isLogined();
    }

    @Override
    public void login() {
        Log.i(TAG, "is in login");
        Ct108UserSdk.AutoLogin();
    }

    @Override
    public void logout() {

    }

    @Override
    public void waitingForExit(final LogoutCallback callback) {
        mCallback = callback;
        // The SDK exit call runs on the main thread. Its outcome comes back through the exit
        // handlers in the receiver, which use the stored callback. When the SDK cannot ask (no
        // activity, or not initialized) the exit is confirmed at once.
        TcyPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = (Activity) CT108SDKManager.getInstance()
                            .getTopContext();
                    UCGameSdk.defaultSdk().exit(activity, null);
                } catch (AliLackActivityException e) {
                    callback.onConfirm();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                    callback.onConfirm();
                }
            }
        });
    }

    @Override
    public void accountSwitch() {
        Ct108UserSdk.ShowLoginDialog();
    }

    @Override
    public void destroy() {
        if (!GameAggregationUtils.isOpenGameAggregation()) {
            Log.i(TAG, "is in destory");
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
            // Dropping the static reference after unregistering means this class no longer holds
            // the receiver.
            receiver = null;
        }
    }

    @Override
    public void moreGame() {

    }

    @Override
    public String getSessionID() {
        // The session is the signed-in account's.
        if (isLogined()) {
            // Each call made while signed in refreshes the stored id. When signed out, the last id
            // is returned, or null if nobody has signed in since the class loaded.
            sid = getUserId();
        }
        return sid;
    }

    @Override
    public boolean isMusicEnabled() {
        return true;
    }

    @Override
    public void OnPayOrder(Hashtable<String, String> Info) {
        try {
            // Missing keys come back from the table as null and are passed on unchanged; the
            // amount stays the string it was given as.
            String appname = Info.get("res_client_app_name");
            String productName = Info.get("res_client_product_name");
            String amount = Info.get("res_client_amount");
            String notifyUrl = Info.get("res_client_notify_url");
            String attachInfo = Info.get("res_client_attach_info");
            String cpOrderId = Info.get("res_client_cp_order_id");
            SDKParams payParams = new SDKParams();
            payParams.put("app_name", appname);
            payParams.put("product_name", productName);
            payParams.put("order_amount", amount);
            payParams.put("notify_url", notifyUrl);
            payParams.put("attach_info", attachInfo);
            payParams.put("cp_order_id", cpOrderId);
            Activity activity = (Activity) CT108SDKManager.getInstance()
                    .getTopContext();
            // isPaying is set only after pay returns without throwing, so a failed call never
            // leaves it set; any exception instead reports code 2 to the plugin.
            UCGameSdk.defaultSdk().pay(activity, payParams);
            UcSinglePluginActivity.isPaying = true;
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            TcyPlugin.getInstance().onChannelPayed(2, "订单生成失败", null);
        }

    }

    @Override
    public void modifyName() {
        Ct108UserSdk.ShowModifyNameDialog();
    }

    @Override
    public void enterPlatform() {
        Ct108UserSdk.ShowUserCenter();
    }

    static SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void OnInitSucc() {
            // The success flags are set on the main thread, where the plugin activity's delayed
            // resume check reads them.
            TcyPluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UcSdkSinglePlugin.isInitSuccess = true;
                    UcSdkSinglePlugin.isInIniting = false;
                }
            });
        }

        @Subscribe(event = 2)
        private void OnInitFailed(String arg) {
            Log.i(TAG, arg);
            // The flag must be cleared before retrying, or ucNetworkAndInitUCGameSDK would return
            // at once; the retry goes through the same network check.
            isInIniting = false;
            ucNetworkAndInitUCGameSDK();
        }

        @Subscribe(event = 7)
        private void OnPaySucc(Bundle arg) {
            // Clearing isPaying first keeps the plugin activity's resume check from also reporting
            // this pay as failed.
            UcSinglePluginActivity.isPaying = false;
            TcyPlugin.getInstance().onChannelPayed(1, "创建订单成功", null);
            // The result code is written into the SDK's bundle only after the plugin has been
            // told.
            arg.putString("result", "00");

        }

        @Subscribe(event = 8)
        private void OnPayFailed(String arg) {
            UcSinglePluginActivity.isPaying = false;
            TcyPlugin.getInstance().onChannelPayed(2, "订单创建失败", null);
        }

        @Subscribe(event = 15)
        private void OnExit(String arg) {
            // The stored exit callback and the value 500 go to the shared exit helper.
            ExitCallback.exit(mCallback, 500);
        }

        @Subscribe(event = 16)
        private void OnExitCanceled(String arg) {
            // Uses the callback saved by waitingForExit, so that method must have run first.
            mCallback.onCancel();
        }
    };
}
