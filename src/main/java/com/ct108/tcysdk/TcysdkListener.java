/*
 * Callback for friend SDK events; ActionGetFriendsList passes the loaded list as JSON array text,
 * with a null customData.
 */
package com.ct108.tcysdk;

import java.util.HashMap;

/**
 * Told of the friend SDK's events: status is one of the STATUS_ values.
 */
public interface TcysdkListener {
    int STATUS_FRIEND_LIST = 1;
    int STATUS_INVITE_LIST = 2;

    void onCallback(int status, String data, HashMap<String, Object> customData);
}
