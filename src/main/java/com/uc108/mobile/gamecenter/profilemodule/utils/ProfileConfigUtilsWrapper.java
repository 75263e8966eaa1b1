/*
 * Lets code set a user's tongbao balance through a static call that forwards to the
 * ProfileConfigUtils instance.
 */
package com.uc108.mobile.gamecenter.profilemodule.utils;

/**
 * Static writers over ProfileConfigUtils: the same store and keys its getters read.
 */
public class ProfileConfigUtilsWrapper {

    public static void setTongbaoNumber(String uid, int number) {
        ProfileConfigUtils.getInstance().setTongbaoNumber(uid, number);
    }
}
