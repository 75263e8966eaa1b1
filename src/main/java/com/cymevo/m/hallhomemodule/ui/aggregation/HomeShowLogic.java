/*
 * Keeps the home's folder list in a lazily made singleton. loadFolders replaces the list from the
 * server's reply and then runs the caller's callback, the getters search the list, and removeGame
 * edits it and tells the server. Readers get the live list, so they must call getFolders again
 * after a load, which swaps in a new list object.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the home shows: the game folders from the server's game list (each folder an AppBean
 * whose {@code folder} holds its games; the local folder holds the games of the user's city).
 */
public class HomeShowLogic {

    private static HomeShowLogic sInstance;

    /**
     * Starts empty, so the home shows no folders until the first good reply. A failed load keeps
     * the last list.
     */
    private List<AppBean> mFolders = new ArrayList<>();

    public static synchronized HomeShowLogic getInstance() {
        if (sInstance == null) {
            sInstance = new HomeShowLogic();
        }
        return sInstance;
    }

    /** Asks the server for the game list; onDone runs on the main thread (also after an error). */
    public void loadFolders(final Runnable onDone) {
        HallModuleRequestManager.getHomeGames(new BaseListener.Listener<JSONObject>() {
            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                // The callback runs on errors too, so the caller redraws from whatever list is
                // kept.
                onDone.run();
            }

            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                // Data must be an array. A reply with Status false, or with no array, leaves
                // mFolders as it was.
                if (json.optBoolean("Status") && json.optJSONArray("Data") != null) {
                    mFolders = new Gson().fromJson(json.optJSONArray("Data").toString(),
                            new TypeToken<List<AppBean>>() {
                            }.getType());
                }
                onDone.run();
            }
        });
    }

    public List<AppBean> getFolders() {
        return mFolders;
    }

    public AppBean getFolderByName(String name) {
        // Returns the first folder whose name equals name, or null when none does.
        for (AppBean folder : mFolders) {
            if (folder.gameName.equals(name)) {
                return folder;
            }
        }
        return null;
    }

    /** Takes the game out of the folder that holds it, here and on the server (the next start agrees). */
    public void removeGame(AppBean game) {
        for (AppBean folder : mFolders) {
            // List.remove uses AppBean.equals and drops one match per folder. A game held by two
            // folders therefore leaves both, each with its own server request, and the replies are
            // not acted on.
            if (folder.folder.remove(game)) {
                HallModuleRequestManager.removeFolderGame(folder.gameName, game.gamePackageName,
                        new BaseListener.Listener<JSONObject>() {
                            @Override
                            public void onError(int code, Exception e, BaseResponse response) {
                            }

                            @Override
                            public void onSuccess(JSONObject json, BaseResponse response) {
                            }
                        });
            }
        }
    }

    public AppBean getLocalAppBean() {
        for (AppBean folder : mFolders) {
            if (folder.isLocal) {
                return folder;
            }
        }
        return null;
    }
}
