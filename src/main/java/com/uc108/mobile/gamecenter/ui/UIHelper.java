package com.uc108.mobile.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public class UIHelper {

    /** The web screen with a page and its title. */
    public static void startEventActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebBaseActivity.class);
        intent.putExtra(WebBaseActivity.EXTRA_URL, url);
        intent.putExtra(WebBaseActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
