/*
 * Lets the user choose a flower count between one and the number they own, then hands that count
 * to a listener. The constructor builds the layout, wires the four buttons to onClick and takes
 * the maximum from the profile module's flower count; resetFlowerCount can replace that maximum
 * later. onClick keeps the count within its bounds or calls the send or close listener, and it
 * always redraws the number afterwards. Listeners are optional: when none is set, send and close
 * taps only redraw the number.
 */
package com.uc108.mobile.api.hall.widget.flowerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.gamecenter.R;

/**
 * The flower panel: picks how many of the user's flowers to send (1 up to what they own), sends
 * them or closes.
 */
public class SendFlowerView extends LinearLayout implements View.OnClickListener {

    public interface CloseListener {
        void close();
    }

    public interface SendFlowerListener {
        void sendFlower(int num);
    }

    private final TextView mCountTv;
    private CloseListener mCloseListener;
    private SendFlowerListener mSendFlowerListener;
    private int mMaxCount;
    private int mSendCount;

    public SendFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_send_flower, this);
        mCountTv = (TextView) findViewById(R.id.tv_flower_count);
        findViewById(R.id.tv_flower_minus).setOnClickListener(this);
        findViewById(R.id.tv_flower_plus).setOnClickListener(this);
        findViewById(R.id.tv_flower_send).setOnClickListener(this);
        findViewById(R.id.tv_flower_close).setOnClickListener(this);
        // Reads the owned count once, at construction, so a later change takes effect only through
        // resetFlowerCount.
        resetFlowerCount(ApiManager.getProfileApi().getFlowerCounts());
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    public void setSendFlowerListener(SendFlowerListener listener) {
        mSendFlowerListener = listener;
    }

    /** Starts again from one flower, with count the most that can be sent. */
    public void resetFlowerCount(int count) {
        mMaxCount = count;
        // Owning 5 gives 1; owning 0 gives 0, and then neither plus nor minus can change it.
        mSendCount = Math.min(1, count);
        showCount();
    }

    public int getSendCount() {
        return mSendCount;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Minus stops at 1 and plus stops at mMaxCount: with 5 owned, the count moves only within
        // 1 to 5.
        if (id == R.id.tv_flower_minus && mSendCount > 1) {
            mSendCount--;
        } else if (id == R.id.tv_flower_plus && mSendCount < mMaxCount) {
            mSendCount++;
        } else if (id == R.id.tv_flower_send && mSendFlowerListener != null) {
            mSendFlowerListener.sendFlower(mSendCount);
        } else if (id == R.id.tv_flower_close && mCloseListener != null) {
            mCloseListener.close();
        }
        showCount();
    }

    private void showCount() {
        mCountTv.setText(String.valueOf(mSendCount));
    }
}
