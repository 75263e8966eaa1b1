/*
 * Lists friends in a ListView, each with a button that sends a flower message. Before the list is
 * shown, friends already sent one today are moved to the end and get a "1" in buttonStatus, which
 * disables their button. Tapping send opens a progress dialog, builds ExtData with the sender's
 * id, name and portrait, and passes it with the text to sendWantFlowerMsg. A "true" result
 * disables the button and records the friend. The result toasts cast the context to
 * FlowerFriendActivity.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallProgressDialog;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.FlowerFriendActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FlowerFriendAdapter extends BaseAdapter {
	//服务器返回的数据
	private List<FriendData> friendDataList = new ArrayList<FriendData>();
	/**
	 * Keyed by FriendId. The value "1" means a flower was sent today, so that friend's button is
	 * drawn disabled.
	 */
	private HashMap<String,String> buttonStatus=new HashMap<>();
	private BaseActivity mContext;
	/**
	 * Row width in pixels, used to cap the nickname's width.
	 */
	private int width;

	protected HallProgressDialog mProgressDialog;

	public FlowerFriendAdapter(BaseActivity context, List<FriendData> datas,int width) {
		this.mContext = context;
		// dealFromButton reorders the list it is given and returns that same list, so the caller's
		// list is reordered too.
		this.friendDataList = dealFromButton(datas);
		this.width = width;
		mProgressDialog = new HallProgressDialog(context);
	}
	/*
 *将今天已赠送过的好友移到列表末尾，并标记其按钮为已发送
 * */
	private List<FriendData> dealFromButton(List<FriendData> datas){
		Date currDate=new Date();
		SimpleDateFormat sformat=new SimpleDateFormat("yyyyMMdd");
		String nowTime=sformat.format(currDate);
		String time= ApiManager.getHallApi().getSendFlowerTime();
		// The saved ids count only when the saved date string equals today's yyyyMMdd string.
		// Otherwise nothing is moved or marked.
		if(nowTime.equals(time)){
		   String[] useridList= ApiManager.getHallApi().getSendFlowerUserid().split(",");
			for (int i=0;i<useridList.length;i++){
				for (int j=0;j<datas.size();j++){
					// Each match is removed and appended to the end. With ids "7,9" and the list
					// [7,8,9], id 7 gives [8,9,7] and id 9 gives [8,7,9], and both 7 and 9 are
					// marked.
					if(datas.get(j).FriendId.equals(useridList[i]))
					{
						FriendData frienddata=datas.get(j);
						datas.remove(j);
					    datas.add(frienddata);
					    buttonStatus.put(frienddata.FriendId,"1");
					}
				}
			}
		}
		return datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return friendDataList == null ? 0 : friendDataList.size();
	}

	@Override
	public FriendData getItem(int position) {
		FriendData item=null;
		// Returns null for an empty list or an out-of-range position. getView then returns the row
		// without filling it.
		if (CollectionUtils.isNotEmpty(friendDataList) && friendDataList.size() > position && position >= 0) {
			item=friendDataList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final FriendData friendData = getItem(position);
			ViewHolder viewHolder = null;
			// A new row caches its child views in a ViewHolder kept as the view's tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flowerfriend, parent, false);
				viewHolder.avarterIV = convertView.findViewById(R.id.iv_avatar);
				viewHolder.nickNameTV = convertView.findViewById(R.id.tv_nick_name);
				viewHolder.sendBtn = convertView.findViewById(R.id.btn_send);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if(friendData!=null)
			showItemData(viewHolder, friendData, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void showItemData(final ViewHolder viewHolder, final FriendData friendData, final int position) {
		// Shows the remark when one is set, otherwise the friend's name.
		if(!TextUtils.isEmpty(friendData.Remark)) {
			viewHolder.nickNameTV.setText(friendData.Remark);
		}else{
			viewHolder.nickNameTV.setText(friendData.FriendName);
		}
		HallFrescoImageLoader.displaySmallAvatar(viewHolder.avarterIV,friendData.PortraitUrl);
		// Both branches set the enabled state, because a recycled row may still carry the previous
		// friend's state.
		if(buttonStatus.get(friendData.FriendId)!=null&&buttonStatus.get(friendData.FriendId).equals("1")){
			viewHolder.sendBtn.setEnabled(false);
		}else{
			viewHolder.sendBtn.setEnabled(true);
		}

		viewHolder.sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// The tag holds the FriendId only briefly, because onSendClick clears it once the
				// send has started.
				viewHolder.sendBtn.setTag(friendData.FriendId);
				onSendClick(position,viewHolder.sendBtn);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		//限制昵称最大宽度，防止昵称过长挤压按钮
		new Handler().post(new Runnable() {
			@Override
			public void run() {				
				// Posted through a Handler so it runs on a later pass of the current thread's
				// looper, then caps the nickname at the row width minus the flowerfriend_width
				// dimension.
				viewHolder.nickNameTV.setMaxWidth(width - mContext.getResources().getDimensionPixelOffset(R.dimen.flowerfriend_width));
			}
		});
	}

	/**
	 * Reads friendDataList[position] directly, without getItem's range check.
	 */
	public void onSendClick(int position, Button button) {
		mContext.showProgressDialog("发送中...",false);
		FriendData item = friendDataList.get(position);
		sendTextMessage(item,"名花倾城两相欢，赠我一枝花可好[可怜]", button);
		button.setTag("");
	}

	public   void sendTextMessage(final FriendData friendData, String text, final Button button){
		// Deleted friends get a toast and the dialog is closed, and nothing is sent.
		if(friendData.isDeleted){
			Toast.makeText(mContext,"他已不是你的好友",Toast.LENGTH_SHORT).show();
			mContext.dismissProgressDialog();
		}else{
				String messagetext=text;
				ChatMessage message=ChatMessage.getInstance(true, Type.TXT);
				message.to = friendData.FriendId;
				message.chatType= ChatType.Chat;
				message.typeId=1006;
			/////创建textmessagebody////
			ChatTextMessageBody body = new ChatTextMessageBody();
				body.setMessage(messagetext);
			message.chatMessageBody=body;
			// The ExtData string sent below is this object. If a put fails, it holds only the
			// fields added before the failure.
			final JSONObject extData = new JSONObject();
			try {
				JSONObject attributes=new JSONObject();
				attributes.put("TypeId", 1006);
				extData.put("MsgType",1006);
				extData.put("UserID", ApiManager.getHallApi().getUserId());
				extData.put("UserName", ProfileManager.getInstance().getUserProfile().getUsername());
				extData.put("Portrait", ApiManager.getHallApi().getMyAvatar());
				extData.put("MyMsgText", "");
			attributes.put("ExtData",extData.toString());
				message.attributeJson=attributes;
			} catch (Exception e) {
					e.printStackTrace();
			}
			
			ApiManager.getHallApi().sendWantFlowerMsg(1006,friendData.FriendId,messagetext,extData.toString(), new HallApi.SendWantFlowerListener() {
				@Override
				public void onResult(String isSuccess, String data) {
					mContext.dismissProgressDialog();

					// Only the exact string "true" counts as success. Recording the friend in
					// buttonStatus keeps the button disabled after the row is recycled.
					if(TextUtils.equals(isSuccess,"true")){
						//屏蔽触发按钮
						button.setEnabled(false);
						//map加key
						buttonStatus.put(friendData.FriendId,"1");
						//显示赠送成功提示
						((FlowerFriendActivity)mContext).makeCustomToast("发送成功",Toast.LENGTH_SHORT);
					}else{
						((FlowerFriendActivity)mContext).makeCustomToast("发送失败",Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onError(String msg) {
					// On error the dialog closes without a toast, and the button stays enabled so
					// the user can send again.
					mContext.dismissProgressDialog();
				}

			});
		}
	}

	/**
	 * Caches the avatar, nickname and send button of one row.
	 */
	class ViewHolder {
		CtSimpleDraweView avarterIV;
		TextView nickNameTV;
		Button sendBtn;
	}
}
