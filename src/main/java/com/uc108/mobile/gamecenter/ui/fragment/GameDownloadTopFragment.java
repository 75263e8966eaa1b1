/*
 * Builds its ListView in code, with a title header and a top-three header above the ranked rows.
 * showGames takes the cached classic games that have a positive rank, sorts them, and gives the
 * first three to the header and the full sorted list to GameTopAdapter. If the cache starts empty,
 * showGames runs again once a refresh succeeds. As the registered download listener, the fragment
 * routes every download, install, uninstall or ignored-update event by package name to both the
 * adapter and the header, so whichever one shows that game redraws it. A tap on a download button
 * pulses that row's icon.
 */
package com.uc108.mobile.gamecenter.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.adapter.GameTopAdapter;
import com.uc108.mobile.gamecenter.widget.GameDownloadListHeader;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The download top list: a title and the top three (GameDownloadListHeader) as the list's two
 * header rows, then the games ranked from 4 (GameTopAdapter); rows follow the downloads.
 */
public class GameDownloadTopFragment extends Fragment implements GameDownloadListener {

    /** A download started from a row: the row's icon, which the list animates. */
    public interface GameCenterDownloadListener {
        void onDownloadClick(View icon);
    }

    private GameDownloadListHeader mHeader;
    private GameTopAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The fixed id lets the platform match this list's saved state, such as its scroll
        // position, when the fragment's view is rebuilt.
        listView.setId(R.id.lv_game_top);
        TextView title = new TextView(getActivity());
        title.setText(R.string.game_top_title);
        title.setPadding(24, 24, 24, 24);
        // Headers go in before setAdapter, which older platform versions require. With
        // isSelectable false they take no clicks, and positions reported by the list count these
        // two rows first.
        listView.addHeaderView(title, null, false);
        mHeader = new GameDownloadListHeader(getActivity());
        listView.addHeaderView(mHeader, null, false);
        mAdapter = new GameTopAdapter(getActivity(), listView);
        listView.setAdapter(mAdapter);
        GameCenterDownloadListener pulseIcon = new GameCenterDownloadListener() {
            @Override
            public void onDownloadClick(View icon) {
                // Scales the icon to 130% about its centre over 300 ms. Without setFillAfter the
                // icon returns to its normal size at the end, which makes a single pulse.
                ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, icon.getWidth() / 2f, icon.getHeight() / 2f);
                pulse.setDuration(300);
                icon.startAnimation(pulse);
            }
        };
        mAdapter.setOnDownloadClickListener(pulseIcon);
        mHeader.setOnDownloadClickListener(pulseIcon);
        // Download broadcasts reach this fragment's GameDownloadListener methods through the
        // receiver wrapper.
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(getActivity(),
                new GameBroadCastManager.GameDownloadBroadcastReceiver(this));
        showGames();
        // An empty cache triggers one refresh. A failed refresh leaves the list as first shown,
        // and a successful one redraws it.
        if (GameCacheManager.getInstance().getAllAppBeans().isEmpty()) {
            GameCacheManager.getInstance().refresh(new BaseListener.Listener<List<AppBean>>() {
                @Override
                public void onError(int code, Exception e, BaseResponse response) {
                }

                @Override
                public void onSuccess(List<AppBean> list, BaseResponse response) {
                    showGames();
                }
            });
        }
        return listView;
    }

    /** The ranked classic games: the first three in the header, the rest in the list. */
    private void showGames() {
        // The refresh callback can arrive after the fragment has detached, when getActivity is
        // null, and the views must not be touched then.
        if (getActivity() == null) {
            return;
        }
        List<AppBean> ranked = new ArrayList<>();
        for (AppBean bean : GameCacheManager.getInstance().getGamesByGameMode(GameMode.MODE_CLASSIC, false)) {
            // A rank of 0 or less counts as unranked here, so such games are left out.
            if (bean.rank > 0) {
                ranked.add(bean);
            }
        }
        Collections.sort(ranked, new Comparator<AppBean>() {
            @Override
            public int compare(AppBean a, AppBean b) {
                // Sorts by rank in ascending order, rank 1 first. For example, ranks 3 and 1 give
                // 2, which places 1 before 3. The subtraction cannot overflow while both ranks are
                // positive.
                return a.rank - b.rank;
            }
        });
        // With fewer than three ranked games, the missing header slots are null: two games fill
        // slots one and two and leave the third null.
        mHeader.setData(ranked.size() > 0 ? ranked.get(0) : null, ranked.size() > 1 ? ranked.get(1) : null,
                ranked.size() > 2 ? ranked.get(2) : null, getActivity());
        mAdapter.setAppBeans(ranked);
    }

    /**
     * Both views are told, because one game may appear in either of them.
     */
    private void update(String packageName) {
        mAdapter.updateItem(packageName);
        mHeader.updateItem(packageName);
    }

    private void update(DownloadTask task) {
        if (task != null) {
            // A task's id is passed on as the package name that the rows are keyed by.
            update(task.getId());
        }
    }

    @Override
    public void onNewDownload(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadUpdated(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadSuccessed(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadRetry(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadResumed(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadFailed(DownloadTask task) {
        update(task);
    }

    @Override
    public void onDownloadCanceled(DownloadTask task) {
        update(task);
    }

    @Override
    public void onIngoreUpdate(AppBean appBean) {
        update(appBean.gamePackageName);
    }

    @Override
    public void onApkInstall(String packagename) {
        update(packagename);
    }

    @Override
    public void onApkUnInstall(String packagename) {
        update(packagename);
    }
}
