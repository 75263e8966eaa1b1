/*
 * Holds the signed-in user's id and portrait in one lazily created instance and broadcasts every
 * change through UserDataChangeListenerWrapper. setUserData stores both values, saves the avatar
 * url for a signed-in user, then notifies the listeners. onUserDataFailed only notifies and leaves
 * the stored data as it was.
 */
package com.uc108.mobile.ctdatacenter.data;

import com.ct108.tcysdk.data.struct.PortraitData;
import com.uc108.ctimageloader.database.PortraitImageDataOperator;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;

import java.util.HashMap;

/**
 * The signed-in user's data for the whole app: the user id and the portrait. The account SDK
 * hands it in when a user signs in; every UserDataChangeListener is then told.
 */
public class UserDataCenter {

    /**
     * These are the resultType values passed to listeners. setUserData sends 2 for userId 0 and 1
     * for any other id; onUserDataFailed always sends 0.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_LOGOUT = 2;

    private static UserDataCenter sInstance;

    private int mUserId;
    private PortraitData mPortraitData;

    public static synchronized UserDataCenter getInstance() {
        if (sInstance == null) {
            sInstance = new UserDataCenter();
        }
        return sInstance;
    }

    /** @return the signed-in user's id, 0 when nobody is signed in */
    public int getUserID() {
        return mUserId;
    }

    /** @return the signed-in user's portrait, or null when unknown */
    public PortraitData getPortraitData() {
        return mPortraitData;
    }

    /**
     * Takes the signed-in user's data (userId 0: signed out) and tells the listeners.
     */
    public void setUserData(int userId, PortraitData portraitData) {
        synchronized (this) {
            mUserId = userId;
            mPortraitData = portraitData;
        }
        // Only a signed-in user whose portrait has a url gets an avatar saved, keyed by the id as
        // text.
        if (userId != 0 && portraitData != null && portraitData.portraiturl != null) {
            PortraitImageDataOperator.saveUserAvatar(String.valueOf(userId), portraitData.portraiturl);
        }
        // Notification runs after the lock is released, so listeners never run while this object
        // is locked. Example: setUserData(0, null) clears both fields, skips the save and sends
        // RESULT_LOGOUT with an empty info and {userId=0}.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        UserDataChangeListenerWrapper.notifyUserDataChanged(userId == 0 ? RESULT_LOGOUT : RESULT_SUCCESS, "", map);
    }

    /**
     * Tells the listeners that loading the user's data failed.
     */
    public void onUserDataFailed(String info) {
        // The stored id and portrait stay unchanged, and listeners get an empty map.
        UserDataChangeListenerWrapper.notifyUserDataChanged(RESULT_FAIL, info, new HashMap<String, Object>());
    }
}
