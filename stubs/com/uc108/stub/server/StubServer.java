/*
 * Stand-in for the maker's server: a small HTTP server on loopback (JDK com.sun.net.httpserver)
 * that answers the app's requests from in-memory state seeded from small JSON files beside it.
 * Each area of the app has its own <Area>Routes handler, registered with one line in start().
 */
package com.uc108.stub.server;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.gamecenter.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final Gson GSON = new Gson();

    /** Kept in the JVM's system properties: Robolectric runs tests in several class loaders. */
    private static final String KEY = "com.uc108.stub.server";

    public static synchronized void start() {
        if (System.getProperties().get(KEY) != null) {
            return;
        }
        HttpServer http;
        try {
            int port = Uri.parse(CtGlobalDataCenter.applicationContext.getString(R.string.server_base_url)).getPort();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start", e);
        }
        http.setExecutor(Executors.newCachedThreadPool());
        // One line per area:
        GameRoutes games = new GameRoutes();
        http.createContext("/hallhome/", new HallHomeRoutes(games));
        http.createContext("/game/", games);
        http.createContext("/bill/room", games); // the room a user is in: one store with the rooms created
        http.createContext("/coin/", new CoinRoutes());
        http.createContext("/friend/", new FriendRoutes());
        http.createContext("/bill/", new BillRoutes());
        http.createContext("/notice/", new NoticeRoutes());
        http.createContext("/user/", new UserRoutes());
        http.createContext("/img/", new ImageRoutes());
        http.createContext("/comment/", new CommentRoutes());
        http.createContext("/news/", new NewsRoutes());
        http.createContext("/chat/", new ChatRoutes());
        http.createContext("/sa", new SaRoutes());
        http.createContext("/profile/", new ProfileRoutes());
        http.start();
        System.getProperties().put(KEY, http);
    }

    public static synchronized void stop() {
        HttpServer http = (HttpServer) System.getProperties().remove(KEY);
        if (http != null) {
            http.stop(0);
        }
    }

    // ---- request helpers ----

    /** The last part of the request path: "/hallhome/games" gives "games". */
    public static String action(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static Map<String, String> query(HttpExchange ex) {
        return parse(ex.getRequestURI().getRawQuery());
    }

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The query and, for a form post, the form fields. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = query(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(body(ex)));
        }
        return params;
    }

    /** A JSON body as an object (an empty body gives an empty object). */
    public static JsonObject json(HttpExchange ex) throws IOException {
        String body = body(ex);
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    // ---- reply helpers ----

    /** Writes obj (a Gson tree, a String of JSON, or any object Gson can write) as a JSON reply. */
    public static void reply(HttpExchange ex, int status, Object obj) throws IOException {
        String text = obj instanceof String ? (String) obj : GSON.toJson(obj);
        byte[] bytes = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The usual reply: {"Status":true,"Data":data}. */
    public static void ok(HttpExchange ex, Object data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", true);
        reply.add("Data", GSON.toJsonTree(data));
        reply(ex, 200, reply);
    }

    /** A 404 for an unknown action. */
    public static void notFound(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", false);
        reply.addProperty("Message", "no such request: " + ex.getRequestURI().getPath());
        reply(ex, 404, reply);
    }

    /** Seed data: a JSON file beside this class, loaded from the class path. */
    public static JsonElement seed(String file) {
        InputStream in = StubServer.class.getResourceAsStream(file);
        if (in == null) {
            throw new IllegalStateException("missing seed file " + file);
        }
        return JsonParser.parseReader(new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
