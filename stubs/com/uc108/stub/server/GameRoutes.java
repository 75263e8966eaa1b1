/*
 * Stand-in for the maker's server, game area: the game list (classic and room-card games, with
 * versions, sizes, tags and download ranks), rooms of room-card games with the room each user is in (also served as
 * "/bill/room"), and the game package files, made here from the sizes
 * the data gives (not real games) and served honouring HTTP Range, at a modest pace so that a
 * download shows progress. Seed: games.json.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameRoutes implements HttpHandler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final int CHUNK = 8 * 1024;

    private final JsonObject mState = StubServer.seed("games.json").getAsJsonObject();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/game/package/")) {
            // "<package>_<versionCode>.apk" or the engine's "<version>.zip"
            servePackage(ex, StubServer.action(ex));
            return;
        }
        switch (StubServer.action(ex)) {
            case "list":
                StubServer.ok(ex, games("http://" + ex.getRequestHeaders().getFirst("Host")));
                break;
            case "create":
                createRoom(ex, StubServer.params(ex));
                break;
            case "room":
                StubServer.ok(ex, room(StubServer.params(ex).get("uid"), "http://" + ex.getRequestHeaders().getFirst("Host")));
                break;
            default:
                StubServer.notFound(ex);
        }
    }

    /** A room of a room-card game that is on the shelf, with a new room number; it is now the user's room. */
    private synchronized void createRoom(HttpExchange ex, Map<String, String> params) throws IOException {
        for (JsonElement g : mState.getAsJsonArray("games")) {
            JsonObject game = g.getAsJsonObject();
            if (game.get("gameAbbreviation").getAsString().equals(params.get("gameAbbreviation"))
                    && game.getAsJsonArray("gameModes").toString().contains("MODE_OPEN_ROOM") && !isOff(game)) {
                JsonObject room = new JsonObject();
                room.addProperty("roomNo", String.valueOf(100001 + mState.getAsJsonArray("rooms").size()));
                room.addProperty("appCode", params.get("gameAbbreviation"));
                room.addProperty("roomType", params.get("roomType"));
                room.addProperty("uid", params.get("uid"));
                mState.getAsJsonArray("rooms").add(room);
                StubServer.ok(ex, room(params.get("uid"), "http://" + ex.getRequestHeaders().getFirst("Host")));
                return;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", false);
        reply.addProperty("Message", "该游戏不能创建房间");
        StubServer.reply(ex, 200, reply);
    }

    private static boolean isOff(JsonObject game) {
        return game.has("isOff") && game.get("isOff").getAsBoolean();
    }

    /** The user's last room with its game as the list gives it (none when that game is off the shelf), or null. */
    private synchronized JsonObject room(String uid, String base) {
        JsonObject info = null;
        for (JsonElement r : mState.getAsJsonArray("rooms")) {
            if (r.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                info = new JsonObject();
                info.add("roomInfo", r);
            }
        }
        if (info == null) {
            return null;
        }
        for (JsonElement g : games(base)) {
            JsonObject game = g.getAsJsonObject();
            if (game.get("gameAbbreviation").equals(info.getAsJsonObject("roomInfo").get("appCode")) && !isOff(game)) {
                info.add("upApp", game);
            }
        }
        return info;
    }

    /** The games, each with the addresses of its icon and its package on this server. */
    synchronized JsonArray games(String base) {
        JsonArray games = mState.getAsJsonArray("games").deepCopy();
        for (JsonElement g : games) {
            JsonObject game = g.getAsJsonObject();
            game.addProperty("iconUrl", base + "/img/game_icon.png");
            game.addProperty("downloadUrl", base + "/game/package/"
                    + game.get("gamePackageName").getAsString() + "_" + game.get("gameVersionCode").getAsInt() + ".apk");
        }
        return games;
    }

    /** The size of a package file, or -1 when no game or engine has that name. */
    private synchronized long size(String file) {
        for (JsonElement g : mState.getAsJsonArray("games")) {
            JsonObject game = g.getAsJsonObject();
            String name = game.get("gamePackageName").getAsString() + "_" + game.get("gameVersionCode").getAsInt() + ".apk";
            if (name.equals(file)) {
                return game.get("fileSize").getAsLong();
            }
        }
        return file.endsWith(".zip") ? mState.get("engineSize").getAsLong() : -1;
    }

    private void servePackage(HttpExchange ex, String file) throws IOException {
        long total = size(file);
        if (total < 0) {
            StubServer.notFound(ex);
            return;
        }
        long from = 0;
        long to = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[CHUNK];
        int seed = file.hashCode();
        try {
            for (long pos = from; pos <= to; ) {
                int n = (int) Math.min(CHUNK, to - pos + 1);
                for (int i = 0; i < n; i++) {
                    buf[i] = byteAt(seed, pos + i);
                }
                out.write(buf, 0, n);
                out.flush();
                pos += n;
                Thread.sleep(10);
            }
        } catch (InterruptedException | IOException e) {
            // the client went away (paused or cancelled)
        } finally {
            ex.close();
        }
    }

    /** The made content: every byte follows from the file's name and its position. */
    public static byte byteAt(int seed, long pos) {
        return (byte) (seed * 31 + pos * 7 + (pos >> 8));
    }
}
