/*
 * Stand-in server area "/profile/": users' homepages (charm from the gifts they got, visitors,
 * visits counted as they happen), gift givers' rankings, each city's star and celebrity rankings
 * and the cities a user can choose. Seeded from profile.json (people beyond user.json's accounts).
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileRoutes implements HttpHandler {

    private final JsonObject mState = StubServer.seed("profile.json").getAsJsonObject();

    public ProfileRoutes() {
        // the accounts' names, sexes and portraits come from the account server's seed
        for (JsonElement e : StubServer.seed("user.json").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject p = person(u.get("UserId").getAsString());
            p.addProperty("name", u.get("NickName").getAsString());
            p.addProperty("sex", u.get("Sex").getAsInt());
            p.addProperty("portrait", u.get("PortraitUrl").getAsString());
            p.addProperty("frame", u.get("HeadFrameUrl").getAsString());
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.params(ex);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String uid = String.valueOf(q.get("uid"));
        JsonObject data = new JsonObject();
        synchronized (mState) {
            switch (StubServer.action(ex)) {
                case "gifts":
                    data.addProperty("total", String.valueOf(charm(uid)));
                    data.add("givers", givers(uid, base));
                    break;
                case "userinfo":
                    if (!mState.getAsJsonObject("people").has(uid)) {
                        StubServer.notFound(ex);
                        return;
                    }
                    visit(uid, q.get("visitor"));
                    JsonObject p = person(uid);
                    data.addProperty("userId", uid);
                    data.addProperty("nickName", p.get("name").getAsString());
                    data.addProperty("sex", p.get("sex").getAsInt());
                    data.addProperty("portraitUrl", url(base, p, "portrait"));
                    data.addProperty("headFrameUrl", url(base, p, "frame"));
                    data.addProperty("charm", charm(uid));
                    data.addProperty("visitCount", count("visitCount", uid));
                    data.add("visitors", visitors(uid, base));
                    data.add("gifts", givers(uid, base));
                    break;
                case "startop":
                    data.add("list", stars("stars", q.get("city"), base, false));
                    break;
                case "celebrity":
                    data.add("list", stars("celebrities", q.get("city"), base, true));
                    break;
                case "cities":
                    data.add("list", mState.get("cities"));
                    break;
                default:
                    StubServer.notFound(ex);
                    return;
            }
        }
        StubServer.ok(ex, data);
    }

    private JsonObject person(String uid) {
        JsonObject people = mState.getAsJsonObject("people");
        if (!people.has(uid)) {
            people.add(uid, new JsonObject());
        }
        return people.getAsJsonObject(uid);
    }

    static String url(String base, JsonObject p, String key) {
        String path = p.has(key) ? p.get(key).getAsString() : "";
        return path.isEmpty() ? "" : base + path;
    }

    private int count(String table, String uid) {
        JsonObject t = mState.getAsJsonObject(table);
        return t.has(uid) ? t.get(uid).getAsInt() : 0;
    }

    /** The charm a user has: the sum of the gifts given to them. */
    private int charm(String uid) {
        int sum = 0;
        JsonObject gifts = mState.getAsJsonObject("gifts").getAsJsonObject(uid);
        if (gifts != null) {
            for (Map.Entry<String, JsonElement> g : gifts.entrySet()) {
                sum += g.getValue().getAsInt();
            }
        }
        return sum;
    }

    /** The givers of gifts to a user, most given first, ranked 1..n, the top 20. */
    private JsonArray givers(String uid, String base) {
        List<Map.Entry<String, JsonElement>> gifts = new ArrayList<>();
        JsonObject given = mState.getAsJsonObject("gifts").getAsJsonObject(uid);
        if (given != null) {
            gifts.addAll(given.entrySet());
        }
        gifts.sort((a, b) -> b.getValue().getAsInt() - a.getValue().getAsInt());
        JsonArray list = new JsonArray();
        for (int i = 0; i < gifts.size() && i < 20; i++) {
            JsonObject p = person(gifts.get(i).getKey());
            JsonObject g = new JsonObject();
            g.addProperty("userID", gifts.get(i).getKey());
            g.addProperty("username", p.get("name").getAsString());
            g.addProperty("portraitUrl", url(base, p, "portrait"));
            g.addProperty("headFrameUrl", url(base, p, "frame"));
            g.addProperty("giveNumber", gifts.get(i).getValue().getAsString());
            g.addProperty("rank", String.valueOf(i + 1));
            list.add(g);
        }
        return list;
    }

    /** A visit by another known user: counted, and the visitor moves to the front of the list. */
    private void visit(String uid, String visitor) {
        if (visitor == null || visitor.equals(uid) || !mState.getAsJsonObject("people").has(visitor)) {
            return;
        }
        mState.getAsJsonObject("visitCount").addProperty(uid, count("visitCount", uid) + 1);
        JsonObject visits = mState.getAsJsonObject("visits");
        JsonArray old = visits.has(uid) ? visits.getAsJsonArray(uid) : new JsonArray();
        JsonArray list = new JsonArray();
        list.add(Integer.parseInt(visitor));
        for (JsonElement v : old) {
            if (!v.getAsString().equals(visitor)) {
                list.add(v);
            }
        }
        visits.add(uid, list);
    }

    private JsonArray visitors(String uid, String base) {
        JsonArray list = new JsonArray();
        JsonArray visits = mState.getAsJsonObject("visits").getAsJsonArray(uid);
        for (JsonElement v : visits == null ? new JsonArray() : visits) {
            JsonObject p = person(v.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("visitId", v.getAsString());
            o.addProperty("username", p.get("name").getAsString());
            o.addProperty("sex", p.get("sex").getAsString());
            o.addProperty("portraitUrl", url(base, p, "portrait"));
            o.addProperty("headFrameUrl", url(base, p, "frame"));
            list.add(o);
        }
        return list;
    }

    /** The users of a city's ranking; celebrities with their charm, most charm first. */
    private JsonArray stars(String table, String city, String base, boolean withCharm) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray ids = mState.getAsJsonObject(table).getAsJsonArray(String.valueOf(city));
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            JsonObject p = person(id.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("userID", id.getAsInt());
            o.addProperty("userName", p.get("name").getAsString());
            o.addProperty("portraitUrl", url(base, p, "portrait"));
            o.addProperty("age", p.get("age").getAsInt());
            o.addProperty("sex", p.get("sex").getAsInt());
            if (withCharm) {
                o.addProperty("charm", charm(id.getAsString()));
            }
            list.add(o);
        }
        if (withCharm) {
            list.sort((a, b) -> b.get("charm").getAsInt() - a.get("charm").getAsInt());
        }
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }
}
