/*
 * Keeps profile menu entries as FoundModule rows in ProfileDBManager and opens an entry when it is
 * tapped. setGoodsMenus merges server wealth items into the stored rows by code. It keeps fields
 * the server does not send, such as the last click stamp, and copies that stamp back onto each
 * item so callers can compare it with redDotStamp. onMenuClick picks a native screen by code or
 * falls back to the hall's web page.
 */
package com.uc108.mobile.gamecenter.profilemodule.utils;

import android.app.Activity;
import android.content.Intent;

import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.FoundModule;
import com.uc108.mobile.gamecenter.profilemodule.bean.UserWealth;
import com.uc108.mobile.gamecenter.profilemodule.db.ProfileDBManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.MyHappyCoinActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.TongbaoPayActivity;

import java.util.List;

/**
 * The profile's menus: keeps their entries in ProfileDBManager and opens an entry's screen.
 */
public class ProfileMenuManager {

    private static ProfileMenuManager sInstance;

    public static synchronized ProfileMenuManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileMenuManager();
        }
        return sInstance;
    }

    /**
     * Stores the entry as one of the menu's.
     */
    public void replaceMenu(FoundModule m, String menuType) {
        // Sets the type on the passed object itself, so the caller's object changes too.
        m.menuType = menuType;
        ProfileDBManager.replaceFoundModule(m);
    }

    /**
     * Keeps the server's wealth items as "type_goods" entries with their new red-dot stamps, and gives
     * each item the stamp of its last click.
     */
    public void setGoodsMenus(List<UserWealth> list) {
        for (UserWealth w : list) {
            // Reusing the stored row keeps its last click stamp; an unknown code starts from a
            // fresh FoundModule.
            FoundModule m = ProfileDBManager.getFoundModule(w.code);
            if (m == null) {
                m = new FoundModule();
                m.code = w.code;
            }
            m.name = w.name;
            m.url = w.url;
            m.redDotStamp = w.redDotStamp;
            replaceMenu(m, "type_goods");
            // Read from the same object after the replace, so a new entry hands back the field's
            // default.
            w.lastClickTimestamp = m.redDotLastClickStamp;
        }
    }

    /**
     * Opens the entry's screen: happy coins or the tongbao top-up; another entry's page opens in the
     * web screen.
     */
    public void onMenuClick(FoundModule m, Activity activity) {
        // Only "happycoin" and "tongbao" open native screens; any other code, null included, goes
        // to the web page.
        Class<?> screen = "happycoin".equals(m.code) ? MyHappyCoinActivity.class
                : "tongbao".equals(m.code) ? TongbaoPayActivity.class : null;
        if (screen != null) {
            activity.startActivity(new Intent(activity, screen));
        } else {
            ApiManager.getHallApi().showEventWebActivity(activity, m.url, m.name);
        }
    }
}
