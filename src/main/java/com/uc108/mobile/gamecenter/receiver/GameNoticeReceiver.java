/*
 * Receives the hall's game notice broadcasts and keeps, in this instance only, whether a game
 * download is under way, using the start and end codes. It can also send the Wi-Fi-to-mobile
 * notice with code 3 through HallBroadcastManager. Because the flag lives in this object,
 * isDownLoading() is meaningful only on the instance that was registered.
 */
package com.uc108.mobile.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;

/**
 * The notices between the hall and a running game (BroadcastActions.TAG_TCYNOTIFICATION): it
 * follows whether the game is downloading its own resources, and tells the game when the network
 * turned from Wi-Fi to mobile.
 */
public class GameNoticeReceiver extends BroadcastReceiver {

    public static final int CODE_GAME_DOWNLOAD_START = 1;
    public static final int CODE_GAME_DOWNLOAD_END = 2;
    public static final int CODE_WIFI_CHANGE_4G = 3;

    private boolean mDownloading;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the flag changes only for this notice action.
        if (!BroadcastActions.TAG_TCYNOTIFICATION.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as 0 and, like any code other than 1 or 2, leaves the flag
        // unchanged.
        int code = intent.getIntExtra("code", 0);
        if (code == CODE_GAME_DOWNLOAD_START) {
            mDownloading = true;
        } else if (code == CODE_GAME_DOWNLOAD_END) {
            mDownloading = false;
        }
    }

    /** Whether the running game is downloading. */
    public boolean isDownLoading() {
        return mDownloading;
    }

    public void noticeGameWifiChange4G() {
        HallBroadcastManager.getInstance().sendNoticeGameBroadcast(CODE_WIFI_CHANGE_4G, "网络已切换到移动网络", "");
    }
}
