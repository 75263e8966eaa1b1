/*
 * Binds catalogue games to one inflated classic-hall row and checks the row's labels and button in
 * each state. The states are not installed, downloading, paused, installed old or current, and
 * plugin games that need the engine. Each test gets a fresh activity, row and holder from setUp
 * and calls bind again whenever state changes, since the row only reflects what the holder saw at
 * its last bind. install fakes a system install that other tests reuse to set up installed games.
 */
package com.uc108.mobile.gamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.ui.ClassicGameViewHolder;
import com.uc108.mobile.gamelibrary.util.EngineUtils;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game row of the classic hall: what it shows for the game's state and what its button does.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicGameViewHolderTest {

    Activity mActivity;
    ClassicGameViewHolder mHolder;
    View mRow;

    /** Installs a game package (with a launcher screen) in the system. */
    public static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // The version name is "1." followed by the code, so code 21 gives 1.21.
        info.versionName = "1." + versionCode;
        // nanoTime grows between calls, so a package installed later gets a larger lastUpdateTime,
        // which newest-first lists sort by.
        info.lastUpdateTime = System.nanoTime();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registering a Main activity with a MAIN/LAUNCHER filter lets the package's launch intent
        // resolve, so opening the game starts pkg + ".Main".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() throws Exception {
        GameDownloadTest.loadGames();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating against a FrameLayout with attachToRoot false gives the row its layout params
        // without adding it to any parent.
        mRow = LayoutInflater.from(mActivity).inflate(R.layout.item_classic_game, new FrameLayout(mActivity), false);
        // The "home" tag given here is the prefix of the detail intent's from_str, for example
        // home&hzmj for the hzmj row.
        mHolder = new ClassicGameViewHolder(mActivity, mRow, "home", ClassicGameViewHolder.TYPE_CLASSIC, null);
    }

    String text(int id) {
        return ((TextView) mRow.findViewById(id)).getText().toString();
    }

    /**
     * Reads the game's AppBean from GameCacheManager and binds it, returning the bean so callers
     * can compare intent extras with it.
     */
    AppBean bind(String pkg) {
        AppBean bean = GameCacheManager.getInstance().getAppCache(pkg);
        mHolder.onBindViewHolder(bean);
        return bean;
    }

    @Test
    public void installedGameShowsUpdateOrOpenAndOpenStartsIt() {
        install("demo.game.xiangqi", 10);
        install("demo.game.ddz", 21);
        bind("demo.game.xiangqi");
        // The test expects versionCode 10 to be older than the catalogue's xiangqi, which gives
        // 更新, while ddz at 21 gets 开始玩.
        assertEquals("更新", text(R.id.btn_download));
        bind("demo.game.ddz");
        assertEquals("开始玩", text(R.id.btn_download));

        mRow.findViewById(R.id.ll_download).performClick();
        Intent launch = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("demo.game.ddz.Main", launch.getComponent().getClassName());
    }

    @Test
    public void pluginGameOpensThroughTheEngineOnceItIsDownloaded() throws Exception {
        bind("demo.game.fkpdk");
        mRow.findViewById(R.id.ll_download).performClick();
        // The first click on a plugin game downloads the plugin; the row is bound again only after
        // the plugin reports installed.
        GameDownloadTest.waitFor(() -> GameUtils.isPluginGameInstalled("demo.game.fkpdk"));
        bind("demo.game.fkpdk");
        // no engine yet: opening downloads it with its progress dialog; 后台下载 keeps it going
        mRow.findViewById(R.id.ll_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(EngineUtils.isEngineDownloading());
        GameDownloadTest.waitFor(EngineUtils::hasEngineSoFile);
        // Downloading the engine starts no activity; the game opens only on the next click, once
        // the engine .so file exists.
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        mRow.findViewById(R.id.ll_download).performClick();
        Intent game = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.uc108.mobile.runtime.AppActivity", game.getComponent().getClassName());
        assertEquals("demo.game.fkpdk", game.getStringExtra("packageName"));
    }

    @Test
    public void rowShowsTheGameAndItsButtonDownloadsThenPauses() throws Exception {
        AppBean hzmj = bind("demo.game.hzmj");
        assertEquals("杭州麻将(杭州)", text(R.id.tv_name));
        assertEquals("1.0M", text(R.id.game_size_tv));
        assertEquals(View.INVISIBLE, mRow.findViewById(R.id.play_num_tv).getVisibility());
        assertEquals("下载", text(R.id.btn_download));

        mRow.findViewById(R.id.ll_download).performClick();
        // Binding waits until GameDownloadTest has recorded onDownloadUpdated, so the holder sees
        // a task in progress and shows pause.
        GameDownloadTest.waitFor(() -> GameDownloadTest.has("onDownloadUpdated"));
        bind("demo.game.hzmj");
        assertEquals(View.VISIBLE, mRow.findViewById(R.id.rl_pause_or_resume).getVisibility());
        assertEquals("点击暂停", text(R.id.tv_pause_or_resume));
        // The pause is checked by binding again, since the label changes only on bind.
        mRow.findViewById(R.id.rl_pause_or_resume).performClick();
        bind("demo.game.hzmj");
        assertEquals("点击继续", text(R.id.tv_pause_or_resume));
        // Cancels so no download task outlives this test.
        GameDownloadManager.getInstance().cancelDownload("demo.game.hzmj");

        mRow.findViewById(R.id.rl_all).performClick();
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.uc108.mobile.gamecenter.ui.GameNewsActivity", detail.getComponent().getClassName());
        assertEquals(hzmj.gamePackageName, ((AppBean) detail.getSerializableExtra("app_bean")).gamePackageName);
        assertEquals("home&hzmj", detail.getStringExtra("from_str"));
    }
}
