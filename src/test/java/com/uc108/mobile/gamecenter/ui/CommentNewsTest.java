/*
 * Robolectric tests of the comment list, comment detail, a game's news list and a news article,
 * each talking to StubServer, which setUp starts before every test. Replies reach the screens
 * through the main looper, so nearly every check goes through waitFor, which idles that looper
 * between polls. Helpers build screens from explicit intents (openComments, openArticle), sign a
 * player in and wait until both user stores agree, and read RecyclerView rows by scrolling to them
 * first. Taps that must pass the app's double-click guard follow pastDoubleClick, called directly
 * or inside send.
 */
package com.uc108.mobile.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.uc108.ctimageloader.PortraitTest;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.bean.News;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.Comment;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Game comments, comment detail, a game's news and a news article, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentNewsTest {

    /**
     * Each test starts with a running server; commentsLoadFailureOffersAReload stops the server
     * and restarts it on its own.
     */
    @Before
    public void setUp() {
        StubServer.start();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 300 times, sleeping 20 ms and idling the main looper each round, about six
        // seconds in all; the final assert calls done once more, so a condition that never turns
        // true fails here.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static void signIn(String name, String password) throws Exception {
        // Login completes asynchronously. The wait needs UserDataCenter's id to be nonzero and
        // equal, as a string, to ProfileManager's profile id, so both stores hold the same user
        // before the test goes on.
        Ct108UserSdk.login(name, password, null);
        waitFor(() -> UserDataCenter.getInstance().getUserID() != 0
                && String.valueOf(UserDataCenter.getInstance().getUserID()).equals(
                com.ct108.sdk.profile.ProfileManager.getInstance().getUserProfile().getUserId()));
    }

    static RecyclerView list(Activity a) {
        // R.id.listview is a wrapper; only its direct children are searched, and the first
        // RecyclerView among them is returned.
        ViewGroup refresh = a.findViewById(R.id.listview);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) refresh.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // Scrolling and then idling binds a holder for the position; if none is bound,
        // findViewHolderForAdapterPosition returns null and .itemView throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Moves the clock past the double-click guard. */
    static void pastDoubleClick() {
        // Calling the guard records a tap at the current clock, so the 600 ms advance is counted
        // from a known point.
        com.uc108.gamecenter.commonutils.utils.CommonUtils.isFastDouleClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Types text into the comment field and taps send, as far apart as a user would. */
    static void send(Activity a, String text) throws Exception {
        pastDoubleClick();
        ((EditText) a.findViewById(R.id.comment_et)).setText(text);
        a.findViewById(R.id.comment_btn).performClick();
        // Idling right after the tap makes a toast from a check done before any request readable
        // at once; server replies still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AppBean installedGame() {
        AppBean game = new AppBean();
        game.gameName = "斗地主";
        game.gamePackageName = "demo.game.ddz";
        game.gameVersionCode = 21;
        PackageInfo info = new PackageInfo();
        info.packageName = game.gamePackageName;
        info.versionCode = 21;
        // The package is registered at version 21, the same as gameVersionCode, so the screens
        // treat the game as installed; anotherGamesUpdateLeavesTheScreensGame relies on this when
        // it expects its button to read "打开".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return game;
    }

    static GameCommentActivity openComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCommentActivity.class)
                .putExtra("app_bean", installedGame()).putExtra("news_area_id", "101");
        GameCommentActivity a = Robolectric.buildActivity(GameCommentActivity.class, intent).setup().get();
        // openComments returns only once the first page shows 10 rows, which several tests count
        // from.
        waitFor(() -> count(list(a)) == 10);
        return a;
    }

    @Test
    public void gameCommentsLoadInPagesAndSend() throws Exception {
        signIn("player1", "123456");
        GameCommentActivity a = openComments();
        RecyclerView list = list(a);
        EditText field = a.findViewById(R.id.comment_et);
        // The hint is filled asynchronously from the server, so it is awaited before the first
        // send.
        waitFor(() -> "这游戏真好玩！".equals(String.valueOf(field.getHint())));

        // All-space and too-short text are refused locally with a toast. An empty field then posts
        // the hint text, which appears as the new top row under the signed-in player's nickname.
        send(a, "   ");
        assertEquals("不能全部为空格", ShadowToast.getTextOfLatestToast());
        send(a, " ab ");
        assertEquals("请再写几个字吧", ShadowToast.getTextOfLatestToast());
        send(a, "");
        waitFor(() -> count(list) == 11);
        assertEquals("这游戏真好玩！", ((TextView) ((ViewGroup) row(list, 0).findViewById(R.id.comment_etv)).getChildAt(0)).getText().toString());
        assertEquals("快乐玩家", text(list, 0, R.id.nick_name_tv));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A second empty send is refused, unlike the first, which posted the hint.
        send(a, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        list.scrollToPosition(count(list) - 1);
        // Scrolling to the last row triggers loading of the next page.
        waitFor(() -> count(list) == 13); // page 2 repeats the 10th comment, which shows once
        com.cymevo.m.widgets.portrait.PortraitAndFrameView head = row(list(openComments()), 0).findViewById(R.id.headPortraitAndFrameView);
        assertTrue(head.lastSetHeadFrameUrl.endsWith("/img/frame_1.png")); // the poster's, after a reload
        assertTrue(((com.facebook.drawee.view.DraweeView<?>) head.findViewById(com.cymevo.m.widgets.R.id.headCtSimpleDraweView))
                .getController().toString().contains("/img/portrait_1.png"));

    }

    /** An update broadcast for another game leaves the comment and news screens' game as it is. */
    @Test
    public void anotherGamesUpdateLeavesTheScreensGame() throws Exception {
        // Both screens get the same installed game; each is sent an ON_GAME_UPDATE local broadcast
        // for a different game, and its button must stay unchanged.
        Intent news = new Intent(RuntimeEnvironment.getApplication(), GameNewsActivity.class)
                .putExtra("app_bean", installedGame()).putExtra("news_area_id", "101");
        for (Activity a : new Activity[]{openComments(), Robolectric.buildActivity(GameNewsActivity.class, news).setup().get()}) {
            AppBean other = new AppBean();
            other.gameName = "象棋";
            other.gamePackageName = "demo.game.xq";
            com.uc108.mobile.broadcast.BroadcastManager.getInstance().sendLocalBroadcast(new Intent("ON_GAME_UPDATE").putExtra("appBean", other));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("打开", ((TextView) a.findViewById(R.id.spbtn_download)).getText().toString());
        }
    }

    static Comment comment(String id) {
        Comment c = new Comment();
        c.setId(id);
        c.setUserName("玩家" + id);
        c.setContent("评论" + id);
        // The fixed time keeps every row alike; the id feeds name and content, so "91" gives
        // "玩家91" and "评论91".
        c.setTime(1765760520000L);
        return c;
    }

    static java.util.List<Comment> comments(String... ids) {
        // With no ids the list is empty, which is how the reply adapter is created below.
        java.util.List<Comment> list = new java.util.ArrayList<>();
        for (String id : ids) {
            list.add(comment(id));
        }
        return list;
    }

    /** A comment list shows the list it was last given, and a reply preview two replies at most. */
    @Test
    public void commentListsShowTheListTheyAreGiven() throws Exception {
        GameCommentActivity a = openComments();
        RecyclerView rows = list(a);
        ((com.uc108.mobile.gamecenter.ui.adapter.CommentAdapter) rows.getAdapter()).setComment(comments("91"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(rows));
        assertEquals("玩家91", text(rows, 0, R.id.nick_name_tv));

        com.uc108.mobile.gamecenter.ui.adapter.CommentReplyAdapter replies =
                new com.uc108.mobile.gamecenter.ui.adapter.CommentReplyAdapter(a, comments());
        // setComment with two followed by addComment with one gives 3 rows.
        replies.setComment(comments("92", "93"));
        replies.addComment(comments("94"));
        assertEquals(3, replies.getItemCount());

        com.uc108.mobile.gamecenter.ui.adapter.CommentReplySimpleAdapter preview =
                new com.uc108.mobile.gamecenter.ui.adapter.CommentReplySimpleAdapter(a, comments("95", "96", "97"), comment("9"), true);
        assertEquals(2, preview.getItemCount());
        preview.setComment(comments("98"));
        assertEquals(1, preview.getItemCount());
    }

    /** The share icon of 游戏评论 (the home's entry) and of a game's page hands the game to the share sheet. */
    @Test
    public void shareSendsTheGamesNameAndLink() throws Exception {
        com.uc108.mobile.gamelibrary.GameDownloadTest.loadGames();
        AppBean ddz = com.uc108.mobile.gamelibrary.cache.GameCacheManager.getInstance().getAppCache("demo.game.ddz");
        Activity home = Robolectric.setupActivity(com.cymevo.m.hallhomemodule.ui.HallHomeActivity.class);
        // Empties the home's started-activity queue, so the next getNextStartedActivity returns
        // what the entry tap starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        ViewGroup entries = home.findViewById(com.cymevo.m.hallhomemodule.R.id.ll_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Entries are matched by their label, and every child is cast to TextView, so a child
            // of another type throws.
            if ("游戏评论".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        Activity comments = Robolectric.buildActivity(GameCommentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        UIHelper.showGameDetailActivity(home, ddz, false, "home");
        Activity page = Robolectric.buildActivity(GameNewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (Activity a : new Activity[]{comments, page}) {
            a.findViewById(R.id.game_share_iv).performClick();
            // The share icon starts a chooser; its wrapped EXTRA_INTENT is an ACTION_SEND whose
            // text is the game name, a space and the game's downloadUrl.
            Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("斗地主 " + ddz.downloadUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void commentsLoadFailureOffersAReload() throws Exception {
        // Stopping the server before the screen opens makes the first load fail.
        StubServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCommentActivity.class)
                .putExtra("news_area_id", "101");
        GameCommentActivity a = Robolectric.buildActivity(GameCommentActivity.class, intent).setup().get();
        // The reload text is the fourth child (index 3) of empty_view, and it shows once the
        // failed request returns.
        TextView reload = (TextView) ((ViewGroup) a.findViewById(R.id.empty_view)).getChildAt(3);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertTrue(reload.getText().toString().startsWith("加载失败"));
        // With the server back, tapping reload fetches the first page and hides empty_view.
        StubServer.start();
        reload.performClick();
        waitFor(() -> count(list(a)) == 10);
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void mutedUserIsRefused() throws Exception {
        // The server refuses comments from this player, so a toast arrives asynchronously and the
        // list keeps its 10 rows.
        signIn("player3", "111111");
        GameCommentActivity a = openComments();
        send(a, "我来说两句");
        waitFor(() -> "您已经被禁言".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, count(list(a)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentDetailShowsRepliesSendsOneAndOpensTheAuthor() throws Exception {
        signIn("player1", "123456");
        GameCommentActivity comments = openComments();
        RecyclerView rows = list(comments);
        int pos = 0;
        // Walks down until a row shows its reply preview, so the tapped comment has replies; if no
        // row ever shows one, row eventually throws.
        while (row(rows, pos).findViewById(R.id.reply_list_lv).getVisibility() != View.VISIBLE) {
            pos++;
        }
        pastDoubleClick();
        // Tapping the header opens the detail screen, whose intent is replayed into
        // GameCommentDetailActivity.
        row(rows, pos).findViewById(R.id.rl_comment_header).performClick();
        Intent intent = shadowOf(comments).getNextStartedActivity();
        GameCommentDetailActivity a = Robolectric.buildActivity(GameCommentDetailActivity.class, intent).setup().get();
        RecyclerView replies = list(a);
        waitFor(() -> count(replies) >= 5);
        int n = count(replies);
        assertEquals("木子", text(replies, 0, R.id.nick_name_tv));
        // Row 0 is the comment itself. Its reply count reads two less than the row count, for
        // example "4" for 6 rows, and the field hint addresses its author.
        assertEquals(String.valueOf(n - 2), text(replies, 0, R.id.tv_reply_count));
        assertEquals("回复木子", String.valueOf(((EditText) a.findViewById(R.id.comment_et)).getHint()));

        send(a, "一起来玩吧");
        waitFor(() -> count(replies) == n + 1);
        // After the send the list grows by one and the new reply lands at n - 1, ahead of the
        // final row; the header's count rises by one.
        assertEquals("一起来玩吧", text(replies, n - 1, R.id.comment_tv));
        assertEquals(String.valueOf(n - 1), text(replies, 0, R.id.tv_reply_count));

        pastDoubleClick();
        // Tapping the nickname starts the author's profile with userId "2012"; that screen then
        // loads the name and portrait on its own.
        row(replies, 0).findViewById(R.id.nick_name_tv).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(com.uc108.mobile.gamecenter.profilemodule.ui.NewUserInfoActivity.class.getName(),
                profile.getComponent().getClassName());
        assertEquals("2012", profile.getStringExtra("userId"));
        Activity homepage = Robolectric.buildActivity(com.uc108.mobile.gamecenter.profilemodule.ui.NewUserInfoActivity.class, profile).setup().get();
        waitFor(() -> "木子".equals(((TextView) homepage.findViewById(R.id.tv_userinfo_name)).getText().toString()));
        waitFor(() -> PortraitTest.showsPortrait2(homepage, homepage.getWindow().getDecorView(), R.id.userinfo_portrait));
    }

    @Test
    public void gameNewsListPagesAndOpensAnArticle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameNewsActivity.class)
                .putExtra("news_area_id", "101");
        GameNewsActivity a = Robolectric.buildActivity(GameNewsActivity.class, intent).setup().get();
        ViewGroup pull = a.findViewById(R.id.listview);
        ListView rows = ((com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshListView) pull).getRefreshableView();
        // The first page gives the list 12 items.
        waitFor(() -> rows.getCount() == 12);
        // Scrolls 300 pixels at a time, at most 20 times, until the list can scroll no further
        // down.
        for (int i = 0; i < 20 && rows.canScrollList(1); i++) {
            rows.scrollListBy(300);
        }
        long t = android.os.SystemClock.uptimeMillis();
        // A drag at the bottom from y 290 up to y 20 over 99 ms loads more, which brings the count
        // to 14.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 290, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 50, 200, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_MOVE, 50, 20, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 99, android.view.MotionEvent.ACTION_UP, 50, 20, 0));
        waitFor(() -> rows.getCount() == 14);

        // Back at the top, and after 100 ms so the selection settles, the item at position 1 is
        // clicked; it must open NewsDetailActivity for the news with id 12.
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(12, ((News) article.getSerializableExtra("news")).getId());
    }

    static NewsDetailActivity openArticle(long id) {
        // Gson reads this lenient JSON with unquoted names and single quotes; className becomes
        // the toolbar title.
        News news = new com.google.gson.Gson().fromJson("{id:" + id + ",title:'资讯',className:'公告'}", News.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("news", news);
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void newsArticleLoadsWithCommentsInPagesAndSends() throws Exception {
        signIn("player1", "123456");
        NewsDetailActivity a = openArticle(12);
        android.webkit.WebView page = a.findViewById(R.id.news_detail_wv);
        // The web view loads the article URL for the id, sending the signed-in player's UserId and
        // the AppVersion as extra headers.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news/detail?id=12"));
        assertEquals("10001", shadowOf(page).getLastAdditionalHttpHeaders().get("UserId"));
        assertEquals("1.0", shadowOf(page).getLastAdditionalHttpHeaders().get("AppVersion"));
        assertEquals("公告", ((TextView) a.findViewById(R.id.toolbar_tv)).getText().toString());
        RecyclerView rows = list(a);
        // 11 rows arrive first; scrolling to position 10 loads one more, and the sent comment then
        // adds a thirteenth, shown at position 1.
        waitFor(() -> count(rows) == 11);
        rows.scrollToPosition(10);
        waitFor(() -> count(rows) == 12);

        send(a, "写得真好啊");
        waitFor(() -> count(rows) == 13);
        assertEquals("快乐玩家", text(rows, 1, R.id.nick_name_tv));
    }

    @Test
    public void newsArticleWithoutCommentsShowsThePlaceholder() throws Exception {
        // An article with no comments gives two rows, the second holding the no-comment
        // placeholder.
        RecyclerView rows = list(openArticle(11));
        waitFor(() -> count(rows) == 2);
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.no_comment_tv).getVisibility());
    }
}
