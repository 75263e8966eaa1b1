/*
 * Implements HallApi by forwarding to other modules: the profile API, the share SDK, the hall
 * database, friend requests, the game cache, game utilities and UI helpers. Local state lives in
 * two SharedPreferences files, hall_flags for message flags and hall for chat time and flower
 * asks, both opened through CtGlobalDataCenter.applicationContext, which must be set before these
 * methods run. The user id and avatar come from UserDataCenter, and the game methods turn an
 * AppBeanData into the cached AppBean through appBean().
 */
package com.uc108.mobile.gamecenter;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.gamecenter.util.CommonUtil;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctsharesdk.CtShareSDK;
import com.uc108.mobile.ctsharesdk.listener.CtShareListener;
import com.uc108.mobile.gamecenter.db.HallDbManager;
import com.uc108.mobile.gamecenter.friendmodule.request.FriendRequestManager;
import com.uc108.mobile.gamecenter.ui.MessageDetailActivity;
import com.uc108.mobile.gamecenter.ui.UIHelper;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;


import com.uc108.mobile.gamecenter.ui.ImageViewActivity;
import com.ct108.tcysdk.sns.SnsBase;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The hall module's HallApi.
 */
public class HallApiImpl implements HallApi {

    @Override
    public void showChooseLocationActivity(Activity activity) {
        ApiManager.getProfileApi().showChooseLocationActivity(activity, true);
    }

    public static final String PREF_HALL = "hall_flags";
    public static final String KEY_HAS_NEW_MESSAGE_UNCLICK = "has_new_message_unclick";
    public static final String KEY_NEWSLETTER_IS_ALL_READ = "newsletter_is_all_read";

    /**
     * Each call opens the file again; writes go through apply(), so the in-memory value changes at
     * once and the file is written asynchronously.
     */
    private static SharedPreferences flags() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences(PREF_HALL, Context.MODE_PRIVATE);
    }

    @Override
    public void shareApp(Activity activity, int type, final ShareListener listener) {
        // The share payload mixes a string key for the Activity with int keys for the app name, a
        // fixed text and the download page URL built from the base request URL.
        HashMap<Object, Object> info = new HashMap<>();
        info.put("Activity", activity);
        info.put(1, activity.getString(R.string.app_name));
        info.put(3, "一起来玩吧！");
        info.put(8, RequestUtils.getBaseUrl() + "/notice/page/download.html");
        // A type of 2 is sent to the share SDK as 3, and every other type passes unchanged. The
        // SDK's error details are dropped, since listener.onError takes no arguments.
        CtShareSDK.share(type == 2 ? 3 : type, false, info, new CtShareListener() {
            @Override
            public void onError(int type, String info) {
                listener.onError();
            }

            @Override
            public void onComplete(int platform, HashMap<String, Object> data) {
                listener.onComplete();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void shareQQOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The share stand-in reports at once and leaves no QQ share waiting for a result.
    }

    @Override
    public void setKeyHasNewMessageUnClick(boolean hasNew) {
        flags().edit().putBoolean(KEY_HAS_NEW_MESSAGE_UNCLICK, hasNew).apply();
    }

    @Override
    public void setKeyNewsletterIsAllRead(boolean allRead) {
        flags().edit().putBoolean(KEY_NEWSLETTER_IS_ALL_READ, allRead).apply();
    }

    @Override
    public void setMessageIsRead(Message message) {
        HallDbManager.setMessageIsRead(message);
    }

    @Override
    public void deleteMsg(Message message) {
        HallDbManager.deleteMsg(message);
    }

    @Override
    public void openMessageDetailActivity(Activity activity, Message message, boolean hasWebView) {
        // Message travels as an intent extra, so it must be Serializable or Parcelable for this
        // putExtra overload.
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("hasWebView", hasWebView);
        activity.startActivity(intent);
    }

    @Override
    public void showEventWebActivity(Context context, String url, String title) {
        UIHelper.startEventActivity(context, url, title);
    }

    @Override
    public void showImageViewActivity(Activity activity, String url) {
        activity.startActivity(new Intent(activity, ImageViewActivity.class).putExtra(ImageViewActivity.EXTRA_URL, url));
    }

    @Override
    public String getGameAreaName(AppBeanData appBean, boolean withArea) {
        // Example: gameName "Chess" with area "East" and withArea true gives "Chess(East)"; an
        // empty or null area, or withArea false, gives the name alone.
        String area = appBean.getClassicInfo().areaName;
        return withArea && !TextUtils.isEmpty(area) ? appBean.gameName + "(" + area + ")" : appBean.gameName;
    }

    /**
     * A second preferences file, separate from PREF_HALL, that holds the chat time and the record
     * of flower asks.
     */
    private static SharedPreferences prefs() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("hall", Context.MODE_PRIVATE);
    }

    @Override
    public void setKeyUnReadChatMessageTime(long time) {
        prefs().edit().putLong("unread_chat_message_time", time).apply();
    }

    @Override
    public String getSendFlowerTime() {
        // Empty when no ask has been recorded; otherwise the day of the last recorded ask, as
        // yyyyMMdd.
        return prefs().getString("send_flower_time", "");
    }

    @Override
    public String getSendFlowerUserid() {
        // Comma-joined ids of the friends asked on the day stored in send_flower_time; empty when
        // none have been asked.
        return prefs().getString("send_flower_userid", "");
    }

    @Override
    public long getUserId() {
        // Widened from UserDataCenter's int id; 0 when signed out.
        return UserDataCenter.getInstance().getUserID();
    }

    @Override
    public String getMyAvatar() {
        // Empty when no portrait is stored; a portrait with a null url gives null.
        return UserDataCenter.getInstance().getPortraitData() == null ? "" : UserDataCenter.getInstance().getPortraitData().portraiturl;
    }

    /**
     * The server allows one ask per friend and day; an allowed one goes to the friend as a chat
     * message of typeId with extData, and is also kept here (the day and the friends asked).
     */
    @Override
    public void sendWantFlowerMsg(final int typeId, final String toFriendId, final String text, final String extData, final SendWantFlowerListener listener) {
        FriendRequestManager.wantFlower(toFriendId, text, new JsonListener() {
            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                // The chat message is sent and the day recorded only when the server's Successed
                // flag is true; the listener is told either way.
                boolean ok = json.optBoolean("Successed");
                if (ok) {
                    ChatMessage message = ChatMessage.getInstance(true, Type.TXT);
                    message.to = toFriendId;
                    message.typeId = typeId;
                    message.chatMessageBody = new ChatTextMessageBody(text);
                    try {
                        // A JSONException here is only logged, and the message is still sent.
                        message.attributeJson = new JSONObject().put("TypeId", typeId).put("ExtData", extData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SnsBase.sendMessage(message);
                    // The day uses the default time zone and locale. Example: if the stored time
                    // equals today and the ids are "11", asking friend 22 stores "11,22"; an older
                    // stored day is discarded and "22" starts a new list.
                    String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    String ids = today.equals(getSendFlowerTime()) ? getSendFlowerUserid() : "";
                    prefs().edit().putString("send_flower_time", today)
                            .putString("send_flower_userid", TextUtils.isEmpty(ids) ? toFriendId : ids + "," + toFriendId).apply();
                }
                // ok reaches the listener as the text "true" or "false", together with the
                // server's Message.
                listener.onResult(String.valueOf(ok), json.optString("Message"));
            }

            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                // A null exception reaches the listener as the text "null".
                listener.onError(String.valueOf(e));
            }
        });
    }

    @Override
    public void receiveFlower(String friendId, final ReceiveFlowerListener listener) {
        FriendRequestManager.receiveFlower(friendId, new JsonListener() {
            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                // The profile's flower count is set from Data.Number only when Data is present; a
                // missing Number gives 0.
                if (json.optJSONObject("Data") != null) {
                    ApiManager.getProfileApi().setFlowerCounts(json.optJSONObject("Data").optInt("Number"));
                }
                listener.onResult(json.optBoolean("Successed"), json.optString("Message"));
            }

            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                listener.onError(String.valueOf(e));
            }
        });
    }

    @Override
    public AppBeanData getSocialSupportGameBean(String gameCode) {
        AppBean bean = GameCacheManager.getInstance().getAppCacheByAbbr(gameCode);
        // Null unless the game is cached and is either marked social or has a non-empty
        // socialVersionList.
        return bean != null && (bean.isSocialGame || (bean.socialVersionList != null && !bean.socialVersionList.isEmpty())) ? bean : null;
    }

    @Override
    public String getGameVersionName(Activity activity, AppBeanData appBean) {
        // Empty text when the game is not installed.
        return GameUtils.isGameInstalled(appBean(appBean)) ? GameUtils.getGameVersionName(appBean(appBean)) : "";
    }

    @Override
    public boolean isGameNeedUpdate(Activity activity, AppBeanData appBean) {
        return GameUtils.isGameNeedUpdate(appBean(appBean));
    }

    /** Opens the game as GameUtils.openGame does, with the user to join; the game reads them from the extras. */
    @Override
    public void openGameFollowUser(Activity activity, AppBeanData appBean, String userId, String nickName) {
        Bundle follow = new Bundle();
        follow.putString("FollowUserId", userId);
        follow.putString("FollowUserName", nickName);
        GameUtils.openGame(activity, appBean(appBean), follow);
    }

    /** Installed and current: follows at once; else offers the download or the update first. */
    @Override
    public void openGameFollowUserOrDownload(final Activity activity, AppBeanData appBeanData, String userId, String nickName,
                                             final DownloadBtnListener listener) {
        final AppBean appBean = appBean(appBeanData);
        // An installed, current game is followed at once; the AppBean goes in as AppBeanData, and
        // appBean() hands it back unchanged.
        if (GameUtils.isGameInstalled(appBean) && !GameUtils.isGameNeedUpdate(appBean)) {
            openGameFollowUser(activity, appBean, userId, nickName);
            return;
        }
        // One action word is used in the description and on the positive button, chosen by whether
        // the game is installed.
        String action = GameUtils.isGameInstalled(appBean) ? "更新" : "下载";
        new HallAlertDialog.Builder(activity)
                .setTitle(appBean.gameName)
                .setDescription("需要" + action + "游戏后才能和好友一起玩，现在" + action + "吗？")
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download reports clicks and cancels through the caller's listener;
                        // the last argument is a fixed source tag.
                        GameUtils.downloadGame(activity, appBean, new GameUtils.DownloadBtnListenr() {
                            @Override
                            public void onDownloadClick() {
                                listener.onDownloadClick();
                            }

                            @Override
                            public void onDownloadCancel() {
                                listener.onDownloadCancel();
                            }
                        }, "好友");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button also reports onDownloadCancel, so declining and
                        // cancelling the download reach the same callback.
                        listener.onDownloadCancel();
                    }
                })
                .show();
    }

    @Override
    public void showGameDetailActivity(Activity activity, AppBeanData appBean) {
        UIHelper.showGameDetailActivity(activity, appBean(appBean), false);
    }

    /** The cached game of this bean's package. */
    private static AppBean appBean(AppBeanData data) {
        // An AppBean is returned as it is; any other AppBeanData is looked up in the game cache by
        // gamePackageName.
        return data instanceof AppBean ? (AppBean) data : GameCacheManager.getInstance().getAppCache(data.gamePackageName);
    }

    @Override
    public void installApk(String path, String packageName) {
        // Installs through the application context, so no Activity is needed.
        GameUtils.installApk(CtGlobalDataCenter.applicationContext, path, packageName);
    }

    @Override
    public int getProgress(AppBean appBean, DownloadTask task) {
        return CommonUtil.getProgress(appBean, task);
    }

    @Override
    public String getShowPlayNum(int num) {
        // Below 10000 the number is shown as it is; from 10000 up it is shown in units of 10000
        // with one decimal, under Locale.US. Example: 12345 / 10000f is 1.2345, shown as 1.2
        // followed by the unit character, while 9999 stays "9999".
        return num < 10000 ? String.valueOf(num) : String.format(java.util.Locale.US, "%.1f万", num / 10000f);
    }

    @Override
    public void showGameDetailActivity(Activity activity, AppBean appBean, boolean isFromMyGame, String fromStr) {
        UIHelper.showGameDetailActivity(activity, appBean, isFromMyGame, fromStr);
    }

    @Override
    public void showNeedCheckTcyAppUpdateByEngineDialog(Activity activity) {
        TcyUpdateUtil.showNeedCheckTcyAppUpdateByEngineDialog(activity);
    }

    @Override
    public int getTcyappUpdateState() {
        return TcyUpdateUtil.getTcyappUpdateState();
    }

    @Override
    public void checkBackCount(Context context, int backCount) {
        // Nothing is logged for zero or negative counts, and the event name's suffix is capped at
        // 5, so 7 backs log homepage_back_count_5.
        if (backCount > 0) {
            com.uc108.mobile.basecontent.utils.EventUtil.onEvent("homepage_back_count_" + Math.min(backCount, 5));
        }
    }
}
