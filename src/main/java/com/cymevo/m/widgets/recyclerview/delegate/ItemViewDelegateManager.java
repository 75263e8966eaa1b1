/*
 * Resolves an item to a view type by asking each delegate in turn, and maps a view type back to
 * its delegate for holder creation.
 */
package com.cymevo.m.widgets.recyclerview.delegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The row types of one adapter, in the order they were added; the view type is the index.
 */
public class ItemViewDelegateManager<T> {

    private List<ItemViewDelegate> mDelegates = new ArrayList<>();

    public void addDelegate(ItemViewDelegate<? extends Serializable> delegate) {
        mDelegates.add(delegate);
    }

    @SuppressWarnings("unchecked")
    public int getItemViewType(T item, int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            ItemViewDelegate delegate = mDelegates.get(i);
            // Serializable items go through the typed match, which by default forwards to the
            // Object one; other items call the Object form directly. The first matching delegate
            // in add order wins.
            boolean match = item instanceof Serializable
                    ? delegate.isViewTypeMatch((Serializable) item, position)
                    : delegate.isViewTypeMatch((Object) item, position);
            if (match) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches position " + position);
    }

    public ItemViewDelegate getDelegate(int viewType) {
        return mDelegates.get(viewType);
    }
}
