/*
 * Wraps CtDownloadManager, with game tasks keyed by package name, and relays every download
 * callback it receives as a game broadcast. getInstance registers the instance as a download
 * listener on every call, and init must run with a context before package and connectivity changes
 * are followed. A finished game task goes to the installer, and the install broadcast that follows
 * removes the finished task. A move to a connected network other than Wi-Fi pauses the running
 * tasks and broadcasts which ones were paused.
 */
package com.uc108.mobile.gamelibrary.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.util.EngineUtils;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Game downloads: one task per game package (the engine has its own id), saved in the app's
 * files. Every download event goes out as a game broadcast; a downloaded game is handed to the
 * installer. On a mobile network the running downloads are paused and the hall is asked whether
 * to go on; back on Wi-Fi that question is withdrawn.
 */
public class GameDownloadManager implements CtDownloadManager.DownloadListener {

    /**
     * Global broadcast that lists, under "tasks", the tasks paused by a move to a mobile network.
     */
    public static final String ACTION_MOBILE_PAUSE = "ON_MOBILE_NETWORK_PAUSE_DOWNLOAD";
    /**
     * Global broadcast with no extras, sent whenever a connected Wi-Fi network is reported.
     */
    public static final String ACTION_WIFI_CLOSE_DIALOG = "ON_WIFI_NETWORK_CLOSE_PAUSE_DIALOG";

    private static GameDownloadManager sInstance;
    /**
     * The context init last ran for; a repeat call with the same context returns early so the
     * receivers are not registered twice.
     */
    private Context mInitedFor;

    public static synchronized GameDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameDownloadManager();
        }
        // Runs on every getInstance call, not only when the instance is created.
        CtDownloadManager.getInstance().addListener(sInstance);
        return sInstance;
    }

    /**
     * Follows the system's package and network broadcasts for the app's life.
     */
    public synchronized void init(Context context) {
        if (mInitedFor == context) {
            return;
        }
        mInitedFor = context;
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry the package as a package: URI, so the filter needs this scheme
        // to match them.
        packages.addDataScheme("package");
        BroadcastManager.getInstance().registerGlobalReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The package name is the URI's scheme-specific part: package:com.example.game
                // gives com.example.game.
                String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    onGameInstalled(pkg);
                } else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    GameBroadCastManager.getInstance().sendApkBroadcast(GameBroadCastManager.EVENT_UNINSTALL, pkg);
                }
            }
        }, packages);
        BroadcastManager.getInstance().registerGlobalReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every connectivity change is checked; this receiver does no filtering of its
                // own.
                onNetworkChanged(context);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A game is in place: its package file is no longer needed. */
    public void onGameInstalled(String packageName) {
        DownloadTask task = getDownloadTask(packageName);
        // Only a finished task is cancelled; if the game is installed while its download is still
        // running, that download continues.
        if (task != null && task.getStatus() == DownloadTask.STATUS_SUCCESS) {
            CtDownloadManager.getInstance().cancel(packageName);
        }
        GameBroadCastManager.getInstance().sendApkBroadcast(GameBroadCastManager.EVENT_INSTALL, packageName);
    }

    private void onNetworkChanged(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no network, or one not yet connected, nothing is paused and no dialog changes.
        if (info == null || !info.isConnected()) {
            return;
        }
        // Wi-Fi only withdraws the dialog; tasks that were paused are not resumed here.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            BroadcastManager.getInstance().sendGlobalBroadcast(new Intent(ACTION_WIFI_CLOSE_DIALOG));
            return;
        }
        // Any other connected type, such as mobile data, pauses every task in a downloading state,
        // engine tasks included, and collects them.
        ArrayList<DownloadTask> paused = new ArrayList<>();
        for (DownloadTask task : CtDownloadManager.getInstance().getAllTasks()) {
            if (task.isDownloadingStatus()) {
                CtDownloadManager.getInstance().pause(task.getId());
                paused.add(task);
            }
        }
        // Sent only when something was actually paused, so idle downloads raise no question.
        if (!paused.isEmpty()) {
            BroadcastManager.getInstance().sendGlobalBroadcast(new Intent(ACTION_MOBILE_PAUSE)
                    .putParcelableArrayListExtra("tasks", paused));
        }
    }

    public DownloadTask getDownloadTask(String packageName) {
        // Game tasks use the package name as their id, so this finds a game's task, or returns
        // null when there is none.
        return CtDownloadManager.getInstance().findDownloadTaskById(packageName);
    }

    /** Downloads the game's package as the server now offers it (a newer one replaces an older). */
    public DownloadTask startDownload(AppBean appBean) {
        // The name joins package and version code, so com.example.game at version 12 is saved as
        // download/com.example.game_12.apk and two versions never share a file.
        File file = new File(CtGlobalDataCenter.applicationContext.getFilesDir(),
                "download/" + appBean.gamePackageName + "_" + appBean.gameVersionCode + ".apk");
        // The package name becomes the task id, which getDownloadTask, pause, resume and cancel
        // all rely on.
        return CtDownloadManager.getInstance().startDownload(appBean.gamePackageName, appBean.downloadUrl, file.getAbsolutePath());
    }

    public void pauseDownload(String packageName) {
        CtDownloadManager.getInstance().pause(packageName);
    }

    public void resumeDownload(String packageName) {
        CtDownloadManager.getInstance().resume(packageName);
    }

    public void cancelDownload(String packageName) {
        CtDownloadManager.getInstance().cancel(packageName);
    }

    /** Resumes these tasks; auto tells a resume on Wi-Fi's return from one the user asked for. */
    public void resumeDownload(List<DownloadTask> tasks, boolean auto) {
        // A null list is ignored; each task is resumed by its own id.
        if (tasks == null) {
            return;
        }
        for (DownloadTask task : tasks) {
            resumeDownload(task.getId());
        }
    }

    public void startOrResumeDownloadEngine(String id, String url, String version) {
        // The engine's file is named by version alone, and its task id comes from the caller, not
        // from a package name.
        File file = new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "engine_so_" + version);
        CtDownloadManager.getInstance().startDownload(id, url, file.getAbsolutePath());
    }

    /**
     * Every CtDownloadManager callback below is relayed through here as a game broadcast with the
     * matching event name.
     */
    private static void send(String event, DownloadTask task) {
        GameBroadCastManager.getInstance().sendDownloadBroadcast(event, task);
    }

    @Override
    public void onNewDownload(DownloadTask task) {
        send(GameBroadCastManager.EVENT_NEW, task);
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        send(GameBroadCastManager.EVENT_START, task);
    }

    @Override
    public void onDownloadUpdated(DownloadTask task) {
        send(GameBroadCastManager.EVENT_UPDATED, task);
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        send(GameBroadCastManager.EVENT_PAUSED, task);
    }

    @Override
    public void onDownloadResumed(DownloadTask task) {
        send(GameBroadCastManager.EVENT_RESUMED, task);
    }

    /** A game's package is handed to the installer as soon as it is complete; the engine may tell it is in. */
    @Override
    public void onDownloadSuccessed(DownloadTask task) {
        // The success broadcast goes out for every task, before the engine check.
        send(GameBroadCastManager.EVENT_SUCCESS, task);
        // Any task that is not the engine is a game package, so its saved file and package name go
        // to the installer.
        if (!EngineUtils.isEngineDownloadTask(task)) {
            GameUtils.installApk(CtGlobalDataCenter.applicationContext, task.getDownloadSavePath(), task.getId());
            return;
        }
        // Posted to the main looper so the toast shows on the UI thread, whatever thread the
        // callback runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EngineUtils.showDownloadFinishToastIfNeed();
            }
        });
    }

    @Override
    public void onDownloadFailed(DownloadTask task) {
        send(GameBroadCastManager.EVENT_FAILED, task);
    }

    @Override
    public void onDownloadCanceled(DownloadTask task) {
        send(GameBroadCastManager.EVENT_CANCELED, task);
    }
}
