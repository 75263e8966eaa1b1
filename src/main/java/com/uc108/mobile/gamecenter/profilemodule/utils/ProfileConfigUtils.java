/*
 * Reads and writes profile values in the private SharedPreferences file "profile_config".
 * Happy-coin totals and tongbao balances are kept per user by appending the uid to a key prefix,
 * while the pay and give switches and the agent contacts use single keys shared by every user. The
 * singleton also registers a user-data listener that, after each successful change, sends a
 * happy-coin request tagged with this class name.
 */
package com.uc108.mobile.gamecenter.profilemodule.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;

/**
 * The profile's cached values, kept on the device: each user's happy-coin total and tongbao
 * balance, and the signed-in user's happy-coin settings (recharge and give shown, agent contacts),
 * fetched again whenever a user signs in.
 */
public class ProfileConfigUtils {

    private static final String PREFS = "profile_config";
    /**
     * Prefix only: the key is prefix plus uid, so uid "123" reads "happycoin_total_123", and a
     * null uid gives "happycoin_total_null".
     */
    private static final String KEY_HAPPYCOIN_TOTAL = "happycoin_total_";
    private static final String KEY_TONGBAO = "tongbao_";
    private static final String KEY_PAY_SHOW = "happycoin_pay_show";
    private static final String KEY_GIVE_SHOW = "happycoin_give_show";
    private static final String KEY_AGENT_QQ = "happycoin_agent_qq";
    private static final String KEY_AGENT_WECHAT = "happycoin_agent_wechat";
    private static ProfileConfigUtils sInstance;

    public static synchronized ProfileConfigUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileConfigUtils();
            UserDataChangeListenerWrapper.addUserDataChangeListener((resultType, info, map) -> {
                if (resultType == UserDataCenter.RESULT_SUCCESS) {
                    ProfileRequestManager.getHappyCoin(new ProfileRequestManager.GetHappyCoinNumListener() {
                        @Override
                        public void onResult(boolean succeed, String total, String canGive) {
                        }

                        @Override
                        public void onError() {
                        }
                    }, ProfileConfigUtils.class.getName());
                }
            });
        }
        return sInstance;
    }

    /**
     * Opens the file from the application context on each call, so the instance holds no Context
     * of its own.
     */
    private SharedPreferences prefs() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getHappyCoinNumberTotal(String uid) {
        // Kept as text; "0" until a total has been stored for that uid.
        return prefs().getString(KEY_HAPPYCOIN_TOTAL + uid, "0");
    }

    public void setHappyCoinNumberTotal(String uid, String total) {
        prefs().edit().putString(KEY_HAPPYCOIN_TOTAL + uid, total).apply();
    }

    /**
     * 0 until a balance has been stored for that uid.
     */
    public int getTongbaoNumber(String uid) {
        return prefs().getInt(KEY_TONGBAO + uid, 0);
    }

    public void setTongbaoNumber(String uid, int number) {
        prefs().edit().putInt(KEY_TONGBAO + uid, number).apply();
    }

    /**
     * Both switches read true until setHappyCoinConfig stores a reply's values.
     */
    public boolean getHappyCoinPayShow() {
        return prefs().getBoolean(KEY_PAY_SHOW, true);
    }

    public boolean getHappyCoinGiveShow() {
        return prefs().getBoolean(KEY_GIVE_SHOW, true);
    }

    /**
     * Empty text until a contact has been stored.
     */
    public String getHappyCoinAgentQQ() {
        return prefs().getString(KEY_AGENT_QQ, "");
    }

    public String getHappyCoinAgentWechat() {
        return prefs().getString(KEY_AGENT_WECHAT, "");
    }

    /**
     * Keeps the happy-coin settings of the server's last reply.
     */
    public void setHappyCoinConfig(boolean payShow, boolean giveShow, String agentQQ, String agentWechat) {
        // All four values go in one editor, so apply() commits them together and readers never see
        // a mix of old and new settings.
        prefs().edit().putBoolean(KEY_PAY_SHOW, payShow).putBoolean(KEY_GIVE_SHOW, giveShow)
                .putString(KEY_AGENT_QQ, agentQQ).putString(KEY_AGENT_WECHAT, agentWechat).apply();
    }
}
