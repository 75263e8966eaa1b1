/*
 * Lists the installed classic-mode games and keeps that list in step with download and install
 * events. initUI builds a MyGameListAdapter, which also serves as the list's item-click and
 * long-click listener. It fills the adapter from GameCacheManager, sorted by SortGameUtils, and
 * shows the empty-state layout when nothing is installed. registerDownloadListener then subscribes
 * to download broadcasts: progress events refresh a single row keyed by package name, while
 * install and uninstall events rebuild and re-sort the whole list. The OnGameUpdateListener
 * callback refreshes one row from an AppBean.
 */
package com.uc108.mobile.gamecenter.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.ct108.plugin.callback.TcySDKListener;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.adapter.MyGameListAdapter;
import com.uc108.mobile.gamecenter.ui.listeners.OnGameUpdateListener;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.gamelibrary.util.SortGameUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyGameActivity extends BaseActivity implements TcySDKListener,
        OnGameUpdateListener {

    private LinearLayout mNoGameLL;
    private ImageButton mBackIBtn;
    private ListView mListView;
    private MyGameListAdapter mMyGameListAdapter;
    /**
     * Holds the last dialog the adapter reported through its DialogReturn callback.
     */
    private Dialog mUnInstallGameDialog;

    /**
     * Created and registered in registerDownloadListener; its listener reads mMyGameListAdapter on
     * every event.
     */
    private GameBroadCastManager.GameDownloadBroadcastReceiver mDownloadReceiver;

    /**
     * Always the list last given to the adapter. Installs and uninstalls rebuild it by reassigning
     * the field, never by mutating it.
     */
    private List<AppBean> myGameList = new ArrayList<AppBean>();

    private TextView editTv;

    /**
     * Toggled by the edit label, whose click flips this flag and switches the label text between
     * 完成 and 编辑.
     */
    boolean isEditMode=false;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_my_game);
        // initUI must run before registerDownloadListener. Every download callback calls into
        // mMyGameListAdapter, which is created in initUI, so a broadcast arriving earlier would
        // reach a null adapter.
        initUI();
        registerDownloadListener();
    }

    public void initUI() {
        mNoGameLL = (LinearLayout) findViewById(R.id.no_game_ll);
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
                mContext.overridePendingTransition(R.anim.activity_stay,
                        R.anim.activity_finsh);
            }
        });
        mListView = (ListView) findViewById(R.id.lv_all_game);
        // The adapter receives the ListView itself and is also installed below as its item-click
        // and long-click listener.
        mMyGameListAdapter = new MyGameListAdapter(mContext, mListView);
        mMyGameListAdapter
                .setDialogReturnListener(new MyGameListAdapter.DialogReturn() {

                    @Override
                    public void onDialogReturn(Dialog dialog) {
                        mUnInstallGameDialog = dialog;
                    }
                });
        mListView.setAdapter(mMyGameListAdapter);
        mListView.setOnItemClickListener(mMyGameListAdapter);
        mListView.setOnItemLongClickListener(mMyGameListAdapter);

        // The same query, with the same arguments, is repeated on install and uninstall, so every
        // rebuild shows the same set of games.
        myGameList = GameCacheManager.getInstance()
                .getInstallGamesByGameMode(GameMode.MODE_CLASSIC, false);

        // Sorted before setAppBeans so the adapter gets the list already in display order.
        SortGameUtils.sortInstalledGames(myGameList);

        mMyGameListAdapter.setAppBeans(myGameList);

        // An empty result shows mNoGameLL; any installed game hides it.
        showNoGameLL(CollectionUtils.isEmpty(myGameList));


        editTv = (TextView) findViewById(R.id.edit_my_game_tv);
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditMode=!isEditMode;
                editTv.setText(isEditMode?"完成":"编辑");
            }
        });
    }

    private void showNoGameLL(boolean needShow) {
        if (needShow) {
            mNoGameLL.setVisibility(View.VISIBLE);
        } else {
            mNoGameLL.setVisibility(View.GONE);
        }
    }

    public void initCount() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every download callback uses task.getId() as the package name to find the row to refresh, so
     * task ids must match game package names for rows to update.
     */
    private void registerDownloadListener() {
        mDownloadReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver(
                new GameDownloadListener() {

                    @Override
                    public void onNewDownload(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                        initCount();
                    }

                    @Override
                    public void onDownloadUpdated(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                    }

                    @Override
                    public void onDownloadSuccessed(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                        initCount();
                    }

                    @Override
                    public void onDownloadStart(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                    }

                    @Override
                    public void onDownloadRetry(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                    }

                    @Override
                    public void onDownloadResumed(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                    }

                    @Override
                    public void onDownloadPaused(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                    }

                    @Override
                    public void onDownloadFailed(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                    }

                    @Override
                    public void onDownloadCanceled(DownloadTask task) {
                        String packageName = task.getId();
                        mMyGameListAdapter.updateItem(packageName);
                        initCount();
                    }

                    @Override
                    public void onApkInstall(String packagename) {
                        // An install changes which games exist, so the whole list is re-queried,
                        // re-sorted and given to the adapter instead of updating one row.
                        // notifyDataSetChanged then redraws, and the empty-state layout is
                        // re-evaluated. For example, installing the first game turns an empty
                        // result into one entry and hides mNoGameLL.
                        myGameList =GameCacheManager.getInstance()
                                .getInstallGamesByGameMode(GameMode.MODE_CLASSIC, false);

                        SortGameUtils.sortInstalledGames(myGameList);
                        mMyGameListAdapter.setAppBeans(myGameList);
                        mMyGameListAdapter.notifyDataSetChanged();
                        showNoGameLL(CollectionUtils.isEmpty(myGameList));
                    }

                    @Override
                    public void onIngoreUpdate(AppBean appBean) {
                        // Unlike the download callbacks, this one takes the package name from the
                        // AppBean's gamePackageName field.
                        mMyGameListAdapter.updateItem(appBean.gamePackageName);
                    }

                    @Override
                    public void onApkUnInstall(String packagename) {
                        // Same full rebuild as onApkInstall. Uninstalling the last game leaves an
                        // empty list and shows mNoGameLL again.
                        myGameList =GameCacheManager.getInstance()
                                .getInstallGamesByGameMode(GameMode.MODE_CLASSIC, false);

                        SortGameUtils.sortInstalledGames(myGameList);
                        mMyGameListAdapter.setAppBeans(myGameList);
                        mMyGameListAdapter.notifyDataSetChanged();
                        showNoGameLL(CollectionUtils.isEmpty(myGameList));
                    }
                });
        // 注册下载广播监听
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(
                this, mDownloadReceiver);
    }

    @Override
    public void onUpdate(AppBean appBean) {
        // Refreshes one row through the adapter's AppBean overload of updateItem rather than the
        // package-name one.
        mMyGameListAdapter.updateItem(appBean);
    }

    @Override
    public void onCallback(int code, String message, Hashtable<String, String> data) {
    }
}
