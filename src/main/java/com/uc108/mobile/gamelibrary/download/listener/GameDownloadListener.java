/*
 * Implemented by screens that follow downloads; GameBroadCastManager's receiver calls exactly one
 * of these methods per broadcast, chosen by its event name.
 */
package com.uc108.mobile.gamelibrary.download.listener;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

/**
 * Told about the game downloads and the games installed or removed.
 */
public interface GameDownloadListener {
    void onNewDownload(DownloadTask task);

    void onDownloadUpdated(DownloadTask task);

    void onDownloadSuccessed(DownloadTask task);

    void onDownloadStart(DownloadTask task);

    void onDownloadRetry(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    /**
     * Gets the AppBean from the broadcast's appBean extra, or null if the sender left it out.
     */
    void onIngoreUpdate(AppBean appBean);

    void onApkInstall(String packagename);

    void onApkUnInstall(String packagename);
}
