// Stand-in for the account server: the users (with passwords and real names), the signed-in
// user, sign-in and sign-out, and real-name verification. State in memory, seeded from user.json.
package com.uc108.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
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
    private static UserRoutes sServing;

    public UserRoutes() {
        mState = StubServer.GSON.fromJson(StubServer.seed("user.json"), Seed.class);
        sServing = this;
    }

    /** The id of the user the running server has signed in (0 for none), for pages that name no user. */
    static int signedIn() {
        synchronized (sServing.mState) {
            return sServing.mState.current;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = StubServer.params(ex);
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
        StubServer.reply(ex, 200, reply);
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
        JsonObject data = StubServer.GSON.toJsonTree(u).getAsJsonObject();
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
}
