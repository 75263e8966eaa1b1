/*
 * Makes blocking HTTP calls to the IM server and saves downloads to files. The server's base URL
 * is the string resource server_base_url, looked up by name. request and download both read whole
 * streams through readAll, which SnsBase also uses to load files for upload.
 */
package com.ctsnschat.chat;

import android.content.Context;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The IM client's line to the IM server, whose address is the app's server setting. Every call
 * blocks: make it off the main thread.
 */
public class CtSnsChatClient {

    private static String baseUrl() {
        Context context = CtGlobalDataCenter.applicationContext;
        return context.getString(context.getResources().getIdentifier("server_base_url", "string", context.getPackageName()));
    }

    /** GETs the path, or POSTs the body as JSON when there is one, and reads the JSON reply. */
    public static JSONObject request(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        // Both timeouts are 10 seconds; a slower connect or read throws out of request.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // An HTTP error status makes getInputStream throw, so request returns only for
            // successful replies and callers see every failure as an exception.
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(readAll(in), "UTF-8"));
            }
        } finally {
            // The connection is released on every path, including errors.
            conn.disconnect();
        }
    }

    /** Saves the URL's content to the file; false when that fails. */
    public static boolean download(String url, File file) {
        try (InputStream in = new URL(url).openStream()) {
            byte[] data = readAll(in);
            // The whole reply is read before any folder or file is created, so a failed fetch
            // leaves no file behind.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reading stops at the first read that returns 0 or -1; each read fills up to 8 KB.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
