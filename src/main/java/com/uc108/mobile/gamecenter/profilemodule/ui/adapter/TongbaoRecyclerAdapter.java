/*
 * Binds the tongbao tiers, plus the "other amount" item whose isOther() is true, to
 * PaySettingsAdapter's cells. A tier tap, focusing the other cell, and typing in it all go through
 * select, which moves the highlight. A tier tap reports the tier's own price and tongbao, while
 * select reports price times TONGBAO_PER_YUAN, and only for the other cell. mOtherHolder tracks
 * which holder is currently bound to the other item, and the edit listeners act only for that
 * holder.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.TongbaoPaySettingItem;

import java.util.List;

/**
 * The tongbao tiers, and last the "other amount" cell where the user types the price in yuan (digits
 * only, at most 5): it gives TONGBAO_PER_YUAN tongbao a yuan.
 */
public class TongbaoRecyclerAdapter extends PaySettingsAdapter {

    public static final int TONGBAO_PER_YUAN = 100;
    private static final int TYPE_TIER = 1;
    private static final int TYPE_OTHER = 2;
    private List<TongbaoPaySettingItem> mDatas;
    /**
     * The holder most recently bound to the other item; reset and tier taps reach the edit field
     * through it.
     */
    private MyViewHolder mOtherHolder;

    public TongbaoRecyclerAdapter(Activity context) {
        super(context);
    }

    public void setData(List<TongbaoPaySettingItem> datas, boolean hasNetwork) {
        mDatas = datas;
        mHasNetwork = hasNetwork;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep the other cell's edit setup, done once in onCreateViewHolder, off
        // the holders that tier cells reuse.
        return mDatas.get(position).isOther() ? TYPE_OTHER : TYPE_TIER;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        final MyViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The other cell's filters and listeners are attached once per holder here, not at bind,
        // so recycling never adds a second watcher.
        if (viewType == TYPE_OTHER) {
            holder.mTextViewMoney.setVisibility(View.GONE);
            holder.mTextViewTongbao.setVisibility(View.GONE);
            holder.mEditTextOther.setVisibility(View.VISIBLE);
            // Only digits, at most five of them, so the value tops out at 99999 and
            // Integer.parseInt never meets a sign or an overflow.
            holder.mEditTextOther.setFilters(new InputFilter[]{DigitsKeyListener.getInstance("0123456789"),
                    new InputFilter.LengthFilter(5)});
            holder.mEditTextOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the focused field of the current other holder reports, so programmatic
                    // setText("") on an unfocused field is ignored. For example, typing 12 reports
                    // 12 yuan and 1200.0 tongbao.
                    if (mOtherHolder == holder && holder.mEditTextOther.hasFocus()) {
                        select(holder, TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString()));
                    }
                }
            });
            holder.mEditTextOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus selects the cell with its current text, and an empty field
                    // counts as 0 yuan.
                    if (hasFocus) {
                        String s = holder.mEditTextOther.getText().toString();
                        select(holder, TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s));
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final TongbaoPaySettingItem item = mDatas.get(position);
        holder.setItemColor();
        // Every bind starts with the normal background, since a reused holder may still carry its
        // previous item's highlight.
        holder.mParent.setBackgroundResource(R.drawable.payitem_normal);
        if (item.isOther()) {
            mOtherHolder = holder;
            // Rebinding the other cell clears any typed amount.
            holder.mEditTextOther.setText("");
            return;
        }
        holder.mTextViewMoney.setText(item.getMoney() + "元");
        holder.mTextViewTongbao.setText(item.getTongbao() + "通宝");
        holder.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the edit field's focus first stops its watcher from reporting, so later
                // text changes there do not override this tier choice.
                if (mOtherHolder != null) {
                    mOtherHolder.mEditTextOther.clearFocus();
                }
                // select does not report for a tier holder, so the listener is called once, below,
                // with the tier's own tongbao rather than price times 100.
                select(holder, item.getMoney());
                if (mCheckMoneyChangedListener != null) {
                    mCheckMoneyChangedListener.notifyChanged(item.getMoney(), item.getTongbao());
                }
            }
        });
    }

    private void select(MyViewHolder holder, int money) {
        if (mLastClickView != null) {
            mLastClickView.setBackgroundResource(R.drawable.payitem_normal);
        }
        holder.mParent.setBackgroundResource(R.drawable.payitem_selected);
        mLastClickView = holder.mParent;
        // Only the other cell reports here; for example, 30 yuan reports 30 and 3000.0.
        if (holder == mOtherHolder && mCheckMoneyChangedListener != null) {
            mCheckMoneyChangedListener.notifyChanged(money, (double) money * TONGBAO_PER_YUAN);
        }
    }

    /**
     * Also empties the "other amount" cell.
     */
    @Override
    public void reset() {
        super.reset();
        if (mOtherHolder != null) {
            // clearFocus comes before setText, so emptying the field is not reported as a 0 yuan
            // choice.
            mOtherHolder.mEditTextOther.clearFocus();
            mOtherHolder.mEditTextOther.setText("");
        }
    }
}
