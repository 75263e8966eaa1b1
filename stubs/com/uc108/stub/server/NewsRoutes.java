/*
 * Stand-in for the maker's server, news area: a game area's news listed newest first in pages,
 * and each article as a small HTML page.
 * Seed: news.json.
 */
package com.uc108.stub.server;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class NewsRoutes implements HttpHandler {

    private final JsonObject mAreas = StubServer.seed("news.json").getAsJsonObject().getAsJsonObject("areas");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        switch (StubServer.action(ex)) {
            case "list":
                StubServer.ok(ex, page(p.get("areaId"), Integer.parseInt(p.get("pageIndex")),
                        Integer.parseInt(p.get("pageSize"))));
                break;
            case "detail":
                JsonObject news = find(p.get("id"));
                if (news == null) {
                    StubServer.notFound(ex);
                    return;
                }
                byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + TextUtils.htmlEncode(news.get("title").getAsString())
                        + "</title></head><body><h1>" + TextUtils.htmlEncode(news.get("title").getAsString()) + "</h1><p>"
                        + TextUtils.htmlEncode(news.get("content").getAsString()) + "</p></body></html>").getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, html.length);
                OutputStream out = ex.getResponseBody();
                out.write(html);
                out.close();
                break;
            default:
                StubServer.notFound(ex);
        }
    }

    /** Newest first: the seed lists each area oldest first. */
    private JsonArray page(String areaId, int pageIndex, int pageSize) {
        JsonArray all = mAreas.has(areaId) ? mAreas.getAsJsonArray(areaId) : new JsonArray();
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < all.size() && i < pageIndex * pageSize; i++) {
            page.add(all.get(all.size() - 1 - i));
        }
        return page;
    }

    private JsonObject find(String id) {
        for (Map.Entry<String, JsonElement> area : mAreas.entrySet()) {
            for (JsonElement news : area.getValue().getAsJsonArray()) {
                if (news.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return news.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
