/*
 * Runs a customer-service chat on the conversation keyed by SERVICE_ID. onCreate asks the server
 * for the welcome text, the common-question types and the banner, and show() builds the adapter
 * from them. mHead holds rows that exist only on screen, and refresh() rebuilds mMessages each
 * time as mHead followed by the stored conversation. Typed questions are stored at once and then
 * wait for the server's answer through request(), which runs on a worker thread and delivers its
 * reply on the main thread. Tapped common questions store both the question and its answer with no
 * request.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ct108.tcysdk.data.GlobalData;
import com.ctsnschat.chat.CtSnsChatClient;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.bean.FeedBackAnswerType;
import com.uc108.mobile.gamecenter.friendmodule.bean.FeedBackBanner;
import com.uc108.mobile.gamecenter.friendmodule.ui.adapter.FeedbackAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer-service feedback: a welcome, the common questions (a tap asks one and shows its
 * answer), and typed questions answered by the server. My messages are msgType 1, the service's 2.
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Conversation key, and the peer id written into the from and to fields of service messages.
     */
    private static final String SERVICE_ID = "kefu";

    private RecyclerView mRvFeedback;
    private EditText mEtInput;
    private CtSnsChatConversation mConversation;
    /**
     * Final and handed to the adapter, so refresh() clears and refills this same list instead of
     * replacing it.
     */
    private final List<ChatMessage> mMessages = new ArrayList<>();
    /**
     * Head rows never enter the conversation, so they are rebuilt for each screen and never
     * stored.
     */
    private final List<ChatMessage> mHead = new ArrayList<>();
    private FeedbackAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mRvFeedback = (RecyclerView) findViewById(R.id.rv_feedback);
        mRvFeedback.setLayoutManager(new LinearLayoutManager(this));
        mEtInput = (EditText) findViewById(R.id.et_feedback_input);
        mConversation = CtSnsChatConversation.getConversation(SERVICE_ID);
        findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask(mEtInput.getText().toString().trim());
            }
        });
        // No request body. A failed request still calls show() with a null reply.
        request("chat/feedback", null, new Answer() {
            @Override
            public void onAnswer(JSONObject reply) {
                show(reply);
            }
        });
    }

    private void show(JSONObject reply) {
        ArrayList<FeedBackAnswerType> types = null;
        FeedBackBanner banner = null;
        // With a null reply, types and banner stay null and no welcome row is added, but the
        // expanded row below is still added and the adapter is still built.
        if (reply != null) {
            Gson gson = new Gson();
            types = gson.fromJson(reply.optJSONArray("answerTypes").toString(), new TypeToken<ArrayList<FeedBackAnswerType>>() {
            }.getType());
            banner = gson.fromJson(reply.optJSONObject("banner").toString(), FeedBackBanner.class);
            mHead.add(message(false, reply.optString("welcome")));
        }
        // An empty service row whose attributes get isExpand on top of the msgType set in
        // message(); attributeJson is never null here because message() always sets it.
        ChatMessage faq = message(false, "");
        try {
            faq.attributeJson.put("isExpand", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHead.add(faq);
        // The adapter exists only after the first reply; until then mAdapter is null and ask()
        // ignores input.
        mAdapter = new FeedbackAdapter(mConversation, this, mMessages, types, banner);
        mAdapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                onRootClicked();
            }
        });
        mRvFeedback.setAdapter(mAdapter);
        refresh();
    }

    private void refresh() {
        mMessages.clear();
        mMessages.addAll(mHead);
        mMessages.addAll(mConversation.getAllMessages());
        mAdapter.notifyDataSetChanged();
        // mHead always holds at least the expanded row, so the position is never negative.
        mRvFeedback.scrollToPosition(mMessages.size() - 1);
    }

    /** Asks a common question: it shows as mine, its answer as the service's. */
    public void sendMsg(FeedBackAnswerType.QuestionAndAnswerListBean questionAndAnswer) {
        // Both lines are stored in the conversation like typed ones, so they remain after a
        // refresh; the answer comes from local data, not from the server.
        mConversation.addMessage(message(true, questionAndAnswer.getQuestion()));
        mConversation.addMessage(message(false, questionAndAnswer.getAnswer()));
        refresh();
    }

    private void ask(String text) {
        if (TextUtils.isEmpty(text) || mAdapter == null) {
            return;
        }
        // The question is stored and shown before the request goes out. A null reply leaves it
        // unanswered without telling the user.
        mEtInput.setText("");
        mConversation.addMessage(message(true, text));
        refresh();
        try {
            request("chat/feedback/ask", new JSONObject().put("text", text), new Answer() {
                @Override
                public void onAnswer(JSONObject reply) {
                    if (reply != null) {
                        mConversation.addMessage(message(false, reply.optString("answer")));
                        refresh();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRootClicked() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);
    }

    private ChatMessage message(boolean mine, String text) {
        String me = String.valueOf(GlobalData.UserBasicInfo.getUserID());
        // Messages built here are stored locally already marked SUCCESS, and from and to are set
        // by side. attributeJson is replaced by a new object, so callers add their own attributes
        // after this returns.
        ChatMessage message = ChatMessage.getInstance(mine, Type.TXT);
        message.from = mine ? me : SERVICE_ID;
        message.to = mine ? SERVICE_ID : me;
        message.status = Status.SUCCESS;
        message.chatMessageBody = new ChatTextMessageBody(text);
        try {
            message.attributeJson = new JSONObject().put("msgType", mine ? 1 : 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private interface Answer {
        /** The server's reply, null when it could not be had. */
        void onAnswer(JSONObject reply);
    }

    /**
     * The server call runs on a ThreadManager worker, and any exception becomes a null reply. The
     * answer runs on the main thread and is skipped once the activity is finishing.
     */
    private void request(final String path, final JSONObject body, final Answer answer) {
        ThreadManager.getInstance().addTask(new TaskBase() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = CtSnsChatClient.request(path, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed for the main-thread runnable to capture it.
                final JSONObject result = reply;
                ThreadManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            answer.onAnswer(result);
                        }
                    }
                });
            }
        });
    }
}
