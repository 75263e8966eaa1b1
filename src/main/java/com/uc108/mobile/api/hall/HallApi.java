package com.uc108.mobile.api.hall;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import android.content.Context;

/**
 * The hall (game centre) module's calls for other modules (implemented by gamecenter.HallApiImpl).
 */
public interface HallApi {

    /** Opens the city chooser. */
    void showChooseLocationActivity(Activity activity);

    /** Hears a dialog that a call shows. */
    interface OnDialogListener {
        void onDialogReturn(Dialog dialog);
    }

    interface GetRoomInfoListener {
        void onResult(boolean successed, String error, AllRoomInfo allRoomInfo, int resultCode);

        void onError(String error);
    }

    interface ShareListener {
        void onError();

        void onComplete();

        void onCancel();
    }

    /** Shares the app's download link: type 0 to a WeChat chat, 1 WeChat moments, 2 QQ. */
    void shareApp(Activity activity, int type, ShareListener listener);

    /** Hands an activity result on to a pending QQ share. */
    void shareQQOnActivityResult(int requestCode, int resultCode, Intent data);

    /** Whether a notice arrived that the user has not opened the notice centre for. */
    void setKeyHasNewMessageUnClick(boolean hasNew);

    /** Whether the user has seen every newsletter. */
    void setKeyNewsletterIsAllRead(boolean allRead);

    void setMessageIsRead(Message message);

    void deleteMsg(Message message);

    void openMessageDetailActivity(Activity activity, Message message, boolean hasWebView);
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

    /** Told how many homepages the user came back through from a profile screen. */
    void checkBackCount(Context context, int backCount);
}
