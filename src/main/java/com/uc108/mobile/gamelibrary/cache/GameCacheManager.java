/*
 * Holds the server's game list in one in-memory list that refresh replaces as a whole and every
 * lookup scans linearly. Replacement and lookups are synchronized on the instance, and the lists
 * handed out are always new ones, so callers never see the cache change under them. refresh stores
 * the parsed list inside the HTTP parser, before any success callback fires, so listeners that
 * hear of the update find it already cached.
 */
package com.uc108.mobile.gamelibrary.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.basecontent.eventbus.EventBusManager;

import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The games the server lists, kept in memory, looked up by package or abbreviation, and the
 * installed ones by mode.
 */
public class GameCacheManager {

    private static GameCacheManager sInstance;

    /**
     * Kept in server order, which is the order the lookups scan and getGamesByGameMode returns.
     */
    private final List<AppBean> mAppBeans = new ArrayList<>();
    /**
     * Captured at construction; getInstance compares it to tell when the application context has
     * changed.
     */
    private final Context mContext = CtGlobalDataCenter.applicationContext;

    /** One cache per application (a test's new application gets an empty one). */
    public static synchronized GameCacheManager getInstance() {
        // A changed application context drops the old instance and its list, so the new cache
        // stays empty until refreshed.
        if (sInstance == null || sInstance.mContext != CtGlobalDataCenter.applicationContext) {
            sInstance = new GameCacheManager();
        }
        return sInstance;
    }

    /**
     * Asks the server for the game list and keeps it; the game screens ("GAME_CENTER_UPDATE") and
     * the listener (may be null) hear when it is in, on the main thread.
     */
    public void refresh(final BaseListener.Listener<List<AppBean>> listener) {
        CtHttp.request("GET", CtHttp.url("game/list", null), null, null, new CtHttp.Parser<List<AppBean>>() {
            @Override
            public List<AppBean> parse(String body) {
                // Only the "Data" array of the JSON object body is read, as a list of AppBean.
                List<AppBean> list = new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("Data"),
                        new TypeToken<List<AppBean>>() {
                        }.getType());
                // Stored during parsing, before onSuccess, so the cache is filled even when the
                // caller passed no listener.
                setAppBeans(list);
                return list;
            }
        }, new BaseListener.Listener<List<AppBean>>() {
            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                if (listener != null) {
                    listener.onError(code, e, response);
                }
            }

            @Override
            public void onSuccess(List<AppBean> list, BaseResponse response) {
                // Posted before the caller's listener runs; only success posts it, and an error
                // leaves the previous list in place.
                EventBusManager.post("GAME_CENTER_UPDATE", true);
                if (listener != null) {
                    listener.onSuccess(list, response);
                }
            }
        });
    }

    public synchronized void setAppBeans(List<AppBean> appBeans) {
        // A null list empties the cache rather than keeping the old games.
        mAppBeans.clear();
        if (appBeans != null) {
            mAppBeans.addAll(appBeans);
        }
    }

    public synchronized List<AppBean> getAllAppBeans() {
        // A copy, so callers may change or iterate it while refresh replaces the cache.
        return new ArrayList<>(mAppBeans);
    }

    public AppBean getAppCache(String packageName) {
        return getAppCache(packageName, true);
    }

    /** The game of this package; with includeOff false, none for a game taken off the shelf. */
    public synchronized AppBean getAppCache(String packageName, boolean includeOff) {
        for (AppBean bean : mAppBeans) {
            // The first match in server order wins; TextUtils.equals treats two nulls as equal, so
            // a null package matches a game with no package name.
            if (TextUtils.equals(bean.gamePackageName, packageName) && (includeOff || !bean.isOff)) {
                return bean;
            }
        }
        return null;
    }

    public synchronized AppBean getAppCacheByAbbr(String abbreviation) {
        for (AppBean bean : mAppBeans) {
            if (TextUtils.equals(bean.gameAbbreviation, abbreviation)) {
                return bean;
            }
        }
        return null;
    }

    /** The games of this mode, in the server's order (never null). */
    public synchronized List<AppBean> getGamesByGameMode(GameMode mode, boolean includeOff) {
        List<AppBean> list = new ArrayList<>();
        for (AppBean bean : mAppBeans) {
            // A game listed under several modes appears in each mode's list.
            if (bean.gameModes.contains(mode) && (includeOff || !bean.isOff)) {
                list.add(bean);
            }
        }
        return list;
    }

    /** The installed games of this mode (never null). */
    public List<AppBean> getInstallGamesByGameMode(GameMode mode, boolean includeOff) {
        List<AppBean> list = new ArrayList<>();
        // Not synchronized itself: it works on the copy from getGamesByGameMode, so install checks
        // run outside the cache lock.
        for (AppBean bean : getGamesByGameMode(mode, includeOff)) {
            if (GameUtils.isGameInstalled(bean)) {
                list.add(bean);
            }
        }
        return list;
    }
}
