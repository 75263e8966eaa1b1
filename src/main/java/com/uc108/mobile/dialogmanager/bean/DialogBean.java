/*
 * Forms the base for every queued dialog: a subclass supplies createDialog, and showDialog
 * registers with DialogUtil before showing and reports back once the dialog's window goes away.
 * Type, priority, context and the wait flag are fixed at construction; the Dialog itself exists
 * only after showDialog.
 */
package com.uc108.mobile.dialogmanager.bean;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.uc108.mobile.dialogmanager.DialogUtil;

/**
 * One dialog for the app's dialog queue (DialogUtil). Priority: a lower number is more important.
 * A bean made with waitInQueue waits while a more important dialog shows and is shown after it.
 */
public abstract class DialogBean {

    public enum DialogType {
        CITY_INTERVENE, PERMISSION_RATIONALE, PERMISSION_FAIL, LOGIN_OUT, DELETE_ACCOUNT, DELETE_DOWNLOAD,
        FRIEND_OVERDUE, HAPPYCOIN_AGENT_BUY, INITIATIVE_CERTIFICATION_STRONG, INITIATIVE_CERTIFICATION_WEEK,
        NETWORK_CHANGE, UNINSTALL_GAME, VEDIOCODE_INPUT
    }

    /**
     * showDialog passes true on every dismissal it reports.
     */
    public interface DialogDismissListener {
        /** isNeedDelDate: the bean has left the queue. */
        void onDismiss(boolean isNeedDelDate);
    }

    private final DialogType mType;
    private final int mPriority;
    private final Context mContext;
    private final boolean mWaitInQueue;
    private final DialogDismissListener mDismissListener;
    /**
     * Null until showDialog runs; DialogUtil removes showing entries whose dialog is null.
     */
    private Dialog mDialog;

    /**
     * By default the bean does not wait in the queue and has no dismiss listener.
     */
    public DialogBean(DialogType type, int priority, Context context) {
        this(type, priority, context, false);
    }

    public DialogBean(DialogType type, int priority, Context context, boolean waitInQueue) {
        this(type, priority, context, waitInQueue, null);
    }

    public DialogBean(DialogType type, int priority, Context context, boolean waitInQueue,
                      DialogDismissListener listener) {
        mType = type;
        mPriority = priority;
        mContext = context;
        mWaitInQueue = waitInQueue;
        mDismissListener = listener;
    }

    public abstract Dialog createDialog();

    /** Builds and shows the dialog; the queue learns of its dismissal when its window goes. */
    public void showDialog() {
        mDialog = createDialog();
        // A null dialog leaves the bean unregistered, so the queue never counts it as showing.
        if (mDialog == null) {
            return;
        }
        // Registering before show() means the queue counts this dialog from the moment it appears.
        DialogUtil.onShow(this);
        mDialog.show();
        mDialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing the listener first makes the detach handling run once per shown dialog,
                // even if the view is attached again.
                v.removeOnAttachStateChangeListener(this);
                // onDismissed runs before the bean's own listener, so the next waiting dialog may
                // already be showing when the listener is told.
                DialogUtil.onDismissed(DialogBean.this);
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(true);
                }
            }
        });
    }

    public DialogType getType() {
        return mType;
    }

    public int getPriority() {
        return mPriority;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isWaitInQueue() {
        return mWaitInQueue;
    }

    public Dialog getDialog() {
        return mDialog;
    }
}
