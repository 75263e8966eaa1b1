/*
 * Backs a list of user search results, each row showing a portrait, the remark or name, an
 * add-or-message button and one extra line chosen by type: 0 shows the user ID and 1 shows the app
 * the user plays. getView reuses row views through a tag-held ViewHolder and rebinds listeners on
 * every call, so each listener captures the SearchUserData now shown. The button opens
 * FriendAddActivity for a result when the user is not a friend, or opens chat with the matching
 * entry in GlobalData.friendlist when they are. As the list's item-click listener, the adapter
 * also opens the tapped user's profile, ignoring taps that CommonUtils.isFastDouleClick flags.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.AddFriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendAddActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友列表适配器
 */
public class SearchFriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

    /**
     * Replaced, not copied, by the constructor and setsearchUserDatas; getCount calls size() on
     * it, so it must not be null.
     */
    private List<SearchUserData> searchUserDataList = new ArrayList<>();
    /**
     * Kept as an Activity rather than a Context because the add button starts FriendAddActivity
     * with startActivityForResult.
     */
    private Activity mContext;
    /**
     * Selects the extra line: 0 shows the user ID, 1 shows the play-together app, and any other
     * value changes neither line.
     */
    private int type = 0;

    public SearchFriendAdapter(Activity context, List<SearchUserData> searchUserDataList, int type)
    {
        this.mContext = context;
        this.searchUserDataList = searchUserDataList;
        this.type = type;
    }

    /**
     * Swaps the whole result list and redraws every row.
     */
    public void setsearchUserDatas(List<SearchUserData> searchUserDataList) {
        this.searchUserDataList = searchUserDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchUserDataList.size();
    }

    @Override
    public SearchUserData getItem(int position) {
        return searchUserDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception thrown while binding is printed, and whatever convertView holds at that
        // point is returned.
        try {
            final SearchUserData searchUserData = getItem(position);
            ViewHolder viewHolder;
            // A new view is inflated only when the list has none to reuse; its holder is stored in
            // the tag so reused views skip the findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_search_friend, parent, false);
                viewHolder.avarterIV = (PortraitAndFrameView) convertView.findViewById(R.id.serchFriendPortraitAndFrameView);
                viewHolder.nickNameTV = (TextView) convertView.findViewById(R.id.tv_nick_name);
                viewHolder.playTimeTV = (TextView) convertView.findViewById(R.id.tv_paly_time);
                viewHolder.ueridTV = (TextView) convertView.findViewById(R.id.tv_user_id);
                viewHolder.addBTN = (TextView) convertView.findViewById(R.id.btn_add_friend);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A null entry leaves the reused row showing whatever it was last bound to.
            if (searchUserData != null) {
                if (type==0) {
                    viewHolder.ueridTV.setVisibility(View.VISIBLE);
                    viewHolder.ueridTV.setText("序号: " + searchUserData.FriendId);
                    viewHolder.playTimeTV.setVisibility(View.GONE);
                } else if (type == 1) {
                    viewHolder.playTimeTV.setVisibility(View.VISIBLE);
                    viewHolder.playTimeTV.setText(mContext.getResources().getString(R.string.play_together) + searchUserData.OnAppName);
                    viewHolder.ueridTV.setVisibility(View.GONE);
                }
                // A non-empty remark is shown in place of the user's own name.
                if (!TextUtils.isEmpty(searchUserData.Remark)) {
                    viewHolder.nickNameTV.setText(searchUserData.Remark);
                } else {
                    viewHolder.nickNameTV.setText(searchUserData.FriendName);
                }
                DefaultPortraitUtils.loadPortrait(viewHolder.avarterIV, searchUserData.PortraitUrl, null, searchUserData.Sex);

                // The listener is set again on each bind so that a reused row acts on its current
                // user, not on one it showed before.
                viewHolder.addBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // For a non-friend, the user object and the source label "搜索" go to
                        // FriendAddActivity, and its result returns to mContext under
                        // AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND.
                        if (!searchUserData.IsFriend) {
                            Intent intent = new Intent(mContext, FriendAddActivity.class);
                            intent.putExtra("fromStr", "搜索");
                            intent.putExtra("searchUserData", searchUserData);
                            mContext.startActivityForResult(intent, AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND);
                            //搜索－加好友
                            EventUtil.onEvent("news_addresslist_search_add_click");
                        } else {
                            // Scans the whole global friend list by FriendId, so the last match
                            // wins; with no match, nothing opens. The equals call is made on each
                            // friend's FriendId, so none of them may be null.
                            FriendData friend = null;
                            for (FriendData friendTemp : GlobalData.friendlist){
                                if(friendTemp.FriendId.equals(searchUserData.FriendId)){
                                    friend = friendTemp;
                                }
                            }
                            if(friend!=null){
                                ApiManager.getFriendApi().openChatActivity(mContext,friend.FriendId);
                            }


                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                // The label matches the branch the listener will take: send message for friends,
                // add friend otherwise.
                if (searchUserData.IsFriend) {
                    viewHolder.addBTN.setText(mContext.getResources().getString(R.string.send_message));
                }else{
                    viewHolder.addBTN.setText(mContext.getResources().getString(R.string.add_friend));
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView nickNameTV, playTimeTV, ueridTV;
        PortraitAndFrameView avarterIV;
        TextView addBTN ;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap flagged as a fast double click is still recorded by analytics but opens no
        // profile.
        if(CommonUtils.isFastDouleClick()){
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            return;
        }
        SearchUserData searchUserData = getItem(i);
        // Opens the profile of the tapped user, passing "搜索" as the source label.
        ApiManager.getProfileApi().openUserinfoActivity(mContext, searchUserData.FriendId, "搜索");
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
    }
}
