/*
 * Posts the answer to friend/accept with the signed-in user's id, the inviter's id and the state,
 * then reports the outcome to the listener given at construction. The server's Successed flag
 * decides the outcome, and only on success are the friend lists reloaded and the message sent. On
 * a transport error the listener gets false, the error text and no result map.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.sns.SnsBase;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers a friend invitation from userId (state "1": accept). On success the friend list is
 * loaded again, so the new friend is in it, and the became-friends message goes to userId.
 */
public class ActionExcuteAddFriend {

    private final OnActionGetListener mListener;

    public ActionExcuteAddFriend(OnActionGetListener listener) {
        mListener = listener;
    }

    public void excuteAddFriend(final int userId, String state) {
        Map<String, Object> params = new HashMap<>();
        // Read at call time from UserDataCenter, so it is the user signed in now.
        params.put("uid", GlobalData.UserBasicInfo.getUserID());
        params.put("friendId", userId);
        params.put("state", state);
        CtHttp.post("friend/accept", params, new JsonListener() {
            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                HashMap<String, Object> result = new HashMap<>();
                // 0 when the server sends no StatusCode; the map is passed on whether or not the
                // call succeeded.
                result.put("StatusCode", json.optInt("StatusCode"));
                // False when the field is missing or is not a boolean, which counts as a failure.
                boolean successed = json.optBoolean("Successed");
                if (successed) {
                    // Its results reach the SDK's listeners through TcysdkListenerWrapper,
                    // separately from mListener.
                    new ActionGetFriendsList().getAllFriends();
                    // The became-friends message (TypeId 100) opens both users' chats.
                    ChatMessage message = ChatMessage.getInstance(true, Type.TXT);
                    // The message goes to the inviter, addressed by id as text.
                    message.to = String.valueOf(userId);
                    message.chatMessageBody = new ChatTextMessageBody("我们已经成为好友，现在可以开始聊天了");
                    try {
                        message.attributeJson = new JSONObject().put("TypeId", 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SnsBase.sendMessage(message);
                }
                // The server's Message, or an empty string when there is none.
                mListener.onActionGetCompleted(successed, json.optString("Message"), result);
            }

            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                // The message is empty when no exception is given, and the result map is null
                // here, so the listener must check it.
                mListener.onActionGetCompleted(false, e == null ? "" : e.getMessage(), null);
            }
        });
    }
}
