/*
 * Robolectric tests, in native graphics mode and against StubServer, of MyGameBillActivity's
 * record list and replay-code dialog, GameBillDetailActivity, the GameBillShareActivity card and
 * IdentifyShareActivity. setUp starts the server, stamps the double-click guard and sets user
 * 10001, so every tap is preceded by later() to move the clock past that guard. waitFor polls with
 * a ten-second wall-clock deadline while idling the main looper. started() reads the application's
 * queue of started activities, which is how each navigation is checked. install registers share
 * targets so that the share screens have an app to send to.
 */
package com.uc108.mobile.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.LoginActivity;
import com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshListView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.GameBill;
import com.uc108.mobile.gamecenter.bean.GameBillList;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.wxapi.IdentifyShareActivity;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Game records: the detail from the server, its share card, and the certification share screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBillTest {

    /** Lets the clock pass the double-click guard. */
    static void later() {
        // Two seconds of looper time, counted from the tap that setUp records or from the previous
        // later call.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks done first; while it is false, each round idles the main looper, fails with
        // "timed out" once ten wall-clock seconds have passed, and sleeps 20 ms before checking
        // again.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static Intent started() {
        // Consumes one intent per call and returns null once the queue is empty, which tests use
        // to drain the queue or to assert that nothing started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Makes app pkg take send intents. */
    static void install(String pkg) {
        // The activity is named pkg + ".Share" and gets an ACTION_SEND filter for any MIME type,
        // so send intents aimed at pkg resolve to it.
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception; the constant type is well formed, so it is
            // only rethrown unchecked.
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        CommonUtils.isFastDouleClick(); // the guard's last tap is now; later() passes it
        UserDataCenter.getInstance().setUserData(10001, null);
    }

    /** Drags the list by dy from its middle and lets go. */
    static void pull(View view, float dy) {
        // Starts at the middle of the view and moves in four ACTION_MOVE steps of dy/4, 10 ms
        // apart, then lifts at y + dy; for an 800-pixel view and dy -300 the moves reach 325, 250,
        // 175 and 100. A negative dy drags up, a positive one pulls down.
        float y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    @Test
    public void recordListPagesOpensADetailAndReplaysByCode() throws Exception {
        final Activity activity = Robolectric.buildActivity(MyGameBillActivity.class).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_gameraido);
        final ListView list = ptr.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12); // 10 rows, header, footer
        // Selecting the last item and dragging up loads the next page: 12 items become 14, and the
        // next drag gets the no-more-data toast.
        list.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        pull(ptr, -300);
        waitFor(() -> list.getAdapter().getCount() == 14);
        list.setSelection(13);
        shadowOf(Looper.getMainLooper()).idle();
        pull(ptr, -300);
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

        // Position 1 is the first record after the header; it opens the detail with billid "b11".
        list.performItemClick(null, 1, 0);
        Intent detail = started();
        assertEquals(GameBillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b11", detail.getStringExtra("billid"));

        later();
        // The replay-code dialog is kept in code and reused for both codes.
        activity.findViewById(R.id.igv_radio).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.et_rkey)).setText("NOPE");
        later();
        code.findViewById(R.id.btn_submit).performClick();
        // A progress dialog may show first, while the server is asked.
        waitFor(() -> ShadowDialog.getLatestDialog() != code
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_description) != null);
        // An unknown code brings up a message dialog with the server's error, while the code
        // dialog stays open for another try.
        assertEquals("录像码不存在或已过期", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_description)).getText().toString());
        ((EditText) code.findViewById(R.id.et_rkey)).setText("R002");
        later();
        code.findViewById(R.id.btn_submit).performClick();
        // A valid code closes the code dialog and starts the loading screen.
        waitFor(() -> !code.isShowing());
        assertEquals(NewGameLoadingActivityV.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void replayCodeOfAUserInARoomOfAnOffShelfGameSaysItIsOffline() throws Exception {
        // LoginActivity's form is the first child of the content view; its children are the name
        // field, the password field and the submit button.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("player4"); // 星光, the owner of the 房卡牛牛 room
        ((EditText) form.getChildAt(1)).setText("444444");
        form.getChildAt(2).performClick();
        waitFor(login::isFinishing);
        // Sign-in closes the login screen and switches the user to 10004.
        assertEquals(10004, UserDataCenter.getInstance().getUserID());
        Activity activity = Robolectric.buildActivity(MyGameBillActivity.class).setup().get();
        later();
        activity.findViewById(R.id.igv_radio).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.et_rkey)).setText("R002");
        later();
        code.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The room's game is off the shelf, so the code gives only a toast and starts no activity.
        assertEquals("该游戏已下线，无法进入", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        Ct108UserSdk.login("player1", "123456", null); // the server keeps its signed-in user for the run
        waitFor(() -> UserDataCenter.getInstance().getUserID() == 10001);
    }

    @Test
    public void recordListShowsEmptyAndFailure() throws Exception {
        // User 10005 has no records, so the empty-data view shows first.
        UserDataCenter.getInstance().setUserData(10005, null);
        final Activity activity = Robolectric.buildActivity(MyGameBillActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.ll_nulldata).getVisibility() == View.VISIBLE);
        StubServer.stop();
        try {
            // With the server stopped, a pull-down refresh fails and the error view replaces the
            // empty-data view; finally restarts the server for the tests after.
            pull(activity.findViewById(R.id.lv_gameraido), 300);
            waitFor(() -> activity.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_nulldata).getVisibility());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void detailShowsTheRecordAndShareOpensTheCardThatHandsItToWeChat() throws Exception {
        final GameBillList[] page = new GameBillList[1];
        // A one-element array carries the result out of the listener, because locals captured by
        // the anonymous class must be effectively final; onError is empty, so a failure shows up
        // as waitFor timing out.
        HallRequestManager.getGameBillList(new HallRequestManager.GameBillListener() {
            @Override
            public void onResult(boolean successed, String error, GameBillList list) {
                page[0] = list;
            }

            @Override
            public void onError(String error) {
            }
        }, "", 0, 10, 0);
        waitFor(() -> page[0] != null);
        GameBill bill = page[0].getRows().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameBillDetailActivity.class)
                .putExtra("billid", bill.getBillId()).putExtra("appCode", bill.getAppCode()).putExtra("gamebill", bill);
        final Activity detail = Robolectric.buildActivity(GameBillDetailActivity.class, intent).setup().get();
        // The detail is filled from the server after the screen opens, so its round count is
        // awaited.
        waitFor(() -> "共2局".equals(((TextView) detail.findViewById(R.id.tv_gamenumber)).getText().toString()));
        assertEquals("斗地主", ((TextView) detail.findViewById(R.id.tv_gamename)).getText().toString());
        assertEquals("房主：老王", ((TextView) detail.findViewById(R.id.tv_owername)).getText().toString());
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.lv_listview);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // rb_gamebill_one narrows the groups from 3 to 2.
        detail.findViewById(R.id.rb_gamebill_one).performClick();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        later();
        detail.findViewById(R.id.btn_share).performClick();
        // 400 ms of looper time pass before the card screen's intent is read. It carries a file
        // path in "gamebill", and that file must be non-empty.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Intent card = started();
        assertEquals(GameBillShareActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(new File(card.getStringExtra("gamebill")).length() > 0);

        // The first share package is installed before the card screen opens and the second only
        // after it, so the third button's send depends on what is installed when it is tapped.
        install("com.tencent.mm");
        Activity share = Robolectric.buildActivity(GameBillShareActivity.class, card).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        install("com.tencent.mobileqq");
        // Expected packages line up with ids: the first two buttons both send to the first
        // package, the third to the second.
        String[] to = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq"};
        int[] ids = {R.id.igv_weixinline, R.id.igv_weixinfriend, R.id.igv_qqfriend};
        for (int i = 0; i < ids.length; i++) {
            later();
            share.findViewById(ids[i]).performClick();
            Intent send = started();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(to[i], send.getPackage());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The card screen must be finishing after these shares.
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareCardWithoutQqOrNetworkSaysSo() throws Exception {
        Intent card = new Intent(RuntimeEnvironment.getApplication(), GameBillShareActivity.class)
                .putExtra("gamebill", File.createTempFile("bill", ".png").getPath());
        Activity share = Robolectric.buildActivity(GameBillShareActivity.class, card).setup().get();
        later();
        // This test installs no share target, so the third button only toasts; once the active
        // network is cleared, another button gets the offline toast instead.
        share.findViewById(R.id.igv_qqfriend).performClick();
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = share.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        later();
        share.findViewById(R.id.igv_weixinfriend).performClick();
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificationShowsItsProgressAndSharesTheVoteLink() throws Exception {
        install("com.tencent.mm");
        com.ct108.sdk.usercenter.Ct108UserSdk.login("player1", "123456", null);
        // Waits for the portrait data loaded at sign-in, because the vote link carries the
        // portrait.
        waitFor(() -> UserDataCenter.getInstance().getPortraitData() != null);
        com.uc108.mobile.api.profile.bean.UserDistrict city = new com.uc108.mobile.api.profile.bean.UserDistrict();
        city.setCityName("杭州");
        // The last chosen city becomes the link's area parameter, percent-encoded as checked
        // below.
        com.uc108.mobile.gamecenter.profilemodule.ProfileApiImpl.setLastChoice(city);
        android.view.ViewGroup entries = (android.view.ViewGroup) Robolectric.setupActivity(com.cymevo.m.hallhomemodule.ui.HallHomeActivity.class)
                .findViewById(com.cymevo.m.hallhomemodule.R.id.ll_entries);
        // Drains what the home screen started on creation, so the next started() returns what the
        // entry tap starts.
        while (started() != null) {
        }
        for (int i = 0; i < entries.getChildCount(); i++) {
            if ("本地明星认证".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        Intent intent = started();
        Activity activity = Robolectric.buildActivity(IdentifyShareActivity.class, intent).setup().get();
        later();
        // At a progress of 25 the label shows the remaining 75%, and the tip asks for six more
        // votes.
        assertEquals("加油！还剩75%", ((TextView) activity.findViewById(R.id.tv_inidentify_progress_)).getText().toString());
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.pb_inidentify_progress)).getProgress());
        assertEquals("还需要6个小伙伴投票~", ((TextView) activity.findViewById(R.id.tv_tips1)).getText().toString());
        activity.findViewById(R.id.ibt_inidentify_weixinfriend).performClick();
        Intent send = started();
        assertEquals("com.tencent.mm", send.getPackage());
        // The shared text must carry the vote path with the username, the encoded city, the
        // portrait and frame URLs and a sex parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/user/activity/vote/?username="));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("&area=%E6%9D%AD%E5%B7%9E"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("portrait_1.png&preavator=")); // the user's portrait
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("frame_1.png&sex=0"));
    }

    @Test
    public void certificationAskingAndDoneShowTheirViews() {
        // type 0 opens the asking view with its vote target, and type 2 the done view, whose
        // confirm button finishes the screen.
        Intent want = new Intent(RuntimeEnvironment.getApplication(), IdentifyShareActivity.class).putExtra("type", 0);
        Activity asking = Robolectric.buildActivity(IdentifyShareActivity.class, want).setup().get();
        assertEquals("召集8个小伙伴帮忙投票即可参与上榜",
                ((TextView) asking.findViewById(R.id.tv_wantidentify_totalnum)).getText().toString());
        Intent done = new Intent(RuntimeEnvironment.getApplication(), IdentifyShareActivity.class).putExtra("type", 2);
        Activity certified = Robolectric.buildActivity(IdentifyShareActivity.class, done).setup().get();
        later();
        certified.findViewById(R.id.btn_sure).performClick();
        assertTrue(certified.isFinishing());
    }
}
