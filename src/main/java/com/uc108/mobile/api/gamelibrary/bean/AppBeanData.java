/*
 * A serializable game record with public fields. The lists and classicInfo start non-null, and
 * getClassicInfo makes a new classicInfo if the field was later set to null.
 */
package com.uc108.mobile.api.gamelibrary.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One game as the server lists it: package, version, size, icon, download address, tags and the
 * modes it is played in.
 */
public class AppBeanData implements Serializable {

    public int appId;
    public String gameName;
    public String gameAbbreviation;
    public String gamePackageName;
    /** Version name and code of the package the server serves. */
    public String gameVersion;
    public int gameVersionCode;
    /** Size as shown, e.g. "12.5M"; the package itself has fileSize bytes. */
    public String gameSize;
    public long fileSize;
    public String downloadUrl;
    public String iconUrl;
    /** 1 an apk installed by the system, 2 a plugin kept in the app's files, 3 other. */
    public int appType = 1;
    public boolean isOff;
    public int startNum;
    /** Lowest version code of the hall app that can start this game (0: any). */
    public int needHallVersion;
    /** Rank in the download top list (1 is the first). */
    public int rank;
    public List<String> tags = new ArrayList<>();
    /**
     * A game can list both modes; AppBean.getGameAreaName is told which one to show.
     */
    public List<GameMode> gameModes = new ArrayList<>();
    public boolean isSocialGame;
    public List<String> socialVersionList = new ArrayList<>();
    public ClassicInfo classicInfo = new ClassicInfo();

    /**
     * Repairs on read: a null classicInfo is replaced by an empty one, and a missing classic icon
     * falls back to iconUrl. The icon is written into the object, so later reads see it too.
     */
    public ClassicInfo getClassicInfo() {
        if (classicInfo == null) {
            classicInfo = new ClassicInfo();
        }
        if (classicInfo.appIcon == null) {
            classicInfo.appIcon = iconUrl;
        }
        return classicInfo;
    }

    /**
     * What the classic hall shows of a game: its icon and the area its rules come from.
     */
    public static class ClassicInfo implements Serializable {
        public String appIcon;
        public String areaName;
    }
}
