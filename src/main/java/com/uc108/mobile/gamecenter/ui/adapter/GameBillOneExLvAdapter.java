/*
 * Backs an expandable list of one record's rounds. Each group is a round with its number, end time
 * and a replay button, and every group has the same children, one per player in mUsers. A child
 * row takes the player's score for that round by index from the round's scores. It reuses
 * GameBillSumAdapter's row layout and score format, prefixed by the column flag when one is set.
 * Replays go through HallGameRecordManager together with the listener set by setOnDialoListerner.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.BillDetailList;
import com.uc108.mobile.gamecenter.bean.UserListBean;
import com.uc108.mobile.gamecenter.util.HallGameRecordManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The per-round tab of a game record: a row per round (with its replay), expanding to each
 * player's score in that round.
 */
public class GameBillOneExLvAdapter extends BaseExpandableListAdapter {
    private Activity mContext;
    private List<BillDetailList.Round> mRounds;
    private List<UserListBean> mUsers;
    private String mAppCode;
    private String mColumnFlag;
    private HallApi.OnDialogListener mOnDialogListener;

    public GameBillOneExLvAdapter(Activity context, List<BillDetailList.Round> rounds, List<UserListBean> users,
                                  String appCode, String columnFlag) {
        mContext = context;
        mRounds = rounds;
        mUsers = users;
        mAppCode = appCode;
        mColumnFlag = columnFlag;
    }

    /** Hears the dialog a replay shows when the record can't be watched. */
    public void setOnDialoListerner(HallApi.OnDialogListener listener) {
        mOnDialogListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mRounds == null ? 0 : mRounds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every round expands to all players, so the child count ignores the group. Ids are
        // positions, which is why hasStableIds returns false.
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public BillDetailList.Round getGroup(int groupPosition) {
        return mRounds.get(groupPosition);
    }

    @Override
    public UserListBean getChild(int groupPosition, int childPosition) {
        return mUsers.get(childPosition);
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gamebill_round, parent, false);
        }
        // The round number is placed inside a fixed label. The end timestamp is in seconds and is
        // shown as hour:minute:second in the device's time zone.
        final BillDetailList.Round round = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.tv_round)).setText("第" + round.roundNo + "局");
        ((TextView) view.findViewById(R.id.tv_time)).setText(
                new SimpleDateFormat("HH:mm:ss").format(new Date(round.endTimestamp * 1000L)));
        View replay = view.findViewById(R.id.btn_replay);
        // A focusable button inside a group row would take the touch away from the row, and the
        // row could no longer expand. Keeping the button unfocusable lets both work.
        replay.setFocusable(false);
        // Rounds without a record code have no replay, so the button is hidden. A recycled row
        // gets its visibility and click listener set again on every bind.
        replay.setVisibility(round.recordCode == null ? View.GONE : View.VISIBLE);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOnDialogListener is read at tap time, so a listener set after the row was bound
                // still takes effect.
                HallGameRecordManager.getInstance().startByRecordCode(mContext, round.recordCode, true, false, mOnDialogListener);
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        List<Integer> scores = getGroup(groupPosition).scores;
        // A round with no scores, or fewer scores than players, shows "-" for the missing ones.
        // With flag X and score 5, the row reads "X +5".
        Integer score = scores != null && childPosition < scores.size() ? scores.get(childPosition) : null;
        return GameBillSumAdapter.scoreRow(mContext, view, parent, getChild(groupPosition, childPosition).getNickName(),
                (mColumnFlag == null ? "" : mColumnFlag + " ") + GameBillSumAdapter.formatScore(score));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
