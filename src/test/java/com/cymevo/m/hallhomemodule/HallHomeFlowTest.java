/*
 * Robolectric tests that start HallHomeActivity against StubServer and drive its start-up. They
 * cover the first-start permission dialog and the answers to a refusal, the city prompt or
 * chooser, and the folder popups with their game grids, download, engine and manage mode. Test
 * state lives in the application's SharedPreferences and is written with commit before a start, so
 * the home reads it during setup; startGranted gives the ordinary later start. Server answers
 * arrive off the main thread, so waitFor polls while running the main looper and fails when time
 * runs out. idleAWhile gives a fixed pause where the check is that nothing appeared.
 */
package com.cymevo.m.hallhomemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.profilemodule.DebugSettingsActivity;
import com.uc108.mobile.gamecenter.profilemodule.ProfileApiImpl;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocationCityEditActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocationDistrictActivity;
import com.uc108.mobile.gamelibrary.util.EngineUtils;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The home's start-up flow: permissions, the city prompt, the game folders.
 */
@RunWith(RobolectricTestRunner.class)
public class HallHomeFlowTest {

    /**
     * The five permissions the first start must request. The tests check only that the request
     * contains them all, and index the results by the request's own order.
     */
    private static final String[] ALL = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
    }

    @After
    public void tearDown() {
        // A test that stopped the server gets it running again before the next test.
        StubServer.start();
    }

    /** A later start: the intro was seen and the permissions are granted. */
    private HallHomeActivity startGranted() {
        // commit rather than apply, so the value is on record before the activity's setup reads
        // it.
        app.getSharedPreferences("PREFERENCE_PERMISSION", 0).edit().putBoolean("ISFIRST", false).commit();
        shadowOf(app).grantPermissions(ALL);
        return Robolectric.buildActivity(HallHomeActivity.class).setup().get();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds, then the final assertion fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static Dialog shownDialog() {
        // Only the latest dialog, and only while it is showing, so a dismissed dialog reads as
        // null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void firstStartAsksForPermissionsAndARefusalEndsTheHome() throws Exception {
        HallHomeActivity home = Robolectric.buildActivity(HallHomeActivity.class).setup().get();
        // The intro dialog's open button sends the permission request.
        shownDialog().findViewById(R.id.tvOpen).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(ALL)));
        // Phone refused plainly: the fail dialog, whose button ends the home.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the slot set to
        // denied counts as refused.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Dialog fail = shownDialog();
        assertEquals("拒绝电话后，您将无法正常使用同城游，请在设置中开启权限",
                ((TextView) fail.findViewById(com.uc108.mobile.basecontent.R.id.tv_description)).getText().toString());
        fail.findViewById(com.uc108.mobile.basecontent.R.id.btn_positive).performClick();
        assertTrue(home.isFinishing());
        // The intro is marked seen even though this start ended.
        assertFalse(app.getSharedPreferences("PREFERENCE_PERMISSION", 0).getBoolean("ISFIRST", true));
    }

    @Test
    public void storageRefusedForGoodOpensSettings() throws Exception {
        HallHomeActivity home = Robolectric.buildActivity(HallHomeActivity.class).setup().get();
        shownDialog().findViewById(R.id.tvOpen).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Slot 2, a storage permission, is denied while its rationale flag stays false, so the
        // refusal reads as permanent.
        results[2] = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Dialog rationale = shownDialog();
        assertEquals("请您在设置中打开存储后继续使用同城游",
                ((TextView) rationale.findViewById(com.uc108.mobile.basecontent.R.id.tv_description)).getText().toString());
        rationale.findViewById(com.uc108.mobile.basecontent.R.id.btn_positive).performClick();
        // The button opens this app's details settings and ends the home.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(home.isFinishing());
    }

    @Test
    public void cityPromptOffersTheLocatedCity() throws Exception {
        HallHomeActivity home = Robolectric.buildActivity(HallHomeActivity.class).setup().get();
        shownDialog().findViewById(R.id.tvOpen).performClick(); // first start: all granted reaches onSuccess
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Takes the system's permission request off the started-activity queue, so the later read
        // finds the city editor.
        shadowOf(home).getNextStartedActivityForResult(); // the system's permission request
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // The city prompt comes only after the located city is known, so the test waits for it.
        waitFor(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        // the city the location stand-in reports from the setting located_city
        assertEquals("您当前所在城市：苏州姑苏区", ((TextView) dialog.findViewById(R.id.tv_location_city)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The city editor is started only after the server's city list arrives.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null); // after the server's city list
        assertEquals("com.uc108.mobile.gamecenter.profilemodule.ui.LocationCityEditActivity",
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // the 本地游戏 folder holds the games of that city
        LinearLayout folders = (LinearLayout) home.findViewById(R.id.ll_folders);
        waitFor(() -> folders.getChildCount() > 0);
        ((ViewGroup) folders.getChildAt(0)).getChildAt(2).performClick();
        // The third folder in the first row is the local one. Its popup grid holds rows of game
        // cells, and the first cell is a game of the located city.
        ViewGroup grid = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.llcontent)).getChildAt(0);
        assertEquals("苏州麻将", ((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void notLocatedTheFirstStartOffersTheCityChooserOnce() throws Exception {
        app.getSharedPreferences(ProfileApiImpl.PREF_LOCATION, 0).edit().putString(ProfileApiImpl.KEY_SHOW_CITY, "").commit();
        HallHomeActivity home = startGranted();
        waitFor(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        assertEquals("定位失败，请手动选择您所在的城市", ((TextView) dialog.findViewById(com.uc108.mobile.basecontent.R.id.tv_description)).getText().toString());
        dialog.findViewById(com.uc108.mobile.basecontent.R.id.btn_positive).performClick(); // 去设置
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertEquals(LocationCityEditActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A second start with the same settings shows no dialog, so the city chooser is offered
        // only once.
        startGranted();
        idleAWhile();
        assertNull(shownDialog());
    }

    @Test
    public void aCityChosenInTheLocalFolderShowsItsGamesThere() throws Exception {
        // A city is already set and the change-city prompt is marked shown, so no dialog gets in
        // the way of the folder.
        app.getSharedPreferences(ProfileApiImpl.PREF_LOCATION, 0).edit().putString(ProfileApiImpl.KEY_SHOW_CITY, "杭州")
                .putBoolean(ProfileApiImpl.KEY_HAS_SHOWED_CHANGE_CITY, true).commit();
        HallHomeActivity home = startGranted();
        LinearLayout folders = (LinearLayout) home.findViewById(R.id.ll_folders);
        waitFor(() -> folders.getChildCount() > 0);
        ((ViewGroup) folders.getChildAt(0)).getChildAt(2).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView city = (TextView) popup.getContentView().findViewById(R.id.tv_location_city);
        assertEquals("杭州", city.getText().toString());
        // Tapping the city label in the local folder opens the city editor for a result.
        city.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        Activity cities = Robolectric.buildActivity(LocationCityEditActivity.class, open.intent).setup().get();
        ((ListView) cities.findViewById(R.id.lv_location)).performItemClick(null, 1, 1); // 苏州
        // Choosing a city starts the district list. The results are then handed back by hand, from
        // districts to city editor to home, because the built activities are not linked.
        ShadowActivity.IntentForResult toDistricts = shadowOf(cities).getNextStartedActivityForResult();
        Activity districts = Robolectric.buildActivity(LocationDistrictActivity.class, toDistricts.intent).setup().get();
        ((ListView) districts.findViewById(R.id.lv_location)).performItemClick(null, 0, 0); // 常熟市
        shadowOf(cities).receiveResult(toDistricts.intent, Activity.RESULT_OK, shadowOf(districts).getResultIntent());
        shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // The label becomes the city plus the district, and the popup stays open showing that
        // city's games.
        waitFor(() -> "苏州常熟市".equals(city.getText().toString()));
        assertTrue(popup.isShowing());
        ViewGroup grid = (ViewGroup) ((ViewGroup) popup.getContentView().findViewById(R.id.llcontent)).getChildAt(0);
        assertEquals("苏州麻将", ((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void cityPromptWaitsBehindAMoreImportantDialog() throws Exception {
        Activity other = Robolectric.setupActivity(DebugSettingsActivity.class);
        // A network-change dialog of priority 5, held by another activity and shown first through
        // the dialog manager.
        DialogBean first = new DialogBean(DialogBean.DialogType.NETWORK_CHANGE, 5, other) {
            @Override
            public Dialog createDialog() {
                return new HallAlertDialog.Builder(other).setDescription("网络已切换").create();
            }
        };
        assertTrue(DialogUtil.needShowDialog(first));
        first.showDialog();
        // The home's start does not push the city prompt over that dialog; only its dismissal lets
        // the prompt, the dialog with btn_confirm, appear.
        startGranted();
        idleAWhile();
        assertSame(first.getDialog(), shownDialog());
        first.getDialog().dismiss();
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.btn_confirm) != null);
    }

    @Test
    public void noCityPromptOnceACityIsChosenOrWhenTheServerIsDown() throws Exception {
        // With a last chosen city on record, no prompt is shown.
        app.getSharedPreferences(ProfileApiImpl.PREF_LOCATION, 0).edit().putString(ProfileApiImpl.KEY_SHOW_CITY, "杭州市")
                .putString(ProfileApiImpl.KEY_LAST_CHOICE_CITY, "苏州市").commit();
        startGranted();
        idleAWhile();
        assertNull(shownDialog());
        app.getSharedPreferences(ProfileApiImpl.PREF_LOCATION, 0).edit().remove(ProfileApiImpl.KEY_LAST_CHOICE_CITY).commit();
        // With the last choice removed and the server down there is still no prompt, yet the
        // entries list is built all the same.
        StubServer.stop();
        HallHomeActivity home = startGranted();
        idleAWhile();
        assertNull(shownDialog());
        assertTrue(((ViewGroup) home.findViewById(R.id.ll_entries)).getChildCount() > 0);
    }

    /**
     * A fixed pause and then one idle, for checks that something did not appear, where there is
     * nothing to poll for.
     */
    private static void idleAWhile() throws InterruptedException {
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void folderOpensWithItsGamesAndTheBackdropClosesIt() throws Exception {
        HallHomeActivity home = startGranted();
        LinearLayout folders = (LinearLayout) home.findViewById(R.id.ll_folders);
        waitFor(() -> folders.getChildCount() > 0);
        ((ViewGroup) folders.getChildAt(0)).getChildAt(1).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View root = popup.getContentView();
        assertEquals("棋牌", ((TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("搜索", ((TextView) root.findViewById(R.id.tv_location_city)).getText().toString());
        // Counts the cells over all grid rows; the folder must hold 54 games.
        int games = 0;
        ViewGroup grid = (ViewGroup) ((ViewGroup) root.findViewById(R.id.llcontent)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            games += ((ViewGroup) grid.getChildAt(i)).getChildCount();
        }
        assertEquals(54, games);
        // Row 13, cell 1 fits rows of four: 13 rows of 4 give 52 games before that row, and cell 1
        // is the second of the last row.
        View last = ((ViewGroup) grid.getChildAt(13)).getChildAt(1); // the 54th game, below the card's fold
        shadowOf(Looper.getMainLooper()).idle();
        // Asking for it to be scrolled into view must show its full height, so the card scrolls
        // rather than cutting off its last rows.
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        Rect shown = new Rect();
        assertTrue(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        // A tap on the backdrop closes the popup after its close animation, which 500 ms of looper
        // time covers.
        root.findViewById(R.id.root).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(popup.isShowing());
    }

    @Test
    public void myGamesFolderTogglesManageMode() throws Exception {
        HallHomeActivity home = startGranted();
        LinearLayout folders = (LinearLayout) home.findViewById(R.id.ll_folders);
        waitFor(() -> folders.getChildCount() > 0);
        ((ViewGroup) folders.getChildAt(0)).getChildAt(0).performClick();
        View root = shadowOf(app).getLatestPopupWindow().getContentView();
        TextView action = (TextView) root.findViewById(R.id.tv_location_city);
        // The first folder is the user's own games; its action label switches between manage and
        // done on each tap.
        assertEquals("管理", action.getText().toString());
        action.performClick();
        assertEquals("完成", action.getText().toString());
        action.performClick();
        assertEquals("管理", action.getText().toString());
    }

    /** Opens the home's folder at this place (its first row) and gives the popup's content. */
    private View openFolder(HallHomeActivity home, int index) throws Exception {
        LinearLayout folders = (LinearLayout) home.findViewById(R.id.ll_folders);
        waitFor(() -> folders.getChildCount() > 0);
        ((ViewGroup) folders.getChildAt(0)).getChildAt(index).performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * The cell at this row and column of the folder's grid, reached through its llcontent
     * container.
     */
    private static TextView cell(View folder, int row, int column) {
        ViewGroup grid = (ViewGroup) ((ViewGroup) folder.findViewById(R.id.llcontent)).getChildAt(0);
        return (TextView) ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void aTappedFolderGameDownloadsShowingItThenOpensThroughTheEngine() throws Exception {
        HallHomeActivity home = startGranted();
        // Folder 1's first cell, a plugin game that is not yet installed.
        TextView fkpdk = cell(openFolder(home, 1), 0, 0); // 棋牌: a plugin game, not installed
        fkpdk.performClick();
        // The cell's label gains a second line while downloading and goes back to the bare name
        // once the plugin file exists.
        waitFor(() -> fkpdk.getText().toString().equals("房卡跑得快\n下载中"));
        waitFor(() -> GameUtils.isPluginGameInstalled("demo.game.fkpdk") && fkpdk.getText().toString().equals("房卡跑得快"));
        fkpdk.performClick(); // installed: the engine comes first
        // The first open only fetches the engine; the next tap starts the runtime activity.
        waitFor(EngineUtils::hasEngineSoFile);
        fkpdk.performClick();
        assertEquals("com.uc108.mobile.runtime.AppActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGameRemovedFromMyGamesStaysRemoved() throws Exception {
        HallHomeActivity home = startGranted();
        View folder = openFolder(home, 0);
        folder.findViewById(R.id.tv_location_city).performClick(); // 管理
        cell(folder, 0, 1).performClick(); // × 中国象棋
        folder.findViewById(R.id.root).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Reopening shows the next game moved into the removed one's place, and a new start keeps
        // that order, so the removal is stored.
        assertEquals("五子棋", cell(openFolder(home, 0), 0, 1).getText().toString());
        idleAWhile();
        assertEquals("五子棋", cell(openFolder(startGranted(), 0), 0, 1).getText().toString()); // the next start
        StubServer.stop(); // the seed's folders again for the other tests
    }
}
