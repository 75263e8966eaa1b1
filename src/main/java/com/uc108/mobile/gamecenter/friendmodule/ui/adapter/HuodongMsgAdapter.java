/*
 * Binds activity-notice chat messages to list rows, each showing a title, the text body, a date
 * and, when enough time has passed since the previous message, a time header. createHolderView
 * inflates a row through getView, and each holder's onBindViewHolder calls back into setViewHolder
 * with its current adapter position. The adapter keeps its own msgList next to the base class's
 * mDatas because showTimeString looks up the previous message in msgList, so both must refer to
 * the same list. A long press opens a delete dialog whose tap calls deleteMsg on the hosting
 * activity, so the adapter must be built with a HuodongMsgActivity.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.recyclerview.adapter.CommonAdapter;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.HuodongMsgActivity;

import java.util.List;

/**
 * 活动消息
 */

public class HuodongMsgAdapter extends CommonAdapter<ChatMessage> {
    /**
     * Used to inflate rows and the dialog, and cast to HuodongMsgActivity when a delete is
     * confirmed; any other Activity type makes that cast throw ClassCastException.
     */
    private Activity activity;
    /**
     * Read by showTimeString for the previous message's time; it must be the same list that drives
     * the rows, or headers are decided against the wrong neighbour.
     */
    private List<ChatMessage> msgList;

    public HuodongMsgAdapter(Activity activity, List<ChatMessage> msgList) {
        super(msgList);
        this.activity = activity;
        this.msgList = msgList;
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
     * Inflates one row without attaching it to the parent and caches its child views on the
     * holder, so binding never has to look them up again.
     */
    public  ViewHolder getView(ViewGroup viewGroup){
        View view = activity.getLayoutInflater().inflate(R.layout.system_msg_item, viewGroup,false);
        final ViewHolder viewHolder =new ViewHolder(view);
        viewHolder.timeTv = (TextView)view.findViewById(R.id.timeTv);
        viewHolder.titleTv = (TextView)view.findViewById(R.id.titleTv);
        viewHolder.descTv = (TextView)view.findViewById(R.id.descTv);
        viewHolder.contentLl = (LinearLayout)view.findViewById(R.id.contentLl);
        viewHolder.showDetailRl = (RelativeLayout)view.findViewById(R.id.showDetailRl);
        viewHolder.dateTv = (TextView)view.findViewById(R.id.dateTv);
        return viewHolder;
    }

    /**
     * Title depends only on typeId: 1005 gives "获奖通知" and any other value gives "未知消息". The body
     * is cast to ChatTextMessageBody, so each message shown here must carry a text body.
     */
    private void setViewHolder(final ViewHolder viewHolder, final ChatMessage msg, int position){
        showTimeString(viewHolder,msg,position);
        String title = "未知消息";
        if(msg.typeId == 1005){
            title = "获奖通知";
        }
        viewHolder.titleTv.setText(title);
        viewHolder.descTv.setText(((ChatTextMessageBody)msg.chatMessageBody).getMessage());
        viewHolder.dateTv.setText(CommonUtils.getShowDate(msg.msgTime));
        // The detail section is hidden on every row.
        viewHolder.showDetailRl.setVisibility(View.GONE);
        viewHolder.contentLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteMsgDialog(msg);
                return false;
            }
        });
        // A tap on the row only records the analytics click; it opens nothing.
        viewHolder.contentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * The panel's width is the screen width minus PxUtils.dip2px(24); for example, on a 1080 px
     * wide screen where that call returns 72, the panel is 1008 px wide.
     */
    private void showDeleteMsgDialog(final ChatMessage msg) {
        View contentView = (LayoutInflater.from(activity)).inflate(R.layout.layout_dialog_delete_msg, null);
        final Dialog dialog= new Dialog(activity,com.uc108.mobile.basecontent.R.style.progress_dialog_theme);
        View contentRl = contentView.findViewById(R.id.rl_content);
        ViewGroup.LayoutParams params = contentRl.getLayoutParams();
        params.width = activity.getResources().getDisplayMetrics().widthPixels - PxUtils.dip2px(24);
        contentRl.setLayoutParams(params);
        dialog.setContentView(contentView);
        dialog.show();
        // The whole content view is the tap target; the dialog is dismissed before the activity
        // deletes the message.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dialog.dismiss();
                ((HuodongMsgActivity)activity).deleteMsg(msg);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * A header is shown for the first row (preTime stays 0), for a previous message whose msgTime
     * is 0, or when the gap is at least 300000 ms. For example, a previous message at 10:00:00 and
     * this one at 10:04:59 give 299000 ms, so the header is hidden; 10:05:00 shows it.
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
     * Holds the row's child views; the fields are filled by getView, not by the constructor.
     */
    class ViewHolder extends BaseViewHolder<ChatMessage> {
        public TextView timeTv, titleTv,descTv,dateTv;
        public LinearLayout contentLl;
        public RelativeLayout showDetailRl;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(ChatMessage chatMessage) {
            // The position is read at bind time and passed on, because showTimeString needs it to
            // find the previous message.
            HuodongMsgAdapter.this.setViewHolder(this, chatMessage, getAdapterPosition());
        }
    }

    /**
     * The base adapter calls this for each new row; every row uses the same layout.
     */
    @Override
    protected BaseViewHolder createHolderView(ViewGroup parent) {
        return getView(parent);
    }
}
