/*
 * Finds the screen the user is seeing by scanning BaseActivity's list of open screens from the
 * newest and skipping any that are finishing.
 */
package com.uc108.mobile.basecontent.utils;

import android.app.Activity;

import com.uc108.mobile.basecontent.BaseActivity;

import java.util.List;

public class ActivityUtils {

    /** @return the top screen that is not finishing, or null when none is open */
    public static Activity getShowingActivity() {
        List<BaseActivity> activities = BaseActivity.mActivities;
        for (int i = activities.size() - 1; i >= 0; i--) {
            // For [Home, Detail] with Detail finishing, this returns Home.
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }
}
