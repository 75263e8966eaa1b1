/*
 * Stand-in for the analytics (SensorsData) server: accepts the events the SDK posts and keeps
 * them. The SDK posts a form whose data_list is Base64 of the gzipped JSON array (gzip=1) or of
 * the plain array.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class SaRoutes implements HttpHandler {

    private static final String KEY = "com.uc108.stub.server.sa";

    /** The events received, as JSON texts; kept where every class loader of a test run sees them. */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> events() {
        List<String> events = (List<String>) System.getProperties().get(KEY);
        if (events == null) {
            events = Collections.synchronizedList(new ArrayList<String>());
            System.getProperties().put(KEY, events);
        }
        return events;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.params(ex);
        byte[] data = java.util.Base64.getMimeDecoder().decode(form.get("data_list"));
        InputStream in = "1".equals(form.get("gzip")) ? new GZIPInputStream(new ByteArrayInputStream(data))
                : new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        JsonElement sent = JsonParser.parseString(out.toString("UTF-8"));
        JsonArray list = sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray();
        if (!sent.isJsonArray()) {
            list.add(sent);
        }
        for (JsonElement event : list) {
            events().add(event.toString());
        }
        StubServer.reply(ex, 200, new JsonObject());
    }
}
