/*
 * Declares what other modules may ask of the hall module: finding, downloading and starting games,
 * sharing, notices, flowers between friends, web and image screens, and the hall's own update.
 * Calls that talk to the server or show UI report back through the nested listener interfaces,
 * while plain getters return at once. Game parameters are mostly AppBeanData, so an AppBean, its
 * subclass, can be passed as well.
 */
package com.uc108.mobile.api.hall;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;

/**
 * The hall (game centre) module's calls for other modules (implemented by gamecenter.HallApiImpl).
 */
public interface HallApi {

    /** Opens the city chooser. */
    void showChooseLocationActivity(Activity activity);

    /** Keeps the time up to which chat messages count as read. */
    void setKeyUnReadChatMessageTime(long time);

    /** The day (yyyyMMdd) of the last ask for flowers, "" if none. */
    String getSendFlowerTime();

    /** The friends asked for flowers that day, comma separated. */
    String getSendFlowerUserid();

    /**
     * The signed-in user's id as a number, unlike the String user ids that the friend calls take.
     */
    long getUserId();

    String getMyAvatar();

    /** Sends a friend the ask-for-flowers message (typeId 1006). */
    void sendWantFlowerMsg(int typeId, String toFriendId, String text, String extData, SendWantFlowerListener listener);

    /** Takes the flowers that came with friendId's accepted invitation. */
    void receiveFlower(String friendId, ReceiveFlowerListener listener);

    /** The game with this code when it supports following a friend into it, else null. */
    AppBeanData getSocialSupportGameBean(String gameCode);

    /** The installed version name of the game, "" when not installed. */
    String getGameVersionName(Activity activity, AppBeanData appBean);

    boolean isGameNeedUpdate(Activity activity, AppBeanData appBean);

    /** Starts the game to join the user userId in it. */
    void openGameFollowUser(Activity activity, AppBeanData appBean, String userId, String nickName);

    /** Follows userId into the game, or offers its download or update first. */
    void openGameFollowUserOrDownload(Activity activity, AppBeanData appBean, String userId, String nickName, DownloadBtnListener listener);

    /**
     * A call with two arguments picks this overload even when the game is an AppBean. The
     * four-argument overload below takes an AppBean and also says where the screen was opened
     * from.
     */
    void showGameDetailActivity(Activity activity, AppBeanData appBean);

    /** Hears a dialog that a call shows. */
    interface OnDialogListener {
        void onDialogReturn(Dialog dialog);
    }

    /**
     * Carries the room the user is in; AppBean.getAppBean takes its game and returns null for a
     * null allRoomInfo.
     */
    interface GetRoomInfoListener {
        void onResult(boolean successed, String error, AllRoomInfo allRoomInfo, int resultCode);

        void onError(String error);
    }

    interface ShareListener {
        void onError();

        void onComplete();

        void onCancel();
    }

    /**
     * isSuccess comes as text, not as a boolean as in ReceiveFlowerListener.
     */
    interface SendWantFlowerListener {
        void onResult(String isSuccess, String data);

        void onError(String msg);
    }

    interface ReceiveFlowerListener {
        void onResult(boolean successed, String msg);

        void onError(String reason);
    }

    /**
     * Tells the caller whether the user took the offered download or update, or declined it.
     */
    interface DownloadBtnListener {
        void onDownloadClick();

        void onDownloadCancel();
    }

    /** Shares the app's download link: type 0 to a WeChat chat, 1 WeChat moments, 2 QQ. */
    void shareApp(Activity activity, int type, ShareListener listener);

    /** Hands an activity result on to a pending QQ share. */
    void shareQQOnActivityResult(int requestCode, int resultCode, Intent data);

    /** Whether a notice arrived that the user has not opened the notice centre for. */
    void setKeyHasNewMessageUnClick(boolean hasNew);

    /** Whether the user has seen every newsletter. */
    void setKeyNewsletterIsAllRead(boolean allRead);

    /**
     * Message compares by id only, so a copy with the same id counts as the same notice.
     */
    void setMessageIsRead(Message message);

    void deleteMsg(Message message);

    void openMessageDetailActivity(Activity activity, Message message, boolean hasWebView);
    /** Opens a web page with its title. */
    void showEventWebActivity(Context context, String url, String title);

    /** Shows an image (a web or file URL) on the whole screen. */
    void showImageViewActivity(Activity activity, String url);

    /** The game's name, with its classic area in brackets when withArea. */
    String getGameAreaName(AppBeanData appBean, boolean withArea);
    /** Installs a downloaded game package. */
    void installApk(String path, String packageName);

    /** Percent done of a game's download. */
    int getProgress(AppBean appBean, DownloadTask task);

    /** A player count as shown, e.g. "12.5万". */
    String getShowPlayNum(int num);

    /**
     * Takes an AppBean rather than AppBeanData, plus isFromMyGame and fromStr.
     */
    void showGameDetailActivity(Activity activity, AppBean appBean, boolean isFromMyGame, String fromStr);

    /** The game needs a newer hall: offers the hall's update. */
    void showNeedCheckTcyAppUpdateByEngineDialog(Activity activity);

    /** The hall's own update: 0 none, 1 offered, 2 required. */
    int getTcyappUpdateState();

    /** Told how many homepages the user came back through from a profile screen. */
    void checkBackCount(Context context, int backCount);
}
