package com.uc108.mobile.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamelibrary.GameDownloadTest;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's detail screen (on BaseGameActivity): its download button and its overflow menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseGameActivityTest {

    @Test
    public void downloadButtonFollowsTheDownloadAndMenuOpensScreens() throws Exception {
        GameDownloadTest.loadGames();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showGameDetailActivity(home, GameCacheManager.getInstance().getAppCache("demo.game.wuziqi"), false, "home");
        BaseGameActivity detail = (BaseGameActivity) Robolectric.buildActivity(GameNewsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SubmitProcessButton button = detail.findViewById(R.id.spbtn_download);
        assertEquals(detail.getString(R.string.download_now), button.getText().toString());

        AllGameManagementActivityTest.click(button);
        GameDownloadTest.waitFor(() -> button.getText().toString().startsWith(detail.getString(R.string.pause)));
        assertTrue(button.getProgress() > 0 && button.getProgress() < 100);
        AllGameManagementActivityTest.click(button);
        GameDownloadTest.waitFor(() -> button.getText().toString().startsWith(detail.getString(R.string.resume)));
        AllGameManagementActivityTest.click(button);
        GameDownloadTest.waitFor(() -> button.getText().toString().equals(detail.getString(R.string.install)));
        assertEquals(100, button.getProgress());

        String[] entries = {"com.uc108.mobile.gamecenter.ui.MyGameActivity", HallHomeActivity.class.getName()};
        int[] ids = {R.id.rl_game_manage, R.id.ll_back_home};
        for (int i = 0; i < ids.length; i++) {
            AllGameManagementActivityTest.click(detail.findViewById(R.id.iv_detail));
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            AllGameManagementActivityTest.click(menu.findViewById(ids[i]));
            Intent next;
            do {
                next = shadowOf(detail).getNextStartedActivity();
            } while (next.getComponent() == null);
            assertEquals(entries[i], next.getComponent().getClassName());
        }
        AllGameManagementActivityTest.click(detail.findViewById(R.id.iv_detail));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AllGameManagementActivityTest.click(menu.findViewById(R.id.ll_search));
        assertTrue(shadowOf(detail).getNextStartedActivity() != null);
    }
}
