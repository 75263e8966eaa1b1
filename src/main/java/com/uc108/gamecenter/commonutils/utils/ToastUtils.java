/*
 * Shows toasts on the application context. The NoRepeat calls share one static Toast and cancel it
 * before showing the next one, while showToast makes a separate toast each time, so those toasts
 * queue.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.widget.Toast;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * Toasts on the application context.
 */
public class ToastUtils {

    /**
     * The last toast from either NoRepeat call, short or long, so a long toast is cut off by the
     * next short one and the other way round.
     */
    private static Toast sToast;

    /**
     * Shows the text in one shared toast, so a new text replaces the one showing instead of queueing.
     */
    public static void showToastNoRepeat(String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(CtGlobalDataCenter.applicationContext, text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showToastNoRepeat(int resId) {
        showToastNoRepeat(CtGlobalDataCenter.applicationContext.getString(resId));
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(CtGlobalDataCenter.applicationContext, text, duration).show();
    }

    public static void showToast(int resId, int duration) {
        showToast(CtGlobalDataCenter.applicationContext.getString(resId), duration);
    }

    public static void showLongToastNoRepeat(int resId) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(CtGlobalDataCenter.applicationContext, resId, Toast.LENGTH_LONG);
        sToast.show();
    }
}
