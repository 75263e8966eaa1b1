/*
 * Base class that binds one chat message to a recycled holder's views and handles the parts common
 * to every message type. The constructor fixes ismymessage by comparing the sender with the
 * current user id, then looks up all views and binds once. refreshUI resets every optional view to
 * hidden, sets bubble padding by side and shows a time hint. It then lets the subclass show its
 * own views through initChildView and finally sets the send status. Clicks on the head open the
 * sender's profile, resend retries a failed send, and agreeinvite joins the game from an invite. A
 * long press offers deletion through ChatActivity.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.listener.OnMusicPlayListener;
import com.ct108.tcysdk.sns.SnsBase;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.ChatActivity;

public abstract class ChatMsgItem implements View.OnClickListener, OnMusicPlayListener, View.OnLongClickListener {

	/**
	 * Paddings are converted from dp to pixels once, when the class loads.
	 */
	private static final int BUBBLE_PADDING_TOP = PxUtils.dip2px(5);
	private static final int BUBBLE_PADDING_LEFT_ISMY = PxUtils.dip2px(10);
	private static final int BUBBLE_PADDING_RIGHT_ISMY = PxUtils.dip2px(20);
	private static final int BUBBLE_PADDING_LEFT = PxUtils.dip2px(20);
	private static final int BUBBLE_PADDING_BOTTOM = PxUtils.dip2px(5);
	protected int position;
	protected FriendData data;
	protected RelativeLayout messagemain;
	protected PortraitAndFrameView head;
	protected TextView inviteExpiredTv;
	protected CtSimpleDraweView offline;
	protected ImageView resend;
	protected ImageView reddot;
	protected ProgressBar progress;
	protected TextView chattext;
	protected TextView hinttext;
	protected ImageView voiceimage;
	protected TextView voicelength;
	protected CtSimpleDraweView chatimage;
	protected RelativeLayout bubble;
	protected RelativeLayout inviteRl;
	protected Button agreeinvite;
	View chatimagelayer;

	protected AnimationDrawable voiceAnimation = null;

	protected CtSnsChatConversation conversation;
	protected boolean ismymessage;

	protected ChatMessage message;

	protected Activity context;

	protected BaseViewHolder holder;

	public ChatMsgItem(BaseViewHolder holder, CtSnsChatConversation conversation, ChatMessage message,FriendData data, Activity context) {
		this.holder = holder;
		this.conversation = conversation;
		this.context = context;
		this.message = message;
		// Decided once, here; refreshUI later swaps the message but keeps this side, so a reused
		// item must stay with messages from the same sender.
		this.ismymessage = message.from.equals(GlobalData.UserBasicInfo.getUserID() + "") ? true : false;
		this.data = data;
		// init, and through refreshUI the subclass's initChildView, run inside this constructor,
		// before any subclass constructor body or field initializer runs.
		init();
	}

	/**
	 *初始化控件
	 */
	private void init() {
		// initHead goes first; it needs ismymessage and data, which are both set by now.
		initHead();

		messagemain = (RelativeLayout)holder.getConvertView().findViewById(R.id.messagemain);

		resend = (ImageView) holder.getConvertView().findViewById(R.id.resend);
		resend.setOnClickListener(this);

		progress = (ProgressBar) holder.getConvertView().findViewById(R.id.progress);
		chattext = (TextView) holder.getConvertView().findViewById(R.id.chattext);
		voiceimage = (ImageView) holder.getConvertView().findViewById(R.id.voiceimage);
		voicelength = (TextView) holder.getConvertView().findViewById(R.id.voicelength);
		hinttext = (TextView) holder.getConvertView().findViewById(R.id.hinttext);
		inviteExpiredTv=(TextView)holder.getConvertView().findViewById(R.id.inviteExpiredTv);
		chatimage = (CtSimpleDraweView) holder.getConvertView().findViewById(R.id.chatimage);
		bubble = (RelativeLayout) holder.getConvertView().findViewById(R.id.bubble);
		inviteRl = (RelativeLayout) holder.getConvertView().findViewById(R.id.inviteRl);
		agreeinvite = (Button) holder.getConvertView().findViewById(R.id.agreeinvite);
		// The overlay is looked up inside the bubble; refreshUI hides it and image items show it
		// again.
		chatimagelayer = bubble.findViewById(R.id.chatimage_layer);
		refreshUI(message, 0);
	}

	/**
	 * Every optional view is hidden before initChildView, so a reused holder keeps no text, voice
	 * or image from its previous message.
	 */
	public void refreshUI(ChatMessage message, int position) {
		this.position = position;
		this.message = message;
		bubble.setOnClickListener(this);
		bubble.setOnLongClickListener(this);
		resend.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		chattext.setVisibility(View.GONE);
		voiceimage.setVisibility(View.GONE);
		voicelength.setVisibility(View.GONE);
		hinttext.setVisibility(View.GONE);
		inviteExpiredTv.setVisibility(View.GONE);
		chatimage.setVisibility(View.GONE);
		LinearLayout.LayoutParams  params =new LinearLayout.LayoutParams  (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (ismymessage) {
			// Own bubbles get 10 dp left and 20 dp right; friend bubbles below get the mirror, 20
			// dp left and 10 dp right.
			bubble.setPadding(BUBBLE_PADDING_LEFT_ISMY, BUBBLE_PADDING_TOP, BUBBLE_PADDING_RIGHT_ISMY, BUBBLE_PADDING_BOTTOM);
		} else {
			bubble.setPadding(BUBBLE_PADDING_LEFT, BUBBLE_PADDING_TOP, PxUtils.dip2px(10), BUBBLE_PADDING_BOTTOM);
		}

		bubble.setLayoutParams(params);
		agreeinvite.setOnClickListener(this);
		agreeinvite.setVisibility(View.GONE);
		inviteRl.setVisibility(View.GONE);
		chatimagelayer.setVisibility(View.GONE);
		showTimeString();
		initChildView();
		updateProgressStatus();
	}

	/**
	 * 
	 *显示时间
	 */
	private void showTimeString() {
		hinttext.setVisibility(View.GONE);
		// The time hint appears only if at least 5 minutes (300000 ms) passed since the previous
		// message, e.g. a gap of 299999 ms hides it and 300000 ms shows it; a zero or negative gap
		// always hides it.
		if (message.msgTime - message.lasttimestamp > 0 && message.msgTime - message.lasttimestamp >= 5 * 60 * 1000) {
			hinttext.setText(CommonUtils.getShowTime(message.msgTime));
			hinttext.setVisibility(View.VISIBLE);
		}
	}

	protected abstract void initChildView();

	/**
	 *初始化头像
	 */
	private void initHead() {
		head = (PortraitAndFrameView) holder.getConvertView().findViewById(R.id.head);
		head.setOnClickListener(this);
		if (ismymessage) {
			// Own portrait comes from the user data center and loads only when present, with -1
			// passed in place of a sex; a friend's is built from its portrait URL and sex.
			PortraitData portraitData= UserDataCenter.getInstance().getPortraitData();
			if (portraitData!=null){
				DefaultPortraitUtils.loadPortrait(head,portraitData,-1);
			}
        } else {
			PortraitData portraitDataFriend=new PortraitData();
			portraitDataFriend.portraiturl=data.PortraitUrl;
			DefaultPortraitUtils.loadPortrait(head,portraitDataFriend,data.Sex);
			// The red dot may be absent from this layout, hence the null check.
			reddot = (ImageView) holder.getConvertView().findViewById(R.id.reddot);
			if (reddot!=null){
				reddot.setVisibility(View.GONE);
            }
        }
		offline = (CtSimpleDraweView) holder.getConvertView().findViewById(R.id.iv_avatar_offline);
        updateOffline(data);
	}

	public void updateOffline(FriendData data){
		this.data = data;
		if (ismymessage) {
			offline.setVisibility(View.GONE);
		} else {
			// For a friend, State 0 shows the offline overlay and any other value hides it; it is
			// always hidden for own messages.
			if (data.State == 0){
				offline.setVisibility(View.VISIBLE);
			} else {
				offline.setVisibility(View.GONE);
			}
		}

	}

	public View getLayout() {
		return holder.getConvertView();
	}

	public void updateProgressStatus() {
		if (ismymessage) {
			// Only own messages show send state: CREATE or INPROGRESS shows the spinner, FAIL
			// shows resend, and anything else makes the spinner INVISIBLE, keeping its space;
			// friend messages stay as refreshUI left them.
			if (message.status == Status.CREATE || message.status == Status.INPROGRESS) {
				progress.setVisibility(View.VISIBLE);
				resend.setVisibility(View.GONE);
			} else if (message.status == Status.FAIL) {
				progress.setVisibility(View.GONE);
				resend.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.INVISIBLE);
				resend.setVisibility(View.GONE);
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head) {
			// The fast double-click guard applies only to the head, so a repeated tap cannot open
			// the profile twice.
			if(CommonUtils.isFastDouleClick()){
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			EventUtil.onEvent("homepage_from_CHAT");
			ApiManager.getProfileApi().openUserinfoActivity(context, message.from, "");
		} else if (id == R.id.resend) {
			// The resend button and spinner switch before the resend call, so the user sees
			// progress at once; updateProgressStatus later reflects the new status.
			resend.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			SnsBase.resendMessage(message);
		} else if (id == R.id.agreeinvite) {
			onAgreeInvite();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public boolean onLongClick(View v) {
		// The long press is consumed, so no click follows it.
		showNormalOptionDialog();
		return true;
	}

	/**
	 * 长按控制
	 */
	protected void showNormalOptionDialog(){
		LayoutInflater inflater=LayoutInflater.from(context);
		View contentView=inflater.inflate(R.layout.layout_dialog_delete_msg, null);
		final Dialog dialog = new Dialog(context, com.uc108.mobile.basecontent.R.style.progress_dialog_theme);
		View content=contentView.findViewById(R.id.rl_content);
		ViewGroup.LayoutParams params=content.getLayoutParams();
		params.width=content.getResources().getDisplayMetrics().widthPixels-PxUtils.dip2px(24);
		content.setLayoutParams(params);
		dialog.setContentView(contentView);
		// The listener is on the whole dialog content, so a tap anywhere inside it dismisses the
		// dialog and deletes the message.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dialog.dismiss();
				((ChatActivity)context).deleteMessage(message);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		dialog.show();
	}
	/**
	 * Playback callbacks do nothing here.
	 */
	@Override
	public void onMusicPlayStart() {

	}

	@Override
	public void onMusicPlayDone() {

	}
	

	/**
	 * Joins the friend in the game of the invite ("[tcysdk_invite]=<PlayerInfo>"), downloading it first if needed.
	 */
	private void onAgreeInvite() {
		String text = ((ChatTextMessageBody) message.chatMessageBody).getMessage();
		// Only the piece between the first and second '=' is parsed; e.g. "a=b" yields "b", so the
		// player-info text must itself contain no '='.
		AppBeanData appBean = ApiManager.getHallApi().getSocialSupportGameBean(PlayerInfo.stringToPlayerInfo(text.split("=")[1]).getGameCode());
		// A game code with no supported game bean leaves the tap without effect.
		if (appBean != null) {
			// The download dialog's callbacks are left empty; the hall API does the opening or
			// downloading.
			ApiManager.getHallApi().openGameFollowUserOrDownload(context, appBean, message.from, data.FriendName, new HallApi.DownloadBtnListener() {
				@Override
				public void onDownloadClick() {
				}

				@Override
				public void onDownloadCancel() {
				}
			});
		}
	}
}
