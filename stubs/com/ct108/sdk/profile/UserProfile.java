// Stand-in for the account SDK's user profile (com.ct108.sdk): the signed-in user as the
// stand-in account server sent it.
package com.ct108.sdk.profile;

public class UserProfile {
    public int UserId;
    public String UserName = "";
    public String NickName = "";
    public int Sex = -1;
    public String PortraitUrl;
    public String HeadFrameUrl;
    public boolean RealName;
    /** Kept on the device with a saved account only; the server never sends it. */
    public String Password;

    public String getUserId() {
        return String.valueOf(UserId);
    }

    public String getUsername() {
        return UserName;
    }

    public String getNickName() {
        return NickName;
    }

    public int getGender() {
        return Sex;
    }

    public boolean isRealNameAuthention() {
        return RealName;
    }
}
