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
import android.net.Uri;

import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.HallApi;

/**
 * The hall module's HallApi.
 */
public class HallApiImpl implements HallApi {

    @Override
    public void showChooseLocationActivity(Activity activity) {
        ApiManager.getProfileApi().showChooseLocationActivity(activity, true);
    }

    /**
     * Hands the page to the platform's browser until the app's web screen is in.
     */
    @Override
    public void showEventWebActivity(Context context, String url, String title) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title));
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
}
