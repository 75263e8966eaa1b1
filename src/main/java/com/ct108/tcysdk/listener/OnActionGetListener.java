/*
 * Callback for one action's outcome: successed and msg give the verdict, and result holds the
 * returned values.
 */
package com.ct108.tcysdk.listener;

import java.util.HashMap;

/**
 * The answer to a friend SDK action; result holds the server's values (StatusCode as an Integer).
 */
public interface OnActionGetListener {
    void onActionGetCompleted(boolean successed, String msg, HashMap<String, Object> result);
}
