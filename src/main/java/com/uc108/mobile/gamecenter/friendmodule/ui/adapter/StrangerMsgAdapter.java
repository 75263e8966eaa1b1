/*
 * Binds private messages from strangers to list rows, each showing the sender's name and portrait
 * from the message's attributeJson, a message line, and a time header when enough time has passed
 * since the previous message. createHolderView inflates a row through getView, and each holder's
 * onBindViewHolder calls setViewHolder with its current adapter position. Flower messages, as
 * MsgUtils.isFlowerMsg judges them, get a generated line built from the Number attribute and a
 * button that replays the animation through StrangerMsgActivity; other messages show their text
 * body. A long press opens a delete dialog whose tap calls deleteMsg on that activity, so the
 * adapter must be built with a StrangerMsgActivity.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.cymevo.m.widgets.recyclerview.adapter.CommonAdapter;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.StrangerMsgActivity;
import com.uc108.mobile.gamecenter.friendmodule.utils.MsgUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 陌生人私信
 */

public class StrangerMsgAdapter extends CommonAdapter<ChatMessage> {
    /**
     * Used to inflate rows and the dialog, and cast to StrangerMsgActivity for the replay and
     * delete actions; any other Activity type makes those casts throw ClassCastException.
     */
    private Activity activity;
    /**
     * Read by showTimeString for the previous message's time, so it must be the same list that
     * drives the rows.
     */
    private List<ChatMessage> msgList;

    public StrangerMsgAdapter(Activity activity, List<ChatMessage> msgList) {
        super(msgList);
        this.msgList = msgList;
        this.activity = activity;
    }

    /**
     * Swaps the list that the rows and showTimeString read, then redraws every row.
     */
    public void setMsgList(List<ChatMessage> msgList) {
        this.msgList = msgList;
        mDatas = msgList;
        this.notifyDataSetChanged();
    }

    public List<ChatMessage> getMsgList() {
        return msgList;
    }

    /**
     * Inflates one row without attaching it to the parent and caches each child view on the
     * holder.
     */
    public  ViewHolder getView(ViewGroup viewGroup){
        View view = activity.getLayoutInflater().inflate(R.layout.stranger_msg_item, viewGroup,false);
        final ViewHolder viewHolder =new ViewHolder(view);
        viewHolder.timeTv = (TextView)view.findViewById(R.id.timeTv);
        viewHolder.avatarIv = (PortraitAndFrameView) view.findViewById(R.id.avatarIv);
        viewHolder.usernameTv = (TextView)view.findViewById(R.id.usernameTv);
        viewHolder.descTv = (TextView)view.findViewById(R.id.descTv);
        viewHolder.openUserHomeTv = (TextView)view.findViewById(R.id.openUserHomeTv);
        viewHolder.reshowAnimTv = (TextView)view.findViewById(R.id.reshowAnimTv);
        viewHolder.contentLl = (RelativeLayout) view.findViewById(R.id.contentLl);
        return viewHolder;
    }

    private void setViewHolder(final ViewHolder viewHolder, final ChatMessage msg, int position){
        // A message without attributeJson gets an empty one, so its row is bound like any other
        // and keeps no text or listener of the message a reused row showed before.
        if(msg.attributeJson == null){
            msg.attributeJson = new JSONObject();
        }
        showTimeString(viewHolder,msg,position);

        // optString returns an empty string for a missing key, so a message without UserName shows
        // a blank name.
        viewHolder.usernameTv.setText(msg.attributeJson.optString("UserName"));
        String url = msg.attributeJson.optString("Portrait");
        // Loads the portrait from the Portrait attribute, passing -1 where a sex value is
        // expected.
        DefaultPortraitUtils.loadPortrait(viewHolder.avatarIv, url, null, -1);

        // Opens the sender's profile by the UserID attribute with the source label "陌生人私信"; a tap
        // flagged as a fast double click is only recorded by analytics.
        viewHolder.openUserHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if(CommonUtils.isFastDouleClick()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                ApiManager.getProfileApi().openUserinfoActivity(activity, msg.attributeJson.optString("UserID"), "陌生人私信");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        viewHolder.contentLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteMsgDialog(msg);
                return false;
            }
        });
        // Asks the activity to replay the flower animation for this message, always passing 0 as
        // the second argument.
        viewHolder.reshowAnimTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ((StrangerMsgActivity)activity).parseFlowerMsgAndShowAnim(msg, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // A flower message's line is built from its Number attribute; for example, a Number of "9"
        // gives "他送你9朵鲜花，听说鲜花与缘分很配哦~". Any other message is cast to a text body, so it must carry
        // a ChatTextMessageBody.
        if(MsgUtils.isFlowerMsg(msg)) {
            viewHolder.descTv.setText("他送你" + msg.attributeJson.optString("Number") + "朵鲜花，听说鲜花与缘分很配哦~");
            viewHolder.reshowAnimTv.setVisibility(View.VISIBLE);
        }else {
            viewHolder.descTv.setText(((ChatTextMessageBody) msg.chatMessageBody).getMessage());
            viewHolder.reshowAnimTv.setVisibility(View.GONE);
        }
    }

    /**
     * The panel's width is the screen width minus PxUtils.dip2px(24); the tap listener is attached
     * before the dialog is shown.
     */
    private void showDeleteMsgDialog(final ChatMessage msg) {
        View contentView = (LayoutInflater.from(activity)).inflate(R.layout.layout_dialog_delete_msg, null);
        final Dialog dialog= new Dialog(activity,com.uc108.mobile.basecontent.R.style.progress_dialog_theme);
        View contentRl = contentView.findViewById(R.id.rl_content);
        ViewGroup.LayoutParams params = contentRl.getLayoutParams();
        params.width = activity.getResources().getDisplayMetrics().widthPixels- PxUtils.dip2px(24);
        contentRl.setLayoutParams(params);
        dialog.setContentView(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The dialog is dismissed before the activity deletes the message.
                dialog.dismiss();
                ((StrangerMsgActivity)activity).deleteMsg(msg);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        dialog.show();
    }

    /**
     * A header is shown for the first row, for a previous message whose msgTime is 0, or when the
     * gap is at least 300000 ms; for example, a gap of 299000 ms hides it and a gap of 300000 ms
     * shows it.
     */
    private void showTimeString(final ViewHolder viewHolder, final ChatMessage msg,int position){
        long preTime = 0;
        if(position>0){
            ChatMessage preMsg = msgList.get(position-1);
            preTime = preMsg.msgTime;
        }
        if((preTime==0)||(msg.msgTime - preTime >= 5*60*1000)){
            viewHolder.timeTv.setText(CommonUtils.getShowTime(msg.msgTime));
            viewHolder.timeTv.setVisibility(View.VISIBLE);
        }else {
            viewHolder.timeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views; getView fills the fields after construction.
     */
    class ViewHolder extends BaseViewHolder<ChatMessage> {
        public TextView timeTv, usernameTv, descTv, openUserHomeTv, reshowAnimTv;
        public PortraitAndFrameView avatarIv;
        public RelativeLayout contentLl;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(ChatMessage chatMessage) {
            // The position is read at bind time because showTimeString needs it to find the
            // previous message.
            StrangerMsgAdapter.this.setViewHolder(this, chatMessage, getAdapterPosition());
        }
    }

    /**
     * The base adapter calls this for each new row; every row uses the stranger-message layout.
     */
    @Override
    protected BaseViewHolder createHolderView(ViewGroup parent) {
        return getView(parent);
    }
}
