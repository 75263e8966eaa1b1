/*
 * Watches drags while a touch view is set and takes over the gesture once it moves mainly
 * rightward past the touch slop. onInterceptTouchEvent records the down point and makes that
 * decision. onTouchEvent then calls the listener when the finger lifts more than a third of the
 * width to the right.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A screen that closes on a swipe to the right: a drag that starts on the touch view and moves
 * right by a third of the width tells the listener.
 */
public class SlidingFinishRLView extends RelativeLayout {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private OnSildingFinishListener mListener;
    private View mTouchView;
    private float mDownX, mDownY;
    private boolean mSliding;
    private final int mTouchSlop;

    public SlidingFinishRLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        mListener = listener;
    }

    public void setTouchView(View touchView) {
        mTouchView = touchView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSliding = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchView != null) {
            float dx = ev.getX() - mDownX;
            // With a slop of 16, a down at (100, 200) and a move to (130, 210), dx is 30 > 16 and
            // 10 < 30, so the drag is taken.
            mSliding = dx > mTouchSlop && Math.abs(ev.getY() - mDownY) < dx;
        }
        return mSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On a view 1080 pixels wide, the finger must lift more than 360 pixels to the right of
        // the down point.
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() - mDownX > getWidth() / 3f && mListener != null) {
            mListener.onSildingFinish();
        }
        return true;
    }
}
