/*
 * Builds intents for the app's screens and starts them through one helper, start, which adds a
 * new-task flag when the caller is not an activity. Some screens are named by class, and others
 * only by a class-name string in this package through screen. A few calls hand off to other
 * modules' APIs or to the user SDK instead of starting an intent. share turns a game into the
 * Share object, which both the game detail screen and the share chooser use.
 */
package com.uc108.mobile.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.bean.Share;
import com.uc108.mobile.gamecenter.bean.Comment;

/**
 * Opens the app's screens.
 */
public class UIHelper {

    /** The web screen with a page and its title. */
    public static void startEventActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebBaseActivity.class);
        intent.putExtra(WebBaseActivity.EXTRA_URL, url);
        intent.putExtra(WebBaseActivity.EXTRA_TITLE, title);
        start(context, intent);
    }

    /**
     * Starting an activity from a context that is not an activity, such as the application or a
     * service, needs FLAG_ACTIVITY_NEW_TASK, and the platform throws at startActivity without it.
     * Activities keep their own task.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Targets a screen by name only, so a renamed or moved class fails when started rather than at
     * compile time. For example, "MyGameActivity" becomes
     * com.uc108.mobile.gamecenter.ui.MyGameActivity.
     */
    private static Intent screen(Context context, String name) {
        return new Intent().setClassName(context, "com.uc108.mobile.gamecenter.ui." + name);
    }

    /** A game's detail: its news page with the game's download button. */
    public static void showGameDetailActivity(Activity activity, AppBean appBean, boolean isFromMyGame, String fromStr) {
        // appBean must be non-null here: its appId is read for the news area extra, even though
        // share itself returns null for a null bean.
        start(activity, screen(activity, "GameNewsActivity").putExtra("app_bean", appBean).putExtra("from_str", fromStr)
                .putExtra("news_area_id", String.valueOf(appBean.appId)).putExtra("share", share(appBean)));
    }

    /** What a game's share button shares: the game's name and its download link. */
    public static Share share(AppBean appBean) {
        return appBean == null ? null : new Share(appBean.gameName, appBean.gameName, appBean.downloadUrl);
    }

    public static void showGameDetailActivity(Activity activity, AppBean appBean, boolean isFromMyGame) {
        showGameDetailActivity(activity, appBean, isFromMyGame, "");
    }

    public static void showMyGameActivity(Context context) {
        start(context, screen(context, "MyGameActivity"));
    }

    public static void showHallHomeActivity(Context context) {
        // CLEAR_TOP closes the screens above an existing home screen in the current task, instead
        // of stacking more screens on the back stack.
        start(context, new Intent(context, HallHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** The game search, which the game folders' search holds. */
    public static void showGameSearchActivity(Context context, String fromStr) {
        ApiManager.getGameAggregationApi().openAggregationSearch(context, 0);
    }

    /** One comment with its replies; isShowSoftInput opens the keyboard for a reply at once. */
    public static void showGameCommentDetailActtivity(Context context, Comment comment, boolean isShowSoftInput) {
        start(context, new Intent(context, GameCommentDetailActivity.class).putExtra("comment", comment)
                .putExtra("is_show_soft_input", isShowSoftInput));
    }

    /** The sign-in form. */
    public static void showLoginActivity(Context context) {
        Ct108UserSdk.ShowLoginDialog();
    }

    /** Hands the game's share text and link to the platform's share targets (WeChat among them). */
    public static void showShareApp2WXActivity(Context context, Share share) {
        if (share == null) {
            return;
        }
        // The chooser uses the title as its heading, and the text joins content and link with one
        // space: content "Poker" and link L give "Poker L". The chooser intent also goes through
        // start, so it gets the new-task flag when needed.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, share.getTitle())
                .putExtra(Intent.EXTRA_TEXT, share.getContent() + " " + share.getUrl());
        start(context, Intent.createChooser(send, share.getTitle()));
    }

    /** A user's homepage as the signed-in user myUserId sees it; from names the asking screen. */
    public static void showUserinfoActivity(Context context, String myUserId, String userId, String from) {
        com.uc108.mobile.gamecenter.profilemodule.ui.UIHelper.showUserinfoActivity((Activity) context, myUserId, userId, from);
    }
}
