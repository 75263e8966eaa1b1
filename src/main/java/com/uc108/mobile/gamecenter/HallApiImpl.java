package com.uc108.mobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.text.TextUtils;

import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;
import com.uc108.mobile.gamecenter.ui.ImageViewActivity;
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
    public void showImageViewActivity(Activity activity, String url) {
        activity.startActivity(new Intent(activity, ImageViewActivity.class).putExtra(ImageViewActivity.EXTRA_URL, url));
    }

    @Override
    public String getGameAreaName(AppBeanData appBean, boolean withArea) {
        String area = appBean.getClassicInfo().areaName;
        return withArea && !TextUtils.isEmpty(area) ? appBean.gameName + "(" + area + ")" : appBean.gameName;
    }
}
