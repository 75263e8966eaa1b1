package com.uc108.gamecenter.commonutils.utils;

import android.widget.Toast;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * Toasts on the application context. The "NoRepeat" forms drop a toast whose text is the one
 * already showing.
 */
public class ToastUtils {

    private static Toast sLastToast;
    private static String sLastText;
    private static long sLastTime;

    public static void showToast(String text, int duration) {
        Toast.makeText(CtGlobalDataCenter.applicationContext, text, duration).show();
    }

    public static void showToast(int resId, int duration) {
        showToast(CtGlobalDataCenter.applicationContext.getString(resId), duration);
    }

    public static void showToastNoRepeat(String text) {
        show(text, Toast.LENGTH_SHORT, 2000);
    }

    public static void showToastNoRepeat(int resId) {
        showToastNoRepeat(CtGlobalDataCenter.applicationContext.getString(resId));
    }

    public static void showLongToastNoRepeat(int resId) {
        show(CtGlobalDataCenter.applicationContext.getString(resId), Toast.LENGTH_LONG, 3500);
    }

    private static void show(String text, int duration, long showsFor) {
        long now = System.currentTimeMillis();
        if (text != null && text.equals(sLastText) && now - sLastTime < showsFor) {
            return;
        }
        sLastText = text;
        sLastTime = now;
        sLastToast = Toast.makeText(CtGlobalDataCenter.applicationContext, text, duration);
        sLastToast.show();
    }
}
