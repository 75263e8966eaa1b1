// Stand-in for the account SDK's identity manager (com.ct108.sdk): answers whether a user is
// signed in, from the profile the stand-in sign-in holds.
package com.ct108.sdk.identity;

public class IdentityManager {

    private static IdentityManager sInstance;
    private final UserIdentity mUserIdentity = new UserIdentity();

    public static synchronized IdentityManager getInstance() {
        if (sInstance == null) {
            sInstance = new IdentityManager();
        }
        return sInstance;
    }

    public UserIdentity getUserIdentity() {
        return mUserIdentity;
    }

    public boolean hasSignedIn() {
        return mUserIdentity.isLogined();
    }
}
