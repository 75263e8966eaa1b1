/*
 * Renders one chat message that carries text into the views inherited from ChatMsgItem, and
 * handles its long press. initChildView runs initTextView, which uses the message's attribute JSON
 * and body text to pick exactly one branch: flower gift, the 1006 flower prompt with a tappable
 * link, the not-friend failure notice, the friend-added notice, an emotion sticker, a game invite
 * card, or plain text. The sticker and invite branches are recognised by fixed prefixes on the
 * body. onLongClick repeats the same prefix test to choose between the generic option dialog and a
 * delete/copy dialog. Several click handlers cast context to ChatActivity, so the item only works
 * when hosted by that activity.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.tools.CtEmotionUtil;
import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.ChatActivity;
import com.uc108.mobile.gamecenter.friendmodule.utils.MsgUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 带有文字的item视图
 * 1.文字消息
 * 2.表情消息
 * 3.邀请的item
 * 4.送花消息
 */
public class ChatTextMsgItem extends ChatMsgItem {

    /**
     * Request code given to openFriendAddActivity when the not-friend link is tapped (0x0079 is
     * 121).
     */
    private static final int REQUEST_CODE_TO_ADD_FRIEND = 0x0079;

    public ChatTextMsgItem(BaseViewHolder baseViewHolder,CtSnsChatConversation conversation,ChatMessage message,FriendData data,Activity context){
        super(baseViewHolder,conversation,message,data,context);
    }

    @Override
    protected void initChildView() {
        initTextView();
    }

    /**
     * 初始化 view
     */
    private void initTextView(){
        chattext.setVisibility(View.VISIBLE);

        messagemain.setVisibility(View.VISIBLE);
        // The cast assumes this item is only built for messages whose body is a
        // ChatTextMessageBody; any other body type throws ClassCastException here.
        ChatTextMessageBody textbody = (ChatTextMessageBody)message.chatMessageBody;

        JSONObject extObject = message.attributeJson;
        String text = textbody.getMessage();
        if (MsgUtils.isFlowerMsg(message)){
            String flowerText = text;
            // For the sender's own flower message, the text comes from MyMsgText inside ExtData,
            // which is itself a JSON string. A missing extObject or a parse failure is caught and
            // the body text is kept. A missing MyMsgText key gives an empty string.
            if (ismymessage){
                try {
                    flowerText = new JSONObject(extObject.optString("ExtData")).optString("MyMsgText");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            chattext.setText(flowerText);
        }else if (message.attributeJson != null
                && message.attributeJson.optInt("TypeId") == 1006) { // 名花倾城送花消息
            SpannableString spanStr = CtEmotionUtil.getEmotionString(context, "名花倾城两相欢，赠我一枝花可好[可怜]        立刻赠送");
            // The colour span and the click span cover the same last four characters, the trailing
            // link words, so changing the literal's tail means changing the offset 4 in both
            // spans.
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB6C1")), spanStr.length() - 4, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    ((ChatActivity) context).sendFlowerView();
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            }, spanStr.length() - 4, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            chattext.setText(spanStr);
            // Without LinkMovementMethod the ClickableSpan would never receive taps.
            chattext.setMovementMethod(LinkMovementMethod.getInstance());
        }else if(text.equals(context.getString(R.string.you_and_ta_is_not_friend_retry_add_than_send_msg))){
            // 非好友，发送消息失败
            messagemain.setVisibility(View.GONE);
            // The bubble is hidden and the notice is redrawn in hinttext, with an add-friend link
            // appended.
            setTextViewStyle();
        }else if (null!=extObject && extObject.optInt("TypeId") == 100){// 添加好友成功
            // TypeId 100 is only reached when the earlier branches did not match; the body text is
            // ignored and a fixed notice is shown.
            chattext.setText("我们已经成为好友，现在可以开始聊天了");
        }else{
            // Both prefixes are tested only when the body has at least 16 characters, so substring
            // cannot throw. The emotion prefix is 16 characters long and the invite prefix 15, so
            // an invite body of exactly 15 characters falls through to plain text.
            if(text.length() >= 16){// 只取前16位进行校验
                if("[tcysdk_emotion]".equals(text.substring(0,16))){
                    showEmotion(text);//  表情
                }else if("[tcysdk_invite]".equals(text.substring(0,15))){
                    showInvite(text);//  邀请
                }else{
                    chattext.setText(CtEmotionUtil.getEmotionString(context, text));
                }
            }else{
                chattext.setText(CtEmotionUtil.getEmotionString(context, text));
            }
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        // Uses the same prefix test as initTextView, so stickers and invites, whose chattext is
        // hidden, get only the normal option dialog. Returning true consumes the long press.
        String text = ((ChatTextMessageBody)message.chatMessageBody).getMessage();
        if(text.length() >= 16 &&(text.substring(0,16).equals("[tcysdk_emotion]") || text.substring(0,15).equals("[tcysdk_invite]"))){
            showNormalOptionDialog();
        }else{
            showTextOptionDialog();
        }
        return true;
    }

    /**
     * 文字消息长按时的选项，分为两种，删除和复制
     */
    private void showTextOptionDialog(){
        // A new dialog is built on every long press, and each row dismisses it before acting.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_chat_text_options, null);
        View tvDel2 = contentView.findViewById(R.id.rl_delete_msg);
        View tvCopy = contentView.findViewById(R.id.rl_copy_text);
        final Dialog dialog = new Dialog(context, com.uc108.mobile.basecontent.R.style.progress_dialog_theme);
        tvDel2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion goes through ChatActivity and is skipped when this item has no
                // conversation.
                if(conversation != null){
                    ((ChatActivity)context).deleteMessage(message);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                // From API 11 the android.content clipboard is used, and below that the older
                // android.text one. Both copy the text currently shown in chattext, so spans are
                // dropped and the sender's flower message copies the displayed MyMsgText.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(chattext.getText().toString());
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(chattext.getText().toString());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        View content = contentView.findViewById(R.id.rl_delete_msg_content);
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // The content row is sized to the full screen width in pixels minus PxUtils.dip2px(24).
        params.width = content.getResources().getDisplayMetrics().widthPixels - PxUtils.dip2px(24);
        content.setLayoutParams(params);
        dialog.show();
    }
    /**
     * 显示非好友提示及发送好友验证的链接
     */
    private void setTextViewStyle(){
        String str = context.getString(R.string.you_and_ta_is_not_friend_retry_add_than_send_msg);
        // start marks where the appended link begins, so the colour and click spans cover only the
        // six characters of 发送好友验证 and not the notice itself.
        int start = str.length();
        str += "发送好友验证";
        int end = str.length();
        SpannableStringBuilder style=new SpannableStringBuilder(str);
        // The link colour is resolved by resource name at runtime through Utils.getIdByName.
        int fontcolor = context.getResources().getColor(Utils.getIdByName("color","tcy_font_color_blue"));
        style.setSpan(new ForegroundColorSpan(fontcolor),start,end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ApiManager.getFriendApi().openFriendAddActivity(context, "", data.FriendId,REQUEST_CODE_TO_ADD_FRIEND,0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        },start,end,0);
        // LinkMovementMethod lets the span receive taps; the text is then set as a spannable and
        // the hint is shown.
        hinttext.setMovementMethod(LinkMovementMethod.getInstance());
        hinttext.setText(style, TextView.BufferType.SPANNABLE);
        hinttext.setVisibility(View.VISIBLE);
    }

    /**
     * 显示邀请好友的item
     */
    private void showInvite(String text){
        chattext.setVisibility(View.GONE);
        inviteRl.setVisibility(View.VISIBLE);
        try {
            // The player info is the segment between the first and second '='. With no '=' the
            // index throws and the catch below shows the failure text.
            String playerInfoStr = text.split("=")[1];
            PlayerInfo info = PlayerInfo.stringToPlayerInfo(playerInfoStr);
            String gameCode = info.getGameCode();
            LogUtil.d("gameCode: " + gameCode);
            AppBeanData appBean = ApiManager.getHallApi().getSocialSupportGameBean(gameCode);
            // When the hall has no bean for this game code, gameName stays empty, so the text
            // reads 我在[]开好房等你 and no icon is loaded.
            String gameName = "";
            if(appBean != null) {
                gameName = ApiManager.getHallApi().getGameAreaName(appBean, false);
            }
            String inviteStr = "我在[" + gameName +"]开好房等你,快来一起玩!";
            SpannableStringBuilder style=new SpannableStringBuilder(inviteStr);
            // Index 2 is the '[' after 我在, and gameName.length() + 4 is one past ']', so the
            // bracketed name is coloured. For a three-character name the span runs from 2 to 7.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange)),2,gameName.length() + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            TextView inviteTextTv = (TextView) inviteRl.findViewById(R.id.inviteTextTv);
            inviteTextTv.setText(style);
            if(appBean != null) {
                CtSimpleDraweView inviteGameIv = (CtSimpleDraweView) inviteRl.findViewById(R.id.inviteGameIv);
                HallFrescoImageLoader.loadImage(inviteGameIv, appBean.getClassicInfo().appIcon);
            }
            // 邀请30分钟内有效
            long nowtime = new Date().getTime();
            if(ismymessage){
                agreeinvite.setVisibility(View.GONE);
                inviteExpiredTv.setVisibility(View.GONE);
            }else{
                // A received invite can be accepted for 30 minutes (1,800,000 ms) after msgTime,
                // measured against the current clock in milliseconds; a message 31 minutes old
                // shows the expired label instead. The sender's own invite shows neither control.
                if(nowtime - message.msgTime < 30*60*1000){
                    agreeinvite.setVisibility(View.VISIBLE);
                    inviteExpiredTv.setVisibility(View.GONE);
                }else{
                    agreeinvite.setVisibility(View.GONE);
                    inviteExpiredTv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
            // Any failure while parsing, looking up or binding falls back to a text bubble with a
            // failure notice.
            inviteRl.setVisibility(View.GONE);
            chattext.setVisibility(View.VISIBLE);
            chattext.setText("[获取邀请信息失败]");
        }
    }

    /**
     * 显示表情
     */
    private void showEmotion(String text){
        try {// [tcysdk_emotion]:drawablename=dsade
            // The expected form is the prefix, the drawable name and '=' followed by the resource
            // name. The part after the first '=' is looked up as a drawable by name.
            String[] array = text.split("=");
            String drawablename = array[1];
            int drawableid = Utils.getIdByName("drawable", drawablename);

            chatimage.setVisibility(View.VISIBLE);
            chatimage.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
            chattext.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the raw body, prefix included, is shown as plain text.
            chattext.setText(text);
        }
    }
}
