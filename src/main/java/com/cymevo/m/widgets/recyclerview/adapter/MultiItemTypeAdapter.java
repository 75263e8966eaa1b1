/*
 * Lays out rows as headers, then the data list, then footers. getItemViewType gives headers and
 * footers fixed type ranges and gives data rows the index of their delegate. onCreateViewHolder
 * maps a type back to the stored holder or to a delegate-built one, and onBindViewHolder binds
 * data rows only.
 */
package com.cymevo.m.widgets.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegateManager;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over the caller's list (kept by reference, so callers change it and then
 * notify), with row types from ItemViewDelegates and fixed header and footer rows.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Offsets for header and footer view types, kept above the small delegate indexes: header n
     * has type 100000 + n and footer n has type 200000 + n.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    protected List<T> mDatas;
    private ItemViewDelegateManager<T> mItemViewDelegateManager = new ItemViewDelegateManager<>();
    private List<BaseViewHolder> mHeaders = new ArrayList<>();
    private List<BaseViewHolder> mFooters = new ArrayList<>();

    public MultiItemTypeAdapter(List<T> datas) {
        mDatas = datas;
    }

    public ItemViewDelegateManager<T> getItemViewDelegateManager() {
        return mItemViewDelegateManager;
    }

    public void addHeaderViewHolder(BaseViewHolder holder) {
        mHeaders.add(holder);
        // Each add rebuilds the whole list.
        notifyDataSetChanged();
    }

    public void addFootViewHolder(BaseViewHolder holder) {
        mFooters.add(holder);
        notifyDataSetChanged();
    }

    private int getDataCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + getDataCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return TYPE_HEADER + position;
        }
        int index = position - mHeaders.size();
        if (index >= getDataCount()) {
            // Example: with 2 headers, 5 items and 1 footer, position 7 gives index 5, which is
            // past the data, so the type is 200000 + 0.
            return TYPE_FOOTER + index - getDataCount();
        }
        return mItemViewDelegateManager.getItemViewType(mDatas.get(index), index);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footers are checked first because their types are also at or above TYPE_HEADER. The
        // stored holder itself is returned, so each header or footer has exactly one holder
        // instance.
        if (viewType >= TYPE_FOOTER) {
            return mFooters.get(viewType - TYPE_FOOTER);
        }
        if (viewType >= TYPE_HEADER) {
            return mHeaders.get(viewType - TYPE_HEADER);
        }
        return mItemViewDelegateManager.getDelegate(viewType).createHolderView(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int index = position - mHeaders.size();
        // Header and footer rows keep whatever content their holders already have.
        if (index < 0 || index >= getDataCount()) {
            return;
        }
        holder.position = index;
        holder.onBindViewHolder(mDatas.get(index));
    }
}
