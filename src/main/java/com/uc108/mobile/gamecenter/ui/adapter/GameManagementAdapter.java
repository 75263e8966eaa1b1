/*
 * Feeds a RecyclerView whose items are split by position: the first classicAppBeanCounts items are
 * bound by ClassicGameViewHolder, and the rest by GameManagementOpenRoomViewHolder. A single
 * DoubleGameSize instance is handed to every room-card holder. setDatas and changeEditMode change
 * what those holders see on their next bind, and both rebind the whole list. Download and install
 * events reach single rows through updateItem, keyed by package name.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.adapter.viewholder.GameManagementOpenRoomViewHolder;
import com.uc108.mobile.gamelibrary.ui.ClassicGameViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The game management list: the classic games as classic rows, then the room-card games as
 * cards; in edit mode the cards offer uninstall.
 */
public class GameManagementAdapter extends RecyclerView.Adapter<BaseViewHolder<AppBean>> {

    private static final int TYPE_CLASSIC = 0;
    private static final int TYPE_OPEN_ROOM = 1;

    /** What the cards read at bind time: where the room-card section starts, and the mode. */
    public static class DoubleGameSize {
        public int classicAppBeanCounts;
        public boolean isEditMode;
    }

    private final Activity mActivity;
    /**
     * This object is shared by reference with the holders and is final, so every holder always
     * reads the current values.
     */
    private final DoubleGameSize mDoubleGameSize = new DoubleGameSize();
    private List<AppBean> mAppBeans = new ArrayList<>();

    public GameManagementAdapter(Activity activity, RecyclerView listView, List<AppBean> appBeans, int classicSize, int roomSize) {
        mActivity = activity;
        setDatas(appBeans, classicSize, roomSize);
    }

    /**
     * A null list becomes an empty one, and a non-null list is kept by reference. Positions below
     * classicSize are classic rows: a classicSize of 3 with 5 items makes rows 0 to 2 classic and
     * rows 3 and 4 cards.
     */
    public void setDatas(List<AppBean> appBeans, int classicSize, int roomSize) {
        mAppBeans = appBeans == null ? new ArrayList<AppBean>() : appBeans;
        mDoubleGameSize.classicAppBeanCounts = classicSize;
        notifyDataSetChanged();
    }

    public void changeEditMode(boolean isEditMode) {
        mDoubleGameSize.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * A linear search by package name in which the first match wins. TextUtils.equals treats two
     * nulls as equal, so a null name matches an item that has none.
     */
    private int indexOf(String packageName) {
        for (int i = 0; i < mAppBeans.size(); i++) {
            if (TextUtils.equals(mAppBeans.get(i).gamePackageName, packageName)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String packageName) {
        return indexOf(packageName) >= 0;
    }

    public void updateItem(String packageName) {
        int i = indexOf(packageName);
        if (i >= 0) {
            notifyItemChanged(i);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, so the list must put all classic games first.
        return position < mDoubleGameSize.classicAppBeanCounts ? TYPE_CLASSIC : TYPE_OPEN_ROOM;
    }

    @Override
    public BaseViewHolder<AppBean> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        if (viewType == TYPE_CLASSIC) {
            return new ClassicGameViewHolder(mActivity, inflater.inflate(R.layout.item_classic_game, parent, false),
                    "gamemanagement", ClassicGameViewHolder.TYPE_CLASSIC, null);
        }
        return new GameManagementOpenRoomViewHolder(inflater.inflate(R.layout.item_game_management_open_room, parent, false),
                mDoubleGameSize);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<AppBean> holder, int position) {
        // The position is set before binding so the holder can read it during its own
        // onBindViewHolder.
        holder.position = position;
        holder.onBindViewHolder(mAppBeans.get(position));
    }

    @Override
    public int getItemCount() {
        return mAppBeans.size();
    }
}
