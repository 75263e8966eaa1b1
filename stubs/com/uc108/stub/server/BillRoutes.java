/*
 * Stand-in server area "/bill/": the users' game records (open-room games with their players and
 * each round's scores and replay code) and the rounds by replay code ("/bill/room" is GameRoutes').
 * Seeded from bill.json; totals and round counts are computed from the rounds.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BillRoutes implements HttpHandler {

    private static JsonObject sState;

    private static synchronized JsonObject state() {
        if (sState == null) {
            sState = StubServer.seed("bill.json").getAsJsonObject();
        }
        return sState;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex);
        String uid = String.valueOf(params.get("uid"));
        switch (StubServer.action(ex)) {
            case "list":
                list(ex, uid, parseLong(params.get("lastTimestamp")), (int) parseLong(params.get("pageSize")));
                break;
            case "detail":
                detail(ex, uid, params.get("billId"));
                break;
            case "record":
                record(ex, params.get("code"));
                break;
            default:
                StubServer.notFound(ex);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean plays(JsonObject bill, String uid) {
        for (JsonElement user : bill.getAsJsonArray("userList")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The record as the list shows it: without its rounds, with totals and the round count. */
    private static JsonObject summary(JsonObject bill) {
        JsonObject row = bill.deepCopy();
        JsonArray rounds = (JsonArray) row.remove("rounds");
        int[] totals = new int[row.getAsJsonArray("userList").size()];
        for (JsonElement round : rounds) {
            JsonArray scores = round.getAsJsonObject().getAsJsonArray("scores");
            for (int i = 0; i < totals.length && i < scores.size(); i++) {
                totals[i] += scores.get(i).getAsInt();
            }
        }
        JsonArray scoreList = new JsonArray();
        for (int total : totals) {
            scoreList.add(total);
        }
        row.add("scoreList", scoreList);
        row.addProperty("gameRoundCount", rounds.size());
        return row;
    }

    private static void list(HttpExchange ex, String uid, long before, int pageSize) throws IOException {
        if ("0".equals(uid)) {
            fail(ex, "请先登录");
            return;
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : state().getAsJsonArray("bills")) {
            JsonObject bill = e.getAsJsonObject();
            long created = bill.get("billCreationTimestamp").getAsLong();
            if (plays(bill, uid) && (before == 0 || created < before)) {
                mine.add(bill);
            }
        }
        Collections.sort(mine, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("billCreationTimestamp").getAsLong(), a.get("billCreationTimestamp").getAsLong());
            }
        });
        JsonArray rows = new JsonArray();
        for (int i = 0; i < mine.size() && i < (pageSize > 0 ? pageSize : 10); i++) {
            rows.add(summary(mine.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("rows", rows);
        StubServer.ok(ex, data);
    }

    private static void detail(HttpExchange ex, String uid, String billId) throws IOException {
        for (JsonElement e : state().getAsJsonArray("bills")) {
            JsonObject bill = e.getAsJsonObject();
            if (bill.get("billId").getAsString().equals(billId) && plays(bill, uid)) {
                JsonObject data = new JsonObject();
                data.addProperty("gameRoundTotalText", "共" + bill.getAsJsonArray("rounds").size() + "局");
                data.add("rows", bill.getAsJsonArray("rounds"));
                StubServer.ok(ex, data);
                return;
            }
        }
        fail(ex, "没有这条战绩");
    }

    private static void record(HttpExchange ex, String code) throws IOException {
        for (JsonElement e : state().getAsJsonArray("bills")) {
            for (JsonElement round : e.getAsJsonObject().getAsJsonArray("rounds")) {
                if (round.getAsJsonObject().get("recordCode").getAsString().equalsIgnoreCase(String.valueOf(code).trim())) {
                    StubServer.ok(ex, round);
                    return;
                }
            }
        }
        fail(ex, "录像码不存在或已过期");
    }

    private static void fail(HttpExchange ex, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", false);
        reply.addProperty("Message", message);
        StubServer.reply(ex, 200, reply);
    }
}
