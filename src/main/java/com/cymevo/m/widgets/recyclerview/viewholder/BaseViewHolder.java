/*
 * Base row holder: wraps the row view, looks up child views by id and receives its item through
 * onBindViewHolder.
 */
package com.cymevo.m.widgets.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One row of a MultiItemTypeAdapter. The adapter sets position (the index in its data list,
 * headers not counted) before each onBindViewHolder.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // Returns null when no child has the id; the cast is checked only where the result is
        // assigned, so a wrong type fails there.
        return (V) itemView.findViewById(id);
    }

    public abstract void onBindViewHolder(T data);
}
