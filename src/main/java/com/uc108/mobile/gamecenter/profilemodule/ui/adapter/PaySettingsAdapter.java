/*
 * Base for the top-up tier grids. It inflates item_pay_setting for every cell and the holder finds
 * all of its views, while subclasses decide per cell which views show and what they hold. The
 * chosen cell's background view is kept in mLastClickView, so the next choice or reset can return
 * it to the normal drawable. Subclasses report the price and amount through
 * CheckMoneyChangedListener.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.gamecenter.profilemodule.R;

/**
 * The grid of top-up tiers: one cell layout for every tier, the highlight of the chosen cell and the
 * listener told of the chosen price.
 */
public abstract class PaySettingsAdapter extends RecyclerView.Adapter<PaySettingsAdapter.MyViewHolder> {

    protected Activity mContext;
    protected boolean mHasNetwork;
    /**
     * The background view of the highlighted cell, or null when none is highlighted; only one cell
     * stays highlighted because each new choice first repaints this view to normal.
     */
    protected View mLastClickView;
    protected CheckMoneyChangedListener mCheckMoneyChangedListener;

    public PaySettingsAdapter(Activity context) {
        mContext = context;
    }

    public void setListener(CheckMoneyChangedListener listener) {
        mCheckMoneyChangedListener = listener;
    }

    /**
     * Clears the highlight of the chosen cell.
     */
    public void reset() {
        if (mLastClickView != null) {
            mLastClickView.setBackgroundResource(R.drawable.payitem_normal);
        }
        // Set to null even when it already was, so no later choice repaints a view from before the
        // reset.
        mLastClickView = null;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; the RecyclerView attaches the holder's view itself.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pay_setting, parent, false));
    }

    public interface CheckMoneyChangedListener {
        /**
         * money is the price in yuan and amount is the coins it buys, kept as a double so
         * fractional amounts fit.
         */
        void notifyChanged(int money, double amount);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View mParent;
        public TextView mTextViewMoney;
        public TextView mTextViewTongbao;
        public CtSimpleDraweView mImageViewYunying;
        public EditText mEditTextOther;

        public MyViewHolder(View view) {
            super(view);
            mParent = view.findViewById(R.id.rl_payitem);
            mTextViewMoney = (TextView) view.findViewById(R.id.tv_pay_money);
            mTextViewTongbao = (TextView) view.findViewById(R.id.tv_pay_number);
            mImageViewYunying = (CtSimpleDraweView) view.findViewById(R.id.iv_pay_yunying);
            mEditTextOther = (EditText) view.findViewById(R.id.et_pay_other);
        }

        /**
         * The texts' colours: the price dark, the amount it gives orange.
         */
        public void setItemColor() {
            mTextViewMoney.setTextColor(Color.parseColor("#333333"));
            mTextViewTongbao.setTextColor(Color.parseColor("#E65100"));
        }
    }
}
