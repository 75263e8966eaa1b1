/*
 * Receives a channel call's result; TcyPlugin.onChannelPayed passes payment results here.
 */
package com.ct108.plugin.callback;

import java.util.Hashtable;

/**
 * Result of a channel call, e.g. a payment: code 1 success, 2 failure.
 */
public interface TcySDKListener {

    void onCallback(int code, String message, Hashtable<String, String> data);
}
