/*
 * Binds the exit row of the account-switching list and runs the log-out confirmation behind its
 * button. The button is hidden while the bound bean is in edit mode and shown otherwise. A tap
 * builds a LOGIN_OUT dialog through DialogUtil. Confirming logs out of the friend API, flags the
 * account API, opens the login screen, releases the dialog and closes activities. Cancel and the
 * back key only release the dialog under the same type.
 */
package com.uc108.mobile.gamecenter.accountmodule.ui.viewholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.accountmodule.R;
import com.uc108.mobile.gamecenter.accountmodule.model.UserInfoBean;

public class SwitchAccountExitViewHolder extends BaseViewHolder<UserInfoBean> {

    /**
     * The only widget this holder drives; its visibility follows the bound bean's isEdit flag.
     */
    private Button exitButton;
    /**
     * Used to build the dialog and to open the login screen; the confirm handler casts it to
     * Activity, so callers must pass an Activity.
     */
    private Context context;

    public SwitchAccountExitViewHolder(View itemView, Context context) {
        super(itemView);
        exitButton = (Button) itemView.findViewById(R.id.exitButton);
        // Registered before context is assigned below, which works because a click can only arrive
        // after the constructor has returned.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The dialog request runs first and the analytics tracking call runs after it.
                showConfirmDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.context = context;
    }

    @Override
    public void onBindViewHolder(UserInfoBean userInfoBean) {
        // Edit mode hides the exit button so it is not offered while accounts are being edited.
        if (userInfoBean.isEdit) {
            exitButton.setVisibility(View.GONE);
        } else {
            exitButton.setVisibility(View.VISIBLE);
        }


    }

    private void showConfirmDialog() {
        // The bean is keyed by LOGIN_OUT, and every DialogUtil dismiss call below passes the same
        // type so it targets this dialog; the dialog itself is only built when the bean calls
        // createDialog.
        DialogBean dialogBean = new DialogBean(DialogBean.DialogType.LOGIN_OUT, 5, context) {
            @Override
            public Dialog createDialog() {
                // Strings come from the application context; with setCancelable(false), closing
                // without a button goes only through the back-key listener below.
                return new HallAlertDialog.Builder(context)
                        .setTitle(CtGlobalDataCenter.applicationContext.getString(R.string.dialog_title_tips_logout))
                        .setCancelable(false)
                        .setDialogAutoDismiss(true)
                        .setDescription(CtGlobalDataCenter.applicationContext.getString(R.string.dialog_logout_text))
                        .setPositiveButton(CtGlobalDataCenter.applicationContext.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {

                                // The steps run in a fixed order: log the event, log out of the
                                // friend API, set the logout flag, open the login screen, set its
                                // transition, release the dialog and finally close activities.
                                EventUtil.onEvent("switchaccount");

                                //退出登录
                                ApiManager.getFriendApi().friendLogout(true);
                                // The flag is set before openLoginActivity, so it is already in
                                // place when the login screen is requested.
                                ApiManager.getAccountApi().setLoginOutFlag(true);
                                // The transition call on the next line must follow this start
                                // immediately, since Android applies it to the activity start that
                                // was just made.
                                ApiManager.getAccountApi().openLoginActivity(context, true);
                                ((Activity) context).overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                                //finishedDialog
                                DialogUtil.dialogDismissDelay(DialogBean.DialogType.LOGIN_OUT);
                                //结束所有activity
                                BaseActivity.exitAllActivityWithoutHome();
                                // Tracking runs last, after the dialog release and the activity
                                // closing.
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).setNegativeButton(CtGlobalDataCenter.applicationContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only releases the dialog through DialogUtil and leaves
                                // all login state unchanged.
                                DialogUtil.dialogDismiss(DialogBean.DialogType.LOGIN_OUT);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).create()
                        .setOnBackPressed(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Only the back key is handled; it is released through DialogUtil
                                // and dismissed directly, and false is returned for every key, so
                                // the event still reaches default handling.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    DialogUtil.dialogDismiss(DialogBean.DialogType.LOGIN_OUT);
                                    dialog.dismiss();
                                }
                                return false;
                            }
                        });
            }
        };
        // The dialog appears only when DialogUtil.needShowDialog accepts the bean; otherwise the
        // tap has no visible effect.
        if (DialogUtil.needShowDialog(dialogBean)) {
            dialogBean.showDialog();
        }
    }
}
