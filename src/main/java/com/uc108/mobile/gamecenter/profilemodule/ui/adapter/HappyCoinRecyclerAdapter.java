/*
 * Lists happy-coin payment options with single selection, using PaySettingsAdapter's row holder
 * and shared fields. Each row shows either an icon image loaded from its URL, or a price with an
 * optional amount. A tap resets the last highlighted row through mLastClickView, highlights the
 * new one, stores it as mCurrentItem and reports its money and count to
 * mCheckMoneyChangedListener; getItem returns the current choice.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.HappyCoinPaySettingItem;

import java.util.List;

public class HappyCoinRecyclerAdapter extends PaySettingsAdapter{
    private List<HappyCoinPaySettingItem> mDatas;
    private HappyCoinPaySettingItem mCurrentItem;

    public HappyCoinRecyclerAdapter(Activity context) {
        super(context);
    }

    /**
     * Replaces the list and network flag but leaves mCurrentItem as it was.
     */
    public void setData(List<HappyCoinPaySettingItem> datas, boolean hasNetwork) {
        mDatas = datas;
        mHasNetwork = hasNetwork;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports view type 1.
        return 1;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0:mDatas.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if(position < getItemCount()) {
            final HappyCoinPaySettingItem item = mDatas.get(position);
            // An empty icon URL selects the text layout; the amount line is hidden when the count
            // is exactly 0.
            if(TextUtils.isEmpty(item.getIconUrl())) {
                holder.mTextViewMoney.setVisibility(View.VISIBLE);
                holder.mImageViewYunying.setVisibility(View.GONE);
                holder.mTextViewMoney.setText(item.getMoney() + "元");
                if(item.getNumber() != 0){
                    holder.mTextViewTongbao.setVisibility(View.VISIBLE);
                    holder.mTextViewTongbao.setText(getShowText(item.getNumber()) + "个");
                }else{
                    holder.mTextViewTongbao.setVisibility(View.GONE);
                }
            }else{
                holder.mImageViewYunying.setVisibility(View.VISIBLE);
                holder.mTextViewMoney.setVisibility(View.GONE);
                holder.mTextViewTongbao.setVisibility(View.GONE);
                HallImageLoader.getInstance().loadImage(holder.mImageViewYunying, Uri.parse(item.getIconUrl()), true, null);
            }
            // The click uses the position fixed at bind time.
            holder.mParent.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    HappyCoinRecyclerAdapter.this.onItemClick(holder, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // A rebound row keeps its highlight while it holds the chosen mCurrentItem; every
            // other row is reset to normal.
            holder.setItemColor();
            // Compares by identity, so an equal but newly created item from setData is not treated
            // as chosen; mLastClickView being non-null means some row was tapped earlier.
            boolean chosen = item == mCurrentItem && mLastClickView != null;
            holder.mParent.setBackgroundResource(chosen ? R.drawable.payitem_selected : R.drawable.payitem_normal);
            if (chosen) {
                mLastClickView = holder.mParent;
            }
        }
    }

    /**
     * Drops a trailing ".0" so whole numbers print without decimals: 100.0 becomes "100", while
     * 12.5 stays "12.5".
     */
    private String getShowText(double tongbao){
        String back = "" + tongbao;
        if(back.endsWith(".0")){
            back = back.substring(0,back.length() - 2);
        }
        return back;
    }

    /**
     * Resets the old row before highlighting the new one, so tapping the same row again leaves it
     * highlighted. mDatas must be non-null and hold position.
     */
    public void onItemClick(MyViewHolder holder, int position){
        if(mLastClickView != null )
            mLastClickView.setBackgroundResource(R.drawable.payitem_normal);
        HappyCoinPaySettingItem item = mDatas.get(position);
        mCurrentItem = item;
        holder.mParent.setBackgroundResource(R.drawable.payitem_selected);
        mLastClickView = holder.mParent;
        if (null != mCheckMoneyChangedListener) {
            mCheckMoneyChangedListener.notifyChanged(item.getMoney(), item.getNumber());
        }
    }

    /**
     * Returns null until a row has been tapped.
     */
    public HappyCoinPaySettingItem getItem(){
        return mCurrentItem;
    }
}
