/*
 * Adapts the shared plugin protocol to the in-house user-center SDK. Most account actions open one
 * of that SDK's dialogs, login state comes from the identity manager, and the session id comes
 * from the stored user profile. The start activity hands off to the game activity after a short
 * delay. Exit is confirmed through a local two-button dialog that reports to the caller's
 * callback. Logout, destroy, more games and payment do nothing here.
 */
package com.ct108.sdk.tcy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.PluginProtocol;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Hashtable;

public class TcySdkPlugin extends PluginProtocol {

    @Override
    public void InitInActivity(Context context, ConfigInfo info) {

    }

    @Override
    public void InitInStartActivity(final Activity context, ConfigInfo info) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the start activity's main thread. The switch to the game activity then
        // runs about 100 ms later on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TcyPluginWrapper.SwitchToGameActivity(context);
            }
        }, 100L);
    }

    @Override
    public void modifyPassword() {
        Ct108UserSdk.ShowModifyPasswordDialog();

    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public boolean isLogined() {
        // Login state is read from the identity manager rather than a local flag, so it follows
        // whatever the user-center SDK has recorded.
        return IdentityManager.getInstance().hasSignedIn();
    }

    @Override
    public void login() {
        Ct108UserSdk.AutoLogin();
    }

    @Override
    public void logout() {

    }

    @Override
    public void waitingForExit(final LogoutCallback callback) {
        Log.d("waitingForExit", "退出");
        // The dialog is built on the wrapper's current top context, so it appears over whichever
        // activity is in front when exit is requested.
        Dialog alertDialog = new AlertDialog.Builder(TcyPluginWrapper.getTopContext()).setTitle("退出").setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog before the caller is told. Only the two buttons reach
                // the callback, because no cancel listener is set on the dialog.
                dialog.cancel();
                callback.onCancel();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }

        }).create();
        alertDialog.show();
    }

    @Override
    public void accountSwitch() {
        Ct108UserSdk.ShowLoginDialog();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void moreGame() {

    }

    @Override
    public String getSessionID() {
        // String concatenation turns the profile's user id into text, so the session id is the
        // signed-in user's id as a string.
        return "" + ProfileManager.getInstance().getUserProfile().getUserId();
    }

    @Override
    public boolean isMusicEnabled() {
        // The config helper gives a numeric flag, and only the value 1 counts as enabled; 0 or any
        // other value turns music off.
        return ChannelConfigHelper.getInstance().isMusicEnabled() == 1;
    }

    @Override
    public void OnPayOrder(Hashtable<String, String> Info) {

    }

    @Override
    public void modifyName() {
        Ct108UserSdk.ShowModifyNameDialog();
    }

    @Override
    public void modifyNickName() {
        Ct108UserSdk.ShowModifyNickNameDialog();
    }

    @Override
    public void openMobileLogin() {
        Ct108UserSdk.ShowOpenMobileLoginDialog();
    }

    @Override
    public void enterPlatform() {
        Ct108UserSdk.ShowUserCenter();
    }

    @Override
    public void realNameRegister(RealNameRegisterCallback callback) {
        Ct108UserSdk.ShowRealNameDialog();
    }

    @Override
    public boolean isAccountInfoCompleted() {
        return Ct108UserSdk.isAccountInfoCompleted();
    }

    @Override
    public void completeAccountInfo() {
        Ct108UserSdk.completeAccountInfo();
    }

    @Override
    public void antiAddictionQuery(AntiQueryCallback callBack) {
        Toast.makeText(TcyPluginWrapper.getTopContext(), "调用防沉迷查询接口成功！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void bindunbindPhone() {
        Ct108UserSdk.ShowBindUnbindPhoneDialog();
    }

    @Override
    public void unbindPhone() {
        Ct108UserSdk.ShowUnbindPhoneDialog();
    }
    
    @Override
    public void modifySex() {
        Ct108UserSdk.ShowModifySexDialog();
    }
    
    @Override
    public void modifyMobileLogin() {
        Ct108UserSdk.ShowModifyMobileLoginDialog();
    }
    
    @Override
    public void silentLogin() {
        // The game id and extra info come from the inherited plugin context, so that context must
        // be set before silent login is called.
        Ct108UserSdk.silentLogin(pluginContext.getGameId(), pluginContext.getExtInfo());
    }
}
