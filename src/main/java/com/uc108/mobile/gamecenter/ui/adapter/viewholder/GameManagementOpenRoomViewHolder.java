/*
 * Binds one room-card game entry in the game-management list: a banner image with name,
 * player-count and coin text, an optional section header, and a row of download and install
 * buttons whose visibility follows the game's download state. Binding runs onBindViewHolder, then
 * setView. setView looks up the package's DownloadTask, derives a DownloadBtnStatus from it,
 * attaches click listeners, sizes the banner, and finally resets and reveals the buttons. The
 * DoubleGameSize object is shared with the adapter: its classic-game count decides where the
 * header appears, and its edit flag swaps every button for uninstall. Each listener reads the
 * appBean field at click time, and the uninstall and open listeners cast the context to
 * BaseActivity.
 */
package com.uc108.mobile.gamecenter.ui.adapter.viewholder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherManager;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.adapter.GameManagementAdapter;
import com.uc108.mobile.gamecenter.util.CommonUtil;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;
import com.uc108.mobile.gamelibrary.download.DownloadBtnStatus;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

public class GameManagementOpenRoomViewHolder extends BaseViewHolder<AppBean> {

    /**
     * Views are looked up once in the constructor and cached here, so each bind only updates them.
     */
    private ViewHolder viewHolder;
    /**
     * Replaced on every non-null bind. The click listeners read this field when clicked, so they
     * act on whichever bean the card shows now, not the one bound when the listener was made.
     */
    private AppBean appBean;
    /**
     * Field initializers run after super(itemView) returns, so getConvertView() is read only once
     * the base class has taken the item view. The uninstall and open listeners cast this context
     * to BaseActivity, so the card must sit in such an activity or those clicks throw
     * ClassCastException.
     */
    private Context mContext = getConvertView().getContext();
    /**
     * Owned by the adapter and read fresh on each bind; a change to its counts or edit flag shows
     * only after the item is rebound.
     */
    private GameManagementAdapter.DoubleGameSize doubleGameSize;

    public GameManagementOpenRoomViewHolder(View itemView, GameManagementAdapter.DoubleGameSize doubleGameSize) {
        super(itemView);

        this.doubleGameSize = doubleGameSize;


        View convertView = getConvertView();


        viewHolder = new ViewHolder();
        viewHolder.gameNameTv = (TextView) convertView.findViewById(R.id.tv_game_name);

        viewHolder.playNumTv = (TextView) convertView.findViewById(R.id.tv_player_num);
        viewHolder.needCoinTv = (TextView) convertView.findViewById(R.id.tv_happy_coin_num);

        viewHolder.backgroundIgv = (CtSimpleDraweView) convertView.findViewById(R.id.logo_iv);
        viewHolder.emptyView = (View) convertView.findViewById(R.id.empty_view);

        viewHolder.textRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_text);
        viewHolder.allRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_all);

        viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_type_name);


        viewHolder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
        viewHolder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
        viewHolder.btnPause = (Button) convertView.findViewById(R.id.btn_pause);
        viewHolder.btnResume = (Button) convertView.findViewById(R.id.btn_resume);
        viewHolder.btnUpdate = (Button) convertView.findViewById(R.id.btn_update);
        viewHolder.pbDownload = (ProgressBar) convertView.findViewById(R.id.pb_download);
        viewHolder.btnUninstall = (Button) convertView.findViewById(R.id.btn_uninstall);
        viewHolder.tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
        viewHolder.openRoomDownloadRl = (RelativeLayout) convertView.findViewById(R.id.openRoomDownloadRl);

        // The holder is also stored as the view's tag, so code holding only the view can reach the
        // cached children.
        convertView.setTag(viewHolder);
    }

    @Override
    public void onBindViewHolder(AppBean model) {
        // A null model leaves appBean and every view exactly as the previous bind left them.
        if (model != null) {
            appBean = model;
            setView(viewHolder, appBean, position);
        }
    }

    private void setView(ViewHolder viewHolder, AppBean model, int position) {

        // May be null when no download exists for the package; the result is passed on to the
        // status, progress and speed lookups.
        DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(model.gamePackageName);
        DownloadBtnStatus btnStatus;

        boolean isPlugin = false;
        // Plugin handling is fixed to false here, so the status is always computed as for a
        // regular game.
        btnStatus = GameUtils.getBtnStatus(appBean, downloadTask, isPlugin);
        // Listeners are attached before the layout pass, so whichever buttons become visible below
        // already have handlers.
        setListener(downloadTask, btnStatus);

        updateAppInfoLayout();

        updateDownloadLayout(downloadTask, btnStatus);
    }


    private void setListener(DownloadTask downloadTask, DownloadBtnStatus btnStatus) {

        // New listener objects are created on every bind, and setting them replaces the previous
        // ones, so a recycled card never keeps a stale handler.
        viewHolder.btnCancel.setOnClickListener(new CancelClickListener());
        viewHolder.btnUninstall.setOnClickListener(new UninstallClickListener());


        viewHolder.btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler in this class is guarded by the same fast-double-click
                // check, so a rapid second tap does nothing.
                if (!CommonUtils.isFastDouleClick()) {
                    GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                }
            }
        });
        viewHolder.btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDouleClick()) {
                    GameUtils.resumeGame(getConvertView().getContext(), appBean);
                }
            }
        });

        viewHolder.btnUpdate.setOnClickListener(new UpdateClickListener());
        viewHolder.btnOpen.setOnClickListener(new OpenClickListener());
    }

    private void updateAppInfoLayout() {

        setTypeName();

        viewHolder.gameNameTv.setText("" + appBean.getGameAreaName(GameMode.MODE_OPEN_ROOM, false));

        String fullUrl = "";
        int screenWidth = Utils.displayMetrics().widthPixels;
        int screenHeight = Utils.displayMetrics().heightPixels;
        if (screenWidth < screenHeight) {
            screenWidth = screenWidth - PxUtils.dip2px(30);
        } else {
            screenWidth = screenHeight - PxUtils.dip2px(30);
        }
        // The banner keeps a 34:11 width-to-height ratio, based on the narrower screen side minus
        // 30dp. Example: a 1080×1920 portrait screen at density 3 gives 1080 − 90 = 990, and 990 *
        // 11 / 34 truncates to 320 px. In landscape the screen height is used as the base instead,
        // so the card does not grow tall on a wide screen.
        int height = screenWidth * 11 / 34;

        // Only the height changes; the width is copied from the view's current params. A fresh
        // LayoutParams holds only the rules added after it, so the top and horizontal-center rules
        // are re-added on each bind.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewHolder.backgroundIgv.getLayoutParams().width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewHolder.backgroundIgv.setLayoutParams(params);
        HallFrescoImageLoader.displaySmallAvatar(viewHolder.backgroundIgv, fullUrl);

        // The text panel is 175dp wide and as tall as the banner. It is pinned to the banner's
        // right, top and bottom edges, so it overlays the right end of the image.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(PxUtils.dip2px(175), height);
        params2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.logo_iv);
        params2.addRule(RelativeLayout.ALIGN_TOP, R.id.logo_iv);
        params2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.logo_iv);
        viewHolder.textRelativeLayout.setLayoutParams(params2);
        // Offline games hide player count and coin text. INVISIBLE keeps their space so the layout
        // does not shift; a recycled card shows them again for an online game.
        if (appBean.isOff) {
            viewHolder.playNumTv.setVisibility(View.INVISIBLE);
            viewHolder.needCoinTv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.playNumTv.setVisibility(View.VISIBLE);
            viewHolder.needCoinTv.setVisibility(View.VISIBLE);
        }
    }

    private void setTypeName() {

        // Example: with 4 classic games, only the card at position 4 shows the header. Every other
        // card hides it with GONE so it takes no space, which also clears a header left over in a
        // recycled view.
        int classicGameCounts = doubleGameSize.classicAppBeanCounts;

        // The header is shown on the first room-card item, right after the classic games
        if (classicGameCounts == position) {
            viewHolder.tvTypeName.setVisibility(View.VISIBLE);

            viewHolder.tvTypeName.setText("房卡游戏");
        } else {
            viewHolder.tvTypeName.setVisibility(View.GONE);
        }

    }

    private void updateDownloadLayout(DownloadTask downloadTask, DownloadBtnStatus btnStatus) {
        // Every download widget is hidden first because the view is recycled. Each case below then
        // reveals only its own set, so nothing from the previous game's state survives.
        viewHolder.openRoomDownloadRl.setVisibility(View.GONE);
        viewHolder.pbDownload.setVisibility(View.GONE);
        viewHolder.btnOpen.setVisibility(View.GONE);
        viewHolder.btnPause.setVisibility(View.GONE);
        viewHolder.btnResume.setVisibility(View.GONE);
        viewHolder.btnUpdate.setVisibility(View.GONE);
        viewHolder.tvSpeed.setVisibility(View.GONE);
        viewHolder.btnUninstall.setVisibility(View.GONE);
        viewHolder.btnCancel.setVisibility(View.GONE);

        // In edit mode the download state is ignored and only the uninstall button shows.
        if (doubleGameSize.isEditMode) {
            viewHolder.btnUninstall.setVisibility(View.VISIBLE);
        } else {
            switch (btnStatus) {
                case OPEN:
                    viewHolder.btnOpen.setVisibility(View.VISIBLE);
                    break;
                // PAUSE and RESUME show the same panel of progress bar, speed text and cancel
                // button. They differ only in whether the pause or the resume button is visible.
                case PAUSE:
                    viewHolder.openRoomDownloadRl.setVisibility(View.VISIBLE);
                    viewHolder.btnPause.setVisibility(View.VISIBLE);
                    viewHolder.pbDownload.setProgress(CommonUtil.getProgress(appBean, downloadTask));
                    viewHolder.pbDownload.setVisibility(View.VISIBLE);
                    viewHolder.tvSpeed.setVisibility(View.VISIBLE);
                    viewHolder.tvSpeed.setText(CommonUtil.generateSpeed(downloadTask));
                    viewHolder.btnCancel.setVisibility(View.VISIBLE);
                    break;
                // DOWNLOAD and COMPLETE only log, so in these states the card shows no download
                // controls at all.
                case DOWNLOAD:
                    LogUtil.e("btnStatus download: appbean is:" + appBean);
                    break;
                case UPDATE:
                    viewHolder.btnUpdate.setVisibility(View.VISIBLE);
                    break;
                case RESUME:
                    viewHolder.openRoomDownloadRl.setVisibility(View.VISIBLE);
                    viewHolder.btnResume.setVisibility(View.VISIBLE);
                    viewHolder.pbDownload.setProgress(CommonUtil.getProgress(appBean, downloadTask));
                    viewHolder.pbDownload.setVisibility(View.VISIBLE);
                    viewHolder.tvSpeed.setVisibility(View.VISIBLE);
                    viewHolder.tvSpeed.setText(CommonUtil.generateSpeed(downloadTask));
                    viewHolder.btnCancel.setVisibility(View.VISIBLE);
                    break;
                case COMPLETE:
                    LogUtil.e("btnStatus COMPLETE: appbean is:" + appBean);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks for confirmation before cancelling; both possible titles lead to the same
     * cancelDownload call on confirm.
     */
    class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!CommonUtils.isFastDouleClick()) {
                String title = "是否要删除安装包？";
                // The task is looked up again at click time rather than taken from the bind, so
                // the title reflects the current state.
                DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                if (downloadTask != null && downloadTask.isDownloadingStatus()) {
                    // Only a task that exists and is downloading switches the prompt to cancelling
                    // the download; otherwise it asks about deleting the package.
                    title = "是否要取消下载？";
                }
                final String finalTitle = title;
                DialogBean dialogBean = new DialogBean(DialogBean.DialogType.DELETE_DOWNLOAD, 5, mContext, false) {
                    @Override
                    public Dialog createDialog() {
                        return new HallAlertDialog.Builder(mContext)
                                .setTitle(mContext.getString(R.string.dialog_title_tips))
                                .setDescription(finalTitle)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GameDownloadManager.getInstance().cancelDownload(appBean.gamePackageName);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create();
                    }
                };
                // The dialog is built lazily through createDialog, and DialogUtil decides whether
                // it is shown at all.
                if (DialogUtil.needShowDialog(dialogBean)) {
                    dialogBean.showDialog();
                }
            }
        }
    }


    class UninstallClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!CommonUtils.isFastDouleClick()) {
                // Three outcomes are possible. A plugin install is removed asynchronously behind a
                // progress dialog, a regular install goes through unInstallGame, and a game that
                // is not installed just has its download cancelled.
                if (GameUtils.isGameInstalled(appBean)) {
                    if (GameUtils.isPluginGameInstalled(appBean.gamePackageName)) {
                        ((BaseActivity) mContext).showProgressDialog("卸载中...");
                        GameUtils.uninstallPluginGameAsync(mContext, appBean, new GameUtils.UninstallPluginGameListener() {
                            @Override
                            public void onCompleted(boolean success) {
                                // The dismiss runs in the async callback, when the activity may
                                // already be gone, so any exception is printed and swallowed and
                                // the callback cannot crash.
                                try {
                                    ((BaseActivity) mContext).dismissProgressDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        GameUtils.unInstallGame(appBean);
                    }
                } else {
                    GameDownloadManager.getInstance().cancelDownload(appBean.gamePackageName);
                }
            }
        }

    }


    class UpdateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!CommonUtils.isFastDouleClick()) {
                // A bean whose package equals GameUtils.getPackageName() is updated through
                // TcyUpdateUtil and returns early; every other game goes through updateGame.
                if (GameUtils.getPackageName().equals(appBean.gamePackageName)) {
                    TcyUpdateUtil.updateTcyapp(mContext, appBean);
                    return;
                }
                GameUtils.updateGame(mContext, appBean);
            }
        }
    }

    class OpenClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!CommonUtils.isFastDouleClick()) {
                // An offline game stops here with a toast, so neither the analytics event nor room
                // creation runs.
                if (appBean.isOff) {
                    ToastUtils.showToastNoRepeat("游戏已停止维护");
                    return;
                }
                // The event name embeds the game abbreviation between a fixed prefix and suffix.
                EventUtil.onEvent("playtogether.start_" + appBean.gameAbbreviation + "_click");
                PlaytogetherManager.getInstance().createRoom2(((BaseActivity) mContext), 11, "已经选择了游戏创建房间", appBean.appId, appBean.gameAbbreviation, 3);
            }
        }
    }

    /**
     * Plain holder for the child views found in the constructor; its fields are package-private
     * and set directly.
     */
    class ViewHolder {
        /**
         * 整体layout
         */
        RelativeLayout allRelativeLayout;
        /**
         * 文字内容的layout
         */
        RelativeLayout textRelativeLayout;
        /**
         * 图片
         */
        CtSimpleDraweView backgroundIgv;

        //-----------------------
        /**
         * 游戏名字
         */
        TextView gameNameTv;
        /**
         * 游戏人数
         */
        TextView playNumTv;
        /**
         * 需要的幸福星
         */
        TextView needCoinTv;

        View emptyView;

        TextView tvTypeName;


        //////////////// 安装包的资源//////////////////////////
        Button btnCancel;
        Button btnUninstall;
        Button btnOpen;
        Button btnPause;
        Button btnResume;
        Button btnUpdate;
        ProgressBar pbDownload;
        TextView tvSpeed;


        /**
         * Shown only in the PAUSE and RESUME states, together with the progress bar, speed text
         * and cancel button.
         */
        RelativeLayout openRoomDownloadRl;


    }
}
