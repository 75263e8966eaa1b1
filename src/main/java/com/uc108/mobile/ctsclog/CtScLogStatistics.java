/*
 * Connects the app's statistics interface to Sensors Analytics. init posts SDK start-up to the
 * main thread, turns on automatic tracking and crash capture, registers a user-data listener and
 * only then marks the class initialised. The listener logs the SDK in as the current user id when
 * user data reports result type 1. customEvent also logs in when a user id is set, then sends the
 * event with its parameters, turning values under keys that contain num into numbers. Every other
 * hook of the interface has an empty body here.
 */
package com.uc108.mobile.ctsclog;

import android.app.Activity;
import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListener;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;
import com.uc108.mobile.ctstatistics.CtStatisticsMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tcy.log.sdk.model.enums.LogTypes;
import tcy.log.sdk.model.enums.StageStatus;

public class CtScLogStatistics extends CtStatisticsMethod {
    // The analytics server is a setting (the stand-in server on this machine).
    final String SA_SERVER_URL = CtGlobalDataCenter.applicationContext.getString(R.string.sa_server_url);
    
    /**
     * Registered in init; changes are ignored until isInit is set, so login is only called after
     * the SDK has been started.
     */
    private UserDataChangeListener userDataChangeListener = new UserDataChangeListener() {
        
        @Override
        public void onUserDataChangeListener(int resultType, String info, HashMap<String, Object> map) {
            if (isInit && resultType == 1) {
                SensorsDataAPI.sharedInstance().login("" + UserDataCenter.getInstance().getUserID());
            }
        }
    };
    
    /**
     * Set on the main thread as the last step of init's runnable, after the SDK has started and
     * the listener is registered.
     */
    private boolean isInit = false;
    
    @Override
    public void init(final Context context, boolean isDebugMode, HashMap<String, Object> pkgMap) {
        try {
            // The try covers only the posting; anything thrown inside run happens later on the
            // main thread, outside this catch.
            ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    SAConfigOptions saConfigOptions = new SAConfigOptions(SA_SERVER_URL);
                    // app start, app end, app click and app view screen
                    saConfigOptions.setAutoTrackEventType(15).enableLog(true).enableTrackAppCrash();
                    // The application context is passed rather than the given one, so an activity
                    // handed to init is not what the SDK receives.
                    SensorsDataAPI.startWithConfigOptions(context.getApplicationContext(), saConfigOptions);
                    UserDataChangeListenerWrapper.addUserDataChangeListener(userDataChangeListener);
                    isInit = true;
                }
            });
        } catch (Exception e) {
        }
    }
    
    /**
     * This and the following lifecycle, error, level, payment, item, page, profile and log hooks
     * do nothing; data reaches Sensors Analytics only through init's automatic tracking and
     * customEvent.
     */
    @Override
    public void onResume() {
    }
    
    @Override
    public void onResume(Activity activity) {
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public void onPause(Activity activity) {
    }
    
    @Override
    public void setCaptureUncaughtException(boolean value) {
    }
    
    @Override
    public void setDebugMode(boolean logEnabled) {
    }
    
    @Override
    public void reportError(String s) {
    }
    
    @Override
    public void logEvent(String eventID, String label, LogTypes level) {
    }
    
    @Override
    public void logEvent(String eventID, String label, LogTypes level, HashMap<String, String> pkgMap) {
    }
    
    @Override
    public void reportError(Throwable throwable) {
    }
    
    @Override
    public void onEvent(String eventID) {
    }
    
    @Override
    public void onEvent(String eventID, String label) {
    }
    
    @Override
    public void onEvent(String eventId, HashMap<String, String> curParam) {
    }
    
    @Override
    public void onEventValue(String eventId, HashMap<String, String> curParam, int du) {
    }
    
    @Override
    public void startLevel(String level) {
    }
    
    @Override
    public void unlockLevel(String level) {
    }
    
    @Override
    public void finishLevel(String levelID) {
    }
    
    @Override
    public void failLevel(String level) {
    }
    
    @Override
    public void pay(double currencyAmount, String productID, int virtualCurrencyAmount, double productPrice, int paymentType) {
    }
    
    @Override
    public void pay(double currencyAmount, double virtualCurrencyAmount, int paymentType) {
    }
    
    @Override
    public void buy(String itemId, int itemCount, double itemPrice) {
    }
    
    @Override
    public void use(String itemId, int itemCount, double itemPrice) {
    }
    
    @Override
    public void use(int itemCount, int nGoodsStatus) {
    }
    
    @Override
    public void bonus(String itemId, int itemCount, double itemPrice, int rewardTrigger) {
    }
    
    @Override
    public void bonus(double itemCount, int rewardTrigger) {
    }
    
    @Override
    public void onPageStart(String page) {
    }
    
    @Override
    public void onPageEnd(String page) {
    }
    
    @Override
    public void onProfileSignIn(String userID) {
    }
    
    @Override
    public void onProfileSignIn(String provider, String userID) {
    }
    
    @Override
    public void onProfileSignOff() {
    }
    
    @Override
    public void setWrapper(String key, String value) {
    }
    
    @Override
    public void onKillProcess() {
    }
    
    @Override
    public void openActivityDurationTrack() {
    }
    
    @Override
    public void enableEncrypt(boolean enable) {
    }
    
    /** 设置自定义的玩家级别 **/
    @Override
    public void setPlayerLevel(int playerLevel) {
    }
    
    public void reportError(String errorID, String errorCode) {
    }
    
    @Override
    public void startLog(HashMap<String, String> commonLogs) {
    }
    
    @Override
    public void upgradeLog(String strUpgradeVersion, int nUpgradeType, int nUpgradeStatus, HashMap<String, String> extras) {
    }
    
    @Override
    public void setSessionContinueMillis(int seconds) {
        
    }
    
    @Override
    public void setSecret(String secret) {
        
    }
    
    @Override
    public void accountLog(int loginOper, int loginType, HashMap<String, String> extras) {
    }
    
    @Override
    public void goodsLog(int goodsOperType, int goodsStatus, int goodsSrc, int baseCoinType,
            HashMap<Integer, Long> consumeBuySp, HashMap<String, String> extras) {
    }
    
    @Override
    public void goodsLog(int baseCoinType, int goodsSrc) {
    }
    
    public void saveStageLog(String stageName, StageStatus status) {
    }
    
    @Override
    public void setScenarioType(int type) {
    }
    
    @Override
    public void customEvent(String eventName, long du, HashMap<String, String> params) {
        try {
            // Logs in before each event when the user id is nonzero, so the event carries that id
            // even if the listener has not fired yet.
            if (UserDataCenter.getInstance().getUserID() != 0) {
                SensorsDataAPI.sharedInstance().login("" + UserDataCenter.getInstance().getUserID());
            }
            JSONObject object = new JSONObject();
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Entries with a null key are skipped.
                if (entry.getKey() != null) {
                    try {
                        // Values under keys containing num go out as numbers, e.g. coin_num=12
                        // becomes 12.0. If parsing fails, e.g. coin_num=abc, the exception is
                        // swallowed and the value is sent as the text abc.
                        if (entry.getKey().toString().contains("num")) {
                            object.put(entry.getKey().toString(),
                                    Double.parseDouble(entry.getValue().toString()));
                            continue;
                        }
                    } catch (Exception e) {
                    }
                    object.put(entry.getKey().toString(), entry.getValue());
                }
            }
            // Added after the loop, so it replaces any userid entry from params, e.g. id 123 is
            // sent as "123".
            object.put("userid", "" + UserDataCenter.getInstance().getUserID());
            SensorsDataAPI.sharedInstance().track(eventName, object);
        } catch (JSONException e) {
            // A JSONException that reaches here ends the method, so the event is not tracked.
            e.printStackTrace();
        }
    }
}
