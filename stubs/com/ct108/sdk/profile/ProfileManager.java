// Stand-in for the account SDK's profile manager (com.ct108.sdk): holds the signed-in user's
// profile that Ct108UserSdk got from the stand-in account server.
package com.ct108.sdk.profile;

public class ProfileManager {

    private static ProfileManager sInstance;
    private UserProfile mUserProfile = new UserProfile();

    public static synchronized ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    /** @return the signed-in user's profile; an empty one (user id 0) when nobody is signed in */
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(UserProfile profile) {
        mUserProfile = profile == null ? new UserProfile() : profile;
    }
}
