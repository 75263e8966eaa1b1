/*
 * Static registry that hands each friend SDK event to every registered listener. Registration and
 * the event call share the class lock.
 */
package com.ct108.tcysdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the friend SDK's listeners and hands each event to all of them.
 */
public class TcysdkListenerWrapper {

    /**
     * Each listener is held once; adding it again has no effect.
     */
    private static final List<TcysdkListener> sListeners = new ArrayList<>();

    public static synchronized void addListener(TcysdkListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeListener(TcysdkListener listener) {
        sListeners.remove(listener);
    }

    public static void onCallback(int status, String data, HashMap<String, Object> customData) {
        List<TcysdkListener> listeners;
        synchronized (TcysdkListenerWrapper.class) {
            // Copied under the lock and called outside it, so a listener may remove itself during
            // its callback. Listeners run on the thread that reports the event.
            listeners = new ArrayList<>(sListeners);
        }
        for (TcysdkListener listener : listeners) {
            listener.onCallback(status, data, customData);
        }
    }
}
