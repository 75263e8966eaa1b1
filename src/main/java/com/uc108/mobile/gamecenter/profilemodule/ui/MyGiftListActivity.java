/*
 * Shows the signed-in user's gift list and charm total. onCreate binds the views, then requests
 * the gifts at once. The callback fills the adapter-backed list, shows a no-gifts placeholder, or
 * shows a failure view whose reload button repeats the request. A back count returned by a child
 * activity under request code 1004 is stored and passed back to the caller through setResult when
 * the user leaves, by either the back button or the system back key.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.GiftBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.GiftListItemAdapter;

import java.util.List;

public class MyGiftListActivity extends BaseActivity {
    private static final String MYTAG = MyGiftListActivity.class.getSimpleName();
    private ImageButton mBackBtn;
    private GiftListItemAdapter mAdapter;
    private ListView mListView;
    private EmptyView mEmptyView, mNoGiftEmptyView;
    private TextView mTextView;
    /**
     * Starts at 0 and changes only when onActivityResult gets request code 1004 with non-null
     * data; it is echoed back to the caller on exit.
     */
    private int mBackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gifts_list);

        // initUI must run before getGifts, because the request callbacks use the views and adapter
        // created there.
        initUI();

        getGifts();
    }

    private void initUI() {
        mNoGiftEmptyView = (EmptyView) findViewById(R.id.empty_imageview);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        // The loading state stays until a result arrives; render hides this view, and
        // showFailEmptyView reuses it to show the failure.
        mEmptyView.setLoading(R.string.loading);

        mBackBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackBtn.setOnClickListener(listener);

        mListView = (ListView) findViewById(R.id.listview_user_gifts_list);
        mTextView = (TextView) findViewById(R.id.textview_title_message);
        mAdapter = new GiftListItemAdapter(this);
        mListView.setAdapter(mAdapter);
        // The adapter handles item clicks as well as supplying the rows.
        mListView.setOnItemClickListener(mAdapter);
    }

    private void getGifts() {
        // The user ID is turned into a string by concatenating it with an empty literal.
        ProfileRequestManager.getTopMy(new ProfileRequestManager.GetTopListener() {
            @Override
            public void onResult(boolean status, String info, String total, List<GiftBean> givers) {
                // A false status is handled the same way as a transport error, so the user sees
                // the same failure view and reload option.
                if (!status) {
                    showFailEmptyView();
                    return;
                }
                render(givers, total);
            }

            @Override
            public void onError(String error) {
                showFailEmptyView();
            }
        }, getRequestTag(),UserDataCenter.getInstance().getUserID()+"");
    }

    private void render(List<GiftBean> givers, String total) {
        // An empty list takes the placeholder branch, which still shows the total in the title
        // text.
        if (CollectionUtils.isNotEmpty(givers)) {
            mNoGiftEmptyView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.setGivers(givers);
            mAdapter.notifyDataSetChanged();
            mTextView.setText("我的魅力值： " + total);
        } else {
            mNoGiftEmptyView.setLoadImage(R.drawable.gifts_none);
            mNoGiftEmptyView.setNoContent(getResources().getString(R.string.no_gifts_my));
            mNoGiftEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mTextView.setText("我的魅力值：" + total);
        }
    }

    private void showFailEmptyView() {
        // The failure view is set up again on each failure, so a new reload listener replaces the
        // previous one.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoadFailReason(R.string.load_fail_reason);
        mEmptyView.setReload(R.string.load_fail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and the failure view stays; otherwise
                // the view returns to loading and the whole request repeats.
                if (!NetUtils.hasNetWork()) {
                    ToastUtils.showToastNoRepeat(R.string.net_disconnect);
                    return;
                }
                mEmptyView.setLoading(R.string.loading);
                getGifts();
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibtn_back) {//返回按钮
                // putResult must come before finish so that the result intent is attached when the
                // activity closes.
                putResult();
                ApiManager.getHallApi().checkBackCount(mContext, mBackCount);
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                // Only request code 1004 is handled; a missing "backCount" extra resets the count
                // to 0.
                case 1004:
                    mBackCount = data.getIntExtra("backCount", 0);
                    LogUtil.d(MYTAG + "::onActivityResult() this.mBackCount =" + mBackCount);
                    break;
            }
        }
    }

    /**
     * Packs the current back count under "backCount" and sets RESULT_OK for the calling activity.
     */
    private void putResult() {
        Intent intent = new Intent();
        intent.putExtra("backCount", mBackCount);
        LogUtil.d(MYTAG + "::putResult()->backCount = " + mBackCount);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back button, but without the custom transition animation.
        putResult();
        ApiManager.getHallApi().checkBackCount(mContext, mBackCount);
        finish();
    }

}
