/*
 * Shows a list of platform notices. Each row has a fixed heading, the message title, a date, and a
 * time label that shows only when the message is at least five minutes later than the previous
 * row's. Tapping a row marks the message read and opens its detail screen through the hall API. A
 * long press opens a dialog, and a tap on it removes the message from the list and asks the hall
 * API to delete it. The adapter holds the caller's list object itself, so deletions change that
 * list too.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter{
	/**
	 * Replaced by the constructor's list at once; getCount treats a null list as empty.
	 */
	private List<Message> messageList = new ArrayList<Message>();
	private Activity mContext;

	public MessageAdapter(Activity ctx,List<Message> mMessages) {
		super();
		this.mContext = ctx;
		messageList = mMessages;
	}

	/**
	 * Swaps in the caller's list rather than copying it, then redraws.
	 */
	public void setAppBeans(List<Message> mMessages) {
		messageList=mMessages;
		notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return messageList == null ? 0 : messageList.size();
	}

	@Override
	public Message getItem(int pos) {
		return messageList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Listeners are recreated on each call so a recycled row acts on the message it now shows.
	 */
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		final Message message=getItem(pos);
		ViewHolder mHolder=null;
		if(view==null){
			mHolder=new ViewHolder();
			view= LayoutInflater.from(mContext).
					inflate(R.layout.item_message, parent, false);

			mHolder.timeTv = (TextView) view.findViewById(R.id.timeTv);
			mHolder.titleTv = (TextView) view.findViewById(R.id.titleTv);
			mHolder.descTv = (TextView) view.findViewById(R.id.descTv);
			mHolder.contentLl = (LinearLayout) view.findViewById(R.id.contentLl);
			mHolder.showDetailRl = (RelativeLayout)view.findViewById(R.id.showDetailRl);
			mHolder.dateTv = (TextView) view.findViewById(R.id.dateTv);
			view.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) view.getTag();
		}
		showTimeString(mHolder,message,pos);

		mHolder.titleTv.setText("平台公告");
		mHolder.descTv.setText(message.getTitle());
		// An empty or "0" showTime shows the create time as it is, as the detail screen does.
		mHolder.dateTv.setText(TextUtils.isEmpty(message.getShowTime()) || "0".equals(message.getShowTime())
				? message.getCreateTime() : CommonUtils.getShowDate(Long.parseLong(message.getShowTime())));
		mHolder.showDetailRl.setVisibility(View.VISIBLE);

		// Returning true consumes the long press, so the click listener below does not also fire
		// for it.
		mHolder.contentLl.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDelSingleDialog(message);
				return true;
			}
		});

		mHolder.contentLl.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Marks the message read before opening the detail screen.
				ApiManager.getHallApi().setMessageIsRead(message);
				ApiManager.getHallApi().openMessageDetailActivity(mContext,message,true);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		return view;
	}

	/**
	 * Example: a previous show time of 1,000,000 and this one of 1,200,000 give a gap of 200,000
	 * ms, so the label hides. A row older than its predecessor gives a negative gap and also
	 * hides.
	 */
	private void showTimeString(ViewHolder holder, Message message, int position) {

		// A parse failure keeps the value 0. When lastMsgTime is 0 (the first row or an unparsable
		// previous time), the label is shown, unless msgTime is 0 (a notice without a show time).
		long msgTime = 0;
		long lastMsgTime = 0;
		try {
			// If this parse fails, the previous row is never parsed, so both stay 0 and the label
			// hides.
			msgTime = Long.parseLong(message.getShowTime());
			if (position > 0) {
				lastMsgTime = Long.parseLong(messageList.get(position - 1).getShowTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// hide the time label when within five minutes of the previous message
		if (msgTime == 0 || lastMsgTime != 0 && msgTime - lastMsgTime < 300000) {
			holder.timeTv.setVisibility(View.GONE);
		}
		else {
			holder.timeTv.setText(CommonUtils.getShowTime(msgTime));
			holder.timeTv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The dialog content is widened to the screen width less 24dp, and a tap anywhere on the
	 * content view confirms the deletion.
	 */
	private void showDelSingleDialog(final Message message){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_delete_msg, null);
		final Dialog dialog = new Dialog(mContext, com.uc108.mobile.basecontent.R.style.progress_dialog_theme);
		View view = contentView.findViewById(R.id.rl_content);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = mContext.getResources().getDisplayMetrics().widthPixels - PxUtils.dip2px(24);
		view.setLayoutParams(lp);
		dialog.setContentView(contentView);
		dialog.show();
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dialog.dismiss();
				// Removes the message from the held list, deletes it through the hall API, then
				// refreshes the rows.
				messageList.remove(message);
				ApiManager.getHallApi().deleteMsg(message);
				notifyDataSetChanged();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	/**
	 * Holds the child views of item_message, cached as the row's tag.
	 */
	class ViewHolder{
		public TextView timeTv;
		public TextView titleTv;
		public TextView descTv;
		public TextView dateTv;
		public LinearLayout contentLl;
		public RelativeLayout showDetailRl;
	}
}
