/*
 * Holds the signed-in user's charm, visit count, visitors and gift givers in one lazily made
 * instance. The first getInstance() sends a request through ProfileRequestManager and registers a
 * user-data listener that repeats the request after each successful change. Only a reply with a
 * true status overwrites the fields and then sends the local broadcast, so screens should read the
 * getters after that broadcast. Until the first such reply the getters give 0 and empty lists.
 */
package com.uc108.mobile.gamecenter.profilemodule.utils;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.mobile.api.profile.bean.GiftBean;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;
import com.uc108.mobile.gamecenter.profilemodule.bean.VisitInfoBean;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's own homepage data (charm, visits, visitors, givers), kept in memory. It
 * loads from the server on first use, on refresh() and when a user signs in; fresh data is
 * announced with the local broadcast "TAG_USERINFO_GETTED".
 */
public class MyUserinfoDataManager {

    public static final String TAG_USERINFO_GETTED = "TAG_USERINFO_GETTED";

    private static MyUserinfoDataManager sInstance;

    private int mCharmValue;
    private int mVisitCount;
    private List<VisitInfoBean> mVisitors = new ArrayList<>();
    private List<GiftBean> mListGifts = new ArrayList<>();

    public static synchronized MyUserinfoDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyUserinfoDataManager();
            sInstance.refresh();
            // Registered once, together with the instance, so every later successful user-data
            // result reloads under the user id of that moment.
            UserDataChangeListenerWrapper.addUserDataChangeListener((resultType, info, map) -> {
                if (resultType == UserDataCenter.RESULT_SUCCESS) {
                    sInstance.refresh();
                }
            });
        }
        return sInstance;
    }

    public void refresh() {
        // The class name is the request tag and the user id is read when the call is made; an
        // error or a false status leaves the old values in place.
        ProfileRequestManager.getUserinfo(new ProfileRequestManager.UserinfoListener() {
            @Override
            public void onResult(boolean status, ProfileRequestManager.Userinfo userinfo) {
                if (status) {
                    mCharmValue = userinfo.charm;
                    mVisitCount = userinfo.visitCount;
                    // Null lists from the server become empty ones, so getVisitors() and
                    // getListGifts() never return null.
                    mVisitors = userinfo.visitors == null ? new ArrayList<VisitInfoBean>() : userinfo.visitors;
                    mListGifts = userinfo.gifts == null ? new ArrayList<GiftBean>() : userinfo.gifts;
                    BroadcastManager.getInstance().sendLocalBroadcast(TAG_USERINFO_GETTED);
                }
            }

            @Override
            public void onError() {
            }
        }, MyUserinfoDataManager.class.getName(), ProfileManager.getInstance().getUserProfile().getUserId());
    }

    public int getCharmValue() {
        return mCharmValue;
    }

    public int getVisitCount() {
        return mVisitCount;
    }

    public List<VisitInfoBean> getVisitors() {
        return mVisitors;
    }

    public List<GiftBean> getListGifts() {
        return mListGifts;
    }
}
