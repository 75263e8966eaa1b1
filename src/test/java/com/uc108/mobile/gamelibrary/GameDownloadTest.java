/*
 * Drives game downloads against StubServer through the GameUtils calls that game rows make. It
 * checks them through the broadcast events that loadGames records into the static EVENTS list, and
 * through the saved files. loadGames, waitFor and has are static, so EngineUtilsTest reuses them.
 * The download work runs off the main thread while broadcasts arrive on the main looper, so every
 * wait pumps that looper. The tests cover a full download ending in the installer intent, pause,
 * resume and cancel, and failed or interrupted downloads coming back paused.
 */
package com.uc108.mobile.gamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.stub.server.GameRoutes;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Game downloads from the stand-in server, as the game rows start them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {

    /** The download events the game broadcasts deliver, as "event:finished/total". */
    public static final List<String> EVENTS = new ArrayList<>();
    /**
     * A freshly set-up activity for each test, passed to GameUtils as the context of each download
     * call.
     */
    Activity mActivity;

    /**
     * Polls done and idles the main looper between tries, so that posted broadcasts and callbacks
     * get a chance to run. It gives up after 1000 tries with a 20 ms sleep each, at least 20 s.
     * The final call re-checks the condition, so one that was met on the last try still passes.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** The server's game list in the cache, and a listener that records the game broadcasts. */
    public static void loadGames() throws Exception {
        // FileProvider keeps its roots across tests, while each test has its own files dir
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection needs setAccessible before it can be
        // read and cleared.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        StubServer.start();
        // The cache is emptied first, so the waitFor below is met by the list this refresh
        // fetches.
        GameCacheManager.getInstance().setAppBeans(null);
        GameCacheManager.getInstance().refresh(null);
        waitFor(() -> GameCacheManager.getInstance().getAppCache("demo.game.ddz") != null);
        // EVENTS is static and shared by every test, so it is emptied before this test's receiver
        // is registered.
        EVENTS.clear();
        // The listener is a dynamic Proxy: every listener method, whatever its name, goes to the
        // one handler, so each event is recorded under its method name without writing the
        // interface out.
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(RuntimeEnvironment.getApplication(),
                new GameBroadCastManager.GameDownloadBroadcastReceiver((com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener)
                        Proxy.newProxyInstance(GameDownloadTest.class.getClassLoader(),
                                new Class[]{com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener.class},
                                (p, m, args) -> {
                                    // Only the first argument is recorded. A DownloadTask becomes
                                    // "finished/total", as in "onDownloadSuccessed:819200/819200";
                                    // anything else is recorded as its string form.
                                    Object a = args[0];
                                    EVENTS.add(m.getName() + (a instanceof DownloadTask ? ":" + ((DownloadTask) a).getDownloadFinishedSize()
                                            + "/" + ((DownloadTask) a).getDownloadTotalSize() : ":" + a));
                                    return null;
                                })));
    }

    /**
     * Matches by prefix, because recorded events carry sizes after the name. For example,
     * has("onDownloadStart") matches "onDownloadStart:0/1048576".
     */
    public static boolean has(String event) {
        for (String e : EVENTS) {
            if (e.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        loadGames();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void downloadRunsToTheEndAndStartsTheInstaller() throws Exception {
        AppBean ddz = GameCacheManager.getInstance().getAppCache("demo.game.ddz");
        GameUtils.downloadGame(mActivity, ddz);
        // Blocks until the success broadcast has been delivered through the pumped main looper.
        waitFor(() -> has("onDownloadSuccessed"));

        assertTrue(EVENTS.toString(), has("onNewDownload") && has("onDownloadStart") && has("onDownloadUpdated"));
        // The success event must report the whole file, with 819200 bytes finished out of 819200.
        assertTrue(EVENTS.toString(), EVENTS.contains("onDownloadSuccessed:819200/819200"));
        DownloadTask task = GameDownloadManager.getInstance().getDownloadTask("demo.game.ddz");
        RandomAccessFile file = new RandomAccessFile(task.getDownloadSavePath(), "r");
        assertEquals(819200, file.length());
        file.seek(500000);
        // One byte in the middle must equal GameRoutes.byteAt for the hash of the served apk name
        // at that offset, so the test checks the content and not just the length.
        assertEquals(GameRoutes.byteAt("demo.game.ddz_21.apk".hashCode(), 500000), file.readByte());
        file.close();
        // With the whole file in place, the row's state becomes install.
        assertEquals(GameUtils.STATE_INSTALL, GameUtils.getOperateState(task, ddz));

        // Idles the main looper so that any queued start of the installer has run before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/demo.game.ddz_21.apk"));
    }

    @Test
    public void pauseResumesFromThePausedByteAndCancelRemovesTaskAndFile() throws Exception {
        AppBean hzmj = GameCacheManager.getInstance().getAppCache("demo.game.hzmj");
        GameUtils.downloadGame(mActivity, hzmj);
        // Waits for at least one progress update, so the pause lands in the middle of the
        // download.
        waitFor(() -> has("onDownloadUpdated"));
        GameDownloadManager.getInstance().pauseDownload("demo.game.hzmj");
        DownloadTask task = GameDownloadManager.getInstance().getDownloadTask("demo.game.hzmj");
        // Gives the download thread time to stop, so the finished size and the file length read
        // below are stable.
        Thread.sleep(300);
        long paused = task.getDownloadFinishedSize();
        // Strictly between 0 and the full 1048576 bytes: data had arrived, but the download had
        // not yet ended.
        assertTrue(paused > 0 && paused < 1048576);
        // The task's finished count must equal the bytes on disk, since resuming continues from
        // that count.
        assertEquals(paused, new File(task.getDownloadSavePath()).length());
        assertEquals(GameUtils.STATE_PAUSED, GameUtils.getOperateState(task, hzmj));
        // A paused task reports no speed.
        assertEquals(0, task.getSpeed());

        // Emptied so that the checks below see only the events of the resumed run.
        EVENTS.clear();
        GameUtils.resumeGame(mActivity, hzmj);
        waitFor(() -> has("onDownloadStart"));
        // the resumed download starts at the paused byte
        assertTrue(EVENTS.toString(), EVENTS.contains("onDownloadStart:" + paused + "/1048576"));
        waitFor(() -> has("onDownloadSuccessed"));
        RandomAccessFile file = new RandomAccessFile(task.getDownloadSavePath(), "r");
        // The byte at the resume offset must match what the server serves at that offset. This
        // shows that data after the pause was written where it belongs.
        file.seek(paused);
        assertEquals(GameRoutes.byteAt("demo.game.hzmj_30.apk".hashCode(), paused), file.readByte());
        file.close();

        GameDownloadManager.getInstance().cancelDownload("demo.game.hzmj");
        // Waits for the cancel broadcast before checking that both the task and its file are gone.
        waitFor(() -> has("onDownloadCanceled"));
        assertNull(GameDownloadManager.getInstance().getDownloadTask("demo.game.hzmj"));
        assertFalse(new File(task.getDownloadSavePath()).exists());
    }

    @Test
    public void failedAndInterruptedDownloadsComeBackResumable() throws Exception {
        AppBean gone = GameCacheManager.getInstance().getAppCache("demo.game.szmj");
        // The bean in the cache is changed in place. A url ending in ".missing" is expected to
        // make the download fail with onDownloadFailed.
        gone.downloadUrl += ".missing";
        GameUtils.downloadGame(mActivity, gone);
        waitFor(() -> has("onDownloadFailed"));
        // A failed download is shown as paused, so the row offers a resume.
        assertEquals(GameUtils.STATE_PAUSED, GameUtils.getOperateState(GameDownloadManager.getInstance().getDownloadTask("demo.game.szmj"), gone));

        GameUtils.downloadGame(mActivity, GameCacheManager.getInstance().getAppCache("demo.game.hzmj"));
        waitFor(() -> has("onDownloadUpdated"));
        // the process ends mid-download: the next one finds the task paused where it was
        android.content.Context app = com.uc108.gamecenter.commondata.CtGlobalDataCenter.applicationContext;
        // The manager running the hzmj download, kept so the finally block can cancel through it.
        com.ct108.download.CtDownloadManager running = com.ct108.download.CtDownloadManager.getInstance();
        // With a different applicationContext, the getInstance call below is expected to hand back
        // another manager. That manager must rebuild its tasks from saved state, as a new process
        // would.
        com.uc108.gamecenter.commondata.CtGlobalDataCenter.applicationContext = new android.content.ContextWrapper(app);
        try {
            DownloadTask again = com.ct108.download.CtDownloadManager.getInstance().findDownloadTaskById("demo.game.hzmj");
            // The rebuilt task is paused and keeps its progress: it is neither lost nor still
            // running.
            assertEquals(DownloadTask.STATUS_PAUSED, again.getStatus());
            assertTrue(again.getDownloadFinishedSize() > 0);
        } finally {
            // Restores the context and cancels through the original manager even when an assertion
            // fails, so the download does not run on into later tests.
            com.uc108.gamecenter.commondata.CtGlobalDataCenter.applicationContext = app;
            running.cancel("demo.game.hzmj");
        }
    }
}
