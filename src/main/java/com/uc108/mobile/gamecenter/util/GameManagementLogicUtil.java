/*
 * Builds the list of a mode's games the user can manage by filtering the cached game list to those
 * that are installed or have a download task, and then sorting it.
 */
package com.uc108.mobile.gamecenter.util;

import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.gamelibrary.util.SortGameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The games the user manages: those of a mode that are installed or being downloaded.
 */
public class GameManagementLogicUtil {

    /** Installed ones first, the newest first; then the downloads. */
    public List<AppBean> getGameList(GameMode mode) {
        List<AppBean> list = new ArrayList<>();
        // The true argument keeps games taken off the shelf, so an installed or downloading game
        // stays listed after it is withdrawn.
        for (AppBean bean : GameCacheManager.getInstance().getGamesByGameMode(mode, true)) {
            // A download task of any status counts, whether paused, failed or finished, because
            // only its presence under the package name is checked.
            if (GameUtils.isGameInstalled(bean) || GameDownloadManager.getInstance().getDownloadTask(bean.gamePackageName) != null) {
                list.add(bean);
            }
        }
        // Sorts in place; the list is built fresh on each call, so the caller owns it and may
        // change it.
        SortGameUtils.sortInstalledGames(list);
        return list;
    }
}
