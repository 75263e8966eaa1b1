/*
 * Drives the friend screens under Robolectric against StubServer, which is restarted before every
 * test so each one starts from the same server data. A test signs a user in with openContacts,
 * then moves between screens by clicking views. Each time, next turns the intent the current
 * screen started into a real, set-up activity. Asynchronous server and chat work is awaited with
 * waitFor, which drains the main looper while it polls. row forces a RecyclerView to lay out so
 * its view holders exist, and tap gets a click past the app's double-click guard. Several tests
 * switch users partway through, and later assertions read the newly signed-in user's session.
 */
package com.uc108.mobile.gamecenter.friendmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.uc108.ctimageloader.PortraitTest;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.ctsnschat.chat.CtSnsChatClient;
import com.ctsnschat.chat.model.ChatMessage;
import com.uc108.mobile.gamecenter.friendmodule.ui.AddFriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.ChatActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FlowerFriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendAddActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendListActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendSearchActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.HuodongMsgActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.StrangerMsgActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.adapter.HuodongMsgAdapter;
import com.uc108.mobile.gamecenter.friendmodule.ui.adapter.StrangerMsgAdapter;
import com.uc108.mobile.gamecenter.profilemodule.ProfileApiImpl;
import com.uc108.mobile.gamecenter.profilemodule.ProfileScreensTest;
import com.uc108.mobile.gamecenter.profilemodule.ui.NearbyActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.NewMyUserinfoActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.fragment.QRCodeScanFragment;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.EngineUtils;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The friend screens against the stand-in friend server, each job from the contacts screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Polls up to 500 times, 20 ms apart (about ten seconds). Before each sleep it drains the main
     * looper so callbacks posted by background work are delivered. The condition is checked once
     * more after the loop, so a result that lands on the last round still counts; otherwise the
     * assert fails with "timed out".
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Signs the user in and opens the contacts screen, as the home's entry does. */
    static ActivityController<FriendActivity> openContacts(String user, String password, final int userId) throws Exception {
        // Logs out of the friend API and then signs in without a callback, so completion is
        // detected only by polling UserDataCenter for the expected numeric id.
        ApiManager.getFriendApi().friendLogout(true);
        Ct108UserSdk.login(user, password, null);
        waitFor(() -> UserDataCenter.getInstance().getUserID() == userId);
        // setup() runs create, start and resume. The screen is returned only once GlobalData holds
        // at least one friend or invitation, so callers can read those lists at once. A user with
        // neither would time out here.
        ActivityController<FriendActivity> contacts = Robolectric.buildActivity(FriendActivity.class).setup();
        waitFor(() -> !GlobalData.friendlist.isEmpty() || !GlobalData.invitelist.isEmpty());
        return contacts;
    }

    /** 联系人 → 好友 → 添加好友. */
    static AddFriendActivity openAddFriend(FriendActivity contacts) {
        // Each hop goes through next, which checks the started class, so a wrong navigation fails
        // at the hop that caused it.
        contacts.findViewById(R.id.rl_add_friend).performClick();
        FriendListActivity friendList = next(contacts, FriendListActivity.class);
        friendList.findViewById(R.id.tv_add_friend).performClick();
        return next(friendList, AddFriendActivity.class);
    }

    /**
     * Takes the latest intent that from started and asserts its target class. It then builds type
     * with that same intent, so extras reach the new screen. getNextStartedActivity consumes the
     * intent, and returns null if nothing was started, which makes getComponent throw here.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A RecyclerView that was never measured and laid out has no view holders, so this forces an
     * exact 1080 by 4000 pixel layout first. findViewHolderForAdapterPosition returns null for a
     * row that is not bound, and itemView then throws. The tests only read rows that fit in the
     * 4000 pixel height.
     */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap a second after any other, so the double-tap guard lets it through. */
    static void tap(View view) {
        // The guard is called once so its remembered time is now. The looper clock is then moved a
        // full second on, so the click that follows is not counted as the second half of a double
        // tap.
        CommonUtils.isFastDouleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if the row lacks
     * that id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The tests assert absolute values, such as flower counts of 4, 3, 7 and 1, which depend on
     * each test starting from the same server data.
     */
    @Before
    public void freshServer() {
        StubServer.stop();
        StubServer.start();
    }

    @Test
    public void contactsListFriendsShowTheInvitationDotAndBackRecordsTheTime() throws Exception {
        ActivityController<FriendActivity> controller = openContacts("player1", "123456", 10001);
        FriendActivity contacts = controller.get();
        ListView list = contacts.findViewById(R.id.lv_friend_msg);
        // Four rows are expected: positions 0 and 1 open the stranger and notice screens (see the
        // last test), and the two friends follow at 2 and 3.
        waitFor(() -> list.getCount() == 4);
        assertEquals("小红", list.getItemAtPosition(2));
        assertEquals("强哥", list.getItemAtPosition(3));
        View dot = contacts.findViewById(R.id.iv_red_point);
        // The red dot appears only after invitations load. It must be gone after leaving for the
        // friend list and coming back, so the check follows pause and resume rather than the
        // click.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        contacts.findViewById(R.id.rl_add_friend).performClick();
        next(contacts, FriendListActivity.class);
        controller.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
        contacts.findViewById(R.id.ibtn_back).performClick();
        assertTrue(contacts.isFinishing());
        // 0 is the default returned when the key is absent, so a value above 0 shows that pressing
        // back wrote the time.
        assertTrue(contacts.getSharedPreferences("hall", Context.MODE_PRIVATE).getLong("unread_chat_message_time", 0) > 0);
    }

    @Test
    public void searchAddWithAFlowerAndTheOtherAccepts() throws Exception {
        AddFriendActivity addFriend = openAddFriend(openContacts("player1", "123456", 10001).get());
        addFriend.findViewById(R.id.search_rl).performClick();
        FriendSearchActivity search = next(addFriend, FriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("player3");
        search.findViewById(R.id.tv_search).performClick();
        ListView results = search.findViewById(R.id.lv_search);
        // The search for player3 must give exactly one result, user 10003. getView with a null
        // convert view inflates a fresh row to read.
        waitFor(() -> results.getAdapter().getCount() == 1);
        View found = results.getAdapter().getView(0, null, results);
        assertEquals("序号: 10003", text(found, R.id.tv_user_id));
        found.findViewById(R.id.btn_add_friend).performClick();
        FriendAddActivity add = next(search, FriendAddActivity.class);
        // The decor view is passed because text only needs some ancestor of the pre-filled message
        // field.
        assertEquals("我是快乐玩家", text(add.getWindow().getDecorView(), R.id.et_friend_message));
        // tap rather than performClick, so the send is not swallowed by the double-click guard.
        // The screen finishing is the sign that the server accepted the request.
        tap(add.findViewById(R.id.tv_send));
        waitFor(add::isFinishing);
        assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
        // The count is read while player1 is still signed in; the next openContacts switches the
        // session to player3.
        assertEquals(4, ApiManager.getProfileApi().getFlowerCounts());

        openContacts("player3", "111111", 10003);
        // The friend list is built fresh for player3, and row 0 holds player1's pending
        // invitation, showing its flower as +1.
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        RecyclerView rv = friends.findViewById(R.id.rv_friend_list);
        View invite = row(rv, 0);
        assertEquals("快乐玩家", text(invite, R.id.tv_nick_name));
        assertEquals("+1", text(invite, R.id.tv_flower));
        invite.findViewById(R.id.btn_accept_friend).performClick();
        // The wait ends only when all three asynchronous effects have landed: the accepted label,
        // 10001 counted as a friend, and player3's flowers at 3, one less than the 4 player1 had
        // after sending.
        waitFor(() -> invite.findViewById(R.id.tv_add_accepted).getVisibility() == View.VISIBLE
                && ApiManager.getFriendApi().isMyFriend("10001") && ApiManager.getProfileApi().getFlowerCounts() == 3);
        // A newly built list shows the new friend at row 1, online.
        View me = row((RecyclerView) Robolectric.buildActivity(FriendListActivity.class).setup().get().findViewById(R.id.rv_friend_list), 1);
        assertEquals("快乐玩家", text(me, R.id.tv_nick_name));
        assertEquals("在线", text(me, R.id.tv_status));
        // Polls player1's chat feed from time 0 until it holds a message with TypeId 100.
        waitFor(() -> CtSnsChatClient.request("chat/messages?user=10001&since=0", null).toString().contains("\"TypeId\":100"));
    }

    @Test
    public void nearbyListsTheLocatedCitysOtherPlayersAndOneTappedGetsTheInvitation() throws Exception {
        AddFriendActivity addFriend = openAddFriend(openContacts("player1", "123456", 10001).get());
        addFriend.findViewById(R.id.add_friend_by_nearby_rl).performClick();
        NearbyActivity nearby = next(addFriend, NearbyActivity.class);
        ListView list = nearby.findViewById(R.id.lv_nearby);
        // The wait treats a non-null adapter as the nearby query having answered.
        waitFor(() -> list.getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(text(list.getAdapter().getView(i, null, list), R.id.tv_nearby_name)).append(' ');
        }
        // Each name is followed by one space, so three players give this string with a trailing
        // space; the order is the server's.
        assertEquals("小红 player3 阿强 ", names.toString());
        // Position 1 is the second listed player, player3 (10003), whose invitation list is
        // checked after switching users.
        list.performItemClick(null, 1, 1);
        FriendAddActivity add = next(nearby, FriendAddActivity.class);
        // The add screen learns where the request came from through the FROM_STR extra.
        assertEquals(FriendAddActivity.FROM_NEARBY, add.getIntent().getStringExtra(FriendAddActivity.FROM_STR));
        tap(add.findViewById(R.id.tv_send));
        waitFor(add::isFinishing);
        openContacts("player3", "111111", 10003);
        assertEquals("10001", GlobalData.invitelist.get(0).FriendId);
    }

    @Test
    public void nearbyInACityWithoutPlayersShowsTheEmptyText() throws Exception {
        AddFriendActivity addFriend = openAddFriend(openContacts("player1", "123456", 10001).get());
        // commit writes synchronously, so the new city is stored before the click makes the nearby
        // query run for a city with no players.
        addFriend.getSharedPreferences(ProfileApiImpl.PREF_LOCATION, Context.MODE_PRIVATE).edit()
                .putString(ProfileApiImpl.KEY_SHOW_CITY, "无锡").commit();
        addFriend.findViewById(R.id.add_friend_by_nearby_rl).performClick();
        View empty = next(addFriend, NearbyActivity.class).findViewById(R.id.tv_nearby_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void scanningAnotherUsersQrCodeOpensTheAddScreenAndTheInvitationReachesThem() throws Exception {
        Ct108UserSdk.login("player3", "111111", null);
        waitFor(() -> UserDataCenter.getInstance().getUserID() == 10003);
        NewMyUserinfoActivity theirs = Robolectric.setupActivity(NewMyUserinfoActivity.class);
        theirs.findViewById(R.id.btn_my_qr).performClick();
        // Reads the link shown in player3's QR popup; it later serves as the scanned result.
        String link = ProfileScreensTest.qrLink(shadowOf(theirs.getApplication()).getLatestPopupWindow().getContentView());

        AddFriendActivity addFriend = openAddFriend(openContacts("player1", "123456", 10001).get());
        ComponentName scanner = new ComponentName("demo.scanner", "demo.scanner.ScanActivity"); // the device's scanner app
        IntentFilter scan = new IntentFilter(QRCodeScanFragment.ACTION_SCAN);
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        // Without an activity that accepts ACTION_SCAN in the DEFAULT category, the scan intent
        // would not resolve to any app.
        shadowOf(addFriend.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(addFriend.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        addFriend.findViewById(R.id.add_friend_by_saoyisao_rl).performClick();
        // Idling runs the click's posted work, so the scan request has been started before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Answers the scan request with RESULT_OK and the link in SCAN_RESULT, which sends the add
        // screen on to FriendAddActivity marked FROM_SCAN.
        shadowOf(addFriend).receiveResult(shadowOf(addFriend).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", link));
        FriendAddActivity add = next(addFriend, FriendAddActivity.class);
        assertEquals(FriendAddActivity.FROM_SCAN, add.getIntent().getStringExtra(FriendAddActivity.FROM_STR));
        tap(add.findViewById(R.id.tv_send));
        waitFor(add::isFinishing);
        openContacts("player3", "111111", 10003);
        assertEquals("10001", GlobalData.invitelist.get(0).FriendId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFriendInAGameIsFollowedAfterTheDownloadOffer() throws Exception {
        GameCacheManager.getInstance().refresh(null);
        openContacts("player1", "123456", 10001);
        // The friend list can only name the game a friend plays once ddz is in the refreshed game
        // cache.
        waitFor(() -> GameCacheManager.getInstance().getAppCacheByAbbr("ddz") != null);
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        RecyclerView rv = friends.findViewById(R.id.rv_friend_list);
        // Rows are read by position: row 3 is an offline friend, row 2 the friend playing ddz.
        View away = row(rv, 3);
        assertEquals("强哥", text(away, R.id.tv_nick_name));
        assertEquals("离线", text(away, R.id.tv_status));
        View playing = row(rv, 2);
        assertEquals("斗地主 游戏中", text(playing, R.id.tv_status));
        // row is called again on every poll, so the avatar check sees the row after the image has
        // loaded.
        waitFor(() -> PortraitTest.showsPortrait2(friends, row(rv, 2), R.id.iv_avatar));
        // With the game not installed, follow first offers a download in a dialog. Confirming it
        // creates a task, which is cancelled at once so nothing keeps downloading into later
        // steps.
        playing.findViewById(R.id.iv_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.uc108.mobile.basecontent.R.id.btn_positive).performClick();
        assertTrue(GameDownloadManager.getInstance().getDownloadTask("demo.game.ddz") != null);
        GameDownloadManager.getInstance().cancelDownload("demo.game.ddz");

        // A package with a MAIN/LAUNCHER activity makes the game installed and launchable. The
        // second follow then starts that activity directly, passing the followed friend 10002 as
        // FollowUserId.
        PackageInfo game = new PackageInfo();
        game.packageName = "demo.game.ddz";
        game.versionCode = 21;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        ShadowPackageManager pm = shadowOf(friends.getPackageManager());
        pm.installPackage(game);
        ComponentName main = new ComponentName(game.packageName, "demo.game.ddz.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        playing.findViewById(R.id.iv_follow).performClick();
        Intent follow = shadowOf(friends).getNextStartedActivity();
        assertEquals(main, follow.getComponent());
        assertEquals("10002", follow.getStringExtra("FollowUserId"));

        // player2's friend 大刘 plays the plugin game 房卡跑得快: once it is downloaded, following goes through the engine
        openContacts("player2", "654321", 10002);
        waitFor(() -> GameCacheManager.getInstance().getAppCacheByAbbr("fkpdk") != null);
        FriendListActivity theirs = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        View plugin = row((RecyclerView) theirs.findViewById(R.id.rv_friend_list), 1);
        assertEquals("房卡跑得快 游戏中", text(plugin, R.id.tv_status));
        plugin.findViewById(R.id.iv_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.uc108.mobile.basecontent.R.id.btn_positive).performClick();
        // A plugin game takes three follows. The first, after the dialog, downloads the game. The
        // next starts the engine download instead of launching. Only once the engine .so file
        // exists does a third follow start the runtime AppActivity with the package name and
        // followed user 10006.
        waitFor(() -> GameUtils.isPluginGameInstalled("demo.game.fkpdk"));
        plugin.findViewById(R.id.iv_follow).performClick();
        assertTrue(EngineUtils.isEngineDownloading());
        waitFor(EngineUtils::hasEngineSoFile);
        plugin.findViewById(R.id.iv_follow).performClick();
        follow = shadowOf(theirs).getNextStartedActivity();
        assertEquals("com.uc108.mobile.runtime.AppActivity", follow.getComponent().getClassName());
        assertEquals("demo.game.fkpdk", follow.getStringExtra("packageName"));
        assertEquals("10006", follow.getStringExtra("FollowUserId"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void acceptingAGameInviteInTheChatOffersTheGame() throws Exception {
        GameCacheManager.getInstance().refresh(null);
        FriendActivity contacts = openContacts("player1", "123456", 10001).get();
        waitFor(() -> GameCacheManager.getInstance().getAppCacheByAbbr("ddz") != null);
        ApiManager.getFriendApi().openChatActivity(contacts, "10002");
        ChatActivity chat = next(contacts, ChatActivity.class);
        // Pushes a text in the invite format from 10002 to 10001 through the chat client, as if
        // the friend had sent it.
        CtSnsChatClient.request("chat/send", new JSONObject().put("from", "10002").put("to", "10001").put("type", "TXT")
                .put("text", "[tcysdk_invite]={\"GameCode\":\"ddz\"}"));
        RecyclerView rv = chat.findViewById(R.id.rv_chat_messages);
        waitFor(() -> {
            // Each poll moves the looper clock half a second, so delayed work posted by the chat
            // screen gets to run. The newest message is the last row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return rv.getAdapter().getItemCount() > 0 && row(rv, rv.getAdapter().getItemCount() - 1).findViewById(R.id.agreeinvite).getVisibility() == View.VISIBLE;
        });
        waitFor(() -> PortraitTest.showsPortrait2(chat, row(rv, rv.getAdapter().getItemCount() - 1), R.id.head));
        // ddz is cached but not installed, so accepting opens a dialog whose description is
        // checked for the download wording.
        row(rv, rv.getAdapter().getItemCount() - 1).findViewById(R.id.agreeinvite).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(com.uc108.mobile.basecontent.R.id.tv_description))
                .getText().toString().contains("下载"));
    }

    @Test
    public void anExpiredInvitationOffersToAskAgainAndRefusedRequestsSayWhy() throws Exception {
        openContacts("player1", "123456", 10001);
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        // Row 1 holds an invitation that has expired. Accepting it raises a dialog, and confirming
        // starts a screen for a result that carries the inviter 10003 as SearchUserData.
        View expired = row((RecyclerView) friends.findViewById(R.id.rv_friend_list), 1);
        expired.findViewById(R.id.btn_accept_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent ask = shadowOf(friends).getNextStartedActivityForResult().intent;
        assertEquals("10003", ((SearchUserData) ask.getSerializableExtra("searchUserData")).FriendId);

        // For the unknown id 99999 the error toast arrives asynchronously and the screen stays
        // open. For 10002, already a friend, the toast is there right after the tap, with no wait,
        // and the screen finishes.
        ApiManager.getFriendApi().openFriendAddActivity(friends, "", "99999", AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND, 0);
        FriendAddActivity nobody = next(friends, FriendAddActivity.class);
        tap(nobody.findViewById(R.id.tv_send));
        waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nobody.isFinishing());
        ApiManager.getFriendApi().openFriendAddActivity(friends, "", "10002", AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND, 0);
        FriendAddActivity friend = next(friends, FriendAddActivity.class);
        tap(friend.findViewById(R.id.tv_send));
        assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
        assertTrue(friend.isFinishing());
    }

    @Test
    public void askingAFriendForFlowersOnceADayAndTheFriendGivesInTheChat() throws Exception {
        FriendActivity contacts = openContacts("player1", "123456", 10001).get();
        contacts.findViewById(R.id.rl_add_friend).performClick();
        FriendListActivity friendList = next(contacts, FriendListActivity.class);
        friendList.findViewById(R.id.tv_flower_friend).performClick();
        FlowerFriendActivity flowers = next(friendList, FlowerFriendActivity.class);
        ListView list = flowers.findViewById(R.id.lv_flowerfriend);
        View first = list.getAdapter().getView(0, null, list);
        Button send = first.findViewById(R.id.btn_send);
        send.performClick();
        // The button is disabled once the server replies. The toast uses a custom view, so its
        // text is read from toasttext rather than getTextOfLatestToast.
        waitFor(() -> !send.isEnabled());
        assertEquals("发送成功", text(ShadowToast.getLatestToast().getView(), R.id.toasttext));

        FlowerFriendActivity again = Robolectric.buildActivity(FlowerFriendActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.lv_flowerfriend);
        View last = list2.getAdapter().getView(1, null, list2);
        assertEquals("小红", text(last, R.id.tv_nick_name));
        // The disabled state survives rebuilding the screen. Calling onSendClick directly gets
        // past the disabled button and yields the failure toast.
        assertFalse(last.findViewById(R.id.btn_send).isEnabled());
        ((com.uc108.mobile.gamecenter.friendmodule.ui.adapter.FlowerFriendAdapter) list2.getAdapter())
                .onSendClick(1, (Button) last.findViewById(R.id.btn_send));
        waitFor(() -> "发送失败".equals(text(ShadowToast.getLatestToast().getView(), R.id.toasttext)));

        // 小红 gets the ask in her chat and gives 2 of her 3 flowers from it.
        FriendActivity her = openContacts("player2", "654321", 10002).get();
        // Waiting for player2's loaded count of 3 fixes the starting point: giving 2 leaves 1,
        // checked at the end.
        waitFor(() -> ApiManager.getProfileApi().getFlowerCounts() == 3);
        ((ListView) her.findViewById(R.id.lv_friend_msg)).performItemClick(null, 2, 2);
        ChatActivity chat = next(her, ChatActivity.class);
        RecyclerView rv = chat.findViewById(R.id.rv_chat_messages);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return rv.getAdapter().getItemCount() > 0
                    && text(row(rv, rv.getAdapter().getItemCount() - 1), R.id.chattext).endsWith("立刻赠送");
        });
        TextView ask = row(rv, rv.getAdapter().getItemCount() - 1).findViewById(R.id.chattext);
        ((Spanned) ask.getText()).getSpans(0, ask.length(), ClickableSpan.class)[0].onClick(ask);
        // One press of plus makes the amount 2, as the resulting chat line states.
        chat.findViewById(R.id.tv_flower_plus).performClick();
        chat.findViewById(R.id.tv_flower_send).performClick();
        waitFor(() -> "我送了TA2朵鲜花".equals(text(row(rv, rv.getAdapter().getItemCount() - 1), R.id.chattext)));
        openContacts("player1", "123456", 10001);
        // player1 ends at 7 after receiving 2, so the count was 5 before the gift.
        waitFor(() -> ApiManager.getProfileApi().getFlowerCounts() == 7);
        openContacts("player2", "654321", 10002);
        waitFor(() -> ApiManager.getProfileApi().getFlowerCounts() == 1);
    }

    @Test
    public void strangerMessagesOpenTheProfileAndNoticesAreDeleted() throws Exception {
        FriendActivity contacts = openContacts("player1", "123456", 10001).get();
        ListView list = contacts.findViewById(R.id.lv_friend_msg);
        list.performItemClick(null, 0, 0);
        StrangerMsgActivity strangers = next(contacts, StrangerMsgActivity.class);
        RecyclerView rv = strangers.findViewById(R.id.rv_msg);
        // Two stranger messages are expected: a greeting from 10004 at row 0 and a flower gift at
        // row 1.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View hello = row(rv, 0);
        assertEquals("阿强", text(hello, R.id.usernameTv));
        assertEquals("你好，交个朋友吧", text(hello, R.id.descTv));
        assertEquals("他送你2朵鲜花，听说鲜花与缘分很配哦~", text(row(rv, 1), R.id.descTv));
        tap(hello.findViewById(R.id.openUserHomeTv));
        // Tapping the link starts a profile screen whose userId extra is the stranger's id.
        assertEquals("10004", shadowOf(strangers).getNextStartedActivity().getStringExtra("userId"));
        StrangerMsgAdapter strangerAdapter = (StrangerMsgAdapter) rv.getAdapter();
        // subList is a view of the adapter's own list, so it is copied into a new ArrayList before
        // being handed back as the whole new list.
        strangerAdapter.setMsgList(new ArrayList<>(strangerAdapter.getMsgList().subList(1, 2)));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("他送你2朵鲜花，听说鲜花与缘分很配哦~", text(row(rv, 0), R.id.descTv));

        list.performItemClick(null, 1, 1);
        HuodongMsgActivity notices = next(contacts, HuodongMsgActivity.class);
        RecyclerView rv2 = notices.findViewById(R.id.rv_msg);
        waitFor(() -> rv2.getAdapter().getItemCount() == 1);
        View notice = row(rv2, 0);
        // The notice is kept before deleting, so it can be handed back to the adapter afterwards.
        ChatMessage award = ((HuodongMsgAdapter) rv2.getAdapter()).getMsgList().get(0);
        assertEquals("获奖通知", text(notice, R.id.titleTv));
        // The long press opens a dialog, and clicking the parent of rl_content takes the action
        // that empties the list.
        notice.findViewById(R.id.contentLl).performLongClick();
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.rl_content).getParent()).performClick();
        assertEquals(0, rv2.getAdapter().getItemCount());
        // A list handed to the adapter is the one its rows show.
        HuodongMsgAdapter noticeAdapter = (HuodongMsgAdapter) rv2.getAdapter();
        noticeAdapter.setMsgList(new ArrayList<>(Collections.singletonList(award)));
        assertEquals(1, rv2.getAdapter().getItemCount());
        assertEquals("获奖通知", text(row(rv2, 0), R.id.titleTv));
    }
}
