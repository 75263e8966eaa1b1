/*
 * Turns a download task's sizes and speed into the progress number and speed texts that game rows
 * show; every method accepts a null task.
 */
package com.uc108.mobile.gamecenter.util;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.Locale;

/**
 * Texts and numbers the game rows show for a download.
 */
public class CommonUtil {

    /**
     * Percent done (0 when the size is not known yet). A plugin game's download is 90% of its
     * way: the rest is putting it in place.
     */
    public static int getProgress(AppBean appBean, DownloadTask task) {
        if (task == null || task.getDownloadTotalSize() <= 0) {
            return 0;
        }
        // Integer division rounds down: 999 of 1000 bytes gives 99. For appType 2 the scaled value
        // is cut again, so 99 becomes 89.
        long progress = task.getDownloadFinishedSize() * 100 / task.getDownloadTotalSize();
        return (int) (appBean != null && appBean.appType == 2 ? progress * 0.9 : progress);
    }

    /** The speed, e.g. "512B/s", "12.5KB/s", "1.2MB/s". */
    public static String generateSpeed(DownloadTask task) {
        long speed = task == null ? 0 : task.getSpeed();
        // Units step at 1024, with one decimal written with a dot whatever the device locale: 1536
        // gives 1.5KB/s, and 1048576 gives 1.0MB/s.
        if (speed < 1024) {
            return speed + "B/s";
        }
        if (speed < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", speed / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", speed / 1024f / 1024f);
    }

    /** The speed in brackets while downloading, e.g. "(12.5KB/s)"; nothing otherwise. */
    public static String generateSpeedSpecial(DownloadTask task) {
        return task != null && task.isDownloadingStatus() ? "(" + generateSpeed(task) + ")" : "";
    }
}
