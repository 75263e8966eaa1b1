/*
 * Static in-memory store for the friend SDK. ActionGetFriendsList refills the two lists in place,
 * and the user id is read from UserDataCenter at each call rather than kept.
 */
package com.ct108.tcysdk.data;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteData;

import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend SDK's data in memory: the signed-in user's friends and the invitations sent to them.
 */
public class GlobalData {
    public static List<FriendData> friendlist = new ArrayList<>();
    public static List<InviteData> invitelist = new ArrayList<>();

    /**
     * The signed-in user, as the friend SDK knows them.
     */
    public static class UserBasicInfo {
        public static long getUserID() {
            // Not cached, so it follows a change of signed-in user.
            return UserDataCenter.getInstance().getUserID();
        }
    }
}
