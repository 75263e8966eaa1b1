/*
 * Implements FriendApi over the friend SDK's global data and the module's screens. The constructor
 * registers an SDK callback, so each instance watches invitation-list updates from the moment it
 * is made. When an update arrives and a last invite name is held, every registered red-dot
 * listener is told. Friend lookups go through FriendUtils, and log-out empties the SDK's shared
 * friend and invitation lists.
 */
package com.uc108.mobile.gamecenter.friendmodule;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.gamecenter.friendmodule.ui.ChatActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendAddActivity;
import com.uc108.mobile.gamecenter.friendmodule.utils.FriendUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The friend module's FriendApi. The red-dot listeners are told whenever invitations are loaded
 * and one is unread.
 */
public class FriendApiImpl implements FriendApi {

    /**
     * Registered red-dot listeners, kept without duplicates.
     */
    private final List<FriendShowRedDotListener> mRedDotListeners = new ArrayList<>();

    public FriendApiImpl() {
        TcysdkListenerWrapper.addListener(new TcysdkListener() {
            @Override
            public void onCallback(int status, String data, HashMap<String, Object> customData) {
                // Both conditions are needed: an invitation-list update alone does not raise the
                // red dot when no last invite name is held.
                if (status == STATUS_INVITE_LIST && !TextUtils.isEmpty(GlobalDataOperator.getLastInviteDataName())) {
                    // Looping over a copy lets a listener add or remove listeners inside
                    // onShowFriendRedDot without breaking the loop.
                    for (FriendShowRedDotListener listener : new ArrayList<>(mRedDotListeners)) {
                        listener.onShowFriendRedDot();
                    }
                }
            }
        });
    }

    @Override
    public String getFriendShowNameIfIsFriend(String userId) {
        FriendData friend = FriendUtils.getFriend(userId);
        if (friend == null) {
            return null;
        }
        // A non-empty remark wins over the friend's own name; the method returns null when userId
        // is not found as a friend.
        return TextUtils.isEmpty(friend.Remark) ? friend.FriendName : friend.Remark;
    }

    @Override
    public boolean isMyFriend(String userId) {
        return FriendUtils.isFriendAndNotDeleted(userId);
    }

    @Override
    public void openFriendAddActivity(Activity activity, String from, String friendId, int requestCode, int position) {
        // Only FriendId is set on the search data passed to the add screen.
        SearchUserData user = new SearchUserData();
        user.FriendId = friendId;
        Intent intent = new Intent(activity, FriendAddActivity.class);
        intent.putExtra(FriendAddActivity.SEARCHER_USER_DATA, user);
        intent.putExtra(FriendAddActivity.FROM_STR, from);
        intent.putExtra(FriendAddActivity.CLICK_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openChatActivity(Activity activity, String friendId) {
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra(ChatActivity.EXTRA_FRIEND_ID, friendId));
    }

    @Override
    public void addFriendShowRedDotListener(FriendShowRedDotListener listener) {
        // contains compares with equals, so adding the same listener twice keeps one entry.
        if (!mRedDotListeners.contains(listener)) {
            mRedDotListeners.add(listener);
        }
    }

    @Override
    public void removeFriendShowRedDotListener(FriendShowRedDotListener listener) {
        mRedDotListeners.remove(listener);
    }

    @Override
    public void friendLogout(boolean clear) {
        // Clears the SDK's shared lists in place, so every holder of these lists sees them empty.
        GlobalData.friendlist.clear();
        GlobalData.invitelist.clear();
    }
}
