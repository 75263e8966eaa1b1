/*
 * Wraps an InviteData and reads each field straight from it, so a row always shows the
 * invitation's current values.
 */
package com.uc108.mobile.gamecenter.friendmodule.bean;

import com.ct108.tcysdk.data.struct.InviteData;

/**
 * One invitation as a new-friend row shows it; its state is the invitation's own.
 */
public class CustomInviteFriendData {

    private final InviteData mInvite;

    public CustomInviteFriendData(InviteData invite) {
        mInvite = invite;
    }

    public String getFriendId() {
        return mInvite.FriendId;
    }

    public String getFriendName() {
        return mInvite.FriendName;
    }

    public String getPortraitUrl() {
        return mInvite.PortraitUrl;
    }

    public int getSex() {
        return mInvite.Sex;
    }

    public String getInviteInfo() {
        return mInvite.InviteInfo;
    }

    public String getExtInfo() {
        return mInvite.ExtInfo;
    }

    public int getGiftNum() {
        return mInvite.GiftNum;
    }

    public String getState() {
        return mInvite.State;
    }

    /**
     * Writes through to the wrapped InviteData, so anything else holding that invitation sees the
     * new state.
     */
    public void setState(String state) {
        mInvite.State = state;
    }
}
