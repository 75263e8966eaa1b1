/*
 * Stand-in for the maker's friend server: users, friendships, invitations (with flowers), online
 * state and the game a friend is in, asks for flowers, flowers given, stranger messages and
 * activity notices, and the users located in a city (附近的人).
 * State is seeded from friend.json and kept in memory; every reply is computed from it.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendRoutes implements HttpHandler {

    /** Status codes of an answer to an invitation. */
    static final int CODE_ACCEPTED_BEFORE = 2010109;
    static final int CODE_ALREADY_FRIENDS = 2010112;
    static final int CODE_OVERDUE = 2010103;
    /** An invitation is answered within three days. */
    static final long INVITE_VALID_MS = 3 * 24 * 3600 * 1000L;

    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Set<String> friends = new HashSet<>();
    private final Map<String, String> remarks = new HashMap<>();
    private final List<JsonObject> invites = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    /** "uid>friendId" to the day (yyyyMMdd) of the last ask for flowers. */
    private final Map<String, String> flowerAsks = new HashMap<>();
    private int nextMessageId = 100;
    /** The address this server is reached at, for absolute image paths. */
    private String mBase;

    public FriendRoutes() {
        JsonObject seed = StubServer.seed("friend.json").getAsJsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("UserId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("friends")) {
            JsonArray pair = e.getAsJsonArray();
            befriend(pair.get(0).getAsInt(), pair.get(1).getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("remarks")) {
            JsonObject r = e.getAsJsonObject();
            remarks.put(r.get("UserId").getAsInt() + ">" + r.get("FriendId").getAsInt(), r.get("Remark").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("invites")) {
            JsonObject invite = e.getAsJsonObject();
            invite.addProperty("Time", now - invite.remove("AgeMinutes").getAsLong() * 60000);
            invite.addProperty("State", "0");
            invites.add(invite);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject msg = e.getAsJsonObject();
            msg.addProperty("Time", now - msg.remove("AgeMinutes").getAsLong() * 60000);
            messages.add(msg);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        int uid = toInt(p.get("uid"));
        String path = ex.getRequestURI().getPath().substring("/friend/".length());
        mBase = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (!users.containsKey(uid)) {
            result(ex, false, "请先登录", 0, null);
            return;
        }
        switch (path) {
            case "list":
                list(ex, uid);
                break;
            case "invites":
                StubServer.ok(ex, invitesTo(uid));
                break;
            case "search":
                search(ex, uid, p.get("key"));
                break;
            case "nearby":
                nearby(ex, uid, p.get("city"));
                break;
            case "add":
                add(ex, uid, toInt(p.get("friendId")), p.get("message"), toInt(p.get("flower")));
                break;
            case "accept":
                accept(ex, uid, toInt(p.get("friendId")));
                break;
            case "flower/want":
                wantFlower(ex, uid, toInt(p.get("friendId")));
                break;
            case "flower/send":
                sendFlower(ex, uid, toInt(p.get("friendId")), toInt(p.get("num")));
                break;
            case "flower/receive":
                receiveFlower(ex, uid, toInt(p.get("friendId")));
                break;
            case "flower/count":
                StubServer.ok(ex, goods(uid));
                break;
            case "messages":
                StubServer.ok(ex, messagesTo(uid, p.get("kind")));
                break;
            case "messages/delete":
                deleteMessage(ex, uid, toInt(p.get("id")));
                break;
            default:
                StubServer.notFound(ex);
        }
    }

    private void list(HttpExchange ex, int uid) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject user : users.values()) {
            int id = user.get("UserId").getAsInt();
            if (isFriend(uid, id)) {
                JsonObject friend = describe(uid, user);
                friend.addProperty("State", user.get("State").getAsInt());
                friend.addProperty("OnAppName", user.get("OnAppName").getAsString());
                friend.addProperty("GameCode", user.get("GameCode").getAsString());
                list.add(friend);
            }
        }
        StubServer.ok(ex, list);
    }

    private void search(HttpExchange ex, int uid, String key) throws IOException {
        JsonArray list = new JsonArray();
        key = key == null ? "" : key.trim();
        for (JsonObject user : users.values()) {
            int id = user.get("UserId").getAsInt();
            if (id != uid && !key.isEmpty()
                    && (String.valueOf(id).equals(key) || user.get("Name").getAsString().contains(key))) {
                JsonObject found = describe(uid, user);
                found.addProperty("OnAppName", user.get("OnAppName").getAsString());
                found.addProperty("IsFriend", isFriend(uid, id));
                list.add(found);
            }
        }
        StubServer.ok(ex, list);
    }

    /** The users located in the city, the asking user left out: {"list": [...]}. */
    private void nearby(HttpExchange ex, int uid, String city) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject user : users.values()) {
            if (user.get("UserId").getAsInt() != uid && user.get("City").getAsString().equals(city)) {
                list.add(describe(uid, user));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        StubServer.ok(ex, data);
    }

    private void add(HttpExchange ex, int uid, int friendId, String message, int flower) throws IOException {
        JsonObject me = users.get(uid);
        if (!users.containsKey(friendId)) {
            result(ex, false, "该用户不存在", 0, goods(uid));
        } else if (friendId == uid) {
            result(ex, false, "不能添加自己为好友", 0, goods(uid));
        } else if (isFriend(uid, friendId)) {
            result(ex, false, "你们已经是好友了", 0, goods(uid));
        } else if (flower < 0 || flower > me.get("Flower").getAsInt()) {
            result(ex, false, "鲜花数量不足", 0, goods(uid));
        } else {
            me.addProperty("Flower", me.get("Flower").getAsInt() - flower);
            JsonObject invite = findInvite(uid, friendId);
            if (invite == null) {
                invite = new JsonObject();
                invite.addProperty("From", uid);
                invite.addProperty("To", friendId);
                invites.add(invite);
                invite.addProperty("Gift", 0);
            }
            invite.addProperty("Info", message == null ? "" : message);
            invite.addProperty("Gift", invite.get("Gift").getAsInt() + flower);
            invite.addProperty("State", "0");
            invite.addProperty("Time", System.currentTimeMillis());
            result(ex, true, "好友请求已发送", 0, goods(uid));
        }
    }

    private void accept(HttpExchange ex, int uid, int friendId) throws IOException {
        JsonObject invite = findInvite(friendId, uid);
        if (invite == null || System.currentTimeMillis() - invite.get("Time").getAsLong() > INVITE_VALID_MS) {
            if (invite != null) {
                invite.addProperty("State", "3");
            }
            result(ex, false, "好友请求已过期", CODE_OVERDUE, null);
        } else if ("1".equals(invite.get("State").getAsString())) {
            result(ex, false, "已经接受过该请求", CODE_ACCEPTED_BEFORE, null);
        } else if (isFriend(uid, friendId)) {
            invite.addProperty("State", "2");
            result(ex, false, "你们已经是好友了", CODE_ALREADY_FRIENDS, null);
        } else {
            befriend(uid, friendId);
            invite.addProperty("State", "1");
            result(ex, true, "添加好友成功", 0, null);
        }
    }

    /** One ask for flowers per friend and day. */
    private void wantFlower(HttpExchange ex, int uid, int friendId) throws IOException {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String key = uid + ">" + friendId;
        if (!isFriend(uid, friendId)) {
            result(ex, false, "他已不是你的好友", 0, null);
        } else if (today.equals(flowerAsks.get(key))) {
            result(ex, false, "今天已经向他要过鲜花了", 0, null);
        } else {
            flowerAsks.put(key, today);
            result(ex, true, "", 0, null);
        }
    }

    /** Gives num of the user's flowers to friendId; refused when the user has fewer. */
    private void sendFlower(HttpExchange ex, int uid, int friendId, int num) throws IOException {
        JsonObject me = users.get(uid);
        if (!users.containsKey(friendId)) {
            result(ex, false, "该用户不存在", 0, goods(uid));
        } else if (num <= 0 || num > me.get("Flower").getAsInt()) {
            result(ex, false, "鲜花数量不足", 0, goods(uid));
        } else {
            me.addProperty("Flower", me.get("Flower").getAsInt() - num);
            users.get(friendId).addProperty("Flower", users.get(friendId).get("Flower").getAsInt() + num);
            result(ex, true, "", 0, goods(uid));
        }
    }

    /** The flowers that came with an accepted invitation go to its receiver, once. */
    private void receiveFlower(HttpExchange ex, int uid, int friendId) throws IOException {
        JsonObject invite = findInvite(friendId, uid);
        if (invite == null || !"1".equals(invite.get("State").getAsString()) || invite.get("Gift").getAsInt() == 0) {
            result(ex, false, "没有可领取的鲜花", 0, goods(uid));
            return;
        }
        JsonObject me = users.get(uid);
        me.addProperty("Flower", me.get("Flower").getAsInt() + invite.get("Gift").getAsInt());
        invite.addProperty("Gift", 0);
        result(ex, true, "", 0, goods(uid));
    }

    private void deleteMessage(HttpExchange ex, int uid, int id) throws IOException {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).get("Id").getAsInt() == id && messages.get(i).get("To").getAsInt() == uid) {
                messages.remove(i);
                result(ex, true, "", 0, null);
                return;
            }
        }
        result(ex, false, "消息不存在", 0, null);
    }

    private JsonArray invitesTo(int uid) {
        JsonArray list = new JsonArray();
        for (JsonObject invite : invites) {
            if (invite.get("To").getAsInt() == uid) {
                JsonObject from = describe(uid, users.get(invite.get("From").getAsInt()));
                from.addProperty("InviteInfo", invite.get("Info").getAsString());
                from.addProperty("GiftNum", invite.get("Gift").getAsInt());
                from.addProperty("Time", invite.get("Time").getAsLong());
                boolean overdue = System.currentTimeMillis() - invite.get("Time").getAsLong() > INVITE_VALID_MS;
                from.addProperty("State", overdue && "0".equals(invite.get("State").getAsString())
                        ? "3" : invite.get("State").getAsString());
                list.add(from);
            }
        }
        return list;
    }

    private JsonArray messagesTo(int uid, String kind) {
        JsonArray list = new JsonArray();
        for (JsonObject msg : messages) {
            if (msg.get("To").getAsInt() == uid && msg.get("Kind").getAsString().equals(kind)) {
                JsonObject out = msg.deepCopy();
                JsonObject from = users.get(msg.get("From").getAsInt());
                if (from != null) {
                    out.addProperty("UserID", String.valueOf(msg.get("From").getAsInt()));
                    out.addProperty("UserName", from.get("Name").getAsString());
                    out.addProperty("Portrait", portrait(from));
                }
                list.add(out);
            }
        }
        return list;
    }

    /** A user as another sees them: id, name, the viewer's remark, sex and portrait. */
    private JsonObject describe(int viewer, JsonObject user) {
        int id = user.get("UserId").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("FriendId", String.valueOf(id));
        out.addProperty("FriendName", user.get("Name").getAsString());
        String remark = remarks.get(viewer + ">" + id);
        out.addProperty("Remark", remark == null ? "" : remark);
        out.addProperty("Sex", user.get("Sex").getAsInt());
        out.addProperty("PortraitUrl", portrait(user));
        return out;
    }

    private String portrait(JsonObject user) {
        return user.has("Portrait") ? mBase + user.get("Portrait").getAsString() : "";
    }

    private JsonObject goods(int uid) {
        JsonObject goods = new JsonObject();
        goods.addProperty("Number", users.get(uid).get("Flower").getAsInt());
        return goods;
    }

    private JsonObject findInvite(int from, int to) {
        for (JsonObject invite : invites) {
            if (invite.get("From").getAsInt() == from && invite.get("To").getAsInt() == to) {
                return invite;
            }
        }
        return null;
    }

    private boolean isFriend(int a, int b) {
        return friends.contains(a + ">" + b);
    }

    private void befriend(int a, int b) {
        friends.add(a + ">" + b);
        friends.add(b + ">" + a);
    }

    /** The friend server's answer: {Successed, Message, StatusCode, Data}. */
    private static void result(HttpExchange ex, boolean ok, String message, int code, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("Successed", ok);
        reply.addProperty("Message", message);
        reply.addProperty("StatusCode", code);
        if (data != null) {
            reply.add("Data", data);
        }
        StubServer.reply(ex, 200, reply);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
