/*
 * Adapter base for lists whose rows all look alike: the constructor registers one delegate that
 * matches every item and builds holders through createHolderView. Because it is added first, that
 * delegate gets view type 0 and wins every match, so delegates added later are never chosen.
 */
package com.cymevo.m.widgets.recyclerview.adapter;

import android.view.ViewGroup;

import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegate;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A MultiItemTypeAdapter with one row type for every item.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(List<T> datas) {
        super(datas);
        getItemViewDelegateManager().addDelegate(new ItemViewDelegate() {
            @Override
            public boolean isViewTypeMatch(Object item, int position) {
                return true;
            }

            @Override
            public BaseViewHolder createHolderView(ViewGroup parent) {
                return CommonAdapter.this.createHolderView(parent);
            }
        });
    }

    protected abstract BaseViewHolder createHolderView(ViewGroup parent);
}
