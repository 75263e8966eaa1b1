/*
 * Extends the server's game record with the games of a folder, a local flag and display helpers.
 * The display name draws on the classic info from AppBeanData.
 */
package com.uc108.mobile.api.gamelibrary.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the hall. A folder on the home is an AppBean too: its games are in {@link #folder}.
 */
public class AppBean extends AppBeanData {

    public List<AppBean> folder = new ArrayList<>();
    public boolean isLocal;

    public String getGameAreaName(GameMode mode) {
        return getGameAreaName(mode, true);
    }

    /**
     * The game's name; with the area, the classic area is added in brackets, e.g. "斗地主(江苏)".
     */
    public String getGameAreaName(GameMode mode, boolean withArea) {
        // getClassicInfo never returns null, so areaName can be read without a check. The area is
        // added only in classic mode and only when it is not empty.
        String area = getClassicInfo().areaName;
        if (withArea && mode == GameMode.MODE_CLASSIC && !TextUtils.isEmpty(area)) {
            return gameName + "(" + area + ")";
        }
        return gameName;
    }

    /** The game a room runs, or null when the room names none. */
    public static AppBean getAppBean(AllRoomInfo allRoomInfo) {
        return allRoomInfo == null ? null : allRoomInfo.getUpApp();
    }

    @Override
    public String toString() {
        return "AppBean{" + gamePackageName + " " + gameName + " v" + gameVersionCode + "}";
    }
}
