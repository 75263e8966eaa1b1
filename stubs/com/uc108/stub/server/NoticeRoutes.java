/*
 * Stand-in server area "/notice/": the platform notices and the newsletters with their times and
 * contents, and the small HTML pages the web screens load (/notice/page/<name>.html). Seeded from
 * notice.json; a notice's relative links are made absolute against the server.
 */
package com.uc108.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

public class NoticeRoutes implements HttpHandler {

    private static JsonObject sState;

    private static synchronized JsonObject state() {
        if (sState == null) {
            sState = StubServer.seed("notice.json").getAsJsonObject();
        }
        return sState;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String action = StubServer.action(ex);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (ex.getRequestURI().getPath().startsWith("/notice/page/") && action.endsWith(".html")) {
            JsonElement page = state().getAsJsonObject("pages").get(action.substring(0, action.length() - 5));
            if (page == null) {
                StubServer.notFound(ex);
                return;
            }
            byte[] bytes = page.getAsString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } else if ("messages".equals(action) || "newsletters".equals(action)) {
            String json = state().get(action).toString()
                    .replace("href=\\\"notice/", "href=\\\"" + base + "notice/")
                    .replace("\"newsUrl\":\"notice/", "\"newsUrl\":\"" + base + "notice/");
            StubServer.ok(ex, com.google.gson.JsonParser.parseString(json));
        } else {
            StubServer.notFound(ex);
        }
    }
}
