/*
 * Sends the game centre's HTTP requests through CtHttp and turns the JSON replies into beans for
 * listener callbacks. Tagged calls go through the inner Request class, which files each pending
 * handler in mRequests under the caller's tag, so removeRequest(tag) can cancel them and drop
 * their callbacks. The static request() path is not filed and always reaches its ReplyListener. A
 * true Status leads to Data being parsed, while a false Status or a transport error goes to the
 * listener's error or result method. syncNotices combines two such requests to update stored
 * notices and the unread flags.
 */
package com.uc108.mobile.gamecenter.request;

import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.hall.bean.NewNewsLetter;
import com.uc108.mobile.api.hall.bean.News;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.bean.BillDetailList;
import com.uc108.mobile.gamecenter.bean.Comment;
import com.uc108.mobile.gamecenter.bean.GameBillList;
import com.uc108.mobile.gamecenter.db.HallDbManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game centre's server requests. Replies are {"Status":bool,"Data":…,"Message":…}; each
 * request is filed under the caller's tag, and removeRequest(tag) drops the callbacks still to
 * come for it.
 */
public class HallRequestManager {

    private static HallRequestManager sInstance;

    /**
     * One Gson shared by all parsing here, including the static getGameBillList, which reaches it
     * through getInstance().
     */
    private final Gson mGson = new Gson();
    /**
     * Maps a tag to its pending tagged handlers; a handler is added when its Request is built and
     * is taken out when its reply arrives or when the tag is removed.
     */
    private final Map<String, List<Request>> mRequests = new HashMap<>();

    public static synchronized HallRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new HallRequestManager();
        }
        return sInstance;
    }

    /**
     * The whole list is removed first, so handlers built later under the same tag start a new list
     * and are not cancelled.
     */
    public void removeRequest(String tag) {
        List<Request> requests = mRequests.remove(tag);
        if (requests != null) {
            for (Request request : requests) {
                // The flag is checked in finish(), so a reply that arrives later is dropped
                // instead of reaching the listener.
                request.mCancelled = true;
            }
        }
    }

    /** A reply handler filed under a tag; it hands on Data, or the error text. */
    private abstract class Request implements BaseListener.Listener<JSONObject> {
        private final String mTag;
        private boolean mCancelled;

        /**
         * Registering in the constructor files the handler as soon as it is created, before CtHttp
         * can deliver any reply.
         */
        Request(String tag) {
            mTag = tag;
            List<Request> requests = mRequests.get(tag);
            if (requests == null) {
                requests = new ArrayList<>();
                mRequests.put(tag, requests);
            }
            requests.add(this);
        }

        abstract void onData(String data);

        abstract void onFail(String message);

        /**
         * Unfiles this handler whether or not it was cancelled, and returns true only when the
         * reply should be handed on.
         */
        private boolean finish() {
            List<Request> requests = mRequests.get(mTag);
            if (requests != null) {
                requests.remove(this);
            }
            return !mCancelled;
        }

        @Override
        public void onSuccess(JSONObject json, BaseResponse response) {
            if (!finish()) {
                return;
            }
            // A missing or non-boolean Status counts as false, so the reply goes to onFail with
            // Message, or with empty text when Message is absent.
            if (json.optBoolean("Status")) {
                // An absent Data hands null to onData; an object or array passes on as its JSON
                // text for the subclass to parse.
                onData(json.opt("Data") == null ? null : json.opt("Data").toString());
            } else {
                onFail(json.optString("Message"));
            }
        }

        @Override
        public void onError(int code, Exception e, BaseResponse response) {
            if (finish()) {
                // With no exception the numeric code becomes the message, e.g. code 500 gives
                // "500".
                onFail(e == null ? String.valueOf(code) : e.getMessage());
            }
        }
    }

    // ---- comments: type 1 a game area's comments (id = news area id), 2 a news item's (id = news
    // id), 3 the replies to a comment (id = comment id) ----

    public interface CommentListListener {
        void onResult(List<Comment> list, int total);

        void onError(String error);
    }

    public interface SendCommentListener {
        /** code: 1 or 3 sent, 2 the user is muted, 4 too frequent, 10 failed. */
        void onResult(int code, String area, Long time, String id);

        void onError(String error);
    }

    public interface DefaultCommentListListener {
        void onResult(String comment);

        void onError(String error);
    }

    public interface NewsListener {
        void onResult(List<News> list);

        void onError(String error);
    }

    /** A page of comments, newest first, with the total count. */
    public void getCommentListData(final CommentListListener listener, int type, String id, int pageSize,
                                   int pageIndex, String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        CtHttp.get("comment/list", params, new Request(tag) {
            @Override
            void onData(String data) {
                JSONObject page;
                List<Comment> list;
                try {
                    page = new JSONObject(data);
                    // Data should be an object with a "list" array and a "total"; a missing list
                    // parses as empty, and a missing total gives 0 below.
                    list = mGson.fromJson(page.optString("list", "[]"), new TypeToken<List<Comment>>() {
                    }.getType());
                } catch (Exception e) {
                    // A parse failure goes to this handler's onFail, so the listener sees it
                    // through onError, just like a server failure.
                    onFail(e.getMessage());
                    return;
                }
                // A null list from Gson becomes empty, so onResult always gets a list.
                listener.onResult(list == null ? new ArrayList<Comment>() : list, page.optInt("total"));
            }

            @Override
            void onFail(String message) {
                listener.onError(message);
            }
        });
    }

    /** Posts a comment as the signed-in user, from the city the user is in. */
    public void sendCommentData(final SendCommentListener listener, int type, String targetId, String content,
                                String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("id", targetId);
        params.put("content", content);
        // The user's id, nickname and city are read when the call is made, so they follow whoever
        // is signed in at that moment.
        params.put("userId", ProfileManager.getInstance().getUserProfile().getUserId());
        params.put("userName", ProfileManager.getInstance().getUserProfile().getNickName());
        params.put("city", ApiManager.getProfileApi().getMyLocationForRequestHeader(true).getCityName());
        CtHttp.post("comment/send", params, new Request(tag) {
            @Override
            void onData(String data) {
                try {
                    JSONObject result = new JSONObject(data);
                    // A missing "code" throws and ends in onError; a missing "time" passes null,
                    // and a missing "area" or "id" passes empty text.
                    listener.onResult(result.getInt("code"), result.optString("area"),
                            result.has("time") ? result.getLong("time") : null, result.optString("id"));
                } catch (Exception e) {
                    onFail(e.getMessage());
                }
            }

            @Override
            void onFail(String message) {
                listener.onError(message);
            }
        });
    }

    /** The suggested comment shown as the hint and sent when the field is left empty. */
    public void getDefaultComment(final DefaultCommentListListener listener, String tag) {
        CtHttp.get("comment/default", null, new Request(tag) {
            @Override
            void onData(String data) {
                // Data is handed on as its text, or as null when the reply has none.
                listener.onResult(data);
            }

            @Override
            void onFail(String message) {
                listener.onError(message);
            }
        });
    }

    /** A page of a game area's news, newest first. */
    public void getGameDetailAraeNewsData(final NewsListener listener, String areaId, int pageIndex, int pageSize,
                                          String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("areaId", areaId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        CtHttp.get("news/list", params, new Request(tag) {
            @Override
            void onData(String data) {
                List<News> list;
                try {
                    // Data is the list itself; null Data makes Gson return null, which becomes an
                    // empty list below.
                    list = mGson.fromJson(data, new TypeToken<List<News>>() {
                    }.getType());
                } catch (Exception e) {
                    onFail(e.getMessage());
                    return;
                }
                listener.onResult(list == null ? new ArrayList<News>() : list);
            }

            @Override
            void onFail(String message) {
                listener.onError(message);
            }
        });
    }

    /** The page that shows one news article. */
    public static String getGameNewsDetailUrl(String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", newsId);
        // Returns CtHttp's address for the detail path with the article id as its parameter.
        return CtHttp.url("news/detail", params);
    }

    // ---- game records and notices ----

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

    /**
     * Gives each caller a new mutable map holding the user id, so it can add its own keys.
     */
    static Map<String, Object> userParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", UserDataCenter.getInstance().getUserID());
        return params;
    }

    /** GET path and hand the reply's parts to the listener. */
    public static void request(String path, Map<String, Object> params, final ReplyListener listener) {
        // Not wrapped in Request, so these callbacks are never filed under a tag and removeRequest
        // cannot drop them.
        CtHttp.get(path, params, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                // String.valueOf gives "null" when there is no exception, so the listener always
                // gets text.
                listener.onError(String.valueOf(e));
            }

            @Override
            public void onSuccess(JSONObject reply, BaseResponse response) {
                Object data = reply.opt("Data");
                // JSONObject.NULL, the value of a JSON null, counts as absent, just like a missing
                // key.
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
                // Status and Message pass on as they are; Data is parsed even when Status is
                // false, and null Data gives a null list.
                listener.onResult(status, message, data == null ? null : getInstance().mGson.fromJson(data, GameBillList.class));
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
                // A false Status and absent Data both give null.
                listener.onResult(status && data != null ? mGson.fromJson(data, BillDetailList.class) : null);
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
                // The last argument is 0 for a true Status and -1 for a false one; null Data gives
                // a null room.
                listener.onResult(status, message, data == null ? null : mGson.fromJson(data, AllRoomInfo.class),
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
        // The listener gets the reply parts directly; nothing is parsed here.
        request("bill/record", params, listener);
    }

    /**
     * Fetches the platform notices into HallDbManager and the newsletters into the cache
     * "cache_helper_newnewsletter", and raises the unread flags when new ones came.
     */
    public void syncNotices() {
        // The two requests run independently, so one failing does not stop the other; errors from
        // both are dropped.
        request("notice/messages", userParams(), new ReplyListener() {
            @Override
            public void onReply(boolean status, String data, String message) {
                List<Message> messages = data == null ? null
                        : mGson.<List<Message>>fromJson(data, new TypeToken<List<Message>>() {}.getType());
                // The unread flag is raised only when Status is true and saveMessages reports a
                // count above 0.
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
                ArrayList<NewNewsLetter> letters = mGson.fromJson(data, new TypeToken<ArrayList<NewNewsLetter>>() {}.getType());
                CacheHelper<List<NewNewsLetter>> cache = new CacheHelper<>();
                // The old list is read before the new one is saved, so the comparison is against
                // the previous reply.
                List<NewNewsLetter> old = cache.openObjectSync("cache_helper_newnewsletter");
                cache.saveObject("cache_helper_newnewsletter", letters);
                // Only the counts are compared: 3 letters before and 3 now leave the flag as it
                // was even if their content changed, and having no cache yet always clears the
                // read state.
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
