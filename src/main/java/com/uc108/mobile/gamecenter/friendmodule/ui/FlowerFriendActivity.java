/*
 * Shows the friend list held in GlobalData.friendlist in a ListView through FlowerFriendAdapter,
 * which also gets the screen width in pixels. When the list is null or empty, an empty-state
 * layout is shown, and its button opens FriendSearchActivity. onResume repeats the setup that
 * initUi does, so changes to the global list appear when the user returns. On the first start both
 * run, so the adapter is built twice.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.adapter.FlowerFriendAdapter;

import java.util.ArrayList;
import java.util.List;

public class FlowerFriendActivity extends BaseActivity {

    private RelativeLayout nullRl;
    private Button nullBtn;
    private ListView friendLv;

    private FlowerFriendAdapter flowerFriendAdapter;

    /**
     * Read once in onCreate, before initUi, because the adapter is constructed with it.
     */
    private int width = 0;

    /**
     * Replaced with a reference to GlobalData.friendlist itself, not a copy, so the adapter reads
     * the shared global list.
     */
    private List<FriendData> friendDataList = new ArrayList<FriendData>();

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_flowerfriend);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        width = metric.widthPixels;  // 屏幕宽度（像素）

        initUi();
    }

    private void initUi() {
        nullRl = (RelativeLayout) findViewById(R.id.rl_null);
        nullBtn = (Button) findViewById(R.id.btn_null);
        friendLv = (ListView) findViewById(R.id.lv_flowerfriend);

        // A null list and an empty list are treated alike: the empty view is shown and no adapter
        // is set here.
        if (GlobalData.friendlist != null && !GlobalData.friendlist.isEmpty()) {
            friendDataList = GlobalData.friendlist;
            flowerFriendAdapter = new FlowerFriendAdapter(this, friendDataList, width);
            friendLv.setAdapter(flowerFriendAdapter);
            nullRl.setVisibility(View.GONE);
        } else {
            nullRl.setVisibility(View.VISIBLE);
        }


        nullBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            @SensorsDataInstrumented
            public void onClick(View v){
                Intent intent = new Intent(FlowerFriendActivity.this, FriendSearchActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }


    /**
     * Only the back button id is handled; any other view passed in is ignored.
     */
    public void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ibtn_back) {
            finish();
        }
    }


    /**
     * time goes straight to Toast.setDuration, so callers should pass Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG. The custom view is centred vertically.
     */
    public void makeCustomToast(String str, int time) {

        View view = getLayoutInflater().inflate(R.layout.layout_localtoast, (ViewGroup) findViewById(R.id.custom_toast_layout_id));
        TextView textV = (TextView) view.findViewById(R.id.toasttext);
        textV.setText(str);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(time);
        toast.setView(view);
        toast.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same branch as in initUi. If the list is now empty, only the empty view is shown, and
        // any adapter set earlier stays on the ListView.
        if (GlobalData.friendlist != null && !GlobalData.friendlist.isEmpty()) {
            friendDataList = GlobalData.friendlist;
            flowerFriendAdapter = new FlowerFriendAdapter(this, friendDataList, width);
            friendLv.setAdapter(flowerFriendAdapter);
            nullRl.setVisibility(View.GONE);
        } else {
            nullRl.setVisibility(View.VISIBLE);
        }
    }
}
