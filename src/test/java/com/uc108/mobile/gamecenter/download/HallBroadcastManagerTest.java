/*
 * Downloads the demo game through GameUtils and then switches the active network under Robolectric
 * to check how the hall reacts. On mobile data the running download pauses and a prompt dialog
 * appears. Wi-Fi resumes the download and closes the prompt, and the prompt's buttons either
 * continue or cancel. setUp must see the download running before it switches to mobile data,
 * because only a running task is paused and prompted for. Each test ends by cancelling the
 * download so the GameDownloadManager singleton does not carry the task into the next test.
 */
package com.uc108.mobile.gamecenter.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.receiver.GameNoticeReceiver;
import com.uc108.mobile.gamelibrary.GameDownloadTest;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The hall's broadcasts: the network changes during a game download, and the notices.
 */
@RunWith(RobolectricTestRunner.class)
public class HallBroadcastManagerTest {

    /**
     * Task for the demo game, looked up only after the download has reported progress; the tests
     * read its status to see it paused and resumed.
     */
    DownloadTask mTask;

    /**
     * Sets a connected network of the given type (for example ConnectivityManager.TYPE_MOBILE) as
     * the shadow's active network and sends the connectivity broadcast, so receivers see the same
     * change a device would announce.
     */
    static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper; idling it runs every receiver before the
        // helper returns, so callers can assert right after the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        GameDownloadTest.loadGames();
        // A set-up activity is the context the download call is made from.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GameUtils.downloadGame(activity, GameCacheManager.getInstance().getAppCache("demo.game.hzmj"));
        // Waits for the first progress update, so the task exists and is running when the network
        // changes; switching earlier would leave nothing to pause.
        GameDownloadTest.waitFor(() -> GameDownloadTest.has("onDownloadUpdated"));
        mTask = GameDownloadManager.getInstance().getDownloadTask("demo.game.hzmj");
        // Every test therefore starts with the download paused by mobile data and the prompt
        // dialog showing.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @Test
    public void mobileNetworkPausesAndAsksThenContinueOrWifiResumes() throws Exception {
        assertEquals(DownloadTask.STATUS_PAUSED, mTask.getStatus());
        // The latest dialog is the prompt raised by the switch in setUp; its title and the start
        // of its description identify it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("下载提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_description)).getText().toString().startsWith("您目前在非无线网络环境下下载游戏"));

        // Wi-Fi alone resumes the task and dismisses the earlier prompt, with no tap needed.
        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(dialog.isShowing());
        assertTrue(mTask.isDownloadingStatus());

        // Returning to mobile data asks again with a new dialog, and its positive button keeps the
        // download running on mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.btn_positive).performClick();
        assertTrue(mTask.isDownloadingStatus());
        GameDownloadManager.getInstance().cancelDownload("demo.game.hzmj");
    }

    @Test
    public void cancelTellsTheCancelReceiverAndAGameDownloadGetsANotice() throws Exception {
        final boolean[] cancelled = {false};
        // The receiver's callback writes into a one-element array, because a lambda can change an
        // array slot but not a local boolean.
        HallBroadcastManager.getInstance().registerUpdateTcyAppCancleBroadCastReceiver(
                new HallBroadcastManager.UpdateTcyAppCancleBroadCastReceiver(() -> cancelled[0] = true));
        // The negative button on the setUp prompt must reach the registered cancel receiver once
        // the looper runs, while the task stays paused.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertEquals(DownloadTask.STATUS_PAUSED, mTask.getStatus());

        // while a running game downloads, the game is told of the change instead of asking
        HallBroadcastManager.getInstance().sendNoticeGameBroadcast(GameNoticeReceiver.CODE_GAME_DOWNLOAD_START, "", "");
        shadowOf(Looper.getMainLooper()).idle();
        // With the game marked as running and downloading, the next switch to mobile data is
        // passed on to the game rather than prompted for.
        GameUtils.resumeGame(RuntimeEnvironment.getApplication(), GameCacheManager.getInstance().getAppCache("demo.game.hzmj"));
        Dialog before = ShadowDialog.getLatestDialog();
        network(ConnectivityManager.TYPE_MOBILE);
        // The same dialog object as before means no new prompt was shown.
        assertTrue(before == ShadowDialog.getLatestDialog());
        // The last broadcast the application sent is the notice to the game; its action and its
        // code extra (read with 0 as default) carry the change from Wi-Fi to mobile data.
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(BroadcastActions.TAG_TCYNOTIFICATION, notice.getAction());
        assertEquals(GameNoticeReceiver.CODE_WIFI_CHANGE_4G, notice.getIntExtra("code", 0));
        GameDownloadManager.getInstance().cancelDownload("demo.game.hzmj");
    }
}
