/*
 * Implements the account module's AccountApi by passing calls on to the HTTP client, the user SDK,
 * the shared user data and the module's dialog helper. Each of the two network calls,
 * obtainRealNameConfig and cardIDTrueName, reports back once through its listener, on success or
 * on failure; the other methods act at once. Signed-in state is read from the user id that
 * UserDataCenter holds. The log-out flag is written to the "account" preferences, which needs
 * CtGlobalDataCenter.applicationContext to be set first.
 */
package com.uc108.mobile.gamecenter.accountmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.LoginActivity;
import com.cymevo.m.cthttp.CtHttp;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.accountmodule.utils.AccountDialogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account module's AccountApi.
 */
public class AccountApiImpl implements AccountApi {

    @Override
    public void obtainRealNameConfig(int scene, final RealNameConfigListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", scene);
        CtHttp.get("coin/realnameconfig", params, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                listener.onerror();
            }

            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                JSONObject data = json.optJSONObject("Data");
                // Both a true Status and a Data object are needed. The opt reads give false when
                // open or force is missing, so a Data object without them yields onresult(false,
                // false).
                if (json.optBoolean("Status") && data != null) {
                    listener.onresult(data.optBoolean("open"), data.optBoolean("force"));
                } else {
                    // A false Status or a missing Data is reported the same way as a network
                    // error.
                    listener.onerror();
                }
            }
        });
    }

    @Override
    public Dialog showIdcardAuthorDialog(Activity activity, boolean fromPay, boolean isForce) {
        return AccountDialogUtils.showIdcardAuthorDialog(activity, fromPay, isForce);
    }

    @Override
    public void cardIDTrueName(String name, String idCard, final CardIDTrueNameListener listener) {
        Map<String, String> form = new HashMap<>();
        form.put("TrueName", name);
        form.put("IdCard", idCard);
        CtHttp.post("user/realname", form, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                // A network failure is reported as code -1, the same default used below when a
                // response carries no Code.
                listener.onRealNameCompleted(-1, "网络异常，请重试", new HashMap<String, Object>());
            }

            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                int code = json.optInt("Code", -1);
                if (code == 0) {
                    // Only code 0 counts as success. The cached profile is marked real-named
                    // before the listener runs, so a listener that reads the profile already sees
                    // the change.
                    ProfileManager.getInstance().getUserProfile().RealName = true;
                }
                listener.onRealNameCompleted(code, json.optString("Msg"), new HashMap<String, Object>());
            }
        });
    }

    @Override
    public boolean isLogined() {
        // A user id of 0 means no one is signed in.
        return UserDataCenter.getInstance().getUserID() != 0;
    }

    @Override
    public void openLoginActivity(Context context, boolean isLogout) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void setLoginOutFlag(boolean isLoginOut) {
        // apply writes in the background, so the flag is visible in memory at once but may reach
        // disk later.
        CtGlobalDataCenter.applicationContext.getSharedPreferences("account", Context.MODE_PRIVATE)
                .edit().putBoolean("login_out", isLoginOut).apply();
        // Passing false only records the flag; only true also signs the user out of the SDK.
        if (isLoginOut) {
            Ct108UserSdk.logout(null);
        }
    }
}
