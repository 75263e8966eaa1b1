/*
 * Shows the stored messages in a list and lets the user delete them all. On creation it clears the
 * hall API's new-message flag and calls HallDbManager.markAllMsgRead before any view is built.
 * initView then wires the back and delete buttons, and initData loads the messages from
 * HallDbManager into a MessageAdapter. The delete button opens a confirm dialog whose positive
 * action empties the in-memory list, deletes the stored messages, refreshes the adapter and sends
 * a local MESSAGE_DEL_ALL broadcast.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.db.HallDbManager;
import com.uc108.mobile.gamecenter.ui.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {
    private ListView mMessageLV;
    private ImageButton mBackIBtn;
    private MessageAdapter messageAdapter;
    /**
     * Replaced in initData by the list from HallDbManager; that same instance is handed to the
     * adapter and later cleared by the delete dialog.
     */
    private List<Message> messageList = new ArrayList<Message>();
    private ImageButton delIBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ApiManager.getHallApi().setKeyHasNewMessageUnClick(false);
        HallDbManager.markAllMsgRead();
        // initView must run first, because initData sets the adapter on mMessageLV, which is only
        // assigned in initView.
        initView();
        initData();
    }

    private void initView() {
        mMessageLV = (ListView) findViewById(R.id.message_lv);
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay,
                        R.anim.activity_finsh);
            }
        });
        delIBtn = (ImageButton) findViewById(R.id.del_itbn);
        delIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDelAllDialog();
            }
        });

    }

    private void initData() {
        messageList=HallDbManager.getMessages();
        // A null result from the database becomes an empty list, so the adapter and the later
        // clear() never see null.
        if (messageList==null) {
            messageList=new ArrayList<Message>();
        }
        messageAdapter = new MessageAdapter(this, messageList);
        mMessageLV.setAdapter(messageAdapter);
        // Scrolls to the last row so the end of the list shows first.
        mMessageLV.setSelection(messageAdapter.getCount()-1);
    }

    private void showDelAllDialog() {
        HallAlertDialog.Builder builder = new HallAlertDialog.Builder(mContext);
        builder.setDescription("是否要删除所有消息");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Empties, in place, the list instance given to the adapter in initData, before
                // notifyDataSetChanged redraws it.
                messageList.clear();
                HallDbManager.delAllMessage();
               messageAdapter.notifyDataSetChanged();
                // Sent only after the local and stored data are gone, so receivers of
                // MESSAGE_DEL_ALL learn that every message was deleted.
                Intent broadCast = new Intent(
                        "MESSAGE_DEL_ALL");
                BroadcastManager.getInstance().sendLocalBroadcast(broadCast);
            }
        });
        // Cancel and dismissing the dialog only log; nothing is deleted.
        builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogUtil.d("setNegativeButton");
            }
        });
        builder.setOncancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                LogUtil.d("setOncancelListener");
            }
        });
        builder.show();
    }
}
