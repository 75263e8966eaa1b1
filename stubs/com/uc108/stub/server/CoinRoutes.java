/*
 * Stand-in server area "/coin/": the users' happy coins and tongbao, the top-up tiers, the top-up
 * orders (credited when the pay stand-in reports one paid), the happy-coin settings, the real-name
 * prompt's config, the happy-coin rule and detail pages (the signed-in user's top-ups paid and coins
 * given and received) and a page per wealth item. Seeded from coin.json.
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
import java.util.List;
import java.util.Map;

public class CoinRoutes implements HttpHandler {

    private static JsonObject sState;
    // the server's class loader holds this state: tests reach it through HTTP only
    private static final List<JsonObject> sOrders = new ArrayList<>();
    /** Each user's happy-coin changes, newest first: {uid, time and what, amount}. */
    private static final List<String[]> sChanges = new ArrayList<>();

    /** The state, loaded from the seed on first use. */
    private static JsonObject state() {
        if (sState == null) {
            sState = StubServer.seed("coin.json").getAsJsonObject();
        }
        return sState;
    }

    /**
     * The pay provider's notice that an order is paid: the first notice credits the user with the
     * order's coins. False for an unknown order.
     */
    private static boolean notifyPaid(String orderId) {
        for (JsonObject order : sOrders) {
            if (order.get("orderId").getAsString().equals(orderId)) {
                if (!order.get("paid").getAsBoolean()) {
                    order.addProperty("paid", true);
                    String balance = "happycoin".equals(order.get("kind").getAsString()) ? "happyCoin" : "tongbao";
                    String uid = order.get("uid").getAsString();
                    state().getAsJsonObject(balance).addProperty(uid,
                            amount(balance, uid) + order.get("number").getAsDouble());
                    if ("happyCoin".equals(balance)) {
                        change(uid, "充值" + order.get("money").getAsInt() + "元", order.get("number").getAsDouble());
                    }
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
                    JsonObject config = state.getAsJsonObject("config");
                    data = config.getAsJsonObject(config.has(uid) ? uid : "default").deepCopy();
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
                case "wealth":
                    data.add("items", wealth(uid, "http://" + ex.getRequestHeaders().getFirst("Host") + "/coin/static/"));
                    break;
                case "give":
                    String refused = give(uid, params.get("to"), params.get("number"));
                    if (refused != null) {
                        JsonObject reply = new JsonObject();
                        reply.addProperty("Status", false);
                        reply.addProperty("Message", refused);
                        StubServer.reply(ex, 200, reply);
                        return;
                    }
                    break;
                case "notify":
                    if (!notifyPaid(params.get("orderId"))) {
                        StubServer.notFound(ex);
                        return;
                    }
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
     * The user's wealth menu: each item with its amount (coins from the balances, goods from the seed)
     * and its page under pages.
     */
    private static JsonArray wealth(String uid, String pages) {
        JsonArray items = new JsonArray();
        JsonObject goods = state().getAsJsonObject("goods").getAsJsonObject(uid);
        for (JsonElement e : state().getAsJsonArray("wealthMenu")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String code = item.get("code").getAsString();
            double number = "happycoin".equals(code) ? amount("happyCoin", uid) : "tongbao".equals(code)
                    ? amount("tongbao", uid) : goods != null && goods.has(code) ? goods.get(code).getAsDouble() : 0;
            item.addProperty("number", (long) number);
            item.addProperty("url", pages + code + ".html");
            items.add(item);
        }
        return items;
    }

    /**
     * Moves happy coins that may be given to another user; the reason when refused, else null.
     */
    private static String give(String uid, String to, String number) {
        double n;
        try {
            n = Double.parseDouble(number);
        } catch (RuntimeException e) {
            return "请输入转赠数量";
        }
        if (to == null || !to.matches("\\d+") || to.equals(uid)) {
            return "请输入正确的对方ID";
        }
        if (n <= 0 || n > Math.min(amount("canGive", uid), amount("happyCoin", uid))) {
            return "可转赠的欢乐币不足";
        }
        state().getAsJsonObject("happyCoin").addProperty(uid, amount("happyCoin", uid) - n);
        state().getAsJsonObject("canGive").addProperty(uid, amount("canGive", uid) - n);
        state().getAsJsonObject("happyCoin").addProperty(to, amount("happyCoin", to) + n);
        change(uid, "转赠给" + to, -n);
        change(to, "收到" + uid + "的转赠", n);
        return null;
    }

    private static void change(String uid, String what, double number) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        sChanges.add(0, new String[]{uid, time + " " + what, (number > 0 ? "+" : "") + plain(number)});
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

    /** The rule, the signed-in user's happy-coin changes, or the page of one of their wealth items. */
    private void page(HttpExchange ex, String name) throws IOException {
        String uid = String.valueOf(UserRoutes.signedIn());
        String html = "<html><body><h3>明细</h3>";
        for (String[] c : sChanges) {
            html += c[0].equals(uid) ? "<p>" + c[1] + " " + c[2] + "</p>" : "";
        }
        for (JsonElement e : wealth(uid, "")) {
            JsonObject item = e.getAsJsonObject();
            String itemName = item.get("name").getAsString();
            if (name.equals(item.get("code").getAsString() + ".html")) {
                html = "<html><body><h3>我的" + itemName + "</h3><p>" + itemName + "：" + item.get("number") + "</p>";
            }
        }
        if ("rule.html".equals(name)) {
            html = "<html><body><h3>规则</h3><p>1元可购买1个欢乐币；欢乐币可转赠给好友。</p>";
        }
        html += "</body></html>";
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
