// Stand-in for the account SDK's user identity (com.ct108.sdk): whether a user is signed in.
package com.ct108.sdk.identity;

import com.ct108.sdk.profile.ProfileManager;

public class UserIdentity {

    public boolean isLogined() {
        return ProfileManager.getInstance().getUserProfile().UserId != 0;
    }
}
