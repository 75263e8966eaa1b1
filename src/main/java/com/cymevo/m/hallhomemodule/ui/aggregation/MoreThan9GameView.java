/*
 * Builds a folder's games as a grid of text cells and keeps each cell's text in step with the mode
 * and with downloads. showGame copies the given list, rebuilds every row and cell, tags each cell
 * with its AppBean, and reports the grid's size after layout. A tap either acts on the game or,
 * when a deletable folder is being managed, removes the game through HomeShowLogic and rebuilds.
 * Mode changes and download updates only rewrite cell text through setCellText, which reads the
 * name from the tag.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid inside an opened folder: the games in rows of four. A tapped game is downloaded, updated
 * or opened as a game row does. In managing mode (2) a folder whose games can be deleted shows a
 * remove mark on each game, and tapping a game removes it from the home's folder for good.
 */
public class MoreThan9GameView implements IGameView {

    private static final int COLUMNS = 4;

    public int selected;
    /**
     * Starts false, so removal and the × mark appear only after the owner sets it.
     */
    public boolean canDelete;

    private final Context mContext;
    private final LinearLayout mGrid;
    private final View.OnClickListener mOnGameClick;
    private final List<AppBean> mGames = new ArrayList<>();
    /**
     * Holds the cells in the same order as mGames, and every text rewrite walks this list.
     */
    private final List<TextView> mCells = new ArrayList<>();
    /**
     * A rebuild keeps the mode, so new cells get marks if the view is managing.
     */
    private int mMode = 1;
    private SizeCallback mSizeCallback;
    private ModeChangeListener mModeChangeListener;

    /**
     * @param onGameClick also told of a tap on a game in normal mode (the view's tag is its AppBean), or null
     * @param offset the folder cell's column offset on its page (unused by this layout)
     */
    public MoreThan9GameView(Context context, LinearLayout parent, boolean inFolder, View.OnClickListener onGameClick,
                             int selected, int offset) {
        mContext = context;
        mOnGameClick = onGameClick;
        this.selected = selected;
        mGrid = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_folder_games, parent, false);
    }

    public void setSizeCallback(SizeCallback callback) {
        mSizeCallback = callback;
    }

    public void showGame(List<AppBean> games) {
        mGames.clear();
        // The input is copied, so the caller's list is neither kept nor changed.
        mGames.addAll(games);
        mGrid.removeAllViews();
        mCells.clear();
        LinearLayout row = null;
        for (int i = 0; i < mGames.size(); i++) {
            // A new horizontal row starts every four games: 6 games give rows of 4 and 2, and the
            // last row's two cells each take half of it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(mContext);
                mGrid.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            final AppBean game = mGames.get(i);
            TextView cell = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_folder_game, row, false);
            cell.setTag(game);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMode == 2 && canDelete) {
                        HomeShowLogic.getInstance().removeGame(game);
                        mGames.remove(game);
                        // A copy is passed because showGame first clears mGames. Passing mGames
                        // itself would empty the list before it is copied, leaving the grid blank.
                        showGame(new ArrayList<>(mGames));
                        return;
                    }
                    // In normal mode, or in a folder that games can't be deleted from, the tap
                    // acts on the game first and then tells the owner's listener.
                    operate(game);
                    if (mOnGameClick != null) {
                        mOnGameClick.onClick(v);
                    }
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mCells.add(cell);
            setCellText(cell, null);
        }
        // Posted so it runs after the grid is laid out; read at once, the width and height would
        // not yet match the new rows.
        mGrid.post(new Runnable() {
            @Override
            public void run() {
                if (mSizeCallback != null) {
                    mSizeCallback.getSize(new int[]{mGrid.getWidth(), mGrid.getHeight()});
                }
            }
        });
    }

    /** As a game row's button: pause, resume, install, download, update or open the game. */
    private void operate(AppBean game) {
        DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(game.gamePackageName);
        switch (GameUtils.getBtnStatus(game, task)) {
            case PAUSE:
                GameDownloadManager.getInstance().pauseDownload(game.gamePackageName);
                break;
            case RESUME:
                GameUtils.resumeGame(mContext, game);
                break;
            case COMPLETE:
                ApiManager.getHallApi().installApk(task.getDownloadSavePath(), game.gamePackageName);
                break;
            case UPDATE:
                GameUtils.updateGame(mContext, game);
                break;
            case OPEN:
                if (GameUtils.isTcyAppNeedUpdate(mContext, game)) {
                    ApiManager.getHallApi().showNeedCheckTcyAppUpdateByEngineDialog((Activity) mContext);
                } else {
                    GameUtils.openGame(mContext, game);
                }
                break;
            default:
                // This branch and the engine-update dialog cast mContext to Activity, so the view
                // must be built with an activity context.
                GameUtils.downloadGame((Activity) mContext, game);
                break;
        }
    }

    public View getView() {
        return mGrid;
    }

    @Override
    public void resetMode() {
        setMode(1);
    }

    @Override
    public void changeMode() {
        setMode(mMode == 1 ? 2 : 1);
    }

    private void setMode(int mode) {
        // Rewriting every cell applies or drops the × mark at once, and it also clears any
        // download line until the next update.
        mMode = mode;
        for (TextView cell : mCells) {
            setCellText(cell, null);
        }
        if (mModeChangeListener != null) {
            // The listener hears every set, even when resetMode finds the view already normal.
            mModeChangeListener.onModeChange(mode);
        }
    }

    @Override
    public void setOnModeChangeListener(ModeChangeListener listener) {
        mModeChangeListener = listener;
    }

    @Override
    public void updateDownloadStatus(DownloadTask task, boolean isInProcess, DownloadStatus status) {
        // The task's id is matched against the cells' package names.
        updateDownloadStatus(task.getId(), isInProcess, status);
    }

    @Override
    public void updateDownloadStatus(String packageName, boolean isDownloading, DownloadStatus status) {
        // Every cell with that package is updated. Only the flag matters, not the status: true
        // adds the downloading line, and false shows the plain name.
        for (TextView cell : mCells) {
            if (((AppBean) cell.getTag()).gamePackageName.equals(packageName)) {
                setCellText(cell, isDownloading ? mContext.getString(R.string.folder_downloading) : null);
            }
        }
    }

    @Override
    public void updateDownloadStatus(AppBean appBean, boolean isFinishUpdate) {
        // A finished update clears the line, and an unfinished one shows it as downloading.
        updateDownloadStatus(appBean.gamePackageName, !isFinishUpdate, null);
    }

    private void setCellText(TextView cell, String status) {
        String name = ((AppBean) cell.getTag()).gameName;
        if (mMode == 2 && canDelete) {
            // For example, 斗地主 shows as "× 斗地主" while a deletable folder is being managed.
            name = "× " + name;
        }
        cell.setText(status == null ? name : name + "\n" + status);
    }
}
