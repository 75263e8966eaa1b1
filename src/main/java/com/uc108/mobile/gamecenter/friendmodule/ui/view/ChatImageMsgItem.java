/*
 * Shows an image chat message inside the shared bubble as a fixed 90×70 dp picture, chosen from
 * the local file, then a local thumbnail, then the remote URL. A tap on the bubble opens a full
 * image viewer, preferring the local file. A long press replaces the base delete dialog with one
 * that can also save the image to the gallery. The base class calls initChildView from refreshUI
 * after resetting every view, which is why this class re-shows the image and its overlay layer
 * each time.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.Direct;
import com.ctsnschat.chat.model.ChatImageMessageBody;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.util.ImageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.ChatActivity;

import java.io.File;

public class ChatImageMsgItem extends ChatMsgItem {

	public ChatImageMsgItem(BaseViewHolder holder, CtSnsChatConversation conversation, ChatMessage message,FriendData data,Activity context) {
		super(holder, conversation,message,data, context);
	}

	@Override
	protected void initChildView() {
		// The bitmap left from an earlier bind is cleared before the new source loads.
		chatimage.setImageBitmap(null);
		initImageView();

		// Zero padding overrides the side-based padding that refreshUI just set, so the image
		// fills the bubble.
		bubble.setPadding(0, 0, 0, 0);
		chatimage.setVisibility(View.VISIBLE);
		chatimage.setLayoutParams(new RelativeLayout.LayoutParams(PxUtils.dip2px(90), PxUtils.dip2px(70)));

		View chatimagelayer = bubble.findViewById(R.id.chatimage_layer);
		chatimagelayer.setVisibility(View.VISIBLE);
		// The overlay layer is given the same 90×70 dp size so it covers the image exactly.
		chatimagelayer.setLayoutParams(new RelativeLayout.LayoutParams(PxUtils.dip2px(90), PxUtils.dip2px(70)));
	}

	private void initImageView() {
		chatimage.setVisibility(View.VISIBLE);
		ChatImageMessageBody imgBody = (ChatImageMessageBody) message.chatMessageBody;

		//加载图片
		if (message.direct == Direct.RECEIVE) {
			Uri imageUri = Uri.parse(imgBody.getThumbnailUrl());
			HallImageLoader.getInstance().loadImage(chatimage, imageUri, true, null);
		}
		String filePath = imgBody.getLocalUrl();
		// The thumbnail path is derived from the friend id and the local path; the file may or may
		// not exist.
		String thumbPath = ImageUtils.getThumbnailImagePath(data.FriendId, imgBody.getLocalUrl());
        File file = new File(filePath);
        if (file.exists()) {
			Uri imageUri = Uri.parse("file://" + filePath);
			HallImageLoader.getInstance().loadImage(chatimage, imageUri, true, null);
        } else {
            File file1 = new File(thumbPath);
            if (file1.exists()) {
				Uri imageUri = Uri.fromFile(file1);
				HallImageLoader.getInstance().loadImage(chatimage, imageUri, true, null);
            }else{
				// If neither local file exists, the remote URL is the last source.
				HallImageLoader.getInstance().loadImage(chatimage, Uri.parse(imgBody.getRemoteUrl()), true, null);
            }
        }
	}

	@Override
	public boolean onLongClick(View v) {
		showImageOptionDialog();
		// Returning true consumes the long press, so the bubble's click handler does not also
		// fire.
		return true;
	}
	private void showImageOptionDialog(){
		LayoutInflater inflater=LayoutInflater.from(context);
		View contentView=inflater.inflate(R.layout.layout_dialog_chat_image_options, null);
		View tvDel=contentView.findViewById(R.id.rl_delete_msg);
		View tvSave=contentView.findViewById(R.id.rl_saveimage);
		final Dialog dialog = new Dialog(context, com.uc108.mobile.basecontent.R.style.progress_dialog_theme);
		dialog.setContentView(contentView);
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dialog.dismiss();
				((ChatActivity)context).deleteMessage(message);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		View content=contentView.findViewById(R.id.content);
		ViewGroup.LayoutParams params=content.getLayoutParams();
		// The dialog content is as wide as the screen minus 24 dp, e.g. 1080 px less 72 px at a
		// 3.0 density.
		params.width=content.getResources().getDisplayMetrics().widthPixels-PxUtils.dip2px(24);
		content.setLayoutParams(params);
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dialog.dismiss();
				ChatImageMessageBody imagebody = (ChatImageMessageBody) message.chatMessageBody;
				// Saving prefers an existing local file (flag true); it falls back to the remote
				// URL (flag false) and otherwise shows a "failed to get image" toast.
				if (!TextUtils.isEmpty(imagebody.getLocalUrl())&&new File(imagebody.getLocalUrl()).exists()){
					com.uc108.gamecenter.commonutils.utils.ImageUtils.saveImageToGallery(context, imagebody.getLocalUrl(), true);
				}else if (!TextUtils.isEmpty(imagebody.getRemoteUrl())){
					com.uc108.gamecenter.commonutils.utils.ImageUtils.saveImageToGallery(context, imagebody.getRemoteUrl(), false);
				}else{
					Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		dialog.show();
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {
		// The base handler still covers taps on the head, resend and invite ids; only the bubble
		// is handled here.
		super.onClick(v);
		if (v.getId() == R.id.bubble) {
			ChatImageMessageBody imagebody = (ChatImageMessageBody) message.chatMessageBody;
			if (!TextUtils.isEmpty(imagebody.getLocalUrl())&&new File(imagebody.getLocalUrl()).exists()){
				ApiManager.getHallApi().showImageViewActivity(context, "file:///"+imagebody.getLocalUrl());
			}else if (!TextUtils.isEmpty(imagebody.getRemoteUrl())){
				ApiManager.getHallApi().showImageViewActivity(context, imagebody.getRemoteUrl());
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
