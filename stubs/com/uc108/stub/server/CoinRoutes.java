/*
 * Stand-in server area "/coin/": the users' happy coins and tongbao, the top-up tiers, the top-up
 * orders (credited when the pay stand-in reports one paid), the happy-coin settings, the real-name
 * prompt's config and the happy-coin rule and detail pages. Seeded from coin.json.
 */
package com.uc108.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoinRoutes implements HttpHandler {

    private static JsonObject sState;
    private static final List<JsonObject> sOrders = new ArrayList<>();

    /** The state, loaded from the seed on first use. */
    public static synchronized JsonObject state() {
        if (sState == null) {
            sState = StubServer.seed("coin.json").getAsJsonObject();
        }
        return sState;
    }

    /** The orders made so far, oldest first. */
    public static synchronized List<JsonObject> orders() {
        return new ArrayList<>(sOrders);
    }

    /**
     * The pay provider's notice that an order is paid: the first notice credits the user with the
     * order's coins. False for an unknown order.
     */
    public static synchronized boolean notifyPaid(String orderId) {
        for (JsonObject order : sOrders) {
            if (order.get("orderId").getAsString().equals(orderId)) {
                if (!order.get("paid").getAsBoolean()) {
                    order.addProperty("paid", true);
                    String balance = "happycoin".equals(order.get("kind").getAsString()) ? "happyCoin" : "tongbao";
                    String uid = order.get("uid").getAsString();
                    state().getAsJsonObject(balance).addProperty(uid,
                            amount(balance, uid) + order.get("number").getAsDouble());
                }
                return true;
            }
        }
        return false;
    }

    private static double amount(String balance, String uid) {
        JsonElement value = state().getAsJsonObject(balance).get(uid);
        return value == null ? 0 : value.getAsDouble();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String action = StubServer.action(ex);
        synchronized (CoinRoutes.class) {
            JsonObject state = state();
            if (action.endsWith(".html")) {
                page(ex, action);
                return;
            }
            if ("order".equals(action)) {
                order(ex, StubServer.json(ex));
                return;
            }
            Map<String, String> params = StubServer.params(ex);
            String uid = String.valueOf(params.get("uid"));
            JsonObject data = new JsonObject();
            switch (action) {
                case "happycoin":
                    data = state.getAsJsonObject("config").deepCopy();
                    data.addProperty("total", plain(amount("happyCoin", uid)));
                    data.addProperty("canGive", plain(Math.min(amount("canGive", uid), amount("happyCoin", uid))));
                    break;
                case "tongbao":
                    data.addProperty("tongbao", (int) amount("tongbao", uid));
                    break;
                case "happycoinsettings":
                    data = state.getAsJsonObject("happyCoinSettings");
                    break;
                case "tongbaosettings":
                    data = state.getAsJsonObject("tongbaoSettings");
                    break;
                case "realnameconfig":
                    data = state.getAsJsonObject("realName");
                    break;
                default:
                    StubServer.notFound(ex);
                    return;
            }
            StubServer.ok(ex, data);
        }
    }

    /**
     * A new order: the coins come from the tier of that price, or the kind's rate for other prices.
     */
    private void order(HttpExchange ex, JsonObject body) throws IOException {
        String kind = body.get("kind").getAsString();
        int money = body.get("money").getAsInt();
        if (money <= 0 || !body.has("uid") || !("happycoin".equals(kind) || "tongbao".equals(kind))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("Status", false);
            reply.addProperty("Message", "bad order");
            StubServer.reply(ex, 200, reply);
            return;
        }
        boolean happy = "happycoin".equals(kind);
        double number = money * state().get(happy ? "happyCoinRate" : "tongbaoRate").getAsDouble();
        for (JsonElement item : state().getAsJsonObject(happy ? "happyCoinSettings" : "tongbaoSettings").getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("money").getAsInt() == money) {
                number = item.getAsJsonObject().get(happy ? "number" : "tongbao").getAsDouble();
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "CO" + (sOrders.size() + 1));
        order.addProperty("uid", body.get("uid").getAsString());
        order.addProperty("kind", kind);
        order.addProperty("money", money);
        order.addProperty("number", number);
        order.addProperty("payway", body.has("payway") ? body.get("payway").getAsString() : "");
        order.addProperty("paid", false);
        sOrders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.get("orderId").getAsString());
        data.addProperty("orderInfo", "orderId=" + order.get("orderId").getAsString() + "&money=" + money
                + "&payway=" + order.get("payway").getAsString());
        StubServer.ok(ex, data);
    }

    private void page(HttpExchange ex, String name) throws IOException {
        String html = "rule.html".equals(name)
                ? "<html><body><h3>规则</h3><p>1元可购买1个欢乐币；欢乐币可转赠给好友。</p></body></html>"
                : "<html><body><h3>明细</h3><p>充值记录请在充值页查看。</p></body></html>";
        byte[] bytes = html.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
