/*
 * Opens the chat screen the way the friend API does and exercises it against StubServer. The flows
 * covered are: text with an emotion, a reply arriving, copy and delete from the long-press menu,
 * resending after a failure, the special row kinds, voice, album images and the foot bar panels.
 * Friend messages are sent into the server with CtSnsChatClient.request, and the screen picks them
 * up on its own, so every check after a send goes through waitFor. waitFor keeps advancing the
 * main looper until its condition holds or ten seconds pass. lastRow lays the message list out at
 * a fixed size so the last adapter position has a bound view to read. setUp signs in user 10001
 * with friends 10002 and 10004 before any screen opens.
 */
package com.uc108.mobile.gamecenter.friendmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ctsnschat.chat.CtSnsChatClient;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.model.ChatMessage;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.friendmodule.ui.AddFriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.ChatActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendAddActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatMsgItem;
import com.uc108.mobile.gamecenter.ui.ImageViewActivity;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The chat screen as the friend list opens it, against the stand-in IM server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Plain host activity the friend API starts the chat from; its shadow keeps the intent that
     * was started.
     */
    private Activity mHome;

    @Before
    public void setUp() {
        // Started before any screen opens so the screen's first requests reach the server.
        StubServer.start();
        UserDataCenter.getInstance().setUserData(10001, null);
        GlobalData.friendlist.clear();
        // Only 10002 and 10004 are friends, so 10005, opened in specialRows, is treated as a
        // stranger.
        for (String id : new String[]{"10002", "10004"}) {
            FriendData friend = new FriendData();
            friend.FriendId = id;
            friend.FriendName = "好友" + id;
            friend.State = 1;
            GlobalData.friendlist.add(friend);
        }
        mHome = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test's clock starts anew: forget the last test's tap of the double-tap guard.
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
    }

    /**
     * openChatActivity only records a started intent on the host's shadow; building ChatActivity
     * from that intent and running setup gives the live screen with the extras the API put in.
     */
    private ChatActivity open(String friendId) {
        ApiManager.getFriendApi().openChatActivity(mHome, friendId);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(mHome).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper (and the screen's poll) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each round moves looper time 500 ms ahead to run scheduled work, then
        // sleeps 20 ms in real time so threads talking to the server can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    /**
     * A condition that throws, such as one calling findViewById on a null last row, counts as not
     * yet true, so waitFor keeps polling instead of failing.
     */
    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** A user's taps on the foot bar are more than a moment apart. */
    private static void pause() {
        // Called between two foot-bar taps so the second tap is not taken as a repeat of the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View lastRow(ChatActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_chat_messages);
        // A detached RecyclerView has no size; measuring and laying it out at 480 by 4000 pixels
        // binds rows, so the last position has a holder. The result is null when that position has
        // no bound holder, for example in an empty list, where the position is -1.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null ? null : holder.itemView;
    }

    private static String lastText(ChatActivity chat) {
        View row = lastRow(chat);
        // Returns an empty string when there is no last row, so equality checks inside waitFor
        // simply stay false.
        return row == null ? "" : ((TextView) row.findViewById(R.id.chattext)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for any TextView whose text contains the given piece;
     * footBarPanelsAndARefusedCamera uses it on a dialog's whole decor view.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The friend sends a message through the IM server. */
    private static void friendSends(String from, String text, JSONObject attribute) throws Exception {
        // Builds a TXT message from the given friend to 10001. When an attribute is given it is
        // added too, and the screen chooses special rows from it, such as a gift Number or a
        // TypeId.
        JSONObject json = new JSONObject().put("from", from).put("to", "10001").put("type", "TXT").put("text", text);
        CtSnsChatClient.request("chat/send", attribute == null ? json : json.put("attribute", attribute));
    }

    @Test
    public void textWithEmotionIsSentAndAReplyArrives() throws Exception {
        final ChatActivity chat = open("10002");
        EditText input = (EditText) chat.findViewById(R.id.et_chat_input);
        input.setText("你好");
        // Puts the cursor after the two typed characters, so the emotion is inserted at the end of
        // the text.
        input.setSelection(2);
        chat.findViewById(R.id.btn_chat_emotion).performClick();
        pause();
        // The emotion goes into the text as its bracketed code and is drawn as exactly one
        // ImageSpan.
        chat.findViewById(R.id.emotion3).performClick();
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The progress view turns invisible once the send has finished.
        waitFor(() -> lastRow(chat).findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        TextView text = (TextView) lastRow(chat).findViewById(R.id.chattext);
        assertEquals("你好[可怜]", text.getText().toString());
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        // Querying the server's message list for 10002 from 0 confirms the text reached the
        // server, not just the screen.
        assertTrue(CtSnsChatClient.request("chat/messages?user=10002&since=0", null).toString().contains("你好[可怜]"));

        lastRow(chat).findViewById(R.id.bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_copy_text).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好[可怜]", clip.getText().toString());

        // The reply becomes the last row with a red-dot view; deleting it from the long-press menu
        // makes the sent message the last row again.
        friendSends("10002", "收到", null);
        waitFor(() -> "收到".equals(lastText(chat)));
        assertNotNull(lastRow(chat).findViewById(R.id.reddot));
        lastRow(chat).findViewById(R.id.bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete_msg).performClick();
        waitFor(() -> "你好[可怜]".equals(lastText(chat)));

        // player2 signs in in place of player1: the message sent to her before player1's last one shows in her chat
        UserDataCenter.getInstance().setUserData(10002, null);
        FriendData player1 = new FriendData();
        player1.FriendId = "10001";
        GlobalData.friendlist.add(player1);
        final ChatActivity hers = open("10001");
        waitFor(() -> "你好[可怜]".equals(lastText(hers)));
        assertTrue(CtSnsChatConversation.getConversation("10002").getAllMessages().isEmpty()); // player1's chat with her is gone
    }

    @Test
    public void aFailedMessageIsResent() throws Exception {
        final ChatActivity chat = open("10004");
        // With the server stopped the send fails and the row shows its resend view. After a
        // restart, tapping resend sends again, hides the progress and removes the resend view.
        StubServer.stop();
        chat.sendTextMessage("在吗");
        waitFor(() -> lastRow(chat).findViewById(R.id.resend).getVisibility() == View.VISIBLE);
        StubServer.start();
        lastRow(chat).findViewById(R.id.resend).performClick();
        waitFor(() -> lastRow(chat).findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.resend).getVisibility());
    }

    @Test
    public void specialRows() throws Exception {
        AppBean game = new AppBean();
        game.gameAbbreviation = "ddz";
        game.gameName = "斗地主";
        game.isSocialGame = true;
        game.iconUrl = "img/ddz.png";
        // A social game with abbreviation ddz is put in the game cache, so an invite naming
        // GameCode ddz can show that game's name and icon.
        GameCacheManager.getInstance().setAppBeans(Collections.singletonList(game));
        final ChatActivity chat = open("10002");
        // Special rows in turn: a gift text with a Number attribute, an invite, an emotion code
        // shown as an image with the text hidden, and the rows for TypeId 100 and TypeId 1006.
        friendSends("10002", "送你3朵鲜花", new JSONObject().put("Number", 3));
        waitFor(() -> "送你3朵鲜花".equals(lastText(chat)));
        friendSends("10002", "[tcysdk_invite]={\"GameCode\":\"ddz\"}", null);
        waitFor(() -> lastRow(chat).findViewById(R.id.inviteRl).getVisibility() == View.VISIBLE);
        assertEquals("我在[斗地主]开好房等你,快来一起玩!", ((TextView) lastRow(chat).findViewById(R.id.inviteTextTv)).getText().toString());
        assertTrue(((com.facebook.drawee.view.DraweeView<?>) lastRow(chat).findViewById(R.id.inviteGameIv)).getController().toString().contains("img/ddz.png"));
        assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.agreeinvite).getVisibility());
        friendSends("10002", "[tcysdk_emotion]=tcy_emotion_5", null);
        waitFor(() -> lastRow(chat).findViewById(R.id.chatimage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.chattext).getVisibility());
        friendSends("10002", "", new JSONObject().put("TypeId", 100));
        waitFor(() -> "我们已经成为好友，现在可以开始聊天了".equals(lastText(chat)));
        friendSends("10002", "", new JSONObject().put("TypeId", 1006));
        waitFor(() -> lastText(chat).endsWith("立刻赠送"));
        // Tapping the first clickable span of the TypeId 1006 row shows the flower view.
        TextView ask = (TextView) lastRow(chat).findViewById(R.id.chattext);
        ((Spanned) ask.getText()).getSpans(0, ask.length(), ClickableSpan.class)[0].onClick(ask);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sfv_chat_flower).getVisibility());

        // 10005 is not in the friend list, so the sent message is hidden behind a hint row. The
        // hint's blue clickable end starts FriendAddActivity for a result, carrying that user's
        // data.
        final ChatActivity stranger = open("10005");
        stranger.sendTextMessage("你好");
        waitFor(() -> lastRow(stranger).findViewById(R.id.messagemain).getVisibility() == View.GONE);
        TextView hint = (TextView) lastRow(stranger).findViewById(R.id.hinttext);
        assertTrue(hint.getText().toString().endsWith("发送好友验证"));
        assertEquals(chat.getResources().getColor(R.color.tcy_font_color_blue),
                ((Spanned) hint.getText()).getSpans(0, hint.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        ShadowActivity.IntentForResult add = shadowOf(stranger).getNextStartedActivityForResult();
        assertEquals(FriendAddActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND, add.requestCode);
        assertEquals("10005", ((SearchUserData) add.intent.getSerializableExtra("searchUserData")).FriendId);
    }

    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        // Every media source reports 4000 ms, so playback has a duration to run for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        final ChatActivity chat = open("10002");
        // Recording needs RECORD_AUDIO granted before the talk button is pressed.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.btn_chat_voice_mode).performClick();
        View talk = chat.findViewById(R.id.btn_chat_press_talk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding the button for three seconds of looper time gives a recording shown as 3 seconds
        // long, while a press released at once is rejected with the error view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_recording).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ic_record0).getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_recording).getVisibility());
        waitFor(() -> "3\"".equals(((TextView) lastRow(chat).findViewById(R.id.voicelength)).getText().toString()));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_record_error).getVisibility());

        // A VOICE message with a short data payload arrives from the friend unheard, so its red
        // dot shows. Tapping the bubble starts the play animation and hides the dot.
        CtSnsChatClient.request("chat/send", new JSONObject().put("from", "10002").put("to", "10001")
                .put("type", "VOICE").put("name", "v.amr").put("length", 4).put("data", "AAEC"));
        waitFor(() -> lastRow(chat).findViewById(R.id.reddot).getVisibility() == View.VISIBLE);
        lastRow(chat).findViewById(R.id.bubble).performClick();
        ImageView voice = (ImageView) lastRow(chat).findViewById(R.id.voiceimage);
        assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());
        assertEquals(View.INVISIBLE, lastRow(chat).findViewById(R.id.reddot).getVisibility());
    }

    @Test
    public void anImageFromTheAlbumIsSentShownSavedAndDeleted() throws Exception {
        final ChatActivity chat = open("10002");
        // A small file in the cache directory is handed back as the picked image through
        // receiveResult.
        File picked = new File(chat.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        chat.findViewById(R.id.btn_chat_more).performClick();
        pause();
        chat.findViewById(R.id.localIBtn).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The image layer shows once the row holds an image, and the progress view turns invisible
        // once its send is done.
        waitFor(() -> lastRow(chat).findViewById(R.id.chatimage_layer).getVisibility() == View.VISIBLE
                && lastRow(chat).findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        lastRow(chat).findViewById(R.id.bubble).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given a file uri for the local image.
        assertTrue(viewer.getStringExtra("url").startsWith("file:///"));

        lastRow(chat).findViewById(R.id.bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_saveimage).performClick();
        // Saving is confirmed only by the toast. Deleting removes the image row, so the last row
        // is then either absent or no longer an image.
        waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        lastRow(chat).findViewById(R.id.bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete_msg).performClick();
        waitFor(() -> lastRow(chat) == null || lastRow(chat).findViewById(R.id.chatimage_layer).getVisibility() != View.VISIBLE);
    }

    @Test
    public void footBarPanelsAndARefusedCamera() throws Exception {
        ChatActivity chat = open("10002");
        // The emotion and more panels exclude each other: opening more hides the emotion panel,
        // and the emotion button's label turns back.
        chat.findViewById(R.id.btn_chat_emotion).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emotionextra).getVisibility());
        assertEquals("键盘", ((TextView) chat.findViewById(R.id.btn_chat_emotion)).getText().toString());
        chat.findViewById(R.id.btn_chat_more).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.footextra).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.emotionextra).getVisibility());
        assertEquals("表情", ((TextView) chat.findViewById(R.id.btn_chat_emotion)).getText().toString());

        pause();
        // The camera button asks for the CAMERA permission; answering with -1 (PERMISSION_DENIED)
        // shows a dialog whose text mentions the camera.
        chat.findViewById(R.id.cameraIBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), "相机"));
    }

    @Test
    public void aRowShowsOnlyItsOwnMessageAndOnlyTheBubblePlays() throws Exception {
        // Voice sources report 2000 ms here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ChatActivity chat = open("10002");
        CtSnsChatClient.request("chat/send", new JSONObject().put("from", "10002").put("to", "10001")
                .put("type", "VOICE").put("name", "w.amr").put("length", 2).put("data", "AAEC"));
        waitFor(() -> lastRow(chat).findViewById(R.id.reddot).getVisibility() == View.VISIBLE);
        // A tap on the avatar neither plays the voice nor clears the red dot; only marking the
        // message as listened in the conversation clears it.
        lastRow(chat).findViewById(R.id.head).performClick();
        assertEquals(null, ((ImageView) lastRow(chat).findViewById(R.id.voiceimage)).getDrawable());
        assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.reddot).getVisibility());
        List<ChatMessage> messages = CtSnsChatConversation.getConversation("10002").getAllMessages();
        CtSnsChatConversation.getConversation("10002").setMessageListened(messages.get(messages.size() - 1));
        waitFor(() -> lastRow(chat).findViewById(R.id.reddot).getVisibility() == View.GONE);

        friendSends("10002", "一段文字", null);
        waitFor(() -> "一段文字".equals(lastText(chat)));
        friendSends("10002", "[tcysdk_emotion]=tcy_emotion_1", null);
        // Counts from the earlier list size, so the wait ends only when both new messages are in
        // the conversation.
        final int count = messages.size() + 2;
        waitFor(() -> CtSnsChatConversation.getConversation("10002").getAllMessages().size() == count);
        messages = CtSnsChatConversation.getConversation("10002").getAllMessages();
        // Binds one row's ChatMsgItem first to the text message and then to the emotion message.
        // Only the emotion's state may remain: the image shown and the text hidden.
        View row = lastRow(chat);
        ((ChatMsgItem) row.getTag()).refreshUI(messages.get(messages.size() - 2), 0);
        ((ChatMsgItem) row.getTag()).refreshUI(messages.get(messages.size() - 1), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chatimage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.chattext).getVisibility());
    }
}
