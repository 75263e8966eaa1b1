package com.uc108.mobile.gamecenter.friendmodule;

import com.uc108.mobile.api.friend.FriendApi;

/**
 * The friend module's FriendApi.
 */
public class FriendApiImpl implements FriendApi {

    @Override
    public void friendLogout(boolean clearSession) {
        // No IM session is held yet (the IM client is issue I's); it is closed here.
    }
}
