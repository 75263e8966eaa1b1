/*
 * Stand-in for the maker's IM server and its customer service. It keeps the messages users send
 * each other, refuses one to a user who is not a friend (it asks the friend area over HTTP), keeps
 * and serves the image and voice files, and hands each user the messages sent to them since a
 * time. The feedback part answers the common questions with their banner, and a typed question
 * with the answer of the question it matches. Seeded from chat.json; state in memory.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoutes implements HttpHandler {

    private final JsonObject seed = StubServer.seed("chat.json").getAsJsonObject();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastTime;
    private int nextId = 1;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/chat/".length());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        JsonObject feedback = seed.getAsJsonObject("feedback");
        if (path.startsWith("file/")) {
            byte[] data;
            synchronized (this) {
                data = files.get(path.substring("file/".length()));
            }
            write(ex, data, "application/octet-stream");
        } else if (path.equals("send")) {
            send(ex, StubServer.json(ex), base);
        } else if (path.equals("messages")) {
            Map<String, String> q = StubServer.query(ex);
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (JsonObject m : messages) {
                    if (m.get("to").getAsString().equals(q.get("user")) && m.get("msgTime").getAsLong() > Long.parseLong(q.get("since"))) {
                        list.add(m);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("messages", list);
            StubServer.reply(ex, 200, reply);
        } else if (path.equals("feedback")) {
            JsonObject reply = feedback.deepCopy();
            JsonObject banner = reply.getAsJsonObject("banner");
            banner.addProperty("imgUrl", base + banner.get("imgUrl").getAsString());
            banner.addProperty("URL", base + banner.get("URL").getAsString());
            StubServer.reply(ex, 200, reply);
        } else if (path.equals("feedback/page")) {
            write(ex, feedback.get("page").getAsString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else if (path.equals("feedback/ask")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("answer", answer(feedback, StubServer.json(ex).get("text").getAsString()));
            StubServer.reply(ex, 200, reply);
        } else {
            StubServer.notFound(ex);
        }
    }

    private void send(HttpExchange ex, JsonObject m, String base) throws IOException {
        JsonObject reply = new JsonObject();
        if (!areFriends(ex, m.get("from").getAsString(), m.get("to").getAsString())) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", seed.get("notFriend").getAsString());
            StubServer.reply(ex, 200, reply);
            return;
        }
        synchronized (this) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            m.addProperty("msgId", String.valueOf(nextId++));
            m.addProperty("msgTime", lastTime);
            JsonElement data = m.remove("data");
            if (m.has("name")) {
                String name = m.get("msgId").getAsString() + "_" + m.get("name").getAsString();
                files.put(name, data == null ? new byte[0] : Base64.getDecoder().decode(data.getAsString()));
                m.addProperty("name", name);
                m.addProperty("remoteUrl", base + "chat/file/" + name);
                m.addProperty("thumbnailUrl", base + "chat/file/" + name);
            }
            messages.add(m);
            reply = m.deepCopy();
        }
        reply.addProperty("code", 0);
        StubServer.reply(ex, 200, reply);
    }

    /** Asks the friend area whether to is in from's friend list. */
    private static boolean areFriends(HttpExchange ex, String from, String to) throws IOException {
        URL url = new URL("http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/friend/list?uid=" + from);
        JsonElement list = JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("Data");
        if (list != null && list.isJsonArray()) {
            for (JsonElement friend : list.getAsJsonArray()) {
                if (to.equals(friend.getAsJsonObject().get("FriendId").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The answer of the first common question that holds the text or is held by it. */
    private static String answer(JsonObject feedback, String text) {
        for (JsonElement type : feedback.getAsJsonArray("answerTypes")) {
            for (JsonElement qa : type.getAsJsonObject().getAsJsonArray("questionAndAnswerList")) {
                String question = qa.getAsJsonObject().get("question").getAsString();
                if (!text.isEmpty() && (question.contains(text) || text.contains(question))) {
                    return qa.getAsJsonObject().get("answer").getAsString();
                }
            }
        }
        return feedback.get("received").getAsString();
    }

    private static void write(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
