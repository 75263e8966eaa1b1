/*
 * Robolectric tests of a game's detail screen (GameNewsActivity, a BaseGameActivity) and of
 * GameSearchActivity. Screens are reached the way the app reaches them: a helper or a tap records
 * an intent on the launcher's shadow, and the test replays that intent into
 * Robolectric.buildActivity. Taps go through AllGameManagementActivityTest.click so that the
 * double-click guard never swallows them. Lists are read only after layOut gives them a fixed
 * size.
 */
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
import com.uc108.mobile.gamelibrary.util.EngineUtils;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // A plain Activity is enough as the launcher; the intent it records is replayed into
        // GameNewsActivity on the next line.
        UIHelper.showGameDetailActivity(home, GameCacheManager.getInstance().getAppCache("demo.game.wuziqi"), false, "home");
        BaseGameActivity detail = Robolectric.buildActivity(GameNewsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SubmitProcessButton button = detail.findViewById(R.id.spbtn_download);
        assertEquals(detail.getString(R.string.download_now), button.getText().toString());

        AllGameManagementActivityTest.click(button);
        // Labels are matched by prefix, so any text after the word is ignored. One tap starts the
        // download, the next pauses it, and the third resumes it until it ends at install with
        // progress 100.
        GameDownloadTest.waitFor(() -> button.getText().toString().startsWith(detail.getString(R.string.pause))
                && button.getProgress() > 0);
        assertTrue(button.getProgress() < 100);
        AllGameManagementActivityTest.click(button);
        GameDownloadTest.waitFor(() -> button.getText().toString().startsWith(detail.getString(R.string.resume)));
        AllGameManagementActivityTest.click(button);
        GameDownloadTest.waitFor(() -> button.getText().toString().equals(detail.getString(R.string.install)));
        assertEquals(100, button.getProgress());
        // Runs the main-thread work left by the download before the menu is opened.
        shadowOf(Looper.getMainLooper()).idle();

        // Expected target classes line up by index with the menu entries in ids; the first is
        // named by string.
        String[] entries = {"com.uc108.mobile.gamecenter.ui.MyGameActivity", HallHomeActivity.class.getName()};
        int[] ids = {R.id.rl_game_manage, R.id.ll_back_home};
        for (int i = 0; i < ids.length; i++) {
            AllGameManagementActivityTest.click(detail.findViewById(R.id.iv_detail));
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            AllGameManagementActivityTest.click(menu.findViewById(ids[i]));
            Intent next;
            // Started intents without a component are skipped until an explicit one appears; if
            // the queue empties first, next is null and getComponent throws.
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
        RecyclerView list = layOut(search.findViewById(R.id.rv_search));
        // Asserted straight after layOut with no wait, so typing the query must already have
        // filled the list with three matches.
        assertEquals(3, list.getChildCount());
        assertEquals("杭州麻将(杭州)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // An empty AppBean is enough for the folder's location entry to open game search from the
        // detail screen.
        FolderPopupWindow folder = new FolderPopupWindow(detail, false);
        folder.setData(new AppBean());
        folder.getContentView().findViewById(R.id.tv_location_city).performClick();
        assertEquals(GameSearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Uses the same fixed 1080 by 5000 size as AllGameManagementActivityTest.row, and returns the
     * list so that callers can chain getChildAt.
     */
    static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void searchRowsFollowDownloadsAfterTheEngineDialog() throws Exception {
        GameDownloadTest.loadGames();
        Activity search = Robolectric.setupActivity(GameSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("房卡");
        RecyclerView list = layOut(search.findViewById(R.id.rv_search));
        // For the query "房卡" the first two rows are fkmj and fkpdk; these views serve as tap
        // targets, while later checks read row 0 again after a fresh layOut.
        View fkmj = list.getChildAt(0), fkpdk = list.getChildAt(1);
        AllGameManagementActivityTest.click(fkpdk.findViewById(R.id.ll_download));
        GameDownloadTest.waitFor(() -> GameUtils.isPluginGameInstalled("demo.game.fkpdk"));
        // 开始玩 without the engine: its dialog, sent to the background
        AllGameManagementActivityTest.click(fkpdk.findViewById(R.id.ll_download));
        // Confirming the engine dialog lets the start carry on in the background while the other
        // row is tapped.
        ShadowDialog.getLatestDialog().findViewById(com.uc108.mobile.basecontent.R.id.btn_positive).performClick();
        // another game of the list still shows its download
        AllGameManagementActivityTest.click(fkmj.findViewById(R.id.ll_download));
        // Row 0 is re-read on every poll, so the checks follow fkmj's row through rebinds; it must
        // first show its pause control, then the install label.
        GameDownloadTest.waitFor(() -> layOut(list).getChildAt(0).findViewById(R.id.rl_pause_or_resume).getVisibility() == View.VISIBLE);
        GameDownloadTest.waitFor(() -> AllGameManagementActivityTest.text(layOut(list).getChildAt(0).findViewById(R.id.btn_download)).equals("安装"));
        // The test ends only when EngineUtils reports the engine .so file present.
        GameDownloadTest.waitFor(EngineUtils::hasEngineSoFile);
    }
}
