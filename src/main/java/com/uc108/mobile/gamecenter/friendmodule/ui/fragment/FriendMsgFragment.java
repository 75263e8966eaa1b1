/*
 * Lists two fixed entry rows followed by one row per friend, taken from the friend SDK's global
 * list. Clicking a fixed row opens the stranger or activity message screen, and clicking a friend
 * opens a chat with that friend. showRows rebuilds the adapter and a private copy of the friend
 * list together, so positions past the fixed rows map onto that copy. It runs when the view is
 * made and whenever the SDK reports news. When the owning activity is set, it is told whether the
 * friend list is empty. Creating the view also fetches the flower count.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.request.FriendRequestManager;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.HuodongMsgActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.StrangerMsgActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts home's messages: stranger messages, activity notices, then a chat row per friend.
 */
public class FriendMsgFragment extends Fragment {

    private static final String[] FIXED_ROWS = {"陌生人私信", "活动消息"};

    private FriendActivity mFriendActivity;
    private ArrayAdapter<String> mAdapter;
    /**
     * A copy of GlobalData.friendlist taken in showRows. Click positions keep matching the rows
     * shown even if the global list changes before the next rebuild.
     */
    private final List<FriendData> mFriends = new ArrayList<>();

    public void setFriendActivity(FriendActivity friendActivity) {
        mFriendActivity = friendActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_friend_msg, container, false);
        mAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_friend_msg);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are the fixed rows, so a friend at position 4 is
                // mFriends.get(2).
                if (position < FIXED_ROWS.length) {
                    startActivity(new Intent(getActivity(), position == 0 ? StrangerMsgActivity.class : HuodongMsgActivity.class));
                } else {
                    ApiManager.getFriendApi().openChatActivity(getActivity(), mFriends.get(position - FIXED_ROWS.length).FriendId);
                }
            }
        });
        showRows();
        // The flowers the add-friend screens offer.
        FriendRequestManager.getFlowerCount(new JsonListener() {
            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                // Stored only when the reply has a "Data" object; if that object has no "Number",
                // the stored count becomes 0.
                if (json.optJSONObject("Data") != null) {
                    ApiManager.getProfileApi().setFlowerCounts(json.optJSONObject("Data").optInt("Number"));
                }
            }

            @Override
            public void onError(int code, Exception e, BaseResponse response) {
            }
        });
        return listView;
    }

    /** The friend SDK has news: the rows are shown again from its data. */
    public void onTcySdkCallBack(int status) {
        // A callback may arrive before onCreateView has built the adapter. In that case
        // onCreateView builds the rows itself later.
        if (mAdapter != null) {
            showRows();
        }
    }

    private void showRows() {
        mFriends.clear();
        mFriends.addAll(GlobalData.friendlist);
        mAdapter.clear();
        for (String row : FIXED_ROWS) {
            mAdapter.add(row);
        }
        for (FriendData friend : mFriends) {
            mAdapter.add(TextUtils.isEmpty(friend.Remark) ? friend.FriendName : friend.Remark);
        }
        if (mFriendActivity != null) {
            // Emptiness counts friends only; the two fixed rows are always shown.
            mFriendActivity.showEmptyView(mFriends.isEmpty());
        }
    }
}
