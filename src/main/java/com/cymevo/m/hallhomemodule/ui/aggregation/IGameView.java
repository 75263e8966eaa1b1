/*
 * Lets an owner drive a view of a folder's games through one interface: switching between normal
 * and managing modes, hearing of mode changes, and passing download progress keyed by task,
 * package name or AppBean.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

/**
 * A view of a folder's games. Mode 1 is normal, mode 2 is managing (games can be removed).
 */
public interface IGameView {

    enum DownloadStatus {
        DOWNLOADING, PAUSED, FINISHED, FAILED
    }

    interface SizeCallback {
        /** data: the view's width and height in pixels, once laid out. */
        void getSize(int[] data);
    }

    interface ModeChangeListener {
        void onModeChange(int mode);
    }

    void resetMode();

    /**
     * Toggles between the two modes.
     */
    void changeMode();

    void setOnModeChangeListener(ModeChangeListener listener);

    void updateDownloadStatus(DownloadTask task, boolean isInProcess, DownloadStatus status);

    void updateDownloadStatus(String packageName, boolean isDownloading, DownloadStatus status);

    void updateDownloadStatus(AppBean appBean, boolean isFinishUpdate);
}
