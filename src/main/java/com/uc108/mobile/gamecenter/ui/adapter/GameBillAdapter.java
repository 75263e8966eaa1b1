/*
 * Lists the user's game records, one recycled row per record. Each row shows the game name, the
 * room label with its number, the round start time, and a line pairing each player's nickname with
 * the score at the same index in the score list. The score text comes from
 * GameBillSumAdapter.formatScore.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.GameBill;
import com.uc108.mobile.gamecenter.bean.UserListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of my game records: game, room, time and each player's total.
 */
public class GameBillAdapter extends BaseAdapter {
    private Activity mContext;
    private List<GameBill> mBills;

    public GameBillAdapter(Activity context, List<GameBill> bills) {
        mContext = context;
        mBills = bills;
    }

    @Override
    public int getCount() {
        return mBills == null ? 0 : mBills.size();
    }

    @Override
    public GameBill getItem(int position) {
        return mBills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gamebill, parent, false);
        }
        // The start timestamp is in seconds and is multiplied by 1000 for Date. The format shows
        // month.day hour:minute in the device's time zone, for example 05.03 14:07.
        GameBill bill = getItem(position);
        ((TextView) view.findViewById(R.id.tv_gamename)).setText(bill.getGameName());
        ((TextView) view.findViewById(R.id.tv_roomcode)).setText(mContext.getString(R.string.room_code) + bill.getRoomNo());
        ((TextView) view.findViewById(R.id.tv_time)).setText(
                new SimpleDateFormat("MM.dd HH:mm").format(new Date(bill.getRoundStartTimestamp() * 1000L)));
        StringBuilder scores = new StringBuilder();
        List<UserListBean> users = bill.getUserList();
        for (int i = 0; users != null && i < users.size(); i++) {
            // Scores are matched to players by position. A missing score list, or one shorter than
            // the player list, gives "-" for the players without a score.
            Integer score = bill.getScoreList() != null && i < bill.getScoreList().size() ? bill.getScoreList().get(i) : null;
            // Players after the first are separated by two spaces, as in "A +12  B -3".
            scores.append(i > 0 ? "  " : "").append(users.get(i).getNickName()).append(' ')
                    .append(GameBillSumAdapter.formatScore(score));
        }
        ((TextView) view.findViewById(R.id.tv_scores)).setText(scores);
        return view;
    }
}
