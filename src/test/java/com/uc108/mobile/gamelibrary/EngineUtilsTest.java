/*
 * Checks the engine download end to end. After the shared setup, the engine is expected at
 * "engine_so_3" in this test's files dir and must not exist yet. The progress dialog is shown
 * before each start, so it is in place to follow the download. Cancelling through the dialog's
 * negative button only pauses the download. A second dialog then follows the resumed download to
 * the end, when it closes, a download_complete toast appears and the file holds 409600 bytes. A
 * further startOrResumeDownloadIfNeed call must then not download again.
 */
package com.uc108.mobile.gamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.uc108.mobile.gamelibrary.util.EngineUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The game engine: downloaded from the stand-in server into the app's files, with its progress
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineUtilsTest {

    @Test
    public void engineDownloadsIntoTheFilesWithItsProgressDialog() throws Exception {
        // Reuses GameDownloadTest's setup: StubServer started, FileProvider roots cleared and the
        // game list loaded into the cache.
        GameDownloadTest.loadGames();
        File engine = new File(RuntimeEnvironment.getApplication().getFilesDir(), "engine_so_3");
        assertEquals(engine.getAbsolutePath(), EngineUtils.getEngineSaveFilePath());
        // Each Robolectric test gets its own files dir, so no engine file can be left over from
        // another test.
        assertFalse(EngineUtils.hasEngineSoFile());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EngineUtils.showDownloadProgressDialog(activity);
        // The first dialog is kept by reference, because a second one becomes the latest dialog
        // later.
        Dialog first = ShadowDialog.getLatestDialog();
        // Shown before any download starts, the percent text reads 0%.
        assertEquals("0%", ((TextView) first.findViewById(R.id.tv_percent)).getText().toString());
        EngineUtils.startOrResumeDownloadIfNeed();
        assertTrue(EngineUtils.isEngineDownloading());
        // cancel pauses it; shown again, the dialog follows the resumed download
        first.findViewById(R.id.btn_negative).performClick();
        // Neither running nor complete, so the click left the download paused rather than finished
        // or still going.
        assertFalse(EngineUtils.isEngineDownloading() || EngineUtils.hasEngineSoFile());
        // This must run before the second showDownloadProgressDialog, so that only the new dialog
        // is tied to the resumed download.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the dialog's dismissal unregisters it
        EngineUtils.showDownloadProgressDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EngineUtils.startOrResumeDownloadIfNeed();
        // The dialog closing marks the end of the download. waitFor pumps the main looper while
        // polling, so the dialog's updates and dismissal can run.
        GameDownloadTest.waitFor(() -> !dialog.isShowing());

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_percent)).getText().toString());
        // The full engine size must be on disk at the path checked at the start.
        assertEquals(409600, engine.length());
        assertTrue(EngineUtils.isDownloadEngineSoFileExists());
        assertTrue(EngineUtils.hasEngineSoFile());
        assertFalse(EngineUtils.isEngineDownloading());
        // Even after completion, the stored task is still recognised as the engine's task.
        assertTrue(EngineUtils.isEngineDownloadTask(EngineUtils.getEngineDownloadTask()));
        // with the engine in place nothing more is downloaded
        EngineUtils.startOrResumeDownloadIfNeed();
        assertFalse(EngineUtils.isEngineDownloading());
    }
}
