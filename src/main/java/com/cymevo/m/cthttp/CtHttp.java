/*
 * Sends HTTP requests on ThreadManager tasks and posts each outcome to the main thread through
 * ThreadManager.runOnMainThread. url builds the full address from the server_base_url resource.
 * get, post and postJson choose the method, content type and body, and request handles the
 * connection, the status check and the parsing. A status of 400 or more, any thrown exception and
 * any parser failure all end in onError; only a reply below 400 that parses reaches onSuccess.
 */
package com.cymevo.m.cthttp;

import android.net.Uri;
import android.util.Log;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.gamecenter.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;

/**
 * The app's HTTP requests: sent with HttpURLConnection off the main thread, the reply parsed
 * there and handed to the listener on the main thread. Paths are relative to the setting
 * {@code server_base_url}.
 */
public class CtHttp {

    private static final String TAG = "CtHttp";

    /** Turns a reply body into the listener's type; a thrown exception goes to onError. */
    public interface Parser<T> {
        T parse(String body) throws Exception;
    }

    public static final Parser<JSONObject> JSON = new Parser<JSONObject>() {
        @Override
        public JSONObject parse(String body) throws Exception {
            return new JSONObject(body);
        }
    };

    /**
     * The field is volatile, so a change made on any thread is seen by the next request task.
     */
    private static volatile boolean sDnsDebug;

    /** DNS debug mode: each host is resolved and logged before it is asked. */
    public static void setDnsDebug(boolean on) {
        sDnsDebug = on;
    }

    public static String getBaseUrl() {
        return CtGlobalDataCenter.applicationContext.getString(R.string.server_base_url);
    }

    /** The full URL of a path on the server, with the params as its query. */
    public static String url(String path, Map<String, ?> params) {
        String base = getBaseUrl();
        // A single leading slash is removed, so "/a" and "a" give the same URL; a second slash
        // would stay.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Empty or null params add no query; otherwise {a=1, b=x y} gives ?a=1&b=x%20y, in the
        // map's iteration order.
        return base + path + (params == null || params.isEmpty() ? "" : "?" + encode(params));
    }

    public static void get(String path, Map<String, ?> params, BaseListener.Listener<JSONObject> listener) {
        request("GET", url(path, params), null, null, JSON, listener);
    }

    /** A form post. */
    public static void post(String path, Map<String, ?> params, BaseListener.Listener<JSONObject> listener) {
        // The form fields go in the body, not the URL; null params send an empty body, which still
        // makes the request a POST.
        request("POST", url(path, null), "application/x-www-form-urlencoded",
                params == null ? "" : encode(params), JSON, listener);
    }

    public static void postJson(String path, JSONObject body, BaseListener.Listener<JSONObject> listener) {
        request("POST", url(path, null), "application/json", body.toString(), JSON, listener);
    }

    public static <T> void request(final String method, final String url, final String contentType,
                                   final String body, final Parser<T> parser,
                                   final BaseListener.Listener<T> listener) {
        ThreadManager.getInstance().addTask(new TaskBase() {
            @Override
            public void run() {
                BaseResponse response = null;
                try {
                    URL u = new URL(url);
                    // In DNS debug mode every address of the host is logged first; a failed lookup
                    // throws here and is delivered as an error with code -1.
                    if (sDnsDebug) {
                        for (InetAddress address : InetAddress.getAllByName(u.getHost())) {
                            Log.i(TAG, "dns " + u.getHost() + " -> " + address.getHostAddress());
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        // charset=utf-8 is appended to whatever contentType is given, which
                        // matches the UTF-8 bytes written below.
                        conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Error replies are read from the error stream, which may be null; read then
                    // returns an empty body.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    // response is set before the status check, so onError for an HTTP error
                    // carries the body the server sent.
                    response = new BaseResponse(url, code, read(in));
                    conn.disconnect();
                    if (code >= 400) {
                        deliverError(listener, code, new java.io.IOException("HTTP " + code), response);
                        return;
                    }
                    // Parsing happens on the worker thread; a parser exception goes to the catch
                    // below with the real status code, because response is already set.
                    deliver(listener, parser.parse(response.getBody()), response);
                } catch (Exception e) {
                    Log.w(TAG, method + " " + url + " failed: " + e);
                    // -1 marks failures that happen before any status is read, such as a bad URL,
                    // a DNS failure or a connection error.
                    deliverError(listener, response == null ? -1 : response.getCode(), e, response);
                }
            }
        });
    }

    private static <T> void deliver(final BaseListener.Listener<T> listener, final T t, final BaseResponse response) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(t, response);
            }
        });
    }

    private static void deliverError(final BaseListener.Listener<?> listener, final int code, final Exception e,
                                     final BaseResponse response) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, e, response);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until a read returns 0 or -1, then decodes all bytes at once, so a multibyte UTF-8
        // character split across reads stays whole.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(e.getKey())).append('=')
                    .append(Uri.encode(e.getValue() == null ? "" : String.valueOf(e.getValue())));
        }
        return sb.toString();
    }
}
