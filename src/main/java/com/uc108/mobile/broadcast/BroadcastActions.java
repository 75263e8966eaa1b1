package com.uc108.mobile.broadcast;

/**
 * Actions of the app's broadcasts that several modules share.
 */
public class BroadcastActions {

    /** A notice between the hall and a running game: extras "code", "msg", "extra". */
    public static final String TAG_TCYNOTIFICATION = "com.uc108.mobile.TAG_TCYNOTIFICATION";

    /** The user's portrait, sex or nickname changed. */
    public static final String TAG_USER_INFO_UPDATE = "com.uc108.mobile.TAG_USER_INFO_UPDATE";

    /** The user chose another city. */
    public static final String TAG_CITY_CHANGED = "com.uc108.mobile.TAG_CITY_CHANGED";
}
