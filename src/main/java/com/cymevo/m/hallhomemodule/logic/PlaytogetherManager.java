/*
 * Creates play-together rooms through a lazily made singleton. The request is built from the
 * arguments plus the signed-in user's id, a progress dialog is shown, and the request is posted.
 * On a good reply the room JSON is turned into an AllRoomInfo, and the game's loading screen opens
 * with it. The dialog closes on both paths, inside listeners that run on the main thread.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.content.Intent;

import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.ui.NewGameLoadingActivityV;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Playing together: rooms of room-card games, opened on the server.
 */
public class PlaytogetherManager {

    private static PlaytogetherManager sInstance;

    public static synchronized PlaytogetherManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlaytogetherManager();
        }
        return sInstance;
    }

    /**
     * Creates the user's room of the game on the server and takes the user into it through the game's
     * loading screen. from tells where the user asked, roomType the kind of room.
     */
    public void createRoom2(final BaseActivity activity, int from, final String tip, int appId, String gameAbbreviation,
                            int roomType) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("gameAbbreviation", gameAbbreviation);
        params.put("from", from);
        params.put("roomType", roomType);
        // The user id is read when the call is made, so the room belongs to whoever is signed in
        // at that moment.
        params.put("uid", UserDataCenter.getInstance().getUserID());
        activity.showProgressDialog("正在创建房间...", false);
        CtHttp.post("game/room/create", params, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                activity.dismissProgressDialog();
                ToastUtils.showToastNoRepeat("创建房间失败，请稍后再试");
            }

            @Override
            public void onSuccess(JSONObject reply, BaseResponse response) {
                activity.dismissProgressDialog();
                JSONObject room = reply.optJSONObject("Data");
                // A reply is good only when Status is true and Data is an object. For example,
                // {"Status":true} with no Data shows the default toast, and
                // {"Status":false,"Message":"m"} shows m.
                if (!reply.optBoolean("Status") || room == null) {
                    ToastUtils.showToastNoRepeat(reply.optString("Message", "创建房间失败，请稍后再试"));
                    return;
                }
                Intent intent = new Intent(activity, NewGameLoadingActivityV.class);
                intent.putExtra("isRecord", false);
                // Gson maps the Data text onto AllRoomInfo's fields by name, and the object rides
                // in the intent under allroominfo for the loading screen to read.
                intent.putExtra("allroominfo", new Gson().fromJson(room.toString(), AllRoomInfo.class));
                activity.startActivity(intent);
            }
        });
    }
}
