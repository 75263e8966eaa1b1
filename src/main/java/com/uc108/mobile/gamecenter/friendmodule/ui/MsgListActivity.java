/*
 * Loads one kind of server message into a list and shows it in a RecyclerView. Subclasses supply
 * the layout, the kind string and the adapter, and onCreate uses them in that order. It then
 * requests the messages, rebuilds mMsgList from the reply and refreshes the adapter. The list
 * object itself is never replaced, so adapters built on it see every reload and deletion.
 * deleteMsg drops a row at once and only then asks the server to delete it.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.widgets.recyclerview.adapter.CommonAdapter;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.request.FriendRequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one kind of system messages from the friend server, oldest first; a message can be
 * deleted.
 */
public abstract class MsgListActivity extends BaseActivity {

    /**
     * Final and filled in place. Field initializers run before onCreate, so this instance already
     * exists when createAdapter hands it to a subclass adapter.
     */
    protected final List<ChatMessage> mMsgList = new ArrayList<>();
    private CommonAdapter<ChatMessage> mAdapter;

    protected abstract int layoutId();

    /** The kind of messages, as the server names it. */
    protected abstract String kind();

    protected abstract CommonAdapter<ChatMessage> createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold R.id.ibtn_back and R.id.rv_msg, because both are looked up right
        // after this.
        setContentView(layoutId());
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_msg);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = createAdapter();
        recyclerView.setAdapter(mAdapter);
        FriendRequestManager.getMessages(kind(), new JsonListener() {
            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                JSONArray data = json.optJSONArray("Data");
                // Cleared before filling, so a reply replaces the list instead of appending to it.
                // A reply without a "Data" array leaves the list empty.
                mMsgList.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    ChatMessage msg = ChatMessage.getInstance(false, Type.TXT);
                    msg.from = item.optString("UserID");
                    msg.msgTime = item.optLong("Time");
                    msg.typeId = item.optInt("TypeId");
                    ChatTextMessageBody body = new ChatTextMessageBody();
                    body.setMessage(item.optString("Text"));
                    msg.chatMessageBody = body;
                    // The raw item is kept so later steps can read fields that have no ChatMessage
                    // counterpart, such as "Id" when deleting or "Number" for flowers.
                    msg.attributeJson = item;
                    mMsgList.add(msg);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, Exception e, BaseResponse response) {
            }
        });
    }

    public void deleteMsg(ChatMessage msg) {
        // The row goes away before the request is sent, and neither outcome of the request touches
        // the list again.
        mMsgList.remove(msg);
        mAdapter.notifyDataSetChanged();
        // The server id comes from the stored raw item; when the item has no "Id" field, optInt
        // yields 0.
        FriendRequestManager.deleteMessage(msg.attributeJson.optInt("Id"), new JsonListener() {
            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
            }

            @Override
            public void onError(int code, Exception e, BaseResponse response) {
            }
        });
    }
}
