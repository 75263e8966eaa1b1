/*
 * Looks friends up by id in the friend SDK's global list.
 */
package com.uc108.mobile.gamecenter.friendmodule.utils;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;

/**
 * Questions about the signed-in user's friends.
 */
public class FriendUtils {

    /**
     * Linear scan that returns the first match, or null when no friend has this id.
     */
    public static FriendData getFriend(String friendId) {
        for (FriendData friend : GlobalData.friendlist) {
            if (friend.FriendId.equals(friendId)) {
                return friend;
            }
        }
        return null;
    }

    public static boolean isFriendAndNotDeleted(String friendId) {
        FriendData friend = getFriend(friendId);
        // False both for an unknown id and for a friend marked deleted.
        return friend != null && !friend.isDeleted;
    }
}
