/*
 * Defines the abstract contract every statistics back end implements. CtStatisticsManager only
 * constructs these by reflection and calls init, so every other method is an entry point for
 * callers that hold a back end. Several operations come in overloads that add an Activity, a
 * label, a parameter map or item prices to the plain form.
 */
package com.uc108.mobile.ctstatistics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import tcy.log.sdk.model.enums.LogTypes;

/**
 * The base of every statistics back end that CtStatisticsManager creates.
 */
public abstract class CtStatisticsMethod {

    /**
     * CtStatisticsManager calls this right after construction, passing the isDebugMode given to
     * its own init and an empty pkgMap. The back end joins the manager's list only after this
     * returns.
     */
    public abstract void init(Context context, boolean isDebugMode, HashMap<String, Object> pkgMap);

    public abstract void onResume();

    public abstract void onResume(Activity activity);

    public abstract void onPause();

    public abstract void onPause(Activity activity);

    public abstract void setCaptureUncaughtException(boolean value);

    public abstract void setDebugMode(boolean logEnabled);

    public abstract void reportError(String s);

    /**
     * level is an enum from the tcy.log.sdk logging library; the second overload adds string pairs
     * to the entry.
     */
    public abstract void logEvent(String eventID, String label, LogTypes level);

    public abstract void logEvent(String eventID, String label, LogTypes level, HashMap<String, String> pkgMap);

    public abstract void reportError(Throwable throwable);

    public abstract void onEvent(String eventID);

    public abstract void onEvent(String eventID, String label);

    public abstract void onEvent(String eventId, HashMap<String, String> curParam);

    public abstract void onEventValue(String eventId, HashMap<String, String> curParam, int du);

    public abstract void startLevel(String level);

    public abstract void unlockLevel(String level);

    public abstract void finishLevel(String levelID);

    public abstract void failLevel(String level);

    /**
     * Both pay overloads take an int paymentType; only this one also names a product, an int
     * virtual currency count and a price.
     */
    public abstract void pay(double currencyAmount, String productID, int virtualCurrencyAmount, double productPrice, int paymentType);

    public abstract void pay(double currencyAmount, double virtualCurrencyAmount, int paymentType);

    public abstract void buy(String itemId, int itemCount, double itemPrice);

    public abstract void use(String itemId, int itemCount, double itemPrice);

    public abstract void use(int itemCount, int nGoodsStatus);

    public abstract void bonus(String itemId, int itemCount, double itemPrice, int rewardTrigger);

    public abstract void bonus(double itemCount, int rewardTrigger);

    public abstract void onPageStart(String page);

    public abstract void onPageEnd(String page);

    public abstract void onProfileSignIn(String userID);

    public abstract void onProfileSignIn(String provider, String userID);

    public abstract void onProfileSignOff();

    public abstract void setWrapper(String key, String value);

    public abstract void onKillProcess();

    public abstract void openActivityDurationTrack();

    public abstract void enableEncrypt(boolean enable);

    public abstract void setPlayerLevel(int playerLevel);

    public abstract void startLog(HashMap<String, String> commonLogs);

    public abstract void upgradeLog(String strUpgradeVersion, int nUpgradeType, int nUpgradeStatus, HashMap<String, String> extras);

    public abstract void setSessionContinueMillis(int seconds);

    public abstract void setSecret(String secret);

    public abstract void accountLog(int loginOper, int loginType, HashMap<String, String> extras);

    /**
     * consumeBuySp maps Integer keys to Long amounts, unlike the String maps the other methods
     * take.
     */
    public abstract void goodsLog(int goodsOperType, int goodsStatus, int goodsSrc, int baseCoinType,
            HashMap<Integer, Long> consumeBuySp, HashMap<String, String> extras);

    public abstract void goodsLog(int baseCoinType, int goodsSrc);

    public abstract void setScenarioType(int type);

    /**
     * du is a long here but an int in onEventValue.
     */
    public abstract void customEvent(String eventName, long du, HashMap<String, String> params);
}
