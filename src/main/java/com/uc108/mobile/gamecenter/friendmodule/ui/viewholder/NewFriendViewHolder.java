/*
 * Shows one incoming friend invitation with a portrait, a name, a message and an optional gift
 * count, and lets the user accept it. Tapping accept first checks the network and sends
 * invitations in state "3" to an overdue dialog. Otherwise it shows a progress dialog while
 * ActionExcuteAddFriend sends the request. Its callback updates the row and the invitation state,
 * and for listed status codes it also updates the GlobalDataOperator cache. An accepted invitation
 * with gifts then calls receiverFlower, which retries on error. The overdue dialog can open
 * FriendAddActivity for a result on the host Activity, and the static mDialogReturnListener
 * receives every overdue dialog that is built.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.viewholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ct108.tcysdk.action.ActionExcuteAddFriend;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.dialog.HallProgressDialog;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.bean.CustomInviteFriendData;
import com.uc108.mobile.gamecenter.friendmodule.ui.AddFriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendAddActivity;

import java.util.HashMap;

public class NewFriendViewHolder extends BaseViewHolder<CustomInviteFriendData> {

    private PortraitAndFrameView newFriendPortraitAndFrameView;
    private TextView nickNameTV;
    private TextView addMessageTV;
    private TextView addBTN;
    private TextView flowerTV;

    /**
     * Shown in place of addBTN once the invitation is accepted; INVISIBLE rather than GONE keeps
     * both in the same layout slot.
     */
    private TextView acceptedTV;

    /**
     * Counts receiveFlower retries for this holder instance; it is only incremented.
     */
    private  int retryTime = 0;

    private Activity mContext;

    /**
     * Latest overdue dialog; both dialog buttons dismiss whatever is stored here.
     */
    private Dialog mOverdueDialog;

    public interface DialogReturn{
        void onDialogReturn(Dialog dialog);
    }

    /**
     * Static, so one listener serves every holder; when null, the dialog is not reported.
     */
    public static DialogReturn mDialogReturnListener;

    public NewFriendViewHolder(Activity context,View itemView) {
        super(itemView);
        this.mContext = context;
        initView();//初始化布局
    }

    @Override
    public void onBindViewHolder(final CustomInviteFriendData inviteFriendData) {
        if (inviteFriendData != null) {
            LogUtil.i("dev", "inviteFriendData.ExtInfo:" + inviteFriendData.getExtInfo());
            // A gift count of 0 hides the label, and any other count shows as "+N", so 3 displays
            // "+3".
            if(inviteFriendData.getGiftNum() == 0){
                flowerTV.setVisibility(View.GONE);
            }else{
                flowerTV.setVisibility(View.VISIBLE);
                flowerTV.setText("+"+ inviteFriendData.getGiftNum());
            }
            addMessageTV.setText(inviteFriendData.getInviteInfo());
            nickNameTV.setText(inviteFriendData.getFriendName());
            DefaultPortraitUtils.loadPortrait(newFriendPortraitAndFrameView, inviteFriendData.getPortraitUrl(), null, inviteFriendData.getSex());
            // The listener is rebuilt on every bind so that it captures the invitation now in this
            // reused row.
            addBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // With no network the user gets a toast and the handler returns before any
                    // dialog or request.
                    if (!NetUtils.hasNetWork()) {
                        ToastUtils.showToastNoRepeat(R.string.net_disconnect);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Invitations in state "3" open the overdue dialog and send no request.
                    if (inviteFriendData.getState().equals("3")) {
                        dealOverdue(inviteFriendData);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // The progress dialog is dismissed at the end of the callback on every path.
                    final HallProgressDialog hallProgressDialog = new HallProgressDialog(mContext);
                    hallProgressDialog.setMessage(R.string.accepting);
                    hallProgressDialog.show();
                    // The friend id is parsed with Integer.valueOf, so it must be a decimal
                    // integer string or the click throws NumberFormatException.
                    new ActionExcuteAddFriend(new OnActionGetListener() {
                        @Override
                        public void onActionGetCompleted(boolean successed, String msg, HashMap<String, Object> result) {
                            // Setting state "1" makes a later rebind of this item keep the
                            // accepted look through the check below.
                            if (successed) {
                                addBTN.setVisibility(View.INVISIBLE);
                                acceptedTV.setVisibility(View.VISIBLE);
                                inviteFriendData.setState("1");
                                if(inviteFriendData.getGiftNum() != 0){
                                    receiverFlower(inviteFriendData);
                                }
                            } else {
                                // A failure without a StatusCode only closes the progress dialog
                                // and shows no message.
                                if (result != null && result.containsKey("StatusCode")) {
                                    int statuscode = (int) result.get("StatusCode");
                                    // Code 2010109 shows the row as accepted and writes "1" to the
                                    // global cache, but leaves inviteFriendData's own state
                                    // unchanged.
                                    if (statuscode == 2010109) {
                                        addBTN.setVisibility(View.INVISIBLE);
                                        acceptedTV.setVisibility(View.VISIBLE);
                                        GlobalDataOperator.updateInviteData(inviteFriendData.getFriendId(), "1");
                                    } else if (statuscode == 2010112) {
                                        // Code 2010112 writes "2" to the cache and shows a success
                                        // toast, and the row's buttons stay as they are.
                                        GlobalDataOperator.updateInviteData(inviteFriendData.getFriendId(), "2");
                                        ToastUtils.showToastNoRepeat("添加好友成功");
                                    } else if (statuscode == 2010103) {
                                        // Code 2010103 opens the overdue dialog and writes "3" to
                                        // the cache.
                                        dealOverdue(inviteFriendData);
                                        GlobalDataOperator.updateInviteData(inviteFriendData.getFriendId(), "3");
                                    } else {
                                        ToastUtils.showToastNoRepeat(msg);
                                    }
                                }
                            }
                            hallProgressDialog.dismiss();
                        }
                    }).excuteAddFriend(Integer.valueOf(inviteFriendData.getFriendId()), "1");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Visibility is set from the state on each bind, since a reused row may still show the
            // previous item's buttons.
            if (inviteFriendData.getState().equals("1")) {
                addBTN.setVisibility(View.INVISIBLE);
                acceptedTV.setVisibility(View.VISIBLE);
            } else {
                addBTN.setVisibility(View.VISIBLE);
                acceptedTV.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Every lookup is inside one try, so an exception leaves that field and all fields after it
     * null.
     */
    public void initView() {
        try {
            newFriendPortraitAndFrameView = (PortraitAndFrameView) getConvertView().findViewById(R.id.newFriendPortraitAndFrameView);
            nickNameTV = (TextView) getConvertView().findViewById(R.id.tv_nick_name);
            addMessageTV = (TextView) getConvertView().findViewById(R.id.tv_add_message);
            addBTN = (TextView) getConvertView().findViewById(R.id.btn_accept_friend);
            acceptedTV = (TextView) getConvertView().findViewById(R.id.tv_add_accepted);
            flowerTV = (TextView) getConvertView().findViewById(R.id.tv_flower);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResult ignores the outcome, and only onError triggers another request.
     */
    private void receiverFlower(final CustomInviteFriendData inviteFriendData){
        ApiManager.getHallApi().receiveFlower(inviteFriendData.getFriendId(), new HallApi.ReceiveFlowerListener() {
            @Override
            public void onResult(boolean successed, String msg) {
            }

            @Override
            public void onError(String reason) {
                // 失败时最多重试两次
                if (retryTime <= 1) {
                    // With retryTime at 0 an error retries and the count becomes 1, a second error
                    // retries and it becomes 2, and a third error stops, so there are at most two
                    // extra requests per holder.
                    receiverFlower(inviteFriendData);
                    retryTime++;
                }
            }
        });
    }

    private void dealOverdue(final CustomInviteFriendData inviteFriendData) {
        // Inflated without a parent because the alert dialog builder takes it as its content view.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_add_friend_overdue, null);
        mOverdueDialog = new HallAlertDialog.Builder(mContext).setContentView(dialogView).create();
        // createDialog returns the dialog built just above, and DialogUtil.needShowDialog decides
        // whether showDialog runs at all.
        DialogBean dialogBean = new DialogBean(DialogBean.DialogType.FRIEND_OVERDUE, 5, mContext,true) {
            @Override
            public Dialog createDialog() {
                return mOverdueDialog;
            }
        };
        if(DialogUtil.needShowDialog(dialogBean)){
            dialogBean.showDialog();
        }
        // The listener receives the dialog even when needShowDialog declined to show it.
        if(mDialogReturnListener != null){
            mDialogReturnListener.onDialogReturn(mOverdueDialog);
        }
        // The button listeners are attached after the show call and act on views inside the
        // inflated layout.
        dialogView.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                mOverdueDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        dialogView.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                mOverdueDialog.dismiss();
                // Only FriendId is set on the search data; the activity result comes back to the
                // host Activity under AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND.
                SearchUserData userData = new SearchUserData();
                userData.FriendId = inviteFriendData.getFriendId();
                Intent intent = new Intent(mContext, FriendAddActivity.class);
                intent.putExtra("searchUserData", userData);
                mContext.startActivityForResult(intent, AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
