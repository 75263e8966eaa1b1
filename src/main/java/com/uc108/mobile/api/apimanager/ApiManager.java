/*
 * Hands out one shared instance of each module's API. Each is created on its first request and
 * kept in a static field for the life of the process. Callers depend only on the interfaces; the
 * concrete classes of the account, friend, hall, hall home, folder and profile modules are named
 * only here.
 */
package com.uc108.mobile.api.apimanager;

import com.cymevo.m.hallhomemodule.HallHomeApiImpl;
import com.cymevo.m.hallhomemodule.ui.aggregation.GameAggregationApiImpl;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.api.gameaggregation.GameAggregationApi;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.hallhome.HallHomeApi;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.gamecenter.HallApiImpl;
import com.uc108.mobile.gamecenter.accountmodule.AccountApiImpl;
import com.uc108.mobile.gamecenter.friendmodule.FriendApiImpl;
import com.uc108.mobile.gamecenter.profilemodule.ProfileApiImpl;

/**
 * The calls one module makes into another: one interface per module, each implemented once in
 * its module and created here on first use.
 */
public class ApiManager {

    /**
     * Null until the matching getter first runs; each field is written only inside its
     * synchronized getter.
     */
    private static AccountApi sAccountApi;
    private static FriendApi sFriendApi;
    private static GameAggregationApi sGameAggregationApi;
    private static HallApi sHallApi;
    private static HallHomeApi sHallHomeApi;
    private static ProfileApi sProfileApi;

    /**
     * static synchronized locks on ApiManager.class, so two threads asking at once get the same
     * instance. All six getters share that one lock, and the null check runs on every call, not
     * just the first.
     */
    public static synchronized AccountApi getAccountApi() {
        if (sAccountApi == null) {
            sAccountApi = new AccountApiImpl();
        }
        return sAccountApi;
    }

    public static synchronized FriendApi getFriendApi() {
        if (sFriendApi == null) {
            sFriendApi = new FriendApiImpl();
        }
        return sFriendApi;
    }

    public static synchronized GameAggregationApi getGameAggregationApi() {
        if (sGameAggregationApi == null) {
            sGameAggregationApi = new GameAggregationApiImpl();
        }
        return sGameAggregationApi;
    }

    public static synchronized HallApi getHallApi() {
        if (sHallApi == null) {
            sHallApi = new HallApiImpl();
        }
        return sHallApi;
    }

    public static synchronized HallHomeApi getHallHomeApi() {
        if (sHallHomeApi == null) {
            sHallHomeApi = new HallHomeApiImpl();
        }
        return sHallHomeApi;
    }

    public static synchronized ProfileApi getProfileApi() {
        if (sProfileApi == null) {
            sProfileApi = new ProfileApiImpl();
        }
        return sProfileApi;
    }
}
