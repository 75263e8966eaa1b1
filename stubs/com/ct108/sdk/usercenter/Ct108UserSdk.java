// Stand-in for the account SDK's user centre (com.ct108.sdk.usercenter): signs users in and out
// against the stand-in account server (/user/ on the server_base_url setting) and hands the
// signed-in user to ProfileManager and UserDataCenter. Its only screen is a plain sign-in form
// (LoginActivity); the account-editing dialogs of the real SDK are not stood in for.
package com.ct108.sdk.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ct108UserSdk {

    /** Told on the main thread how a sign-in or server call ended. */
    public interface Callback {
        void onResult(boolean success, int code, String msg);
    }

    private static final Handler sMain = new Handler(Looper.getMainLooper());

    /** Signs in the server's signed-in user. */
    public static void AutoLogin() {
        signIn("user/current", "", null, null);
    }

    /** Signs in with a user name and password; the account is then saved on the device. */
    public static void login(String userName, String password, Callback callback) {
        signIn("user/login", "UserName=" + enc(userName) + "&Password=" + enc(password), password, callback);
    }

    /** The accounts signed in on this device, the latest first. */
    public static List<UserProfile> getSavedAccounts() {
        String json = prefs().getString("accounts", "[]");
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, UserProfile[].class)));
    }

    public static void deleteSavedAccount(int userId) {
        List<UserProfile> accounts = getSavedAccounts();
        for (UserProfile account : new ArrayList<>(accounts)) {
            if (account.UserId == userId) {
                accounts.remove(account);
            }
        }
        prefs().edit().putString("accounts", new Gson().toJson(accounts)).apply();
    }

    private static void saveAccount(UserProfile profile, String password) {
        List<UserProfile> accounts = getSavedAccounts();
        for (UserProfile account : new ArrayList<>(accounts)) {
            if (account.UserId == profile.UserId) {
                accounts.remove(account);
                password = password == null ? account.Password : password;
            }
        }
        UserProfile saved = new Gson().fromJson(new Gson().toJson(profile), UserProfile.class);
        saved.Password = password;
        accounts.add(0, saved);
        prefs().edit().putString("accounts", new Gson().toJson(accounts)).apply();
    }

    private static SharedPreferences prefs() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("ct108_accounts", Context.MODE_PRIVATE);
    }

    /** Signs out: the server forgets the user, and so do ProfileManager and UserDataCenter. */
    public static void logout(final Callback callback) {
        call("user/logout", "", new Callback() {
            @Override
            public void onResult(boolean success, int code, String msg) {
                setUser(null);
                if (callback != null) {
                    callback.onResult(success, code, msg);
                }
            }
        }, null);
    }

    /** Opens the plain sign-in form. */
    public static void ShowLoginDialog() {
        Context ctx = CtGlobalDataCenter.applicationContext;
        ctx.startActivity(new Intent(ctx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Signs in for a game: the same user as the game centre's. */
    public static void silentLogin(int gameId, String extInfo) {
        AutoLogin();
    }

    public static void ShowUserCenter() {
        ShowLoginDialog();
    }

    public static boolean isAccountInfoCompleted() {
        return !ProfileManager.getInstance().getUserProfile().getNickName().isEmpty();
    }

    public static void completeAccountInfo() {
        notStoodIn();
    }

    public static void ShowModifyNameDialog() {
        notStoodIn();
    }

    public static void ShowModifyNickNameDialog() {
        notStoodIn();
    }

    public static void ShowModifyPasswordDialog() {
        notStoodIn();
    }

    public static void ShowModifySexDialog() {
        notStoodIn();
    }

    public static void ShowModifyMobileLoginDialog() {
        notStoodIn();
    }

    public static void ShowOpenMobileLoginDialog() {
        notStoodIn();
    }

    public static void ShowBindUnbindPhoneDialog() {
        notStoodIn();
    }

    public static void ShowUnbindPhoneDialog() {
        notStoodIn();
    }

    public static void ShowRealNameDialog() {
        notStoodIn();
    }

    /** The account-editing dialogs are not part of the stand-in: it says so. */
    private static void notStoodIn() {
        Toast.makeText(CtGlobalDataCenter.applicationContext, "账号中心替身不提供此功能", Toast.LENGTH_SHORT).show();
    }

    /** Signs in through path; the account is saved with password (null: keep the saved one). */
    private static void signIn(String path, String form, final String password, final Callback callback) {
        final JsonObject[] data = new JsonObject[1];
        call(path, form, new Callback() {
            @Override
            public void onResult(boolean success, int code, String msg) {
                if (success) {
                    UserProfile profile = new Gson().fromJson(data[0], UserProfile.class);
                    saveAccount(profile, password);
                    setUser(profile);
                } else {
                    UserDataCenter.getInstance().onUserDataFailed(msg);
                }
                if (callback != null) {
                    callback.onResult(success, code, msg);
                }
            }
        }, data);
    }

    private static void setUser(UserProfile profile) {
        ProfileManager.getInstance().setUserProfile(profile);
        if (profile == null) {
            UserDataCenter.getInstance().setUserData(0, null);
            return;
        }
        PortraitData portraitData = new PortraitData();
        portraitData.portraiturl = profile.PortraitUrl;
        portraitData.headframeUrl = profile.HeadFrameUrl;
        UserDataCenter.getInstance().setUserData(profile.UserId, portraitData);
    }

    /**
     * Posts form to the account server off the main thread; the callback gets Status, Code and
     * Msg of the reply (and data[0] its Data) on the main thread.
     */
    static void call(final String path, final String form, final Callback callback, final JsonObject[] data) {
        final String base = CtGlobalDataCenter.applicationContext.getString(R.string.server_base_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                int code = -1;
                String msg = "网络异常";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.getBytes("UTF-8"));
                    }
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                    }
                    JsonObject reply = JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
                    ok = reply.get("Status").getAsBoolean();
                    code = reply.get("Code").getAsInt();
                    msg = reply.get("Msg").getAsString();
                    if (data != null && reply.has("Data")) {
                        data[0] = reply.getAsJsonObject("Data");
                    }
                } catch (Exception e) {
                    msg = msg + ": " + e.getMessage();
                }
                final boolean fOk = ok;
                final int fCode = code;
                final String fMsg = msg;
                sMain.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(fOk, fCode, fMsg);
                    }
                });
            }
        }).start();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
