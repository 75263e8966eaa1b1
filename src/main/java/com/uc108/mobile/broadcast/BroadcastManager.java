/*
 * Keeps one lazily created instance that sends and registers broadcasts through the application
 * context. Local broadcasts go through LocalBroadcastManager and global ones through the context
 * itself. Each registration is also listed in a map under a key object, and unRegisterReceiver
 * removes that key's lists and unregisters each receiver in them. BaseActivity calls it in
 * onDestroy with itself as the key.
 */
package com.uc108.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends and receives the app's broadcasts: local ones inside the process and global ones through
 * the system. Receivers are kept per registering context so that one call unregisters them all.
 */
public class BroadcastManager {

    private static BroadcastManager sInstance;

    /**
     * Maps each key to the receivers registered under it; two maps let unRegisterReceiver use the
     * matching unregister call for each kind.
     */
    private final Map<Object, List<BroadcastReceiver>> mLocalReceivers = new HashMap<>();
    private final Map<Object, List<BroadcastReceiver>> mGlobalReceivers = new HashMap<>();

    public static synchronized BroadcastManager getInstance() {
        if (sInstance == null) {
            sInstance = new BroadcastManager();
        }
        return sInstance;
    }

    private LocalBroadcastManager local() {
        return LocalBroadcastManager.getInstance(CtGlobalDataCenter.applicationContext);
    }

    public void sendLocalBroadcast(Intent intent) {
        local().sendBroadcast(intent);
    }

    public void sendLocalBroadcast(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    public void sendOrderedBroadcast(Intent intent) {
        // With a null permission, any receiver may get the broadcast, in priority order.
        CtGlobalDataCenter.applicationContext.sendOrderedBroadcast(intent, null);
    }

    /** A receiver for the app's whole life. */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Keyed by the application context, which no BaseActivity passes to unRegisterReceiver, so
        // these receivers stay registered.
        registerLocalReceiver(CtGlobalDataCenter.applicationContext, receiver, filter);
    }

    /** A receiver for the app's whole life. */
    public void registerGlobalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerGlobalReceiver(CtGlobalDataCenter.applicationContext, receiver, filter);
    }

    public void sendGlobalBroadcast(Intent intent) {
        CtGlobalDataCenter.applicationContext.sendBroadcast(intent);
    }

    public void registerLocalReceiver(Object context, BroadcastReceiver receiver, IntentFilter filter) {
        local().registerReceiver(receiver, filter);
        // context is only a key for later removal; the receiver goes to the process-wide local
        // manager either way.
        receivers(mLocalReceivers, context).add(receiver);
    }

    public void registerGlobalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Registers on the application context whatever context is passed, so the receiver
        // outlives a screen unless it is unregistered.
        CtGlobalDataCenter.applicationContext.registerReceiver(receiver, filter);
        receivers(mGlobalReceivers, context).add(receiver);
    }

    public synchronized void unRegisterReceiver(Context context) {
        // A key that was never used returns null lists, so the call does nothing for it.
        List<BroadcastReceiver> locals = mLocalReceivers.remove(context);
        if (locals != null) {
            for (BroadcastReceiver receiver : locals) {
                local().unregisterReceiver(receiver);
            }
        }
        List<BroadcastReceiver> globals = mGlobalReceivers.remove(context);
        if (globals != null) {
            for (BroadcastReceiver receiver : globals) {
                CtGlobalDataCenter.applicationContext.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Returns the key's list, creating and storing an empty one on first use.
     */
    private synchronized List<BroadcastReceiver> receivers(Map<Object, List<BroadcastReceiver>> map, Object context) {
        List<BroadcastReceiver> list = map.get(context);
        if (list == null) {
            list = new ArrayList<>();
            map.put(context, list);
        }
        return list;
    }
}
