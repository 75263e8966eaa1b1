/*
 * Stand-in for the pay SDKs of Alipay, WeChat Pay and UnionPay (online bank), which cannot be had
 * here. It answers every payment "6" (not paid). Only a test's own call to setPaidForTest(true)
 * makes it answer "1" (paid); then, as the pay provider would, it first tells the stand-in server
 * (coin/notify) that the order is paid, and the server credits the coins.
 */
package com.uc108.stub.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.gamecenter.R;

import java.net.HttpURLConnection;
import java.net.URL;

public class PaySdk {

    public interface PayCallback {
        void onPayResult(String resultCode);
    }

    private static volatile boolean sPaid;
    /** The order text of the last payment asked for. */
    public static volatile String lastOrderInfo;

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * Pays the order described by orderInfo ("orderId=…&…") with the pay way ("alipay", "weixin",
     * "unionbank"); the result code comes back on the main thread.
     */
    public static void pay(Activity activity, String payway, final String orderInfo, final PayCallback callback) {
        lastOrderInfo = orderInfo;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean paid = sPaid && notifyServer(Uri.parse("?" + orderInfo).getQueryParameter("orderId"));
                final String code = paid ? "1" : "6";
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayResult(code);
                    }
                });
            }
        }).start();
    }

    private static boolean notifyServer(String orderId) {
        try {
            URL url = new URL(CtGlobalDataCenter.applicationContext.getString(R.string.server_base_url)
                    + "coin/notify?orderId=" + Uri.encode(orderId));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            boolean ok = conn.getResponseCode() == 200;
            conn.disconnect();
            return ok;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
