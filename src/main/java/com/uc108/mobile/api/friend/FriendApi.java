package com.uc108.mobile.api.friend;

/**
 * The friend module's calls for other modules (implemented by friendmodule.FriendApiImpl).
 */
public interface FriendApi {

    /** Leaves the friend (IM) service, before the account signs out. */
    void friendLogout(boolean clearSession);
}
