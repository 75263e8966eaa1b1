/*
 * Starts the hall home against StubServer and waits for its startup fetch to store notices in
 * HallDbManager and newsletters in CacheHelper. It then enters screens through the home's entry
 * buttons. The tests cover the notice centre (listing, opening, deleting one and deleting all) and
 * whether deletions survive a fresh home start. They also cover the newsletter list opening a
 * letter or a web page, and two web pages: the game detail page and the gift page, whose script
 * interface reveals a download button. row makes the list lay out real child views, and
 * restartIntoNoticeCentre makes a new home finish its background work before checks.
 */
package com.uc108.mobile.gamecenter.ui;

import static com.uc108.mobile.gamecenter.ui.GameBillTest.started;
import static com.uc108.mobile.gamecenter.ui.GameBillTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.hall.bean.NewNewsLetter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.db.HallDbManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Notices fetched at the home's start, the notice centre and detail, and the web screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Before
    public void setUp() {
        // Each test starts the stub server before any activity is built, since the home fetches
        // during setup.
        StubServer.start();
        CommonUtils.isFastDouleClick();
    }

    /** Starts the home and opens its entry with the given title. */
    static Activity openFromHome(String title) throws Exception {
        Activity home = Robolectric.buildActivity(HallHomeActivity.class).setup().get();
        // Both stores must be filled before an entry is clicked: four notices in the database and
        // a cached newsletter list.
        waitFor(() -> HallDbManager.getMessages().size() == 4
                && new CacheHelper<List<NewNewsLetter>>().openObjectSync("cache_helper_newnewsletter") != null);
        // Calls started() until it returns null. This consumes the intents queued by the home's
        // own startup, so the started() after the click returns the entry's intent.
        while (started() != null) {
        }
        ViewGroup entries = (ViewGroup) home.findViewById(com.cymevo.m.hallhomemodule.R.id.ll_entries);
        // Every entry whose text equals title is clicked, and there is no break, so the loop
        // always visits all entries.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (title.equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        Intent intent = started();
        // The activity class is taken from the started intent's component, so one helper opens
        // whichever screen the entry leads to.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    static View row(ListView list, int position) {
        // A ListView only creates child views during layout, so the list is measured and laid out
        // at 480 by 4000 pixels to give rows further down their views as well.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Child indices count from the first visible row, so with first visible position 0,
        // position 3 is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void noticeCentreListsOpensDeletesAndDeletesAll() throws Exception {
        Activity centre = openFromHome("平台公告");
        ListView list = (ListView) centre.findViewById(R.id.message_lv);
        assertEquals(4, list.getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.timeTv).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.timeTv).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.timeTv).getVisibility());
        assertEquals("2025-12-15 12:00", ((TextView) row(list, 3).findViewById(R.id.dateTv)).getText().toString());

        row(list, 1).findViewById(R.id.contentLl).performClick();
        Intent detail = started();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity detailScreen = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("新游戏上线", ((TextView) detailScreen.findViewById(R.id.message_title_tv)).getText().toString());
        // The expected time goes through the same getShowDate formatter, so the check does not
        // depend on the time zone.
        assertEquals(CommonUtils.getShowDate(1765760520000L), ((TextView) detailScreen.findViewById(R.id.message_time_tv)).getText().toString());
        WebView web = (WebView) detailScreen.findViewById(R.id.message_content_wv);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新游戏已上线"));

        row(list, 0).findViewById(R.id.contentLl).performLongClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        ((View) delete.findViewById(R.id.rl_content).getParent()).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, HallDbManager.getMessages().size());

        // A one-element array lets the anonymous receiver record the delivery from inside its
        // callback.
        final boolean[] heard = new boolean[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = true;
            }
        }, new IntentFilter("MESSAGE_DEL_ALL"));
        centre.findViewById(R.id.del_itbn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, HallDbManager.getMessages().size());
        // LocalBroadcastManager hands asynchronous broadcasts to the main looper, so the looper is
        // idled before heard is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(heard[0]);
    }

    @Test
    public void deletedNoticesStayGoneAfterARestart() throws Exception {
        Activity centre = openFromHome("平台公告");
        ListView list = (ListView) centre.findViewById(R.id.message_lv);
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.timeTv).getVisibility()); // no show time
        row(list, 0).findViewById(R.id.contentLl).performLongClick();
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.rl_content).getParent()).performClick();
        // Each restartIntoNoticeCentre builds a fresh home and centre, so these counts come from
        // what was stored, not from the first centre's adapter. The 4 notices minus one deletion
        // gives 3, and delete-all then gives 0.
        assertEquals(3, ((ListView) restartIntoNoticeCentre().findViewById(R.id.message_lv)).getCount());
        restartIntoNoticeCentre().findViewById(R.id.del_itbn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(0, ((ListView) restartIntoNoticeCentre().findViewById(R.id.message_lv)).getCount());
    }

    /** Starts the home again, lets its notice fetch finish, and opens the notice centre as its entry does. */
    private static Activity restartIntoNoticeCentre() throws Exception {
        Robolectric.buildActivity(HallHomeActivity.class).setup();
        // ThreadManager keeps its pool in a private mExecutor field, so reflection reads it to
        // tell when the home's background tasks are done.
        java.lang.reflect.Field pool = com.cymevo.m.ctthread.ThreadManager.class.getDeclaredField("mExecutor");
        pool.setAccessible(true);
        final java.util.concurrent.ThreadPoolExecutor tasks =
                (java.util.concurrent.ThreadPoolExecutor) pool.get(com.cymevo.m.ctthread.ThreadManager.getInstance());
        // Done means no task is running and none is queued. Results the tasks posted back are then
        // delivered by idling the main looper.
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The centre is built directly rather than through the home's entry, so the draining of
        // started intents that openFromHome does is not needed here.
        return Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
    }

    @Test
    public void newsletterCentreOpensTheLetterOrItsPage() throws Exception {
        Activity centre = openFromHome("资讯");
        ListView list = (ListView) centre.findViewById(R.id.message_lv);
        assertEquals(2, list.getCount());
        assertEquals("欢迎来到游戏中心，这里有各种好玩的游戏。",
                ((TextView) row(list, 0).findViewById(R.id.descTv)).getText().toString());
        row(list, 0).findViewById(R.id.contentLl).performClick();
        Intent letter = started();
        Activity detail = Robolectric.buildActivity(NewNewsLetterDetailActivity.class, letter).setup().get();
        assertEquals("新手指南", ((TextView) detail.findViewById(R.id.message_title_tv)).getText().toString());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.message_content_wv)).getLastLoadDataWithBaseURL()
                .data.contains("这里有各种好玩的游戏"));
        WebView letterWeb = (WebView) detail.findViewById(R.id.message_content_wv);
        // Calls the detail WebViewClient's shouldOverrideUrlLoading with a relative notice page,
        // as a link in the letter would, and expects WebBaseActivity to be started for it.
        shadowOf(letterWeb).getWebViewClient().shouldOverrideUrlLoading(letterWeb, "notice/page/event.html");
        assertEquals(WebBaseActivity.class.getName(), started().getComponent().getClassName());
        // The second newsletter opens no letter screen; its click starts WebBaseActivity directly
        // with the page's title and URL.
        row(list, 1).findViewById(R.id.contentLl).performClick();
        Intent page = started();
        assertEquals(WebBaseActivity.class.getName(), page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebBaseActivity.class, page).setup().get();
        assertEquals("冬季活动", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/notice/page/event.html"));
    }

    @Test
    public void gameDetailWebHidesTheToolbarLoadsThePageAndGoesBack() throws Exception {
        Activity web = openFromHome("游戏详情页");
        // On the game detail page the toolbar is hidden, so the page's own backImageView is what
        // finishes the activity.
        assertEquals(View.GONE, web.findViewById(R.id.toolbar_rl).getVisibility());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("/notice/page/gamedetail.html"));
        web.findViewById(R.id.backImageView).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void giftWebPageCallShowsTheButtonThatStartsAndFollowsTheDownload() throws Exception {
        // FileProvider keeps its roots across tests, while each test has its own files dir
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        GameCacheManager.getInstance().refresh(null);
        // The gift page's button needs ddz's AppBean, so the test waits for the game cache refresh
        // to hold it.
        waitFor(() -> GameCacheManager.getInstance().getAppCache("demo.game.ddz") != null);
        Activity web = openFromHome("礼包页");
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/notice/page/gift.html"));
        assertEquals(View.GONE, web.findViewById(R.id.rl_download).getVisibility());
        // The page's script object is fetched by its registered name tcyapp. updateUI is called
        // reflectively, as the page's script would call it, with setAccessible in case the
        // object's class is not public.
        Object page = shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("tcyapp");
        java.lang.reflect.Method updateUI = page.getClass().getMethod("updateUI", String.class);
        updateUI.setAccessible(true);
        updateUI.invoke(page, "demo.game.ddz");
        // The effect of updateUI is checked only after the main looper runs what it posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_download).getVisibility());
        // an update notice with no game, or for another game, leaves the button to this page's game
        Intent update = new Intent("ON_GAME_UPDATE");
        LocalBroadcastManager.getInstance(web).sendBroadcastSync(update);
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_download).getVisibility());
        LocalBroadcastManager.getInstance(web).sendBroadcastSync(
                update.putExtra("appBean", GameCacheManager.getInstance().getAppCache("demo.game.xiangqi")));
        final TextView button = (TextView) web.findViewById(R.id.spbtn_download);
        // The button still follows ddz: 立即下载 shows because nothing has been downloaded yet.
        assertEquals("立即下载", button.getText().toString());
        button.performClick();
        // Either label ends the wait: 暂停 while downloading, or 安装 if the download already
        // finished.
        waitFor(() -> button.getText().toString().startsWith("暂停") || button.getText().toString().startsWith("安装"));
        assertTrue(GameDownloadManager.getInstance().getDownloadTask("demo.game.ddz") != null);
        // Cancels so the download does not keep running into the next test.
        GameDownloadManager.getInstance().cancelDownload("demo.game.ddz");
    }
}
