/*
 * Stacks four parts from top to bottom, a picture, a spinner, a text and a reload button, built in
 * code rather than inflated. Each setter shows some parts and hides others: loading shows the
 * spinner and hides the picture and button, failure and no-content hide the spinner, reload shows
 * the button, and setLoadImage shows the picture. A setter changes only the parts it names, so
 * whatever earlier calls left stays unless it is overwritten.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The state shown in place of a screen's content: loading, a failure with its reason and a reload
 * button, or "no content" with a picture.
 */
public class EmptyView extends LinearLayout {

    private final ImageView mImage;
    private final ProgressBar mProgress;
    private final TextView mText;
    private final Button mReload;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable, so taps on the empty area stop here and do not reach the views beneath.
        setClickable(true);
        mImage = new ImageView(context);
        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mReload = new Button(context);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mReload, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mImage.setVisibility(GONE);
        // At first only the spinner and the empty text show.
        mReload.setVisibility(GONE);
    }

    public void setLoading(String text) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        mReload.setVisibility(GONE);
        mImage.setVisibility(GONE);
        mText.setText(text);
    }

    public void setLoading(int resId) {
        setLoading(getContext().getString(resId));
    }

    public void setLoadFailReason(String reason) {
        // Leaves the view's own visibility and the button as they were; pair it with setReload to
        // offer a retry.
        mProgress.setVisibility(GONE);
        mText.setText(reason);
    }

    public void setLoadFailReason(int resId) {
        setLoadFailReason(getContext().getString(resId));
    }

    /** Shows the reload button with the text, calling listener on a tap. */
    public void setReload(String text, View.OnClickListener listener) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mReload.setText(text);
        mReload.setOnClickListener(listener);
        mReload.setVisibility(VISIBLE);
    }

    public void setReload(int resId, View.OnClickListener listener) {
        setReload(getContext().getString(resId), listener);
    }

    public void setNoContent(String text) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        // Does not hide the picture: call setLoadImage after this to show one, or setLoading
        // beforehand to clear an old one.
        mReload.setVisibility(GONE);
        mText.setText(text);
    }

    public void setLoadImage(int resId) {
        mImage.setImageResource(resId);
        mImage.setVisibility(VISIBLE);
    }
}
