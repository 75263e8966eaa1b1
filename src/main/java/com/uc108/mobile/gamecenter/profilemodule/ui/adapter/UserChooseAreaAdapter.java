/*
 * Lists areas as single text rows in android's simple_list_item_1. An item that is a UserCity
 * shows its city name; any other item is treated as a UserDistrict and shows its district name.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uc108.mobile.api.profile.bean.UserCity;
import com.uc108.mobile.api.profile.bean.UserDistrict;

import java.util.List;

/**
 * Rows of cities or of districts, by name; a null list has no rows.
 */
public class UserChooseAreaAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<?> mAreas;

    public UserChooseAreaAdapter(Context context, List<?> areas) {
        mContext = context;
        mAreas = areas;
    }

    @Override
    public int getCount() {
        return mAreas == null ? 0 : mAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return mAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is why convertView is cast to
            // TextView directly.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Object area = getItem(position);
        ((TextView) convertView).setText(area instanceof UserCity ? ((UserCity) area).getCityName()
                : ((UserDistrict) area).getDistrictName());
        return convertView;
    }
}
