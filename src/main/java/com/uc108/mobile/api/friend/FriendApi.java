/*
 * Declares what other modules may ask of the friend module: friend lookups by user id, the
 * add-friend and chat screens, red-dot listeners, and sign-out.
 */
package com.uc108.mobile.api.friend;

import android.app.Activity;

/**
 * The friend module's calls for other modules (implemented by friendmodule.FriendApiImpl).
 */
public interface FriendApi {

    /** The friend's remark or name when userId is a friend, else null. */
    String getFriendShowNameIfIsFriend(String userId);

    boolean isMyFriend(String userId);

    /** Opens the add-friend screen for friendId, for a result under requestCode. */
    void openFriendAddActivity(Activity activity, String from, String friendId, int requestCode, int position);

    void openChatActivity(Activity activity, String friendId);

    /**
     * Adding and removing both take the listener object itself, so the caller keeps the reference
     * it added in order to remove it later.
     */
    void addFriendShowRedDotListener(FriendShowRedDotListener listener);

    void removeFriendShowRedDotListener(FriendShowRedDotListener listener);

    /** Forgets the signed-in user's friends (on sign-out). */
    void friendLogout(boolean clear);

    interface FriendShowRedDotListener {
        void onShowFriendRedDot();
    }
}
