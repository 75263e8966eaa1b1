/*
 * Public fields with no logic; being Serializable lets it travel as an intent extra, so every
 * field type must stay serializable.
 */
package com.ct108.tcysdk.data.struct;

import java.io.Serializable;

/**
 * A user found by the friend search; handed on to the add-friend screen in an intent.
 */
public class SearchUserData implements Serializable {
    public String FriendId;
    public String FriendName;
    public String Remark;
    public String PortraitUrl;
    public int Sex;
    public String OnAppName;
    public boolean IsFriend;
}
