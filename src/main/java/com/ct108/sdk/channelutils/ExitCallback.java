/*
 * Confirms a channel exit on the main thread after a delay.
 */
package com.ct108.sdk.channelutils;

import android.os.Handler;
import android.os.Looper;

import com.ct108.plugin.callback.LogoutCallback;

public class ExitCallback {

    /**
     * Confirms the exit after the delay, so the channel's own exit screen can close first.
     */
    public static void exit(final LogoutCallback callback, int delayMs) {
        // The main looper runs the confirmation whatever thread calls this. The delay is in
        // milliseconds, and zero runs it as soon as the loop reaches it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onConfirm();
            }
        }, delayMs);
    }
}
