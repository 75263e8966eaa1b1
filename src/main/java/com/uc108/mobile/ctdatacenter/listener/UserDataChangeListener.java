/*
 * Defines the callback for user data changes; every registered implementation receives the same
 * resultType, info and map that UserDataChangeListenerWrapper is given.
 */
package com.uc108.mobile.ctdatacenter.listener;

import java.util.HashMap;

/**
 * Told when the signed-in user's data changes. resultType is UserDataCenter.RESULT_SUCCESS when
 * new data arrived, RESULT_FAIL when loading it failed, RESULT_LOGOUT when the user signed out.
 */
public interface UserDataChangeListener {

    void onUserDataChangeListener(int resultType, String info, HashMap<String, Object> map);
}
