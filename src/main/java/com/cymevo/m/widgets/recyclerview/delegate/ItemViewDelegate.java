/*
 * Decides whether it renders an item and builds the holder for it. A delegate that overrides
 * neither match method matches nothing, since the Object form returns false.
 */
package com.cymevo.m.widgets.recyclerview.delegate;

import android.view.ViewGroup;

import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;

import java.io.Serializable;

/**
 * One row type of a MultiItemTypeAdapter. Rows override either isViewTypeMatch form; the adapter
 * calls the typed one, which falls back to the Object one.
 */
public interface ItemViewDelegate<T extends Serializable> {

    default boolean isViewTypeMatch(T item, int position) {
        return isViewTypeMatch((Object) item, position);
    }

    default boolean isViewTypeMatch(Object item, int position) {
        return false;
    }

    BaseViewHolder<T> createHolderView(ViewGroup parent);
}
