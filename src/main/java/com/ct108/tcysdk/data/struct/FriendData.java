/*
 * Public fields with no logic; whoever fills them sets every value, and isDeleted stays false
 * until it is set.
 */
package com.ct108.tcysdk.data.struct;

/**
 * One friend as the friend server lists it. State 0 is offline; OnAppName and GameCode name the
 * app or game the friend is in.
 */
public class FriendData {
    public String FriendId;
    public String FriendName;
    public String Remark;
    public String PortraitUrl;
    public int Sex;
    public int State;
    public String OnAppName;
    public String GameCode;
    public boolean isDeleted;
}
