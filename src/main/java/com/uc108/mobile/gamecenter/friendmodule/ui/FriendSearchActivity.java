/*
 * Searches users by the typed key. The search button trims the field, skips an empty key and calls
 * FriendRequestManager.searchUser. On success, the reply's Data array is parsed with Gson into
 * SearchUserData rows and handed to the list adapter, which is also the listener for row clicks.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ct108.tcysdk.data.struct.SearchUserData;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.request.FriendRequestManager;
import com.uc108.mobile.gamecenter.friendmodule.ui.adapter.SearchFriendAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds users by name or id; a row opens their profile, its button the add-friend screen.
 */
public class FriendSearchActivity extends BaseActivity {

    private EditText mSearchEt;
    private SearchFriendAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        mSearchEt = (EditText) findViewById(R.id.et_search);
        ListView listView = (ListView) findViewById(R.id.lv_search);
        // The list starts empty and is only ever filled by setsearchUserDatas.
        mAdapter = new SearchFriendAdapter(this, new ArrayList<SearchUserData>(), 0);
        listView.setAdapter(mAdapter);
        // The adapter doubles as the item click listener, so row clicks are handled with its own
        // data.
        listView.setOnItemClickListener(mAdapter);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String key = mSearchEt.getText().toString().trim();
        // An empty or whitespace-only key sends no request.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        FriendRequestManager.searchUser(key, new JsonListener() {
            @Override
            public void onSuccess(JSONObject json, BaseResponse response) {
                // A reply without a Data array counts as no result. An empty result still replaces
                // the rows, so old results are cleared and a toast is shown.
                List<SearchUserData> users = json.optJSONArray("Data") == null ? new ArrayList<SearchUserData>()
                        : new Gson().<List<SearchUserData>>fromJson(json.optJSONArray("Data").toString(),
                        new TypeToken<List<SearchUserData>>() {
                        }.getType());
                if (users.isEmpty()) {
                    ToastUtils.showToastNoRepeat("没有找到该用户");
                }
                mAdapter.setsearchUserDatas(users);
            }

            @Override
            public void onError(int code, Exception e, BaseResponse response) {
                // A network error shows a toast and leaves the previous results in place.
                ToastUtils.showToastNoRepeat(R.string.network_error);
            }
        });
    }
}
