/*
 * Stand-in for the pay SDKs of Alipay, WeChat Pay and UnionPay (online bank), which cannot be had
 * here. It answers every payment "6" (not paid). Only a test's own call to setPaidForTest(true)
 * makes it answer "1" (paid); then, as the pay provider would, it tells the stand-in server that
 * the order is paid, and the server credits the coins.
 */
package com.uc108.stub.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.uc108.stub.server.CoinRoutes;

public class PaySdk {

    public interface PayCallback {
        void onPayResult(String resultCode);
    }

    private static volatile boolean sPaid;

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * Pays the order described by orderInfo ("orderId=…&…") with the pay way ("alipay", "weixin",
     * "unionbank"); the result code comes back on the main thread.
     */
    public static void pay(Activity activity, String payway, String orderInfo, final PayCallback callback) {
        final boolean paid = sPaid && CoinRoutes.notifyPaid(Uri.parse("?" + orderInfo).getQueryParameter("orderId"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(paid ? "1" : "6");
            }
        });
    }
}
