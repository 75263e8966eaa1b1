/*
 * Binds one row of the account-switching list. The row shows either a saved account, or the
 * add-user text and icon when the user id is 0. Edit mode shows the delete control and portrait
 * divider. The logged-in account gets a selection icon, and its gender and portrait come from the
 * profile and UserDataCenter. The shared list is read only to find the second-to-last position,
 * whose dividers are hidden. Tapping delete opens a DELETE_ACCOUNT confirmation through
 * DialogUtil; confirming hands the bean to the activity's OnDeleteAccountListener.
 */
package com.uc108.mobile.gamecenter.accountmodule.ui.viewholder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.accountmodule.R;
import com.uc108.mobile.gamecenter.accountmodule.model.UserInfoBean;
import com.uc108.mobile.gamecenter.accountmodule.ui.SwitchAccountActivity;

import java.util.List;

public class SwitchAccountViewHolder extends BaseViewHolder<UserInfoBean> {
    private TextView nickNameTextView, userIdTextView, addUserTextView;
    private CtSimpleDraweView userHeadCtSimpleDraweView;
    private RelativeLayout userLinearLayout;
    private View portraitLineView;
    private LinearLayout deleteAccountLinearLayout;
    private ImageView addImageView;
    private View userInfoLineView;
    private ImageView selectUserImageView;
    /**
     * Only its size is read, to locate the second-to-last row; it must be the same list the
     * adapter binds from, or the divider rule below hides the wrong row.
     */
    private List<UserInfoBean> userInfoBeanList;
    /**
     * May be null; the confirm handler checks it, so a null listener makes confirming only close
     * the dialog.
     */
    private SwitchAccountActivity.OnDeleteAccountListener onDeleteAccountListener;
    private Context context;

    public SwitchAccountViewHolder(Context context, View itemView, SwitchAccountActivity.OnDeleteAccountListener onDeleteAccountListener,
                                   List<UserInfoBean> userInfoBeanList) {
        super(itemView);
        this.context = context;
        nickNameTextView = (TextView) itemView.findViewById(R.id.nickNameTextView);
        userIdTextView = (TextView) itemView.findViewById(R.id.userIdTextView);
        addUserTextView = (TextView) itemView.findViewById(R.id.addUserTextView);
        userHeadCtSimpleDraweView = (CtSimpleDraweView) itemView.findViewById(R.id.userHeadCtSimpleDraweView);
        userLinearLayout = (RelativeLayout) itemView.findViewById(R.id.userLinearLayout);
        portraitLineView = itemView.findViewById(R.id.portraitLineView);
        deleteAccountLinearLayout = (LinearLayout) itemView.findViewById(R.id.deleteAccountLinearLayout);
        addImageView = (ImageView) itemView.findViewById(R.id.addImageView);
        userInfoLineView = (View) itemView.findViewById(R.id.userInfoLineView);
        selectUserImageView = (ImageView) itemView.findViewById(R.id.selectUserImageView);
        this.userInfoBeanList = userInfoBeanList;
        this.onDeleteAccountListener = onDeleteAccountListener;
    }

    @Override
    public void onBindViewHolder(UserInfoBean userInfoBean) {
        // Edit mode decides the first visibility pass; the user-id-0 and second-to-last checks
        // below can still hide portraitLineView afterwards.
        if (userInfoBean.isEdit) {
            portraitLineView.setVisibility(View.VISIBLE);
            deleteAccountLinearLayout.setVisibility(View.VISIBLE);

        } else {
            portraitLineView.setVisibility(View.GONE);
            deleteAccountLinearLayout.setVisibility(View.GONE);
        }
        // For the logged-in account, the profile gender overwrites the bean's sex, so the portrait
        // loads below use the current gender.
        if (userInfoBean.getUserId() == UserDataCenter.getInstance().getUserID()) {
            selectUserImageView.setVisibility(View.VISIBLE);
            // take the current user's gender from the profile
            userInfoBean.sex = ProfileManager.getInstance().getUserProfile().getGender();
        } else {
            selectUserImageView.setVisibility(View.GONE);
        }

        // An id of 0 swaps the account details for the add-user text and icon, and hides the
        // portrait divider even in edit mode.
        if (userInfoBean.getUserId() == 0) {
            userLinearLayout.setVisibility(View.GONE);
            addUserTextView.setVisibility(View.VISIBLE);
            addImageView.setVisibility(View.VISIBLE);
            userHeadCtSimpleDraweView.setVisibility(View.GONE);
            portraitLineView.setVisibility(View.GONE);
        } else {
            addImageView.setVisibility(View.GONE);
            userHeadCtSimpleDraweView.setVisibility(View.VISIBLE);
            addUserTextView.setVisibility(View.GONE);
            userLinearLayout.setVisibility(View.VISIBLE);
            // Falls back to getName() when the nickname is null or empty.
            nickNameTextView.setText(TextUtils.isEmpty(userInfoBean.nickName) ? userInfoBean.getName() : userInfoBean.nickName);
            // Concatenating with an empty string passes text to setText rather than a number that
            // the int overload would read as a resource id.
            userIdTextView.setText(userInfoBean.getUserId() + "");

            // For the logged-in account, the portrait is chosen in a fixed order: the live URL
            // from UserDataCenter first, then the URL stored on the bean, then a default image
            // with round corners turned off.
            if (UserDataCenter.getInstance().getUserID() == userInfoBean.getUserId()) {
                PortraitData portraitData = UserDataCenter.getInstance().getPortraitData();
                if (portraitData != null && !TextUtils.isEmpty(portraitData.portraiturl)) {
                    // Caching the live URL on the bean keeps it available to later binds even if
                    // the live portrait data is cleared.
                    userInfoBean.userPortrait = portraitData.portraiturl;
                    userHeadCtSimpleDraweView.setRoundAsCircle(true);
                    DefaultPortraitUtils.loadPortrait(userHeadCtSimpleDraweView, portraitData, userInfoBean.sex);
                } else {
                    if (!TextUtils.isEmpty(userInfoBean.userPortrait)) {
                        userHeadCtSimpleDraweView.setRoundAsCircle(true);
                        DefaultPortraitUtils.loadPortrait(userHeadCtSimpleDraweView,
                                Uri.parse(userInfoBean.userPortrait).toString(), userInfoBean.sex);
                    } else {
                        userHeadCtSimpleDraweView.setRoundAsCircle(false);
                        // Here portraitData is null or has an empty URL, and it is passed on
                        // unchanged together with the gender.
                        DefaultPortraitUtils.loadPortrait(userHeadCtSimpleDraweView, portraitData, userInfoBean.sex);
                    }
                }
            } else {
                // Other accounts can only use the URL stored on the bean; with none, an empty
                // PortraitData and the gender are passed, and the image is not drawn round.
                if (!TextUtils.isEmpty(userInfoBean.userPortrait)) {
                    userHeadCtSimpleDraweView.setRoundAsCircle(true);
                    DefaultPortraitUtils.loadPortrait(userHeadCtSimpleDraweView, Uri.parse(userInfoBean.userPortrait).toString(), userInfoBean.sex);
                } else {
                    userHeadCtSimpleDraweView.setRoundAsCircle(false);
                    DefaultPortraitUtils.loadPortrait(userHeadCtSimpleDraweView, new PortraitData(), userInfoBean.sex);
                }
            }
        }
        // Reset on every bind because holders are recycled; without it, a divider hidden for one
        // position would stay hidden on others.
        userInfoLineView.setVisibility(View.VISIBLE);
        // position is inherited from BaseViewHolder. With a five-entry list, only position 3 loses
        // both dividers, overriding the edit-mode setting above.
        if (position == userInfoBeanList.size() - 2) {
            portraitLineView.setVisibility(View.GONE);
            userInfoLineView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so the dialog always acts on the bean most
        // recently bound to this holder.
        deleteAccountLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                showConfirmDialog(userInfoBean);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void showConfirmDialog(final UserInfoBean userInfoBean) {
        // The bean is keyed by DELETE_ACCOUNT, the type every dismiss call below passes to release
        // this dialog.
        DialogBean dialogBean = new DialogBean(DialogBean.DialogType.DELETE_ACCOUNT, 5, context) {
            @Override
            public Dialog createDialog() {
                // Unlike the log-out dialog, this one is cancelable, and its title and description
                // are literals rather than string resources.
                return new HallAlertDialog.Builder(context)
                        .setTitle("删除账号确认")
                        .setCancelable(true)
                        .setDialogAutoDismiss(true)
                        .setDescription("删除账号后，将无法使用该账号密码快速登录")
                        .setPositiveButton(CtGlobalDataCenter.applicationContext.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                //finishedDialog
                                DialogUtil.dialogDismiss(DialogBean.DialogType.DELETE_ACCOUNT);
                                // The dialog is released before the listener runs, and the
                                // listener, not this holder, removes the account.
                                if (onDeleteAccountListener != null) {
                                    onDeleteAccountListener.onDeleteButtonClicked(userInfoBean);
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).setNegativeButton(CtGlobalDataCenter.applicationContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only releases the dialog and never reaches the listener.
                                DialogUtil.dialogDismiss(DialogBean.DialogType.DELETE_ACCOUNT);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).create()
                        .setOnBackPressed(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Only the back key is handled, and false is returned for every
                                // key, so the event is not consumed.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    DialogUtil.dialogDismiss(DialogBean.DialogType.DELETE_ACCOUNT);
                                    dialog.dismiss();
                                }
                                return false;
                            }
                        });
            }
        };
        // The dialog is shown only when DialogUtil.needShowDialog accepts the bean.
        if (DialogUtil.needShowDialog(dialogBean)) {
            dialogBean.showDialog();
        }
    }
}
