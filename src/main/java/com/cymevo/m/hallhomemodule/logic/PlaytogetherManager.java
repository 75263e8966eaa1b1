package com.cymevo.m.hallhomemodule.logic;

import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;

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
     * Creates a room of the game on the server and shows its number. from tells where the user
     * asked, roomType the kind of room; tip is shown with the room.
     */
    public void createRoom2(final BaseActivity activity, int from, final String tip, int appId, String gameAbbreviation,
                            int roomType) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("gameAbbreviation", gameAbbreviation);
        params.put("from", from);
        params.put("roomType", roomType);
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
                if (!reply.optBoolean("Status") || room == null) {
                    ToastUtils.showToastNoRepeat(reply.optString("Message", "创建房间失败，请稍后再试"));
                    return;
                }
                new HallAlertDialog.Builder(activity)
                        .setTitle("房间已创建")
                        .setDescription(tip + "\n" + room.optString("gameName") + "  房间号：" + room.optString("roomNo"))
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
}
