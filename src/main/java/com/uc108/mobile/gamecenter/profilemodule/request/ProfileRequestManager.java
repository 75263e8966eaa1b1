/*
 * Wraps the profile module's server calls. Each public method builds a parameter map, always
 * starting from a uid through user() or local(), and sends it with CtHttp. The reply goes to a
 * Reply, which splits it into status, message and a data object that is never null, then calls an
 * anonymous Handler. The Handler turns that data into the typed values of the caller's listener,
 * usually by parsing a named array with Gson, and passes every transport failure to the listener's
 * onError. The signed-in user's id is read from ProfileManager on each call and not kept. Only
 * getHappyCoin does more than call its listener: it also writes to ProfileConfigUtils.
 */
package com.uc108.mobile.gamecenter.profilemodule.request;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.GiftBean;
import com.uc108.mobile.api.profile.bean.UserCity;
import com.uc108.mobile.gamecenter.profilemodule.bean.LocalCelebrity;
import com.uc108.mobile.gamecenter.profilemodule.bean.StarTop;
import com.uc108.mobile.gamecenter.profilemodule.bean.VisitInfoBean;
import com.uc108.mobile.gamecenter.profilemodule.bean.HappyCoinPaySettingItem;
import com.uc108.mobile.gamecenter.profilemodule.bean.TongbaoPaySettingItem;
import com.uc108.mobile.gamecenter.profilemodule.bean.UserWealth;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileConfigUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile module's server requests. Replies are {"Status":bool,"Message":text,"Data":…};
 * listeners are called on the main thread. The tag names the screen that asks.
 */
public class ProfileRequestManager {

    /**
     * Gson keeps no per-call state, so this one instance serves every parse below.
     */
    private static final Gson GSON = new Gson();

    // ---- coins and top-up ----

    public interface GetHappyCoinListener {
        /**
         * On a refused reply, datas is null, settingVersion is 0 and settingTag is null.
         */
        void onResult(boolean succeed, String reason, List<HappyCoinPaySettingItem> datas, long settingVersion, String settingTag);

        /**
         * Called instead of onResult when CtHttp reports an error for the request; the same holds
         * for every onError in these interfaces.
         */
        void onError();
    }

    public interface GetHappyCoinNumListener {
        /**
         * total and canGive are the server's text, not parsed here; both are null when the server
         * refuses.
         */
        void onResult(boolean succeed, String total, String canGive);

        void onError();
    }

    public interface GetTongbaoPaySettingListener {
        void onResult(boolean succeed, String msg, List<TongbaoPaySettingItem> items, long version, String tag);

        void onError();
    }

    public interface GetTongbaoListener {
        /**
         * tongbao is also 0 on a refused reply, so 0 means an empty balance only when succeed is
         * true.
         */
        void onResult(boolean succeed, int tongbao);

        void onError();
    }

    public interface CreateOrderListener {
        /**
         * orderId and orderInfo are null unless succeed is true; orderInfo is the string that
         * CoinChoosePayWayActivity hands to PaySdk.pay.
         */
        void onResult(boolean succeed, String msg, String orderId, String orderInfo);

        void onError();
    }

    public interface GetUserWealthListener {
        /**
         * wealth is null, not an empty list, when the server refuses.
         */
        void onResult(boolean succeed, List<UserWealth> wealth);

        void onError();
    }

    public interface GiveHappyCoinListener {
        void onResult(boolean succeed, String msg);

        void onError();
    }

    /**
     * The user's wealth items (happy coins, tongbao, …) with their amounts and red-dot stamps.
     */
    public static void getUserWealth(final GetUserWealthListener listener, String tag) {
        CtHttp.get("coin/wealth", user(uid()), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                // The parse runs only when status is true; a refused reply gives a null list.
                listener.onResult(status, status ? GSON.<List<UserWealth>>fromJson(data.optJSONArray("items").toString(),
                        new TypeToken<List<UserWealth>>() {
                        }.getType()) : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    /**
     * Gives happy coins to another user; the message says why a refused gift was refused.
     */
    public static void giveHappyCoin(String toUid, String number, final GiveHappyCoinListener listener, String tag) {
        // user() returns a fresh map, so adding the recipient and the number here changes no other
        // request.
        Map<String, String> params = user(uid());
        params.put("to", toUid);
        // The amount is sent as the caller's string, without parsing.
        params.put("number", number);
        // This is a POST, unlike the reads above; only the status and message reach the listener,
        // and the data object is ignored.
        CtHttp.post("coin/give", params, new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                listener.onResult(status, msg);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    /**
     * The user's happy coins. A reply also brings the happy-coin settings (recharge and give shown,
     * agent contacts); both are cached in ProfileConfigUtils for the user.
     */
    public static void getHappyCoin(final GetHappyCoinNumListener listener, String tag) {
        // The uid is taken once, before the request, so the total is cached under the user who
        // asked even if the profile changes before the reply.
        final String uid = uid();
        CtHttp.get("coin/happycoin", user(uid), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                if (status) {
                    String total = data.optString("total");
                    ProfileConfigUtils.getInstance().setHappyCoinNumberTotal(uid, total);
                    // optBoolean defaults to true, so a reply without payShow or giveShow leaves
                    // recharge and giving shown; missing agent fields become empty strings.
                    ProfileConfigUtils.getInstance().setHappyCoinConfig(data.optBoolean("payShow", true),
                            data.optBoolean("giveShow", true), data.optString("agentQQ"), data.optString("agentWechat"));
                    // The listener gets the same total that was cached; canGive is passed on but
                    // not cached.
                    listener.onResult(true, total, data.optString("canGive"));
                } else {
                    // A refused reply leaves the cache unchanged.
                    listener.onResult(false, null, null);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    public static void getTongbao(final GetTongbaoListener listener, String tag) {
        CtHttp.get("coin/tongbao", user(uid()), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                listener.onResult(status, status ? data.optInt("tongbao") : 0);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    public static void getHappyCoinPaySettings(final GetHappyCoinListener listener, String tag) {
        CtHttp.get("coin/happycoinsettings", user(uid()), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                // items, version and tag all come from the same Data object; a refused reply gives
                // null items, version 0 and a null tag.
                List<HappyCoinPaySettingItem> items = status ? GSON.<List<HappyCoinPaySettingItem>>fromJson(
                        data.optJSONArray("items").toString(), new TypeToken<List<HappyCoinPaySettingItem>>() {
                        }.getType()) : null;
                listener.onResult(status, msg, items, status ? data.optLong("version") : 0, status ? data.optString("tag") : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    public static void getTongbaoPaySettings(final GetTongbaoPaySettingListener listener, String tag) {
        CtHttp.get("coin/tongbaosettings", user(uid()), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                List<TongbaoPaySettingItem> items = status ? GSON.<List<TongbaoPaySettingItem>>fromJson(
                        data.optJSONArray("items").toString(), new TypeToken<List<TongbaoPaySettingItem>>() {
                        }.getType()) : null;
                // Has the same shape as the happy-coin settings but is read from the tongbao
                // endpoint.
                listener.onResult(status, msg, items, status ? data.optLong("version") : 0, status ? data.optString("tag") : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    /**
     * Creates a top-up order for the signed-in user from the order's fields (kind, money, amount,
     * pay way, setting version and tag); the reply gives the order id and the text for the pay SDK.
     */
    public static void createOrder(JSONObject order, final CreateOrderListener listener, String tag) {
        try {
            // The uid is written into the caller's own JSONObject, so the object passed in carries
            // uid afterwards.
            order.put("uid", uid());
        } catch (org.json.JSONException e) {
            // With a String value, put has no number check that could fail, so the checked
            // exception is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // The order is posted as a JSON body, not as form parameters; orderId and orderInfo are
        // read only when status is true.
        CtHttp.postJson("coin/order", order, new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                listener.onResult(status, msg, status ? data.optString("orderId") : null, status ? data.optString("orderInfo") : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    // ---- charms, gifts, local stars, places ----

    public interface GetTopListener {
        /**
         * info is the server message. total is read even on a refused reply; there it is ""
         * because Reply hands over an empty data object.
         */
        void onResult(boolean status, String info, String total, List<GiftBean> givers);

        /**
         * getTopMy always passes an empty error text.
         */
        void onError(String error);
    }

    public interface StarTopListener {
        /**
         * result is the string "true" or "false" made from the status, not the server message.
         */
        void onResult(String result, List<StarTop> starTops);

        void onError();
    }

    public interface LocalCelebrityListener {
        /**
         * success carries the status as the text "true" or "false", the same as StarTopListener.
         */
        void onResult(String success, List<LocalCelebrity> list);

        void onError();
    }

    public interface CityListListener {
        void onResult(boolean status, List<UserCity> cities);

        void onError();
    }

    public interface NearbyListener {
        void onResult(boolean status, List<SearchUserData> users);

        void onError();
    }

    public interface UserinfoListener {
        void onResult(boolean status, Userinfo userinfo);

        void onError();
    }

    /** A user's homepage: who, the charm the gifts gave, the visits and the givers (best first). */
    public static class Userinfo {
        /**
         * Gson fills these fields from Data by their exact names, so a field with no matching key
         * keeps its default of null or 0.
         */
        public String userId;
        public String nickName;
        public int sex;
        public String portraitUrl;
        public String headFrameUrl;
        public int charm;
        public int visitCount;
        public List<VisitInfoBean> visitors;
        public List<GiftBean> gifts;
    }

    /** The givers of gifts to the user, best first, and the user's charm total. */
    public static void getTopMy(final GetTopListener listener, String tag, String userId) {
        // The request uses the given userId, not the signed-in user, so it works for any user's
        // page.
        CtHttp.get("profile/gifts", user(userId), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                // total is read outside the status check; with an empty data object, optString
                // returns "".
                listener.onResult(status, msg, data.optString("total"), status ? GSON.<List<GiftBean>>fromJson(
                        data.optJSONArray("givers").toString(), new TypeToken<List<GiftBean>>() {
                        }.getType()) : null);
            }

            @Override
            public void onError() {
                listener.onError("");
            }
        }));
    }

    /** The star ranking of the user's city; the result is "false" when the server refuses. */
    public static void getStarTopList(final StarTopListener listener, String tag) {
        // local() adds the city, so the ranking follows the location the profile API reports at
        // the time of the call.
        CtHttp.get("profile/startop", local(), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                listener.onResult(String.valueOf(status), status ? GSON.<List<StarTop>>fromJson(
                        data.optJSONArray("list").toString(), new TypeToken<List<StarTop>>() {
                        }.getType()) : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    public static void getLocalCelebrity(final LocalCelebrityListener listener, String tag) {
        CtHttp.get("profile/celebrity", local(), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                listener.onResult(String.valueOf(status), status ? GSON.<List<LocalCelebrity>>fromJson(
                        data.optJSONArray("list").toString(), new TypeToken<List<LocalCelebrity>>() {
                        }.getType()) : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    /** The places a user can choose: cities with their provinces and districts. */
    public static void getCityList(final CityListListener listener, String tag) {
        CtHttp.get("profile/cities", user(uid()), new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                // Data.list becomes UserCity beans only when status is true.
                listener.onResult(status, status ? GSON.<List<UserCity>>fromJson(data.optJSONArray("list").toString(),
                        new TypeToken<List<UserCity>>() {
                        }.getType()) : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    /** The players located in the city, the signed-in user left out (附近的人). */
    public static void getNearbyList(final NearbyListener listener, String tag, String city) {
        Map<String, String> params = user(uid());
        // Here the city comes from the caller, unlike local(), which takes it from the located
        // position.
        params.put("city", city);
        CtHttp.get("friend/nearby", params, new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                listener.onResult(status, status ? GSON.<List<SearchUserData>>fromJson(data.optJSONArray("list").toString(),
                        new TypeToken<List<SearchUserData>>() {
                        }.getType()) : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    /** A user's homepage; the signed-in user who asks is counted as a visitor of another's page. */
    public static void getUserinfo(final UserinfoListener listener, String tag, String userId) {
        Map<String, String> params = user(userId);
        // The page owner is sent as uid and the signed-in user as visitor.
        params.put("visitor", uid());
        CtHttp.get("profile/userinfo", params, new Reply(new Reply.Handler() {
            @Override
            public void onReply(boolean status, String msg, JSONObject data) {
                // The whole Data object, not a nested array, is mapped onto Userinfo.
                listener.onResult(status, status ? GSON.fromJson(data.toString(), Userinfo.class) : null);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        }));
    }

    private static String uid() {
        // Read on every call, so each request carries whoever is signed in when it is made.
        return ProfileManager.getInstance().getUserProfile().getUserId();
    }

    /** The signed-in user and the city chosen (or located). */
    private static Map<String, String> local() {
        Map<String, String> params = user(uid());
        // The city name is looked up on each call, not cached.
        params.put("city", ApiManager.getProfileApi().getMyLocationForRequestHeader(true).getCityName());
        return params;
    }

    private static Map<String, String> user(String uid) {
        // A new HashMap on every call, so callers can add keys without affecting other requests.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        return params;
    }

    /**
     * Splits a reply into status, message and data object; a reply that cannot be read is an error.
     */
    private static class Reply implements BaseListener.Listener<JSONObject> {

        /**
         * The callback for one request: onReply for any parsed reply, refused or not, and onError
         * for a failed request.
         */
        interface Handler {
            void onReply(boolean status, String msg, JSONObject data);

            void onError();
        }

        private final Handler mHandler;

        Reply(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void onError(int code, Exception e, BaseResponse response) {
            // The code, exception and response are dropped; handlers learn only that the request
            // failed.
            mHandler.onError();
        }

        @Override
        public void onSuccess(JSONObject json, BaseResponse response) {
            // Data must be a JSON object; a missing Data or an array gives null here.
            JSONObject data = json.optJSONObject("Data");
            // A reply succeeds only with Status true and Data as an object. For example,
            // {"Status":true,"Message":"ok"} with no Data reaches the handler as a refusal that
            // carries "ok".
            boolean status = json.optBoolean("Status") && data != null;
            // Handlers always get a non-null object, so they can call opt methods on it when
            // status is false; on the empty object, optString returns "" and optInt returns 0.
            mHandler.onReply(status, json.optString("Message"), data == null ? new JSONObject() : data);
        }
    }
}
