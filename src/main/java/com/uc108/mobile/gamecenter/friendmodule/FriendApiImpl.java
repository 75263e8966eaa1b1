package com.uc108.mobile.gamecenter.friendmodule;

import com.uc108.mobile.api.friend.FriendApi;

/**
 * The friend module's FriendApi.
 */
public class FriendApiImpl implements FriendApi {
}
