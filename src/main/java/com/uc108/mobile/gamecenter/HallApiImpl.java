package com.uc108.mobile.gamecenter;

import com.ct108.download.DownloadTask;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamecenter.ui.UIHelper;
import com.uc108.mobile.gamecenter.util.CommonUtil;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.ctsharesdk.CtShareSDK;
import com.uc108.mobile.ctsharesdk.listener.CtShareListener;
import com.uc108.mobile.gamecenter.db.HallDbManager;
import com.uc108.mobile.gamecenter.ui.MessageDetailActivity;
import com.uc108.mobile.gamecenter.ui.UIHelper;

import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.HallApi;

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

    private static SharedPreferences flags() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences(PREF_HALL, Context.MODE_PRIVATE);
    }

    @Override
    public void shareApp(Activity activity, int type, final ShareListener listener) {
        HashMap<Object, Object> info = new HashMap<>();
        info.put("Activity", activity);
        info.put(1, activity.getString(R.string.app_name));
        info.put(3, "一起来玩吧！");
        info.put(8, RequestUtils.getBaseUrl() + "/notice/page/download.html");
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
    public void installApk(String path, String packageName) {
        GameUtils.installApk(CtGlobalDataCenter.applicationContext, path, packageName);
    }

    @Override
    public int getProgress(AppBean appBean, DownloadTask task) {
        return CommonUtil.getProgress(appBean, task);
    }

    @Override
    public String getShowPlayNum(int num) {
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
        if (backCount > 0) {
            com.uc108.mobile.basecontent.utils.EventUtil.onEvent("homepage_back_count_" + Math.min(backCount, 5));
        }
    }
}
