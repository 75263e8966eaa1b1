/*
 * Extends the platform dialog so that outside touches reach a hook before any cancel. onTouchEvent
 * checks each touch-down against the window bounds and calls onTouchOutside, then cancels only
 * when the dialog is cancelable; setCancelable keeps that flag in step.
 */
package com.uc108.mobile.basecontent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the app's dialogs: keeps the context and reports touches outside the dialog.
 */
public class HallDialog extends Dialog {

    protected Context mContext;
    private boolean mCancelOnTouchOutside = true;

    public HallDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * setCancelable(false) also stops outside taps from cancelling, though onTouchOutside still
     * runs.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelOnTouchOutside = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutside(event)) {
            onTouchOutside();
            if (mCancelOnTouchOutside) {
                cancel();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        View decor = getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Coordinates are relative to the window: with a 600 by 400 decor view, (-5, 100) and
        // (601, 20) both count as outside.
        return x < 0 || y < 0 || x > decor.getWidth() || y > decor.getHeight()
                || event.getAction() == MotionEvent.ACTION_OUTSIDE;
    }

    protected void onTouchOutside() {
    }

    public HallDialog setOnBackPressed(DialogInterface.OnKeyListener listener) {
        setOnKeyListener(listener);
        return this;
    }
}
