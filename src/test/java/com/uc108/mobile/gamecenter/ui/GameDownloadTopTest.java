/*
 * Opens the download-top screen over the loaded games and checks its layout: the first three games
 * appear as named header cells, and later games appear as ranked rows starting at rank 4. It then
 * presses a ranked row's download button, waits for that row to switch to its pause state and
 * cancels the task. Last, it clicks a later row and checks the detail intent and its source tag.
 */
package com.uc108.mobile.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamelibrary.GameDownloadTest;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The download top list: the top three in the header, the rest ranked from 4.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTopTest {

    @Test
    public void topThreeInTheHeaderRestRankedRowsDownloadAndOpenDetail() throws Exception {
        // Runs before the activity is built, because the list is bound during setup and every
        // expected name comes from these games.
        GameDownloadTest.loadGames();
        GameDownloadTopActivity activity = Robolectric.buildActivity(GameDownloadTopActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_game_top);
        // Without populateItems the list has no child views, and getChildAt below would return
        // null.
        shadowOf(list).populateItems();

        assertEquals("斗地主", MyGameActivityTest.text(list, R.id.tv_name1));
        assertEquals("中国象棋", MyGameActivityTest.text(list, R.id.tv_name2));
        assertEquals("五子棋", MyGameActivityTest.text(list, R.id.tv_name3));
        assertEquals("经典  800K", MyGameActivityTest.text(list, R.id.game_topic_size_tv1));
        assertEquals(4, list.getCount());
        View row = list.getChildAt(2);
        assertEquals("4", MyGameActivityTest.text(row, R.id.textview_rankvalue));
        assertEquals("杭州麻将(杭州)", MyGameActivityTest.text(row, R.id.tv_name));
        assertEquals("苏州麻将(苏州)", MyGameActivityTest.text(list.getChildAt(3), R.id.tv_name));

        AllGameManagementActivityTest.click(row.findViewById(R.id.btn_download));
        assertNotNull(GameDownloadManager.getInstance().getDownloadTask("demo.game.hzmj"));
        assertNotNull(row.findViewById(R.id.iv_icon).getAnimation());
        // Looks the row up again instead of reusing row, so the check follows whatever view the
        // list holds at child 2 after download updates redraw it.
        GameDownloadTest.waitFor(() -> list.getChildAt(2).findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);
        GameDownloadManager.getInstance().cancelDownload("demo.game.hzmj");

        AllGameManagementActivityTest.click(list.getChildAt(3));
        // The position 3 handed to performItemClick shows up in the source tag as
        // game_download_top_4.
        list.performItemClick(list.getChildAt(3), 3, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.uc108.mobile.gamecenter.ui.GameNewsActivity", detail.getComponent().getClassName());
        assertEquals("game_download_top_4&click", detail.getStringExtra("from_str"));
    }
}
