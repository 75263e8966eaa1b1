/*
 * Fetches a replay by its code from the server, then either opens the loading screen in record
 * mode or explains the refusal in a dialog. The shared instance has no fields; everything a
 * request needs travels in the callback's captured arguments. The progress dialog is shown and
 * dismissed only when the host is a BaseActivity.
 */
package com.uc108.mobile.gamecenter.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.ui.NewGameLoadingActivityV;

/**
 * Plays a game record by its replay code: asks the server for the round, then (local broadcast
 * "TAG_GET_RECORD_BY_CODE") opens the game's loading screen on the record; a code the server
 * can't play shows its reason in a dialog.
 */
public class HallGameRecordManager {

    /**
     * Lazily created under the class lock; since the instance keeps no state, sharing it between
     * callers carries nothing over.
     */
    private static HallGameRecordManager sInstance;

    public static synchronized HallGameRecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new HallGameRecordManager();
        }
        return sInstance;
    }

    /**
     * @param showProgress shows the progress dialog while asking
     * @param fromShare    the caller's flag, handed to the loading screen as "fromShare"
     * @param listener     gets the dialog shown when the record can't be watched
     */
    public void startByRecordCode(final Activity activity, final String code, boolean showProgress,
                                  final boolean fromShare, final HallApi.OnDialogListener listener) {
        // Only a BaseActivity can show the hall's progress dialog; other activities get no
        // indicator, and dismissProgress skips them the same way.
        if (showProgress && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog(activity.getString(R.string.loading), true);
        }
        HallRequestManager.getInstance().getRecordByCode(code, new HallRequestManager.ReplyListener() {
            @Override
            public void onReply(boolean status, String data, String message) {
                // Dismissed before the finishing check, so the dialog never stays up even when the
                // screen is closing.
                dismissProgress(activity);
                // The reply can arrive after the user has left the screen; nothing is started or
                // shown from a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                // Success needs both the status flag and a non-null body; the body itself is not
                // read, because the loading screen is handed only the code.
                if (status && data != null) {
                    // Sent before the loading screen starts, so local listeners learn that a code
                    // was resolved.
                    BroadcastManager.getInstance().sendLocalBroadcast(new Intent("TAG_GET_RECORD_BY_CODE"));
                    Intent intent = new Intent(activity, NewGameLoadingActivityV.class);
                    intent.putExtra("isRecord", true);
                    intent.putExtra("recordCode", code);
                    intent.putExtra("fromShare", fromShare);
                    activity.startActivity(intent);
                } else {
                    // The server's message becomes the dialog text; the confirm button has no
                    // action of its own.
                    HallAlertDialog dialog = new HallAlertDialog.Builder(activity).setTitle("无法观看录像")
                            .setDescription(message).setPositiveButton(R.string.confirm, null).create();
                    dialog.show();
                    // The listener may be null; when given, it receives the dialog that is already
                    // showing.
                    if (listener != null) {
                        listener.onDialogReturn(dialog);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Unlike onReply, there is no finishing check here; only a short toast is shown
                // and nothing is started.
                dismissProgress(activity);
                ToastUtils.showToast("网络错误", Toast.LENGTH_SHORT);
            }
        });
    }

    private static void dismissProgress(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgressDialog();
        }
    }
}
