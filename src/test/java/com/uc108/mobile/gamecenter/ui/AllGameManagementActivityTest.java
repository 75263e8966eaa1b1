/*
 * Robolectric tests for AllGameManagementActivity, whose RecyclerView lists the classic games and
 * then the room-card games under one section header. Each test first sets each game's state
 * through the gamelibrary test helpers: loaded, installed at a version, or paused mid-download.
 * Only then does it build the activity, so the list is built from that state. Rows are read after
 * row forces a layout. The static helpers click, text and enteredRoom are also used by
 * BaseGameActivityTest, and the activity is always destroyed in finally, even after a failed
 * assertion.
 */
package com.uc108.mobile.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamelibrary.ClassicGameViewHolderTest;
import com.uc108.mobile.gamelibrary.GameDownloadTest;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * All-game management: the classic games, then the room-card games with their section header.
 */
@RunWith(RobolectricTestRunner.class)
public class AllGameManagementActivityTest {

    /**
     * The list under test; each test, or check, assigns it before the first row call, because row
     * dereferences it.
     */
    RecyclerView mList;

    View row(int i) {
        // Exact 1080 by 5000 specs leave room for every row these tests read, so getChildAt(i) is
        // the i-th row from the top; an index with no laid-out child returns null.
        mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 1080, 5000);
        return mList.getChildAt(i);
    }

    /** A click past the double-click guard, which is left clear for the tests after. */
    static void click(View view) {
        // Advancing the main looper clock by a second puts this tap outside the app's double-click
        // window, so performClick is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // The field is written by name through reflection, so a rename in CommonUtils breaks this
        // helper only when a test runs.
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static AllRoomInfo enteredRoom() throws Exception {
        // The room opens after an asynchronous request, so this polls the started-activity queue;
        // peek leaves the intent in place and the next line consumes it, so each call takes
        // exactly one started activity.
        GameDownloadTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent loading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewGameLoadingActivityV.class.getName(), loading.getComponent().getClassName());
        return (AllRoomInfo) loading.getSerializableExtra("allroominfo");
    }

    @Test
    public void sectionsEditModeRoomAndCancel() throws Exception {
        GameDownloadTest.loadGames();
        ClassicGameViewHolderTest.install("demo.game.ddz", 21);
        ClassicGameViewHolderTest.install("demo.game.fkmj", 11);
        GameUtils.downloadGame(null, GameCacheManager.getInstance().getAppCache("demo.game.fkpdk"));
        // Waiting for a recorded onDownloadUpdated event ensures the task exists before it is
        // paused; that paused task is what later shows btn_resume on row 2.
        GameDownloadTest.waitFor(() -> GameDownloadTest.has("onDownloadUpdated"));
        GameDownloadManager.getInstance().pauseDownload("demo.game.fkpdk");
        ActivityController<AllGameManagementActivity> controller = Robolectric.buildActivity(AllGameManagementActivity.class).setup();
        try {
            check(controller.get());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aCardThatShowedAnOffShelfGameShowsPlayersAndCoinsForTheNextGame() throws Exception {
        GameDownloadTest.loadGames();
        ClassicGameViewHolderTest.install("demo.game.fkmj", 11);
        ClassicGameViewHolderTest.install("demo.game.fknn", 11); // off the shelf, the newest first
        ActivityController<AllGameManagementActivity> controller = Robolectric.buildActivity(AllGameManagementActivity.class).setup();
        try {
            mList = controller.get().findViewById(R.id.rv_game_management);
            assertEquals(View.INVISIBLE, row(0).findViewById(R.id.tv_player_num).getVisibility());
            // Deleting the package, broadcasting ACTION_PACKAGE_REMOVED and idling so the receiver
            // runs drops fknn. The list falls to one row, and the same first card, now showing
            // fkmj, must show players and coins.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("demo.game.fknn");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                    android.net.Uri.parse("package:demo.game.fknn")));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, mList.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_player_num).getVisibility());
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_happy_coin_num).getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    void check(AllGameManagementActivity activity) throws Exception {
        mList = activity.findViewById(R.id.rv_game_management);

        // Three rows: ddz with its play label, fkmj carrying the room-card header, and fkpdk,
        // whose header is GONE because only the first room-card row shows it.
        assertEquals(3, mList.getAdapter().getItemCount());
        assertEquals("开始玩", text(row(0).findViewById(R.id.btn_download)));
        assertEquals("房卡游戏", text(row(1).findViewById(R.id.tv_type_name)));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_open).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_type_name).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.btn_resume).getVisibility());

        // Cancelling the paused download asks first; after confirming, the row count drops from 3
        // to 2 asynchronously, hence the wait.
        click(row(2).findViewById(R.id.btn_cancel));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否要删除安装包？", text(ask.findViewById(R.id.tv_description)));
        ask.findViewById(R.id.btn_positive).performClick();
        GameDownloadTest.waitFor(() -> mList.getAdapter().getItemCount() == 2);
        assertNull(GameDownloadManager.getInstance().getDownloadTask("demo.game.fkpdk"));

        // 开房间 takes the user into the new room, which 我的战绩's 录像码 then enters again
        UserDataCenter.getInstance().setUserData(10003, null);
        click(row(1).findViewById(R.id.btn_open));
        AllRoomInfo room = enteredRoom();
        assertEquals("房卡麻将", room.getUpApp().gameName);
        // The record screen's replay-code dialog takes any typed code here, and the room it enters
        // must have the same room number as the room just opened.
        Activity bill = Robolectric.buildActivity(MyGameBillActivity.class).setup().get();
        click(bill.findViewById(R.id.igv_radio));
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.et_rkey)).setText("ANY");
        click(code.findViewById(R.id.btn_submit));
        assertEquals(room.getRoomInfo().roomNo, enteredRoom().getRoomInfo().roomNo);

        // Edit mode relabels the toggle and swaps fkmj's open button for uninstall.
        click(activity.findViewById(R.id.edit_my_game_tv));
        assertEquals("完成", text(activity.findViewById(R.id.edit_my_game_tv)));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_uninstall).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.btn_open).getVisibility());
    }
}
