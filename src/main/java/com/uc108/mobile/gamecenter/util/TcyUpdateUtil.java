/*
 * Works out whether the hall app itself has an update by finding its own package in the cached
 * game list. When a game needs a newer hall, it offers a dialog whose button starts that update.
 * Both paths read the same cache, so with no hall entry no update is reported and the button
 * updates nothing.
 */
package com.uc108.mobile.gamecenter.util;

import android.content.Context;
import android.content.DialogInterface;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

/**
 * The hall app's own update: the hall is listed with the games; a newer listing is an update.
 */
public class TcyUpdateUtil {

    /** 0 up to date, 1 an update is offered, 2 the update is required. */
    public static int getTcyappUpdateState() {
        // The hall looks itself up in the game cache under its own package name.
        AppBean hall = GameCacheManager.getInstance().getAppCache(CtGlobalDataCenter.applicationContext.getPackageName());
        // A hall missing from the cache, for example before the list has loaded, counts as up to
        // date.
        if (hall == null || !GameUtils.isGameNeedUpdate(hall)) {
            return 0;
        }
        // Once an update exists, GameUtils.isTcyAppNeedUpdate decides whether it is forced: true
        // gives 2, false gives 1.
        return GameUtils.isTcyAppNeedUpdate(CtGlobalDataCenter.applicationContext, hall) ? 2 : 1;
    }

    /** The game needs a newer hall: offers the hall's update. */
    public static void showNeedCheckTcyAppUpdateByEngineDialog(final Context context) {
        new HallAlertDialog.Builder(context)
                .setTitle("提示")
                .setDescription("当前大厅版本过低，请更新大厅后再开始游戏")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looked up again at click time, so a cache refreshed while the dialog was
                        // open is used; with no entry, nothing is updated.
                        AppBean hall = GameCacheManager.getInstance().getAppCache(GameUtils.getPackageName());
                        if (hall != null) {
                            updateTcyapp(context, hall);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void updateTcyapp(Context context, AppBean appBean) {
        GameUtils.updateGame(context, appBean);
    }
}
