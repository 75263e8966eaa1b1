/*
 * Shows and sends one friend's chat. onCreate looks up the friend, builds the input views and
 * binds the conversation, and the conversation's change callback reloads the whole message list
 * into the adapter. Text, image, voice and flower messages all leave through SnsBase.sendMessage.
 * Between onResume and onPause, mPoll asks SnsBase for new messages every three seconds. Voice is
 * recorded while the talk button is held: down starts a MediaRecorder, moving above the button
 * flags a cancel, and up or cancel stops it, while mLevel feeds the loudness to RecordVoiceView
 * every 100 ms for as long as mRecorder is non-null.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.VoiceHelper;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatImageMessageBody;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatMessageBody;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.ctsnschat.chat.model.ChatVoiceMessageBody;
import com.ctsnschat.chat.CtSnsChatClient;
import com.ctsnschat.tools.IMPathUtils;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.widget.flowerview.SendFlowerView;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.request.FriendRequestManager;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatFootBar;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatImageMsgItem;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatMsgItem;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatTextMsgItem;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatVoiceMsgItem;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.RecordVoiceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one friend (extra "friendId"): the conversation's rows, the text, emotion, image and
 * voice inputs, and a poll of the IM server for new messages while the screen shows.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, CtSnsChatConversation.OnMessageChangedListener {

    /**
     * Key of the intent extra holding the friend's id, which also names the conversation and the
     * image and voice folders used below.
     */
    public static final String EXTRA_FRIEND_ID = "friendId";
    /**
     * Request codes that onActivityResult matches for an album pick and a camera shot; the camera
     * file itself is held by ChatFootBar.
     */
    public static final int REQUEST_ALBUM = 101;
    public static final int REQUEST_CAMERA = 102;
    /**
     * Passed to requestPermissions when recording starts without permission. Nothing here resumes
     * recording when the grant arrives, so the user presses the button again.
     */
    private static final int REQUEST_RECORD_AUDIO = 103;
    /**
     * Delay in milliseconds between two receive polls.
     */
    private static final long POLL_INTERVAL = 3000;

    private String mFriendId;
    private FriendData mFriendData;
    private CtSnsChatConversation mConversation;
    /**
     * Replaced, not filled in place, on every conversation change; the adapter always reads this
     * field, so it sees the new list after the swap.
     */
    private List<ChatMessage> mMessages = new ArrayList<>();
    private RecyclerView mRvMessages;
    private MessageAdapter mAdapter;
    private EditText mEtInput;
    private Button mBtnEmotion;
    private Button mBtnVoiceMode;
    private Button mBtnPressTalk;
    private ChatFootBar mChatFootBar;
    private RecordVoiceView mRecordVoiceView;
    /**
     * Non-null exactly while a recording runs; stopRecording, mLevel and onPause all use this as
     * the "recording" test.
     */
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    /**
     * Uptime at the moment recording started, used to work out the length in whole seconds.
     */
    private long mRecordStart;
    /**
     * Set by move events while the button is held; it decides whether releasing the finger sends
     * the recording.
     */
    private boolean mRecordCancel;
    /**
     * Created with the activity on the main thread, so both runnables run there and may touch
     * views.
     */
    private final Handler mHandler = new Handler();

    /**
     * Reposts itself, so the single post in onResume starts an endless loop that only
     * removeCallbacks in onPause ends; each resume starts exactly one loop because each pause
     * removes it.
     */
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            SnsBase.receiveMessages();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Stops rescheduling itself as soon as mRecorder is null; stopRecording also removes it
     * directly.
     */
    private final Runnable mLevel = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                // getMaxAmplitude returns 0 to 32767, so this scales it to a level of 0 to 5, for
                // example 16384 * 6 / 32768 = 3. Multiplying before dividing keeps integer
                // precision, and 32767 * 6 fits easily in an int.
                mRecordVoiceView.refreshLondness(mRecorder.getMaxAmplitude() * 6 / 32768);
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mFriendId = getIntent().getStringExtra(EXTRA_FRIEND_ID);
        // findFriend never returns null, so the title below can read the fields directly.
        mFriendData = findFriend(mFriendId);
        ((TextView) findViewById(R.id.tv_chat_title)).setText(!TextUtils.isEmpty(mFriendData.Remark) ? mFriendData.Remark
                : !TextUtils.isEmpty(mFriendData.FriendName) ? mFriendData.FriendName : mFriendId);
        mEtInput = (EditText) findViewById(R.id.et_chat_input);
        mBtnEmotion = (Button) findViewById(R.id.btn_chat_emotion);
        mBtnVoiceMode = (Button) findViewById(R.id.btn_chat_voice_mode);
        mBtnPressTalk = (Button) findViewById(R.id.btn_chat_press_talk);
        mRvMessages = (RecyclerView) findViewById(R.id.rv_chat_messages);
        mRvMessages.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MessageAdapter();
        mRvMessages.setAdapter(mAdapter);
        // ChatFootBar is the click listener for the album and camera buttons, and it later
        // supplies the camera file and the permission helper.
        mChatFootBar = new ChatFootBar(this);
        findViewById(R.id.localIBtn).setOnClickListener(mChatFootBar);
        findViewById(R.id.cameraIBtn).setOnClickListener(mChatFootBar);
        mRecordVoiceView = new RecordVoiceView((RelativeLayout) findViewById(R.id.rl_chat_root));
        // These four buttons share onClick below, which tells them apart by view id.
        for (int id : new int[]{R.id.btn_chat_send, R.id.btn_chat_emotion, R.id.btn_chat_more, R.id.btn_chat_voice_mode}) {
            findViewById(id).setOnClickListener(this);
        }
        mBtnPressTalk.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPressTalk(event);
            }
        });
        // The listener is set before the first manual load. Because mMessages starts empty, any
        // stored messages make the list grow and it scrolls to the last one.
        mConversation = CtSnsChatConversation.getConversation(mFriendId);
        mConversation.setOnMessageChangedListener(this);
        onMessageChanged();
    }

    /**
     * Linear scan of the global friend list. When the list is null or holds no match, it returns a
     * new FriendData carrying only the id, so callers never need a null check.
     */
    private static FriendData findFriend(String friendId) {
        if (GlobalData.friendlist != null) {
            for (FriendData friend : GlobalData.friendlist) {
                if (friendId.equals(friend.FriendId)) {
                    return friend;
                }
            }
        }
        FriendData friend = new FriendData();
        friend.FriendId = friendId;
        return friend;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post, not postDelayed, so the first poll runs at once when the screen shows.
        mHandler.post(mPoll);
    }

    @Override
    protected void onPause() {
        // Polling stops while the screen is hidden. A recording in progress is dropped, not sent,
        // when the activity pauses.
        mHandler.removeCallbacks(mPoll);
        if (mRecorder != null) {
            stopRecording(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches the callback so the conversation no longer calls into this finished activity,
        // and stops any voice message still playing.
        mConversation.setOnMessageChangedListener(null);
        VoiceHelper.getInstance().stopVoice();
        super.onDestroy();
    }

    @Override
    public void onMessageChanged() {
        // The old size is taken before the swap. The list scrolls to the bottom only when it grew,
        // so deletions or status updates don't move the view.
        int count = mMessages.size();
        mMessages = mConversation.getAllMessages();
        mAdapter.notifyDataSetChanged();
        if (mMessages.size() > count) {
            mRvMessages.scrollToPosition(mMessages.size() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_chat_send) {
            String text = mEtInput.getText().toString();
            // Whitespace-only input is ignored, but the text is sent untrimmed and the field is
            // cleared only after a send.
            if (!TextUtils.isEmpty(text.trim())) {
                sendTextMessage(text);
                mEtInput.setText("");
            }
        } else if (id == R.id.btn_chat_emotion) {
            if (mChatFootBar.getIsEmotionExtraShowing()) {
                mChatFootBar.hideEmotionExtraView();
            } else {
                mChatFootBar.showEmotionExtraView();
            }
        } else if (id == R.id.btn_chat_more) {
            if (mChatFootBar.getIsFootExtraShowing()) {
                mChatFootBar.hideFootExtraView();
            } else {
                mChatFootBar.showFootExtraView();
            }
        } else if (id == R.id.btn_chat_voice_mode) {
            // The mode is read from the talk button's visibility; one tap swaps the talk button
            // and the text field, and the button label is set from the new mode.
            boolean toVoice = mBtnPressTalk.getVisibility() != View.VISIBLE;
            mBtnPressTalk.setVisibility(toVoice ? View.VISIBLE : View.GONE);
            mEtInput.setVisibility(toVoice ? View.GONE : View.VISIBLE);
            mBtnVoiceMode.setText(toVoice ? "键盘" : "语音");
        }
    }

    public String getFriendId() {
        return mFriendId;
    }

    public void addInputText(String text) {
        // getSelectionStart returns -1 when the field has no cursor, so the max() puts the text at
        // the start instead of passing a negative index.
        mEtInput.getText().insert(Math.max(mEtInput.getSelectionStart(), 0), text);
    }

    public void setBtnEmotionBackgroundKeyboard() {
        mBtnEmotion.setBackgroundResource(R.drawable.chat_btn_keyboard);
        mBtnEmotion.setText("键盘");
    }

    public void setBtnEmotionBackgroundEmotion() {
        mBtnEmotion.setBackgroundResource(R.drawable.chat_btn_emotion);
        mBtnEmotion.setText("表情");
    }

    public void deleteMessage(ChatMessage message) {
        // Only the conversation is changed here; mMessages picks up the removal when
        // onMessageChanged reloads it.
        mConversation.removeMessage(message);
    }

    public void sendTextMessage(String text) {
        send(Type.TXT, new ChatTextMessageBody(text));
    }

    private void send(Type type, ChatMessageBody body) {
        // The first argument is the same "mine" flag FeedbackActivity passes for its own messages.
        // Nothing is added to mMessages here; the row appears when the conversation reports a
        // change.
        ChatMessage message = ChatMessage.getInstance(true, type);
        message.to = mFriendId;
        message.chatMessageBody = body;
        SnsBase.sendMessage(message);
    }

    /** Shows the flower panel; the flowers picked move on the server and go as a flower message. */
    public void sendFlowerView() {
        // The panel is refilled with the profile's current flower count each time it opens.
        final SendFlowerView flowerView = (SendFlowerView) findViewById(R.id.sfv_chat_flower);
        flowerView.resetFlowerCount(ApiManager.getProfileApi().getFlowerCounts());
        flowerView.setCloseListener(new SendFlowerView.CloseListener() {
            @Override
            public void close() {
                flowerView.setVisibility(View.GONE);
            }
        });
        flowerView.setSendFlowerListener(new SendFlowerView.SendFlowerListener() {
            @Override
            public void sendFlower(final int num) {
                flowerView.setVisibility(View.GONE);
                // Choosing zero only closes the panel; no request goes out.
                if (num > 0) {
                    // The friend server moves the flowers; the flower message follows once it has.
                    FriendRequestManager.sendFlower(mFriendId, num, new JsonListener() {
                        @Override
                        public void onSuccess(JSONObject json, BaseResponse response) {
                            // The server's new count is stored before the success check, so the
                            // profile count is updated even when the reply reports a failure.
                            if (json.optJSONObject("Data") != null) {
                                ApiManager.getProfileApi().setFlowerCounts(json.optJSONObject("Data").optInt("Number"));
                            }
                            // On failure the server's own message is shown and no chat message is
                            // sent.
                            if (!json.optBoolean("Successed")) {
                                ToastUtils.showToastNoRepeat(json.optString("Message"));
                                return;
                            }
                            // The flower goes as a plain text message. attributeJson carries the
                            // count and an ExtData value that is a JSON string, not a nested
                            // object.
                            ChatMessage message = ChatMessage.getInstance(true, Type.TXT);
                            message.to = mFriendId;
                            message.chatMessageBody = new ChatTextMessageBody("送你" + num + "朵鲜花");
                            try {
                                message.attributeJson = new JSONObject().put("Number", num)
                                        .put("ExtData", new JSONObject().put("MyMsgText", "我送了TA" + num + "朵鲜花").toString());
                            } catch (JSONException e) {
                                // If building the attributes fails, the message still goes out as
                                // plain text without them.
                                e.printStackTrace();
                            }
                            SnsBase.sendMessage(message);
                        }

                        @Override
                        public void onError(int code, Exception e, BaseResponse response) {
                            ToastUtils.showToastNoRepeat(R.string.network_error);
                        }
                    });
                }
            }
        });
        flowerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or shot sends nothing, whichever request it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            // The picked image is copied into the conversation's image folder under a timestamp
            // name, so the message points at a local file path. Any failure while copying skips
            // the send.
            File file = new File(IMPathUtils.getImagePath(mFriendId), System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 FileOutputStream out = new FileOutputStream(file)) {
                // readAll loads the whole picture into memory before writing it out.
                out.write(CtSnsChatClient.readAll(in));
                send(Type.IMAGE, new ChatImageMessageBody(file.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CAMERA && mChatFootBar.getCameraFile() != null && mChatFootBar.getCameraFile().exists()) {
            send(Type.IMAGE, new ChatImageMessageBody(mChatFootBar.getCameraFile().getPath()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result, the record-audio one included, is forwarded to the foot bar's
        // helper when it has one.
        if (mChatFootBar.helper != null) {
            mChatFootBar.helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean onPressTalk(MotionEvent event) {
        // Returns true for every event so the button keeps receiving the gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                // y is relative to the button, so a negative value means the finger is above its
                // top edge. Moving back down clears the flag, so the cancel state follows the last
                // move.
                mRecordCancel = event.getY() < 0;
                mRecordVoiceView.showCancelText(mRecordCancel);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger sends unless a cancel was flagged; a system ACTION_CANCEL
                // never sends.
                stopRecording(!mRecordCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                break;
        }
        return true;
    }

    private void startRecording() {
        // Without permission it asks for it and returns with mRecorder still null; the following
        // move and up events then reach stopRecording's null guard and do nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // Stops any voice message that is playing before the microphone opens.
        VoiceHelper.getInstance().stopVoice();
        mRecordCancel = false;
        // Each recording gets its own AMR file, named by timestamp, in this friend's voice folder.
        mVoiceFile = new File(IMPathUtils.getVoicePath(mFriendId), System.currentTimeMillis() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getPath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // Releasing and clearing the recorder makes every later stop a no-op, so a failed
            // start leaves no recording state behind.
            mRecorder.release();
            mRecorder = null;
            mRecordVoiceView.showRecordErrorDialog();
            return;
        }
        mRecordStart = SystemClock.uptimeMillis();
        mRecordVoiceView.showRecordingView();
        mRecordVoiceView.showCancelText(false);
        mHandler.post(mLevel);
    }

    private void stopRecording(boolean send) {
        if (mRecorder == null) {
            return;
        }
        // The loudness loop stops first, so it never reads a recorder that is being released.
        mHandler.removeCallbacks(mLevel);
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when it is stopped right after start. Such a recording is then never sent.
            mRecorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        mRecorder.release();
        mRecorder = null;
        mRecordVoiceView.hideRecordingView();
        // Truncated to whole seconds: 1.9 s gives 1, and 0.8 s gives 0.
        int seconds = (int) ((SystemClock.uptimeMillis() - mRecordStart) / 1000);
        // Recordings under one second are not sent and their file is deleted. The error dialog
        // appears only when the user meant to send, so a cancel or a pause deletes the file
        // silently.
        if (send && seconds >= 1) {
            send(Type.VOICE, new ChatVoiceMessageBody(mVoiceFile.getPath(), seconds));
            return;
        }
        mVoiceFile.delete();
        if (send) {
            mRecordVoiceView.showRecordErrorDialog();
        }
    }

    private boolean isMine(ChatMessage message) {
        // Compares the sender with the current user id turned into a string.
        return message.from.equals(GlobalData.UserBasicInfo.getUserID() + "");
    }

    /**
     * Rows are the ChatMsgItem kinds, one view type per body kind and side; each holder keeps its
     * item and rebinds it.
     */
    private class MessageAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage message = mMessages.get(position);
            // The view type is kind * 2 + side, so text is 0 or 1, image 2 or 3, and voice 4 or 5.
            // For example, my voice message gives 2 * 2 + 1 = 5, and odd values are my own
            // messages.
            int kind = message.chatMessageBody instanceof ChatImageMessageBody ? 1
                    : message.chatMessageBody instanceof ChatVoiceMessageBody ? 2 : 0;
            return kind * 2 + (isMine(message) ? 1 : 0);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout depends only on the side; the body kind is chosen later, when the item is
            // built in onBindViewHolder.
            View view = getLayoutInflater().inflate(viewType % 2 == 1 ? R.layout.item_chat_msg_right : R.layout.item_chat_msg_left, parent, false);
            // The holder's own bind is empty because binding is done by the ChatMsgItem stored in
            // the view's tag.
            return new BaseViewHolder(view) {
                @Override
                public void onBindViewHolder(Object data) {
                }
            };
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            ChatMessage message = mMessages.get(position);
            // The item lives in the view tag. Because view types separate kinds, a recycled view
            // always holds the same kind of item and is only refreshed with the new message and
            // position.
            ChatMsgItem item = (ChatMsgItem) holder.itemView.getTag();
            if (item != null) {
                item.refreshUI(message, position);
                return;
            }
            // Dividing the view type by 2 recovers the kind, for example 5 / 2 = 2, which builds a
            // voice item.
            int kind = getItemViewType(position) / 2;
            item = kind == 1 ? new ChatImageMsgItem(holder, mConversation, message, mFriendData, ChatActivity.this)
                    : kind == 2 ? new ChatVoiceMsgItem(holder, mConversation, message, mFriendData, ChatActivity.this)
                    : new ChatTextMsgItem(holder, mConversation, message, mFriendData, ChatActivity.this);
            holder.itemView.setTag(item);
        }
    }
}
