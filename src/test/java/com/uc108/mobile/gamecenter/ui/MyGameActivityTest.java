/*
 * Installs three game packages, opens the my-games screen through the helper the app uses, and
 * checks that the listed games appear with the most recently installed first, each with its update
 * or open button. It then runs an update download until the row shows pause. Finally it
 * long-presses a row to reach the uninstall popup, whose click must start the system delete intent
 * for that package.
 */
package com.uc108.mobile.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamelibrary.ClassicGameViewHolderTest;
import com.uc108.mobile.gamelibrary.GameDownloadTest;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My games: the installed classic games, each with its state button and uninstall.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGameActivityTest {

    /**
     * Shared with other screens' tests. It casts the found view to TextView, so an id that is
     * missing or names another kind of view fails with an exception rather than an assertion.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInstalledGamesNewestFirstWithUninstallAndRefreshes() throws Exception {
        GameDownloadTest.loadGames();
        ClassicGameViewHolderTest.install("demo.game.ddz", 21);
        ClassicGameViewHolderTest.install("demo.game.xiangqi", 10);
        ClassicGameViewHolderTest.install("demo.game.fkmj", 11);
        // showMyGameActivity is called on a plain Activity, and the intent it started is fed to
        // buildActivity, so the screen starts with the same extras as when opened from the app.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showMyGameActivity(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        MyGameActivity activity = Robolectric.buildActivity(MyGameActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv_all_game);
        shadowOf(list).populateItems();
        // Three packages were installed but only two rows appear. xiangqi comes before ddz because
        // install stamped it with a later lastUpdateTime.
        assertEquals(2, list.getChildCount());
        View xiangqi = list.getChildAt(0);
        assertEquals("中国象棋", text(xiangqi, R.id.tv_name));
        // install sets versionName to "1." plus the code, so versionCode 10 reads 1.10.
        assertEquals("版本  1.10", text(xiangqi, R.id.game_version_tv));
        assertEquals(View.VISIBLE, xiangqi.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, xiangqi.findViewById(R.id.btn_open).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn_open).getVisibility());

        // the update's download broadcasts redraw the row
        xiangqi.findViewById(R.id.btn_update).performClick();
        GameDownloadTest.waitFor(() -> xiangqi.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);
        GameDownloadManager.getInstance().cancelDownload("demo.game.xiangqi");

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AllGameManagementActivityTest.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:demo.game.ddz", uninstall.getDataString());
    }
}
