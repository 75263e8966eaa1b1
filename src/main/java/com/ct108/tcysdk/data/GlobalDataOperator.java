/*
 * Keeps a read mark for friend invitations in the preferences file "tcysdk" and checks the
 * in-memory GlobalData.invitelist against it. makeInviteListRead raises the mark to the newest
 * invitation Time. getLastInviteDataName then looks only past the mark. updateInviteData changes
 * State, which decides whether an invitation still counts as waiting.
 */
package com.ct108.tcysdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ct108.tcysdk.data.struct.InviteData;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * Reads and changes the friend SDK's data. An invitation is unread while it is newer than the
 * time kept by makeInviteListRead.
 */
public class GlobalDataOperator {

    private static final String KEY_INVITE_READ_TIME = "invite_read_time";

    private static SharedPreferences prefs() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("tcysdk", Context.MODE_PRIVATE);
    }

    public static void makeInviteListRead() {
        // Starting from the stored mark keeps it from ever moving back: a stored 500 with
        // invitation times 300 and 400 stays 500.
        long readTime = prefs().getLong(KEY_INVITE_READ_TIME, 0);
        for (InviteData invite : GlobalData.invitelist) {
            readTime = Math.max(readTime, invite.Time);
        }
        prefs().edit().putLong(KEY_INVITE_READ_TIME, readTime).apply();
    }

    /**
     * The name of the newest unread invitation still waiting for an answer, or "" when there is none.
     */
    public static String getLastInviteDataName() {
        long readTime = prefs().getLong(KEY_INVITE_READ_TIME, 0);
        InviteData last = null;
        for (InviteData invite : GlobalData.invitelist) {
            // The invitation must be strictly newer than the mark and have State "0"; when two
            // share a Time, the first one met is kept.
            if (invite.Time > readTime && "0".equals(invite.State) && (last == null || invite.Time > last.Time)) {
                last = invite;
            }
        }
        return last == null ? "" : last.FriendName;
    }

    public static void updateInviteData(String friendId, String state) {
        for (InviteData invite : GlobalData.invitelist) {
            if (invite.FriendId.equals(friendId)) {
                invite.State = state;
            }
        }
    }
}
