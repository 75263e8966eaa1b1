/*
 * Keeps a static registry that passes each user data change to all listeners registered so far, in
 * registration order.
 */
package com.uc108.mobile.ctdatacenter.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The registered UserDataChangeListeners; UserDataCenter tells them all of each change.
 */
public class UserDataChangeListenerWrapper {

    /**
     * Guarded by the class lock; both methods synchronize on UserDataChangeListenerWrapper.class.
     */
    private static final List<UserDataChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addUserDataChangeListener(UserDataChangeListener listener) {
        // Null listeners and ones already registered (by equals) are ignored, so adding the same
        // listener twice still gives one call per change.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void notifyUserDataChanged(int resultType, String info, HashMap<String, Object> map) {
        List<UserDataChangeListener> listeners;
        synchronized (UserDataChangeListenerWrapper.class) {
            // Listeners run on a copy taken under the lock, so one that registers another during
            // its callback causes no ConcurrentModificationException; the new listener is first
            // told of the next change. All listeners get the same map instance.
            listeners = new ArrayList<>(sListeners);
        }
        for (UserDataChangeListener listener : listeners) {
            listener.onUserDataChangeListener(resultType, info, map);
        }
    }
}
