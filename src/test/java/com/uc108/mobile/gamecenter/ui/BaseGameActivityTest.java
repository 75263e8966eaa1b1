package com.uc108.mobile.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.cymevo.m.hallhomemodule.ui.FolderPopupWindow;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.aggregation.GameSearchActivity;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamelibrary.GameDownloadTest;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's detail screen (on BaseGameActivity): its download button and its overflow menu, and the
 * game search that the menu and a game folder open.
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
        GameDownloadTest.waitFor(() -> button.getText().toString().startsWith(detail.getString(R.string.pause))
                && button.getProgress() > 0);
        assertTrue(button.getProgress() < 100);
        AllGameManagementActivityTest.click(button);
        GameDownloadTest.waitFor(() -> button.getText().toString().startsWith(detail.getString(R.string.resume)));
        AllGameManagementActivityTest.click(button);
        GameDownloadTest.waitFor(() -> button.getText().toString().equals(detail.getString(R.string.install)));
        assertEquals(100, button.getProgress());
        shadowOf(Looper.getMainLooper()).idle();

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
        Activity search = Robolectric.buildActivity(GameSearchActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("麻将");
        RecyclerView list = search.findViewById(R.id.rv_search);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertEquals(3, list.getChildCount());
        assertEquals("杭州麻将(杭州)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        FolderPopupWindow folder = new FolderPopupWindow(detail, false);
        folder.setData(new AppBean());
        folder.getContentView().findViewById(R.id.tv_location_city).performClick();
        assertEquals(GameSearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
