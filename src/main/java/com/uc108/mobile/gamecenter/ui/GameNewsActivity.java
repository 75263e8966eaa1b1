/*
 * Shows a paged news list for one news area of a game, with that game's download button plus share
 * and more actions in the title bar. onCreate reads the area id, game bean, share bean and source
 * from the intent, binds views, loads page one and registers for game updates. Each pull-down
 * resets pageIndex to 1 and refetches, and each pull-up fetches pageIndex as it stands. One shared
 * callback either replaces the list or appends the new page minus items already held. pageIndex
 * only advances after a non-empty page, so an empty page is asked for again on the next pull-up.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshBase;
import com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshListView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.bean.News;
import com.uc108.mobile.api.hall.bean.Share;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.ui.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情页资讯tab
 */
public class GameNewsActivity extends BaseGameActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView mPullToRefreshListView;
    private ImageButton mBackIBtn;
    private ImageView mMoreIV;
    private ListView mListView;
    private TextView noDataTV;
    /**
     * Backs the adapter; setNews replaces it with the page-one result, and it is the set of items
     * dropped from later pages.
     */
    private List<News> newsLists = new ArrayList<News>();
    /**
     * 1-based page sent with each request; reset to 1 on pull-down and raised by one after each
     * non-empty result.
     */
    private int pageIndex = 1;
    /**
     * Items asked for per page; a first page shorter than this turns off pull-up loading.
     */
    private int pageSize = 10;
    private EmptyView mEmptyView;
    private String newsAreaId;
    private NewsAdapter newsAdapter;
    private Share mShare;
    private ImageView gameShareIV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail_news);
        newsAreaId = getIntent().getStringExtra("news_area_id");//资讯区域id
        mAppBean = (AppBean) getIntent().getSerializableExtra("app_bean");//游戏包详情bean
        mShare = (Share) getIntent().getSerializableExtra("share");//课分享的bean
        mFromStr = getIntent().getStringExtra("from_str");//页面来源
        // Order matters: initData uses the list views bound by initView, and its initNetData call
        // starts the first page request.
        initView();
        initData();
        initListener();
        // Registers the game-update receiver defined below, after the views exist, since its
        // callback redraws the download button.
        registerDownloadListener();
    }

    public void initView() {
        mMoreIV = (ImageView) findViewById(R.id.iv_detail);
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        noDataTV = (TextView) findViewById(R.id.nodata);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(this);
        // BOTH lets pull-down refresh and pull-up load the next page; setNews narrows this once
        // the first page shows there is no more.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullToRefreshListView.getRefreshableView();
        mSPBtnDownload = (SubmitProcessButton) findViewById(R.id.spbtn_download);
        gameShareIV = (ImageView) findViewById(R.id.game_share_iv);
        gameShareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the share bean from the intent, which is null when the caller sent none.
                UIHelper.showShareApp2WXActivity(mContext,mShare);
            }
        });
    }


    private void initData() {
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(mContext, newsLists);
        }
        mPullToRefreshListView.setAdapter(newsAdapter);//设置适配器
        mPullToRefreshListView.setOnItemClickListener(newsAdapter);
        // The empty view shows a loading state until the first result hides it or an error turns
        // it into a reload prompt.
        mEmptyView.setLoading(getString(R.string.loading));
        initNetData();
        initDownloadState();//下载按钮的状态
    }

    private void initListener() {
        mMoreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that follows too soon after the last one, so a double tap opens
                // one popup.
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                showPopupWindow(v);
            }
        });

        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is set right after finish so that it applies to this closing
                // transition.
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
            }
        });

    }

    private void initNetData() {
        // No request is made when the area id is null or empty.
        if (!TextUtils.isEmpty(newsAreaId)) {
            HallRequestManager.getInstance().getGameDetailAraeNewsData(new HallRequestManager.NewsListener() {

                @Override
                public void onResult(List<News> result) {
                    mEmptyView.setVisibility(View.GONE);
                    // The branch depends on pageIndex when the answer arrives, so page one
                    // replaces the list and any later page is appended.
                    if (pageIndex == 1) {
                        setNews(result);
                    } else {
                        addNews(result);
                    }
                    // Example: page 3 coming back empty leaves pageIndex at 3, so the next pull-up
                    // asks for page 3 again.
                    if (CollectionUtils.isNotEmpty(result)) {
                        pageIndex++;
                    }
                    // Ends the pull-to-refresh spinner for either direction.
                    mPullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onError(String result) {
                    dealError(result);
                }


            }, newsAreaId, pageIndex, pageSize, getRequestTag());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending requests filed under this screen's tag, the same tag that each news
        // request is sent with.
        HallRequestManager.getInstance().removeRequest(getRequestTag());
    }

    private static List<News> getDeDuplicateNewsList(List<News> originNewsList,
            List<News> newNewsList) {
        // removeAll uses News.equals and alters the passed page list itself, which is then
        // returned; items equal to any in originNewsList are dropped.
        newNewsList.removeAll(originNewsList);
        return newNewsList;
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase refreshView) {
        pageIndex = 1;//刷新重置为1
        // With pageIndex back at 1, the reply goes through setNews and replaces the whole list.
        initNetData();
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase refreshView) {
        // Requests the current pageIndex, which already points past the last non-empty page
        // received.
        initNetData();
    }

    @Override
    protected void registerDownloadListener() {
        super.registerDownloadListener();
        mGameUpdateReceiver = new HallBroadcastManager.HallGameUpdateBroadcastReceiver(new HallBroadcastManager.HallGameUpdateListener() {

            @Override
            public void onGameUpdate(Intent intent, BroadcastReceiver receiver) {
                AppBean appBean = (AppBean) intent.getSerializableExtra("appBean");
                // Only an update of this screen's game replaces mAppBean.
                if (appBean != null && mAppBean != null && TextUtils.equals(appBean.gamePackageName, mAppBean.gamePackageName)) {
                    mAppBean = appBean;
                    initDownloadState();
                }
            }
        });
        // Registered with this activity as context after super's registration, so updates for this
        // game refresh the download button.
        HallBroadcastManager.getInstance().registerGameUpdateBroadcastReceiver(this, mGameUpdateReceiver);
    }

    /**
     * 出错
     */
    private void dealError(String result) {
        // Stops the spinner so the list can be pulled again after a failure.
        mPullToRefreshListView.onRefreshComplete();
        mEmptyView
                .setReload(getResources().getString(R.string.load_fail) + result, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry asks for the same pageIndex that failed, since it was not
                        // advanced.
                        mEmptyView.setLoading(getString(R.string.loading));
                        initNetData();
                    }
                });
    }

    /**
     * 添加资讯
     *
     * @param result
     */
    private void addNews(List<News> result) {
        List<News> lList = new ArrayList<News>();
        // Only the page's items not already in newsLists reach the adapter.
        lList = getDeDuplicateNewsList(newsLists, result);
        newsAdapter.addNews(lList);
    }

    /**
     * 设置 资讯
     *
     * @param result
     */
    private void setNews(List<News> result) {
        // The result list becomes the backing list handed to the adapter, so later deduplication
        // compares against it.
        newsLists = result;
        newsAdapter.setNews(newsLists);
        if (!CollectionUtils.isNotEmpty(result)) {
            noDataTV.setVisibility(View.VISIBLE);
        } else {
            noDataTV.setVisibility(View.GONE);
        }
        // A short first page means no more pages: 7 items with pageSize 10 leaves pull-down only,
        // while a full page of 10 or an empty page keeps both directions.
        if (CollectionUtils.isNotEmpty(result) && result.size() < pageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

}
