/*
 * Shows a voice message as a bubble whose width grows with the clip length, with a duration label
 * and a red dot for received clips not yet played. Tapping the bubble plays the local file through
 * VoiceHelper, which is passed this item as the callback. Its onMusicPlayStart and onMusicPlayDone
 * start and stop the frame animation. When the file is absent, a tap starts a background download
 * instead. voicebody is filled in initVoiceView and read on every tap, so initialisation must come
 * before the first click.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.tools.VoiceHelper;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatVoiceMessageBody;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.gamecenter.friendmodule.R;

import java.io.File;

public class ChatVoiceMsgItem extends ChatMsgItem {
    private ChatVoiceMessageBody voicebody;
    public ChatVoiceMsgItem(BaseViewHolder baseViewHolder,CtSnsChatConversation conversation,ChatMessage message,FriendData data,Activity context){
        super(baseViewHolder,conversation,message,data,context);
    }

    @Override
    protected void initChildView() {
        initVoiceView();
    }


    /**
     * 初始化voiceview
     */
    private void initVoiceView(){
        voicebody = (ChatVoiceMessageBody) message.chatMessageBody;
        voiceimage.setVisibility(View.VISIBLE);
        voicelength.setText(voicebody.getLength()+"\"");
        voicelength.setVisibility(View.VISIBLE);
        // The width in dp is 5 per second plus 40, capped at 240. A 10-second clip gives 90, and
        // from 40 seconds on the cap applies.
        int length = voicebody.getLength() * 5 + 40;
        if (length > 240) length = 240;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PxUtils.dip2px(length), LinearLayout.LayoutParams.WRAP_CONTENT);
        bubble.setLayoutParams(params);
        // Starts from the static icon for the bubble's side.
        setVoiceImageBackground(false);

        // The red dot marks received clips not yet listened to; reddot is null-checked before each
        // use.
        if (!ismymessage && !message.isListened) {
            if (null != reddot) {
                reddot.setVisibility(View.VISIBLE);
            }
        } else if (null != reddot) {
            reddot.setVisibility(View.GONE);
        }
    }

    private void setVoiceImageBackground(boolean isstartanimation){
        String drawablename = "";
        if(isstartanimation){
            // While the animation plays in the image source, the background is switched away from
            // the side icon.
            drawablename = "tcy_null";
        }else{
        	if(ismymessage){
        		drawablename = "chat_voice_icon_right3";
        	}else{
        		drawablename = "chat_voice_icon_left3";
        	}
        }
        int drawableid = Utils.getIdByName("drawable", drawablename);
        voiceimage.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The base click handling runs first, and only a click on the bubble starts playback.
        super.onClick(v);
        if (v.getId() == R.id.bubble) {
            onChatBubbleClicked();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    /**
     * 聊天气泡点击事件
     */
    private void onChatBubbleClicked() {
        File file = new File(voicebody.getLocalUrl());
        if (file.exists()) {
            // 播放语音
            if (ismymessage) {
                VoiceHelper.getInstance().playVoice(voicebody.getLocalUrl(), this);
            } else {
                // A received clip plays only when its status is SUCCESS. It is then marked as
                // listened on the message and, if a conversation exists, through
                // setMessageListened. The dot becomes INVISIBLE, so the layout keeps its space.
                // Statuses other than SUCCESS and INPROGRESS do nothing.
                if (message.status == Status.SUCCESS) {
                    // 播放语音
                    VoiceHelper.getInstance().playVoice(voicebody.getLocalUrl(), this);

                    // 隐藏红点
                    if (null != reddot) {
                        reddot.setVisibility(View.INVISIBLE);
                    }
                    // 设置语音已播放
                    message.isListened = true;

                    if(conversation != null){
                        conversation.setMessageListened(message);
                    }
                } else if (message.status == Status.INPROGRESS) {
                    Toast.makeText(context, "接收中，请稍后", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // With no local file, the user is told the clip is still arriving and
            // downloadAttachment runs as a ThreadManager task. Playing it needs another tap.
            Toast.makeText(context, "接收中，请稍后", Toast.LENGTH_SHORT).show();

            ThreadManager.getInstance().addTask(new TaskBase() {
                @Override
                public void run() {
                    message.downloadAttachment();
                }
            });
        }
    }
    /**
     * 开始语音播放动画
     */
    private void showAnimation() {
        setVoiceImageResource();
        // setVoiceImageResource must run first so that the image source is the animation and the
        // cast to AnimationDrawable holds.
        voiceAnimation = (AnimationDrawable) voiceimage.getDrawable();
        voiceAnimation.start();
    }

    /**
     * 停止语音播放动画
     */
    private void stopAnimation() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            // Resets to frame 0 so the next play starts from the beginning, then restores the
            // static side icon.
            voiceAnimation.selectDrawable(0);
        }
        setVoiceImageBackground(false);
    }

    @Override
    public void onMusicPlayStart() {
        showAnimation();
    }

    @Override
    public void onMusicPlayDone() {
        stopAnimation();
    }

    /**
     * 设置语音播放的图片动画，左右bubble有差别
     */
    private void setVoiceImageResource(){
        setVoiceImageBackground(true);
        String animname = "";
        if(ismymessage){
        	animname = "chat_voice_right";
        }else{
        	animname = "chat_voice_left";
        }
        voiceimage.setImageResource(Utils.getIdByName("anim", animname));
    }
}
