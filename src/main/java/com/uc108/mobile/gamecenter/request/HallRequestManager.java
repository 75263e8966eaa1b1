package com.uc108.mobile.gamecenter.request;

import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.api.hall.bean.NewNewsLetter;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.bean.BillDetailList;
import com.uc108.mobile.gamecenter.bean.GameBillList;
import com.uc108.mobile.gamecenter.db.HallDbManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hall's server requests. Replies are {"Status":bool,"Data":…,"Message":…}; listeners hear
 * them on the main thread. Requests about the user send the signed-in user's id as "uid".
 */
public class HallRequestManager {

    private static final Gson GSON = new Gson();
    private static HallRequestManager sInstance;

    public static synchronized HallRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new HallRequestManager();
        }
        return sInstance;
    }

    public interface GameBillListener {
        void onResult(boolean successed, String error, GameBillList gameBillList);

        void onError(String error);
    }

    public interface RoomGameBillListener {
        void onResult(BillDetailList billDetailList);

        void onError(String error);
    }

    /** A reply's Status, Data (as JSON text, null when absent) and Message. */
    public interface ReplyListener {
        void onReply(boolean status, String data, String message);

        void onError(String error);
    }

    static Map<String, Object> userParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", UserDataCenter.getInstance().getUserID());
        return params;
    }

    /** GET path and hand the reply's parts to the listener. */
    public static void request(String path, Map<String, Object> params, final ReplyListener listener) {
        CtHttp.get(path, params, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                listener.onError(String.valueOf(e));
            }

            @Override
            public void onSuccess(JSONObject reply, BaseResponse response) {
                Object data = reply.opt("Data");
                listener.onReply(reply.optBoolean("Status"), data == null || data == JSONObject.NULL ? null
                        : data.toString(), reply.optString("Message"));
            }
        });
    }

    /**
     * A page of the user's game records, newest first: those made before lastBillTimestamp
     * (0: from the newest).
     */
    public static void getGameBillList(final GameBillListener listener, String tag, long lastBillTimestamp,
                                       int pageSize, int direction) {
        Map<String, Object> params = userParams();
        params.put("lastTimestamp", lastBillTimestamp);
        params.put("pageSize", pageSize);
        params.put("direction", direction);
        request("bill/list", params, new ReplyListener() {
            @Override
            public void onReply(boolean status, String data, String message) {
                listener.onResult(status, message, data == null ? null : GSON.fromJson(data, GameBillList.class));
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /** The rounds of one record; null to the listener when the server has none. */
    public void getGameBillDetailInfo(final RoomGameBillListener listener, String tag, String billId) {
        Map<String, Object> params = userParams();
        params.put("billId", billId);
        request("bill/detail", params, new ReplyListener() {
            @Override
            public void onReply(boolean status, String data, String message) {
                listener.onResult(status && data != null ? GSON.fromJson(data, BillDetailList.class) : null);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /** The room the user is in (code "": the current one); a null info when there is none. */
    public void getRoomInfo(final HallApi.GetRoomInfoListener listener, String tag, String code) {
        Map<String, Object> params = userParams();
        params.put("code", code);
        request("bill/room", params, new ReplyListener() {
            @Override
            public void onReply(boolean status, String data, String message) {
                listener.onResult(status, message, data == null ? null : GSON.fromJson(data, AllRoomInfo.class),
                        status ? 0 : -1);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /** The round recorded under a replay code: Data is the round, or Status false and why not. */
    public void getRecordByCode(String code, ReplyListener listener) {
        Map<String, Object> params = userParams();
        params.put("code", code);
        request("bill/record", params, listener);
    }

    /**
     * Fetches the platform notices into HallDbManager and the newsletters into the cache
     * "cache_helper_newnewsletter", and raises the unread flags when new ones came.
     */
    public void syncNotices() {
        request("notice/messages", userParams(), new ReplyListener() {
            @Override
            public void onReply(boolean status, String data, String message) {
                List<Message> messages = data == null ? null
                        : GSON.<List<Message>>fromJson(data, new TypeToken<List<Message>>() {}.getType());
                if (status && messages != null && HallDbManager.saveMessages(messages) > 0) {
                    ApiManager.getHallApi().setKeyHasNewMessageUnClick(true);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        request("notice/newsletters", userParams(), new ReplyListener() {
            @Override
            public void onReply(boolean status, String data, String message) {
                if (!status || data == null) {
                    return;
                }
                ArrayList<NewNewsLetter> letters = GSON.fromJson(data, new TypeToken<ArrayList<NewNewsLetter>>() {}.getType());
                CacheHelper<List<NewNewsLetter>> cache = new CacheHelper<>();
                List<NewNewsLetter> old = cache.openObjectSync("cache_helper_newnewsletter");
                cache.saveObject("cache_helper_newnewsletter", letters);
                if (old == null || old.size() != letters.size()) {
                    ApiManager.getHallApi().setKeyNewsletterIsAllRead(false);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
