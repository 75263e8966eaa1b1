/*
 * Asks the profile request manager for the nearby list of the first city the profile API shows.
 * When a successful answer comes back, it builds the rows, the empty view and the row clicks from
 * that one answer. The returned list is held by both the adapter and the click listener, so the
 * same position picks the name, the portrait and the friend id. Nothing is drawn until the
 * callback runs.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ct108.tcysdk.data.struct.SearchUserData;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.gamecenter.friendmodule.ui.AddFriendActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendAddActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;

import java.util.List;

/**
 * 附近的人: the players in the located city, the user left out, each with portrait and name; a row
 * opens the add-friend screen for that player. Nobody near shows the empty text.
 */
public class NearbyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        final ListView list = (ListView) findViewById(R.id.lv_nearby);
        // getShowCity may return an empty list; the request then goes out with an empty city
        // string instead of reading index 0.
        List<String> city = ApiManager.getProfileApi().getShowCity();
        ProfileRequestManager.getNearbyList(new ProfileRequestManager.NearbyListener() {
            @Override
            public void onResult(boolean status, final List<SearchUserData> users) {
                // A failed answer leaves the list with no adapter and no empty view, so the screen
                // shows neither rows nor the empty text.
                if (!status) {
                    return;
                }
                list.setAdapter(new ArrayAdapter<SearchUserData>(mContext, R.layout.item_nearby, users) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Reuses the recycled row when the list offers one; otherwise it inflates
                        // item_nearby without attaching it, and the list attaches it itself.
                        View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_nearby, parent, false);
                        ((TextView) row.findViewById(R.id.tv_nearby_name)).setText(users.get(position).FriendName);
                        DefaultPortraitUtils.loadPortrait((CtSimpleDraweView) row.findViewById(R.id.igv_nearby_portrait),
                                users.get(position).PortraitUrl, users.get(position).Sex);
                        return row;
                    }
                });
                // The empty view is set only after a successful answer, so only an answer with no
                // players shows tv_nearby_empty.
                list.setEmptyView(findViewById(R.id.tv_nearby_empty));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position goes along with the friend id and the add-friend
                        // request code, and FROM_NEARBY marks where the request came from.
                        ApiManager.getFriendApi().openFriendAddActivity(mContext, FriendAddActivity.FROM_NEARBY,
                                users.get(position).FriendId, AddFriendActivity.REQUEST_CODE_TO_ADD_FRIEND, position);
                    }
                });
            }

            @Override
            public void onError() {
            }
        }, getRequestTag(), city.isEmpty() ? "" : city.get(0));
    }
}
