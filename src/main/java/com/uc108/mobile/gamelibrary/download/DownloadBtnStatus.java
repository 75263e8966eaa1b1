/*
 * Plain constants with no fields or behaviour; the declared order is not the order of a download's
 * lifecycle.
 */
package com.uc108.mobile.gamelibrary.download;

/**
 * What a game's button offers: open, pause (downloading now), resume (paused), download, update,
 * install (downloaded).
 */
public enum DownloadBtnStatus {
    OPEN, PAUSE, DOWNLOAD, UPDATE, RESUME, COMPLETE
}
