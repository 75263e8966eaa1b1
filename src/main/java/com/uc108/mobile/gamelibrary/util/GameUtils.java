/*
 * Works out where a game stands and carries out the user's action on it, for two kinds of game. An
 * apk game is looked up through PackageManager. A plugin game counts as installed when a file
 * exists under the app's files/plugins folder, and its version is kept in
 * GameLibraryConfigManager. getOperateState combines the installed state with the game's
 * DownloadTask into one state constant, and getBtnStatus maps that state to the button shown.
 * Download actions go to GameDownloadManager. A finished download comes back through installApk,
 * which for a plugin moves the file into place and records its version: the pair that
 * isGameInstalled and isGameNeedUpdate read later. Every helper reads
 * CtGlobalDataCenter.applicationContext, so it must be set before any call.
 */
package com.uc108.mobile.gamelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ct108.download.DownloadTask;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.DownloadBtnStatus;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's state and the actions on it: open, download, update, resume, install, uninstall.
 * An apk game (appType 1, 3) is installed by the system; a plugin game (appType 2) is kept in the
 * app's files.
 */
public class GameUtils {

    /**
     * Distinct powers of two, but getOperateState returns exactly one of them and getBtnStatus
     * switches on it, so they are never combined.
     */
    public static final int STATE_DOWNLOAD = 4;
    public static final int STATE_UPDATE = 8;
    public static final int STATE_DOWNLOADING = 16;
    public static final int STATE_PAUSED = 32;
    public static final int STATE_INSTALL = 64;

    /**
     * Tells the caller whether downloadGame queued a download (onDownloadClick, after
     * startDownload) or refused it (onDownloadCancel, for a game that is off).
     */
    public interface DownloadBtnListenr {
        void onDownloadClick();

        void onDownloadCancel();
    }

    /**
     * Called on the main thread with whether the plugin file was deleted.
     */
    public interface UninstallPluginGameListener {
        void onCompleted(boolean success);
    }

    /**
     * Every lookup below goes through this context, so it must be set before any helper runs.
     */
    private static Context app() {
        return CtGlobalDataCenter.applicationContext;
    }

    public static String getPackageName() {
        return app().getPackageName();
    }

    /**
     * Null when the package is not installed: the not-found exception the lookup throws is caught,
     * as is any other exception.
     */
    private static PackageInfo packageInfo(String packageName) {
        try {
            return app().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isPlugin(AppBean appBean) {
        return appBean.appType == 2;
    }

    /**
     * The single place a plugin lives: installApk renames the download to this file and uninstall
     * deletes it. Its existence stands for installed and its modification time for install time.
     */
    private static File pluginFile(String packageName) {
        return new File(app().getFilesDir(), "plugins/" + packageName + ".apk");
    }

    public static boolean isPluginGameInstalled(String packageName) {
        return pluginFile(packageName).exists();
    }

    public static boolean isGameInstalled(AppBean appBean) {
        if (appBean == null) {
            return false;
        }
        return isPlugin(appBean) ? isPluginGameInstalled(appBean.gamePackageName) : packageInfo(appBean.gamePackageName) != null;
    }

    /**
     * A plugin's version is the code installApk stored under plugin_version_<package>, or 0 when
     * none is stored; an apk's is the system versionCode, or 0 when the package is absent.
     */
    private static int getInstalledVersionCode(AppBean appBean) {
        if (isPlugin(appBean)) {
            String code = GameLibraryConfigManager.getInstance().getStringValue("plugin_version_" + appBean.gamePackageName, "0");
            return Integer.parseInt(code);
        }
        PackageInfo info = packageInfo(appBean.gamePackageName);
        return info == null ? 0 : info.versionCode;
    }

    /** Installed, with an older version than the server offers. */
    public static boolean isGameNeedUpdate(AppBean appBean) {
        // Example: installed code 5 against gameVersionCode 6 gives true; a game that is not
        // installed gives false whatever the codes.
        return isGameInstalled(appBean) && getInstalledVersionCode(appBean) < appBean.gameVersionCode;
    }

    public static String getGameVersionName(AppBean appBean) {
        // Plugins get no PackageInfo here, so they always fall back to the server's gameVersion,
        // as does an apk whose versionName is null.
        PackageInfo info = isPlugin(appBean) ? null : packageInfo(appBean.gamePackageName);
        return info != null && info.versionName != null ? info.versionName : appBean.gameVersion;
    }

    /** When the game was installed or last updated (0 if it is not). */
    public static long getInstallTime(AppBean appBean) {
        if (isPlugin(appBean)) {
            // File.lastModified gives 0 for a missing file, matching the 0 the apk branch returns.
            return pluginFile(appBean.gamePackageName).lastModified();
        }
        PackageInfo info = packageInfo(appBean.gamePackageName);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /**
     * 4 to download, 8 to update, 16 downloading, 32 paused (or failed), 64 downloaded and to be
     * installed.
     */
    public static int getOperateState(DownloadTask task, AppBean appBean) {
        // The order of the checks decides the result: an active download wins, then paused or
        // failed, then a finished file still worth installing; anything else falls to update or
        // download.
        boolean installed = isGameInstalled(appBean);
        if (task != null) {
            if (task.isDownloadingStatus()) {
                return STATE_DOWNLOADING;
            }
            if (task.getStatus() == DownloadTask.STATUS_PAUSED || task.getStatus() == DownloadTask.STATUS_FAILED) {
                return STATE_PAUSED;
            }
            // A finished task only counts while its file exists and the game is absent or
            // outdated; a task kept after the current version was installed falls through to
            // STATE_DOWNLOAD.
            if (task.getStatus() == DownloadTask.STATUS_SUCCESS && new File(task.getDownloadSavePath()).exists()
                    && (!installed || isGameNeedUpdate(appBean))) {
                return STATE_INSTALL;
            }
        }
        // isGameNeedUpdate already implies installed. Example: installed code 3, server 4, no task
        // gives STATE_UPDATE; a game that is not installed gives STATE_DOWNLOAD.
        return installed && isGameNeedUpdate(appBean) ? STATE_UPDATE : STATE_DOWNLOAD;
    }

    public static DownloadBtnStatus getBtnStatus(AppBean appBean, DownloadTask task) {
        // An installed, current game is OPEN before its task is looked at, so a leftover or
        // running task never changes that button.
        if (isGameInstalled(appBean) && !isGameNeedUpdate(appBean)) {
            return DownloadBtnStatus.OPEN;
        }
        switch (getOperateState(task, appBean)) {
            case STATE_UPDATE:
                return DownloadBtnStatus.UPDATE;
            case STATE_DOWNLOADING:
                return DownloadBtnStatus.PAUSE;
            case STATE_PAUSED:
                return DownloadBtnStatus.RESUME;
            case STATE_INSTALL:
                return DownloadBtnStatus.COMPLETE;
            default:
                return DownloadBtnStatus.DOWNLOAD;
        }
    }

    /** The same for a card that may hold a plugin game; the game's own type decides. */
    public static DownloadBtnStatus getBtnStatus(AppBean appBean, DownloadTask task, boolean isPlugin) {
        return getBtnStatus(appBean, task);
    }

    public static String getFirstTag(AppBean appBean) {
        // Empty string when tags is null or empty, so callers can show the result without a null
        // check.
        return appBean.tags == null || appBean.tags.isEmpty() ? "" : appBean.tags.get(0);
    }

    /** Whether this hall is too old to start the game. */
    public static boolean isTcyAppNeedUpdate(Context context, AppBean appBean) {
        // Compares this app's own versionCode with the game's needHallVersion; a missing
        // PackageInfo counts as version 0, and a null appBean never needs an update.
        PackageInfo hall = packageInfo(getPackageName());
        int hallVersion = hall == null ? 0 : hall.versionCode;
        return appBean != null && hallVersion < appBean.needHallVersion;
    }

    /** The installed games the server offers a newer version of. */
    public static List<AppBean> getUpdateGames(Context context) {
        List<AppBean> list = new ArrayList<>();
        // Walks every cached AppBean, so only games the cache holds can be reported; each call
        // builds a new list.
        for (AppBean bean : GameCacheManager.getInstance().getAllAppBeans()) {
            if (isGameNeedUpdate(bean)) {
                list.add(bean);
            }
        }
        return list;
    }

    public static void openGame(Context context, AppBean appBean) {
        // An empty Bundle, so the three-argument form always has extras to put.
        openGame(context, appBean, new Bundle());
    }

    /**
     * A plugin game runs in the game engine: without the engine file, the engine is downloaded
     * first. The extras go to the game (e.g. the friend to follow).
     */
    public static void openGame(Context context, AppBean appBean, Bundle extras) {
        // Without the engine file a plugin is not started at all. The engine download is started
        // or resumed and its progress is shown, and the user has to open the game again
        // afterwards.
        if (isPlugin(appBean) && !EngineUtils.hasEngineSoFile()) {
            EngineUtils.startOrResumeDownloadIfNeed();
            // the dialog's own context: its going unregisters its receiver alone, not the screen's
            EngineUtils.showDownloadProgressDialog(new ContextWrapper(context));
            return;
        }
        // A plugin starts inside this app's runtime activity, which learns the game from the
        // packageName extra. An apk uses its launch intent, which is null when the package is
        // absent or has no launcher.
        Intent intent = isPlugin(appBean) ? new Intent().setClassName(app(), "com.uc108.mobile.runtime.AppActivity")
                .putExtra("packageName", appBean.gamePackageName)
                : app().getPackageManager().getLaunchIntentForPackage(appBean.gamePackageName);
        if (intent == null) {
            Toast.makeText(app(), "游戏无法启动", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent.putExtras(extras));
    }

    public static void downloadGame(Activity activity, AppBean appBean) {
        downloadGame(activity, appBean, null, "");
    }

    /** Starts the game's download; from names the place the user started it (for statistics). */
    public static void downloadGame(Activity activity, AppBean appBean, DownloadBtnListenr listener, String from) {
        // A game that is off is refused with a toast and onDownloadCancel, and no download is
        // queued.
        if (appBean.isOff) {
            Toast.makeText(app(), "游戏已停止维护", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onDownloadCancel();
            }
            return;
        }
        GameDownloadManager.getInstance().startDownload(appBean);
        if (listener != null) {
            listener.onDownloadClick();
        }
    }

    public static void updateGame(Context context, AppBean appBean) {
        // Queues a download just as downloadGame does, but without its isOff check or listener.
        GameDownloadManager.getInstance().startDownload(appBean);
    }

    public static void resumeGame(Context context, AppBean appBean) {
        // With no task left for the package a new download starts; otherwise the existing task
        // continues from where it stopped.
        if (GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName) == null) {
            GameDownloadManager.getInstance().startDownload(appBean);
        } else {
            GameDownloadManager.getInstance().resumeDownload(appBean.gamePackageName);
        }
    }

    /**
     * Installs a downloaded package: a plugin game is put in the app's files, any other game is
     * handed to the system's package installer.
     */
    public static void installApk(final Context context, final String path, final String packageName) {
        // The bean is looked up on the calling thread. A package the cache does not hold takes the
        // system installer path.
        final AppBean bean = GameCacheManager.getInstance().getAppCache(packageName);
        // The work is posted to the main thread, so a download thread may call this; the rename or
        // the installer start happens there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bean != null && isPlugin(bean)) {
                    File to = pluginFile(packageName);
                    // The plugins folder may not exist before the first install; mkdirs does
                    // nothing when it already exists.
                    to.getParentFile().mkdirs();
                    if (new File(path).renameTo(to)) {
                        // The version is stored before onGameInstalled, so a state read it
                        // triggers finds the new code in isGameNeedUpdate. If the rename fails,
                        // neither step happens and the download stays at its path.
                        GameLibraryConfigManager.getInstance().setStringValue("plugin_version_" + packageName,
                                String.valueOf(bean.gameVersionCode));
                        GameDownloadManager.getInstance().onGameInstalled(packageName);
                    }
                    return;
                }
                // The authority must match the FileProvider declared for this package. The
                // installer gets read access to the content URI through
                // FLAG_GRANT_READ_URI_PERMISSION below.
                Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });
    }

    /** Hands the game to the system's uninstaller (a plugin game is removed from the files). */
    public static void unInstallGame(AppBean appBean) {
        // Plugins skip the system uninstaller: the file is deleted in the background with no
        // listener, and only the uninstall broadcast reports the result.
        if (isPlugin(appBean)) {
            uninstallPluginGameAsync(app(), appBean, null);
            return;
        }
        // ACTION_DELETE with a package: URI makes the system ask for confirmation; NEW_TASK is
        // needed because the application context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appBean.gamePackageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
    }

    public static void uninstallPluginGameAsync(Context context, final AppBean appBean, final UninstallPluginGameListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete runs off the main thread and gives false when the file was missing or
                // could not be removed.
                final boolean success = pluginFile(appBean.gamePackageName).delete();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The uninstall broadcast goes out only on success, but the listener
                        // always hears the result, on the main thread.
                        if (success) {
                            GameBroadCastManager.getInstance().sendApkBroadcast(GameBroadCastManager.EVENT_UNINSTALL,
                                    appBean.gamePackageName);
                        }
                        if (listener != null) {
                            listener.onCompleted(success);
                        }
                    }
                });
            }
        }).start();
    }
}
