// Stand-in for the account server: the users (with passwords and real names), the signed-in
// user, sign-in and sign-out, and real-name verification. State in memory, seeded from user.json.
package com.uc108.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRoutes implements HttpHandler {

    static class User {
        int UserId;
        String UserName, Password, NickName, PortraitUrl, HeadFrameUrl, TrueName;
        int Sex;
        boolean RealName;
    }

    static class Seed {
        int current;
        List<User> users;
    }

    private final Seed mState;

    public UserRoutes() {
        mState = new Gson().fromJson(new InputStreamReader(
                UserRoutes.class.getResourceAsStream("user.json"), StandardCharsets.UTF_8), Seed.class);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = form(ex);
        JsonObject reply;
        synchronized (mState) {
            if (path.endsWith("/current")) {
                reply = userReply(find(mState.current), ex, "未登录");
            } else if (path.endsWith("/login")) {
                User u = byName(form.get("UserName"));
                boolean ok = u != null && u.Password.equals(form.get("Password"));
                if (ok) {
                    mState.current = u.UserId;
                }
                reply = userReply(ok ? u : null, ex, "用户名或密码错误");
            } else if (path.endsWith("/logout")) {
                mState.current = 0;
                reply = result(true, 0, "");
            } else if (path.endsWith("/realname")) {
                reply = realName(find(mState.current), form.get("TrueName"), form.get("IdCard"));
            } else {
                reply = result(false, 404, "未知请求");
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject realName(User u, String name, String idCard) {
        if (u == null) {
            return result(false, 1, "未登录");
        }
        if (u.RealName) {
            return result(false, 2, "您已完成实名认证");
        }
        if (idCard == null || !idCard.matches("[1-9]\\d{16}[\\dXx]")) {
            return result(false, 3, "身份证号码格式错误");
        }
        if (!u.TrueName.equals(name)) {
            return result(false, 4, "姓名与身份证号码不一致");
        }
        u.RealName = true;
        return result(true, 0, "认证成功");
    }

    private JsonObject userReply(User u, HttpExchange ex, String error) {
        if (u == null) {
            return result(false, 1, error);
        }
        JsonObject data = new Gson().toJsonTree(u).getAsJsonObject();
        data.remove("Password");
        data.remove("TrueName");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        data.addProperty("PortraitUrl", u.PortraitUrl.isEmpty() ? "" : base + u.PortraitUrl);
        data.addProperty("HeadFrameUrl", u.HeadFrameUrl.isEmpty() ? "" : base + u.HeadFrameUrl);
        JsonObject r = result(true, 0, "");
        r.add("Data", data);
        return r;
    }

    private static JsonObject result(boolean status, int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("Status", status);
        r.addProperty("Code", code);
        r.addProperty("Msg", msg);
        return r;
    }

    private User find(int id) {
        for (User u : mState.users) {
            if (u.UserId == id) {
                return u;
            }
        }
        return null;
    }

    private User byName(String name) {
        for (User u : mState.users) {
            if (u.UserName.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
