/*
 * Carries game-library events over one local broadcast action. Senders pack an event name plus
 * either a download task or a package name, and GameDownloadBroadcastReceiver unpacks them and
 * calls the matching listener method. Every registered receiver gets every event and picks by the
 * event string, so both sides must agree on these extra keys and event names.
 */
package com.uc108.mobile.gamelibrary.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;

/**
 * The game library's local broadcasts: each download event and each game installed or removed,
 * handed to the registered {@link GameDownloadListener}s.
 */
public class GameBroadCastManager {

    /**
     * Every event uses this one action; the event type travels in EXTRA_EVENT, not in the action.
     */
    public static final String ACTION_GAME_DOWNLOAD = "com.uc108.mobile.gamelibrary.GAME_DOWNLOAD";
    public static final String EXTRA_EVENT = "event";
    /**
     * Holds a parcelable DownloadTask for download events; package events leave it out, so the
     * receiver reads null.
     */
    public static final String EXTRA_TASK = "task";
    /**
     * Read only for EVENT_IGNORE_UPDATE; neither send method here fills it.
     */
    public static final String EXTRA_APP_BEAN = "appBean";
    public static final String EXTRA_PACKAGE = "packagename";

    /**
     * These are the values of EXTRA_EVENT matched by the receiver's switch; a name not listed is
     * ignored.
     */
    public static final String EVENT_NEW = "new";
    public static final String EVENT_UPDATED = "updated";
    public static final String EVENT_SUCCESS = "success";
    public static final String EVENT_START = "start";
    public static final String EVENT_RETRY = "retry";
    public static final String EVENT_RESUMED = "resumed";
    public static final String EVENT_PAUSED = "paused";
    public static final String EVENT_FAILED = "failed";
    public static final String EVENT_CANCELED = "canceled";
    public static final String EVENT_IGNORE_UPDATE = "ignore_update";
    public static final String EVENT_INSTALL = "install";
    public static final String EVENT_UNINSTALL = "uninstall";

    /**
     * Lazily created under the class lock; the instance has no fields.
     */
    private static GameBroadCastManager sInstance;

    public static synchronized GameBroadCastManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameBroadCastManager();
        }
        return sInstance;
    }

    /** The receiver lives as long as the context: BroadcastManager.unRegisterReceiver(context) drops it. */
    public void registerDownloadBroadcastReceiver(Context context, GameDownloadBroadcastReceiver receiver) {
        BroadcastManager.getInstance().registerLocalReceiver(context, receiver, new IntentFilter(ACTION_GAME_DOWNLOAD));
    }

    /**
     * Download events carry the task, while sendApkBroadcast carries only a package name for
     * install and uninstall.
     */
    public void sendDownloadBroadcast(String event, DownloadTask task) {
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(ACTION_GAME_DOWNLOAD)
                .putExtra(EXTRA_EVENT, event).putExtra(EXTRA_TASK, task));
    }

    public void sendApkBroadcast(String event, String packageName) {
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(ACTION_GAME_DOWNLOAD)
                .putExtra(EXTRA_EVENT, event).putExtra(EXTRA_PACKAGE, packageName));
    }

    /**
     * Turns each broadcast back into one listener call; one receiver wraps one listener.
     */
    public static class GameDownloadBroadcastReceiver extends BroadcastReceiver {

        private final GameDownloadListener mListener;

        public GameDownloadBroadcastReceiver(GameDownloadListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra(EXTRA_EVENT);
            // All three extras are read up front, so task and pkg are null when the sender did not
            // include them.
            DownloadTask task = intent.getParcelableExtra(EXTRA_TASK);
            String pkg = intent.getStringExtra(EXTRA_PACKAGE);
            // A broadcast with no event name, or a receiver built with a null listener, does
            // nothing.
            if (event == null || mListener == null) {
                return;
            }
            // A string switch on the event name: "paused", for example, calls onDownloadPaused
            // with the task.
            switch (event) {
                case EVENT_NEW: mListener.onNewDownload(task); break;
                case EVENT_UPDATED: mListener.onDownloadUpdated(task); break;
                case EVENT_SUCCESS: mListener.onDownloadSuccessed(task); break;
                case EVENT_START: mListener.onDownloadStart(task); break;
                case EVENT_RETRY: mListener.onDownloadRetry(task); break;
                case EVENT_RESUMED: mListener.onDownloadResumed(task); break;
                case EVENT_PAUSED: mListener.onDownloadPaused(task); break;
                case EVENT_FAILED: mListener.onDownloadFailed(task); break;
                case EVENT_CANCELED: mListener.onDownloadCanceled(task); break;
                case EVENT_IGNORE_UPDATE:
                    // The AppBean arrives as a Serializable under EXTRA_APP_BEAN; a missing extra
                    // passes null to the listener.
                    mListener.onIngoreUpdate((AppBean) intent.getSerializableExtra(EXTRA_APP_BEAN));
                    break;
                case EVENT_INSTALL: mListener.onApkInstall(pkg); break;
                case EVENT_UNINSTALL: mListener.onApkUnInstall(pkg); break;
                default: break;
            }
        }
    }
}
