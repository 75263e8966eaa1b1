/*
 * Shows the user's games in one list, with classic-mode games first and open-room games after
 * them. Both lists come from GameManagementLogicUtil, are merged into myGameList, and their
 * section sizes are passed to a GameManagementAdapter. onCreate builds the list and adapter before
 * it registers for download broadcasts and the "GAME_CENTER_UPDATE" event bus topic, so the
 * adapter exists before any callback arrives. Download callbacks either refresh one row by package
 * name through notifyDataChanged or rebuild the whole list through initGames. The edit button
 * toggles the inherited isEditMode flag and hands it to the adapter.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.view.View;

import com.ct108.download.DownloadTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.eventbus.EventBusManager;
import com.uc108.mobile.basecontent.eventbus.Subscriber;
import com.uc108.mobile.gamecenter.ui.adapter.GameManagementAdapter;
import com.uc108.mobile.gamecenter.util.GameManagementLogicUtil;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AllGameManagementActivity extends BaseGameManagementActivity implements
        GameDownloadListener {
    public static final String SHOW_UPDATE = "showUpdate";
    /*allGames*/
    private List<AppBean> myGameList = new ArrayList<>();
    private List<AppBean> classicGameList = new ArrayList<>();
    /**
     * Number of classic entries at the head of myGameList; roomGameSize counts the open-room
     * entries that follow them, so the adapter can split the merged list into sections.
     */
    private int classicGameSize = 0;
    private List<AppBean> roomGameList = new ArrayList<>();
    private int roomGameSize = 0;


    private GameManagementAdapter mMyGameListAdapter;
    
    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        // initUI must run first, because it creates mMyGameListAdapter, which onNewDownload uses
        // without a null check.
        initUI();
        registerDownloadListener();
    }
    
    private void initUI() {
        initGames();
        mListView.setAdapter(mMyGameListAdapter);
        editTv.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The label switches to "完成" while editing and back to "编辑" after, and the adapter
                // receives the same flag, so the text and the rows stay in step.
                isEditMode = !isEditMode;
                editTv.setText(isEditMode ? "完成" : "编辑");
                mMyGameListAdapter.changeEditMode(isEditMode);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    
    private void initGames() {
        // Both lists are fetched again on every call, so each reload reflects the current install
        // and download state.
        classicGameList = new GameManagementLogicUtil().getGameList(GameMode.MODE_CLASSIC);
        roomGameList = new GameManagementLogicUtil().getGameList(GameMode.MODE_OPEN_ROOM);
        updateAdapterData();
    }

    /**
     * Builds a new merged list instead of clearing the old one. For example, 3 classic and 2 room
     * games give five entries, with indices 0–2 classic and 3–4 room, and sizes 3 and 2. An empty
     * or null list adds nothing and records size 0.
     */
    private void updateAdapterData() {
        myGameList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(classicGameList)) {
            myGameList.addAll(classicGameList);
            classicGameSize = classicGameList.size();
        } else {
            classicGameSize = 0;
        }
        if (CollectionUtils.isNotEmpty(roomGameList)) {
            myGameList.addAll(roomGameList);
            roomGameSize = roomGameList.size();
        } else {
            roomGameSize = 0;
        }
        // The empty-state layout is shown only when both sections are empty.
        showNoGameLL(CollectionUtils.isEmpty(myGameList));
        // The first call (from initUI) creates the adapter; later reloads pass new data to the
        // same adapter through setDatas.
        if (mMyGameListAdapter == null) {
            mMyGameListAdapter = new GameManagementAdapter(this, mListView, myGameList,classicGameSize,roomGameSize);
        } else {
            mMyGameListAdapter.setDatas(myGameList,classicGameSize,roomGameSize);
        }
    }

    private GameBroadCastManager.GameDownloadBroadcastReceiver mDownloadReceiver;

    private void registerDownloadListener() {
        mDownloadReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver(this);
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(this,
            mDownloadReceiver);

        // Reloads the lists only when the posted value is true; a false event is ignored.
        gameCenterUpdateSubscriber = new Subscriber<Boolean>() {
            @Subscribe
            @Override
            public void onChange(Boolean result) {
                if (result) {
                    initGames();
                }
            }
        };
        EventBusManager.register("GAME_CENTER_UPDATE", gameCenterUpdateSubscriber);
    }

    private Subscriber<Boolean> gameCenterUpdateSubscriber;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the event bus subscription made in registerDownloadListener, so the destroyed
        // activity no longer receives reloads.
        EventBusManager.unregister("GAME_CENTER_UPDATE", gameCenterUpdateSubscriber);
    }

    @Override
    public void onNewDownload(final DownloadTask task) {
        // A package already in the list gets a single-row refresh; an unknown package triggers a
        // full reload so its new entry appears in the right section.
        if (mMyGameListAdapter.contains(task.getId())) {
            notifyDataChanged(task.getId());
        } else {
            initGames();
        }
    }

    @Override
    public void onDownloadUpdated(final DownloadTask task) {
        if (null != task) {
            notifyDataChanged(task.getId());
        }
    }

    @Override
    public void onDownloadSuccessed(final DownloadTask task) {
        // Same choice as onNewDownload, with null checks on both the adapter and the task.
        if (null != mMyGameListAdapter && null != task) {
            if (mMyGameListAdapter.contains(task.getId())) {
                notifyDataChanged(task.getId());
            } else {
                initGames();
            }
        }
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        if (null != task) {
            notifyDataChanged(task.getId());
        }
    }

    @Override
    public void onDownloadRetry(DownloadTask task) {
        if (null != task) {
            notifyDataChanged(task.getId());
        }
    }

    @Override
    public void onDownloadResumed(DownloadTask task) {
        if (null != task) {
            notifyDataChanged(task.getId());
        }
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        if (null != task) {
            notifyDataChanged(task.getId());
        }
    }

    @Override
    public void onDownloadFailed(DownloadTask task) {
        if (null != task) {
            notifyDataChanged(task.getId());
        }
    }

    @Override
    public void onDownloadCanceled(final DownloadTask task) {
        if (null != task && null != mMyGameListAdapter) {
            // When the cached game is still installed, only its row is redrawn; otherwise,
            // including when there is no cache entry, the whole list is rebuilt.
            AppBean appBean = GameCacheManager.getInstance().getAppCache(task.getId());
            if (null != appBean && GameUtils.isGameInstalled(appBean)) {
                notifyDataChanged(task.getId());
            } else {
                initGames();
            }

        }
    }

    @Override
    public void onIngoreUpdate(AppBean appBean) {
        if (null != appBean) {
            notifyDataChanged(appBean.gamePackageName);
        }
    }

    @Override
    public void onApkInstall(String packagename) {
        notifyDataChanged(packagename);
    }

    /**
     * Every row-level refresh goes through here, so callbacks that arrive while the adapter is
     * null are ignored.
     */
    private void notifyDataChanged(String packageName) {
        if (mMyGameListAdapter != null) {
            mMyGameListAdapter.updateItem(packageName);
        }
    }
    
    @Override
    public void onApkUnInstall(final String packagename) {
        if (null != mMyGameListAdapter) {
            // Uninstall always rebuilds the list; then, if the package is still in the game cache,
            // the stored "game_center_update_time" value is reset to an empty string.
            initGames();
            AppBean appBeanTemp = GameCacheManager.getInstance().getAppCache(packagename);
            if (null != appBeanTemp) {
                GameLibraryConfigManager.getInstance().setStringValue("game_center_update_time", "");
            }
        }
    }

}
