/*
 * Shows a message in a dialog styled by progress_dialog_theme; BaseActivity keeps one per screen
 * and updates its text on each show.
 */
package com.uc108.mobile.basecontent.dialog;

import android.content.Context;
import android.widget.TextView;

import com.uc108.mobile.basecontent.R;

/**
 * The app's waiting dialog: a spinner with a message.
 */
public class HallProgressDialog extends HallDialog {

    private final TextView mTvMessage;

    public HallProgressDialog(Context context) {
        super(context, R.style.progress_dialog_theme);
        // Inflates the layout in the constructor so that mTvMessage exists before any setMessage
        // call.
        setContentView(R.layout.layout_progress_dialog);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
    }

    public void setMessage(CharSequence message) {
        mTvMessage.setText(message);
    }

    public void setMessage(int resId) {
        mTvMessage.setText(resId);
    }
}
