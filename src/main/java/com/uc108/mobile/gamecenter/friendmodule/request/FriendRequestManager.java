/*
 * Sends the friend module's requests through CtHttp, one static method per endpoint. Each method
 * starts from params(), which puts the signed-in user's id from the SDK's GlobalData under uid. It
 * then adds its own fields and hands the caller's JsonListener to CtHttp unchanged, so the caller
 * parses the reply. Reads use GET and changes use POST.
 */
package com.uc108.mobile.gamecenter.friendmodule.request;

import com.ct108.tcysdk.data.GlobalData;
import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.JsonListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The friend module's requests to the friend server, each on behalf of the signed-in user.
 */
public class FriendRequestManager {

    /**
     * A new map is built per call, so fields added for one request never reach another. uid is
     * read at call time, so it follows whoever is signed in then.
     */
    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", GlobalData.UserBasicInfo.getUserID());
        return params;
    }

    /**
     * Asks friendId to become a friend, with a message and num flowers (0 for none); fromStr names
     * where the user found them.
     */
    public static void addFriendWithFlower(int num, String friendId, String message, String fromStr, JsonListener listener) {
        Map<String, Object> params = params();
        params.put("friendId", friendId);
        params.put("message", message);
        params.put("from", fromStr);
        // num is sent as given; with 0 the request carries no flowers.
        params.put("flower", num);
        CtHttp.post("friend/add", params, listener);
    }

    /** Users whose id is key or whose name holds it. */
    public static void searchUser(String key, JsonListener listener) {
        Map<String, Object> params = params();
        params.put("key", key);
        CtHttp.get("friend/search", params, listener);
    }

    /** Messages sent to the user of one kind: "stranger" or "huodong". */
    public static void getMessages(String kind, JsonListener listener) {
        Map<String, Object> params = params();
        params.put("kind", kind);
        CtHttp.get("friend/messages", params, listener);
    }

    public static void deleteMessage(int id, JsonListener listener) {
        Map<String, Object> params = params();
        params.put("id", id);
        // The message is chosen by the numeric id taken from the messages list.
        CtHttp.post("friend/messages/delete", params, listener);
    }

    /** Asks a friend for flowers (once a day per friend). */
    public static void wantFlower(String friendId, String text, JsonListener listener) {
        Map<String, Object> params = params();
        params.put("friendId", friendId);
        params.put("text", text);
        CtHttp.post("friend/flower/want", params, listener);
    }

    /** Gives num of the user's flowers to friendId; Data holds the user's flowers after. */
    public static void sendFlower(String friendId, int num, JsonListener listener) {
        Map<String, Object> params = params();
        params.put("friendId", friendId);
        params.put("num", num);
        CtHttp.post("friend/flower/send", params, listener);
    }

    /** Takes the flowers that came with friendId's accepted invitation. */
    public static void receiveFlower(String friendId, JsonListener listener) {
        Map<String, Object> params = params();
        params.put("friendId", friendId);
        CtHttp.post("friend/flower/receive", params, listener);
    }

    /** The user's flower count. */
    public static void getFlowerCount(JsonListener listener) {
        CtHttp.get("friend/flower/count", params(), listener);
    }
}
