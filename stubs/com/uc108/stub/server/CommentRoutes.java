/*
 * Stand-in for the maker's server, comment area: comments kept per game area (type 1), per news
 * item (type 2) and per comment (type 3, the replies), listed newest first in pages; posted ones
 * are stored with the poster's portrait and head frame (the accounts of user.json); the default
 * comment; users it has muted are refused (code 2).
 * Seed: comment.json.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentRoutes implements HttpHandler {

    private final JsonObject mSeed = StubServer.seed("comment.json").getAsJsonObject();
    private final JsonArray mUsers = StubServer.seed("user.json").getAsJsonObject().getAsJsonArray("users");
    /** "type:id" to its comments, oldest first. */
    private final Map<String, List<JsonObject>> mComments = new HashMap<>();
    private int mNextId = 1;

    public CommentRoutes() {
        for (Map.Entry<String, JsonElement> e : mSeed.getAsJsonObject("comments").entrySet()) {
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                add(e.getKey(), c.getAsJsonObject());
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        switch (StubServer.action(ex)) {
            case "list":
                StubServer.ok(ex, list(p.get("type") + ":" + p.get("id"), number(p.get("pageIndex"), 1),
                        number(p.get("pageSize"), 10)));
                break;
            case "send":
                StubServer.ok(ex, send(p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/"));
                break;
            case "default":
                StubServer.ok(ex, mSeed.get("defaultComment").getAsString());
                break;
            default:
                StubServer.notFound(ex);
        }
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private synchronized void add(String key, JsonObject comment) {
        comment.addProperty("id", String.valueOf(mNextId++));
        List<JsonObject> list = mComments.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mComments.put(key, list);
        }
        list.add(comment);
    }

    private synchronized JsonArray newestFirst(String key) {
        JsonArray array = new JsonArray();
        List<JsonObject> list = mComments.get(key);
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            array.add(list.get(i).deepCopy());
        }
        return array;
    }

    private synchronized JsonObject list(String key, int pageIndex, int pageSize) {
        JsonArray all = newestFirst(key);
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < all.size() && i < pageIndex * pageSize; i++) {
            JsonObject comment = all.get(i).getAsJsonObject();
            if (!key.startsWith("3:")) {
                comment.add("listReply", newestFirst("3:" + comment.get("id").getAsString()));
            }
            page.add(comment);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", page);
        reply.addProperty("total", all.size());
        return reply;
    }

    /** code 1 a comment stored, 3 a reply stored, 2 the user is muted, 10 nothing to store. */
    private synchronized JsonObject send(Map<String, String> p, String base) {
        JsonObject reply = new JsonObject();
        String type = p.get("type");
        String content = p.get("content");
        String userId = p.get("userId");
        for (JsonElement muted : mSeed.getAsJsonArray("mutedUserIds")) {
            if (muted.getAsString().equals(userId)) {
                reply.addProperty("code", 2);
                return reply;
            }
        }
        if (content == null || content.trim().isEmpty() || !("1".equals(type) || "2".equals(type) || "3".equals(type))) {
            reply.addProperty("code", 10);
            return reply;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("userId", userId);
        comment.addProperty("userName", p.get("userName"));
        comment.addProperty("content", content);
        comment.addProperty("time", System.currentTimeMillis());
        comment.addProperty("area", p.get("city"));
        JsonObject poster = new JsonObject();
        for (JsonElement u : mUsers) {
            if (u.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                poster = u.getAsJsonObject();
            }
        }
        comment.addProperty("headImg", ProfileRoutes.url(base, poster, "PortraitUrl"));
        comment.addProperty("headFrameUrl", ProfileRoutes.url(base, poster, "HeadFrameUrl"));
        add(type + ":" + p.get("id"), comment);
        reply.addProperty("code", "3".equals(type) ? 3 : 1);
        reply.addProperty("area", p.get("city"));
        reply.add("time", comment.get("time"));
        reply.add("id", comment.get("id"));
        return reply;
    }
}
