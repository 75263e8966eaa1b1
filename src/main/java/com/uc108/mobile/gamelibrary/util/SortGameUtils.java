/*
 * Sorts a game list in place by GameUtils.getInstallTime, newest first. Games that are not
 * installed have time 0 and end up last, and a null list is left alone.
 */
package com.uc108.mobile.gamelibrary.util;

import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders of game lists.
 */
public class SortGameUtils {

    /** Installed games, the one installed or updated last first. */
    public static void sortInstalledGames(List<AppBean> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<AppBean>() {
            @Override
            public int compare(AppBean a, AppBean b) {
                long ta = GameUtils.getInstallTime(a);
                long tb = GameUtils.getInstallTime(b);
                // Compared explicitly, since a long difference cast to int could flip sign.
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
    }
}
