/*
 * Sends two independent GET requests with the same uid parameter. A Loaded subclass handles each
 * response: it parses the Data array with Gson into its element type, replaces the matching
 * GlobalData list, then passes the raw JSON text with its status to TcysdkListenerWrapper. The two
 * answers may arrive in either order, and errors leave the old lists in place.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteData;
import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the signed-in user's friends and the invitations sent to them from the friend server
 * into GlobalData, then tells the SDK's listeners (STATUS_FRIEND_LIST, STATUS_INVITE_LIST).
 */
public class ActionGetFriendsList {

    public void getAllFriends() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", GlobalData.UserBasicInfo.getUserID());
        // An anonymous TypeToken subclass keeps the full List<FriendData> type, which Gson needs
        // because T is erased at runtime.
        CtHttp.get("friend/list", params, new Loaded<FriendData>(TcysdkListener.STATUS_FRIEND_LIST,
                new TypeToken<List<FriendData>>() {
                }) {
            @Override
            void put(List<FriendData> list) {
                // Cleared and refilled in place, so code holding this list object sees the new
                // contents.
                GlobalData.friendlist.clear();
                GlobalData.friendlist.addAll(list);
            }
        });
        CtHttp.get("friend/invites", params, new Loaded<InviteData>(TcysdkListener.STATUS_INVITE_LIST,
                new TypeToken<List<InviteData>>() {
                }) {
            @Override
            void put(List<InviteData> list) {
                GlobalData.invitelist.clear();
                GlobalData.invitelist.addAll(list);
            }
        });
    }

    private abstract static class Loaded<T> implements JsonListener {
        private final int mStatus;
        private final TypeToken<List<T>> mType;

        Loaded(int status, TypeToken<List<T>> type) {
            mStatus = status;
            mType = type;
        }

        abstract void put(List<T> list);

        @Override
        public void onSuccess(JSONObject json, BaseResponse response) {
            // A missing or non-array Data leaves the list and the listeners untouched; an empty
            // array clears the list and reports "[]".
            if (json.optJSONArray("Data") != null) {
                put(new Gson().<List<T>>fromJson(json.optJSONArray("Data").toString(), mType.getType()));
                // Sent after the list is updated, so a listener can read GlobalData during the
                // callback.
                TcysdkListenerWrapper.onCallback(mStatus, json.optJSONArray("Data").toString(), null);
            }
        }

        /**
         * Errors are ignored, and no listener hears of them.
         */
        @Override
        public void onError(int code, Exception e, BaseResponse response) {
        }
    }
}
