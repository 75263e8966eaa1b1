/*
 * Public fields with no logic; GlobalDataOperator compares Time with its stored read mark and
 * matches FriendId when it rewrites State.
 */
package com.ct108.tcysdk.data.struct;

/**
 * A friend invitation sent to the signed-in user. State: "0" new, "1" accepted, "2" friends by
 * another way, "3" expired.
 */
public class InviteData {
    public String FriendId;
    public String FriendName;
    public String PortraitUrl;
    public int Sex;
    public String InviteInfo;
    public String ExtInfo;
    public int GiftNum;
    public String State;
    public long Time;
}
