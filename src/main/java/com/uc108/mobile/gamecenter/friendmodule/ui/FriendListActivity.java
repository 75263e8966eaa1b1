/*
 * Lists the user's invitations followed by the friends, both read from GlobalData each time
 * showRows runs. showRows runs at creation and again on every callback from a TcysdkListener that
 * stays registered for the activity's life; each run rebuilds the rows and marks the invitations
 * read. The row type comes from the object's class: FriendData rows use the friend holder and open
 * a chat, and every other row uses the new-friend holder.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.action.ActionGetFriendsList;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteData;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.bean.CustomInviteFriendData;
import com.uc108.mobile.gamecenter.friendmodule.ui.viewholder.FriendListHolderView;
import com.uc108.mobile.gamecenter.friendmodule.ui.viewholder.NewFriendViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The friend list: the invitations sent to the user (new friends) above the friends. Seeing the
 * invitations marks them read.
 */
public class FriendListActivity extends BaseActivity {

    private static final int TYPE_INVITE = 1;
    private static final int TYPE_FRIEND = 2;

    /**
     * Mixed rows: CustomInviteFriendData wrappers first, then FriendData entries.
     */
    private final List<Object> mRows = new ArrayList<>();
    private RecyclerView.Adapter<BaseViewHolder> mAdapter;

    /**
     * Any SDK callback, whatever its status or data, triggers a full rebuild.
     */
    private final TcysdkListener mTcysdkListener = new TcysdkListener() {
        @Override
        public void onCallback(int status, String data, HashMap<String, Object> customData) {
            showRows();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendListActivity.this, AddFriendActivity.class));
            }
        });
        findViewById(R.id.tv_flower_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendListActivity.this, FlowerFriendActivity.class));
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_friend_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<BaseViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Anything that is not FriendData is treated as an invitation row.
                return mRows.get(position) instanceof FriendData ? TYPE_FRIEND : TYPE_INVITE;
            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == TYPE_INVITE) {
                    return new NewFriendViewHolder(FriendListActivity.this,
                            getLayoutInflater().inflate(R.layout.item_new_friend, parent, false));
                }
                final FriendListHolderView holder = new FriendListHolderView(FriendListActivity.this,
                        getLayoutInflater().inflate(R.layout.item_friend_list, parent, false));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it matches the row list
                        // as it stands after any rebuilds.
                        FriendData friend = (FriendData) mRows.get(holder.getAdapterPosition());
                        ApiManager.getFriendApi().openChatActivity(FriendListActivity.this, friend.FriendId);
                    }
                });
                return holder;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                // Each holder binds itself from its row object.
                holder.onBindViewHolder(mRows.get(position));
            }

            @Override
            public int getItemCount() {
                return mRows.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Registered before the first showRows and removed in onDestroy, so SDK callbacks stop
        // reaching this activity once it is gone.
        TcysdkListenerWrapper.addListener(mTcysdkListener);
        showRows();
    }

    private void showRows() {
        mRows.clear();
        // Each rebuild creates fresh wrappers around the current invitations.
        for (InviteData invite : GlobalData.invitelist) {
            mRows.add(new CustomInviteFriendData(invite));
        }
        mRows.addAll(GlobalData.friendlist);
        // Runs on every rebuild, so invitations that arrive while the screen is open are marked
        // read as soon as they are listed.
        GlobalDataOperator.makeInviteListRead();
        mAdapter.notifyDataSetChanged();
    }

    /** A request sent from an invitation's row (121): the lists are loaded again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND && resultCode == RESULT_OK) {
            // This reload does not call showRows itself; the rows change on the next SDK callback.
            new ActionGetFriendsList().getAllFriends();
        }
    }

    @Override
    protected void onDestroy() {
        TcysdkListenerWrapper.removeListener(mTcysdkListener);
        super.onDestroy();
    }
}
