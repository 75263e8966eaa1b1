/*
 * Fetches the user's info by the "userId" extra, shows each visitor's username in a plain text
 * list, and opens the tapped visitor's homepage. One visitor list from the answer supplies both
 * the adapter's names and the click handler, so position i means the same visitor in both.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.VisitInfoBean;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The visitors of a user's homepage ("userId"), latest first; a row opens the visitor's page.
 */
public class VisitorListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_list);
        final ListView list = (ListView) findViewById(R.id.lv_visitors);
        ProfileRequestManager.getUserinfo(new ProfileRequestManager.UserinfoListener() {
            @Override
            public void onResult(boolean status, ProfileRequestManager.Userinfo info) {
                if (!status) {
                    return;
                }
                final List<VisitInfoBean> visitors = info.visitors;
                // Names are copied in the visitors' order, so the string adapter's positions match
                // the list the click handler reads.
                List<String> names = new ArrayList<>();
                for (VisitInfoBean visitor : visitors) {
                    names.add(visitor.getUsername());
                }
                list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The signed-in user's id goes in as myId, so tapping oneself in the list
                        // opens one's own homepage; the source tag passed is 访客.
                        UIHelper.showUserinfoActivity(mContext, ProfileManager.getInstance().getUserProfile().getUserId(),
                                visitors.get(position).getVisitId(), "访客");
                    }
                });
            }

            @Override
            public void onError() {
            }
        }, getRequestTag(), getIntent().getStringExtra("userId"));
    }
}
