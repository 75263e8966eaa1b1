/*
 * Backs the summary tab's expandable list with one group row per player and no children, pairing
 * each player in mUsers with the total at the same index in mScores. The static formatScore and
 * scoreRow are shared with the other record adapters, so a change to the score text or the row
 * layout shows in all of them.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.UserListBean;

import java.util.List;

/**
 * The summary tab of a game record: one row per player with the total score; no children.
 */
public class GameBillSumAdapter extends BaseExpandableListAdapter {
    private Activity mContext;
    private List<Integer> mScores;
    private List<UserListBean> mUsers;
    private String mColumnFlag;

    public GameBillSumAdapter(Activity context, List<Integer> scores, List<UserListBean> users, String columnFlag) {
        mContext = context;
        mScores = scores;
        mUsers = users;
        mColumnFlag = columnFlag;
    }

    /** "+12", "-3", "0"; "-" when unknown. */
    static String formatScore(Integer score) {
        if (score == null) {
            return "-";
        }
        // The plus sign is added only above zero, because String.valueOf already writes the minus
        // sign.
        return score > 0 ? "+" + score : String.valueOf(score);
    }

    /**
     * Inflates a score row only when no recycled view is given, then sets both texts every time.
     * Any view passed in must therefore come from this same layout.
     */
    static View scoreRow(Activity context, View view, ViewGroup parent, String name, String score) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gamebill_score, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_score)).setText(score);
        return view;
    }

    @Override
    public int getGroupCount() {
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no children, the list never calls getChildView, so its null return is never used.
        return 0;
    }

    @Override
    public UserListBean getGroup(int groupPosition) {
        return mUsers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // When the score list is missing or shorter than the player list, the players without a
        // score show "-". With flag F and a total of -3, the row reads "F -3".
        Integer score = mScores != null && groupPosition < mScores.size() ? mScores.get(groupPosition) : null;
        return scoreRow(mContext, view, parent, getGroup(groupPosition).getNickName(),
                (mColumnFlag == null ? "" : mColumnFlag + " ") + formatScore(score));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
