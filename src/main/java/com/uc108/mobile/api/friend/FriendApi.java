package com.uc108.mobile.api.friend;

/**
 * The friend module's calls for other modules (implemented by friendmodule.FriendApiImpl).
 */
public interface FriendApi {
}
