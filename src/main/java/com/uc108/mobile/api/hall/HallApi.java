package com.uc108.mobile.api.hall;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import android.app.Activity;
import android.content.Context;

/**
 * The hall (game centre) module's calls for other modules (implemented by gamecenter.HallApiImpl).
 */
public interface HallApi {

    /** Opens the city chooser. */
    void showChooseLocationActivity(Activity activity);

    /** Opens a web page with its title. */
    void showEventWebActivity(Context context, String url, String title);

    /** Installs a downloaded game package. */
    void installApk(String path, String packageName);

    /** Percent done of a game's download. */
    int getProgress(AppBean appBean, DownloadTask task);

    /** A player count as shown, e.g. "12.5万". */
    String getShowPlayNum(int num);

    void showGameDetailActivity(Activity activity, AppBean appBean, boolean isFromMyGame, String fromStr);

    /** The game needs a newer hall: offers the hall's update. */
    void showNeedCheckTcyAppUpdateByEngineDialog(Activity activity);

    /** The hall's own update: 0 none, 1 offered, 2 required. */
    int getTcyappUpdateState();
}
