/*
 * Backs the list of the user's games. Each row shows one AppBean's name, version, size and icon,
 * plus at most one action button chosen from its download state, and carries handlers for open,
 * pause, resume, update, download, install, cancel and uninstall. getView inflates or reuses a row
 * and hands it to setViewHolder. setViewHolder asks GameDownloadManager for the package's task,
 * derives a DownloadBtnStatus once, then rewires the listeners and redraws the info and button
 * areas. The two updateItem methods let outside code refresh one row in place without
 * notifyDataSetChanged, but only while that row is on screen. The adapter also acts as the
 * ListView's click and long-click listener, opening game details or an uninstall popup.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.UIHelper;
import com.uc108.mobile.gamecenter.util.CommonUtil;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;
import com.uc108.mobile.gamelibrary.download.DownloadBtnStatus;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：我的游戏列表
 */
public class MyGameListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Callback that receives a Dialog; setDialogReturnListener keeps the instance in
     * mDialogReturnListener.
     */
    public interface DialogReturn {
        void onDialogReturn(Dialog dialog);
    }

    /**
     * Rows in display order, so an adapter position equals the list index; updateItem and
     * showUninstallDialog rely on this when mapping to visible child views. setAppBeans replaces
     * the reference without copying.
     */
    private List<AppBean> mAppBeans = new ArrayList<>();
    /**
     * Activity used to inflate rows, dialogs and the popup, and to start screens from the click
     * handlers.
     */
    private Activity mContext;
    /**
     * The ListView showing this adapter; it supplies the visible-position range and child lookup
     * for updateItem, and its width for placing the popup.
     */
    private ListView mListView;
    private DialogReturn mDialogReturnListener;

    public MyGameListAdapter(Activity mContext, ListView mListView) {
        this.mContext = mContext;
        this.mListView = mListView;
    }

    /**
     * Swaps in the new list and redraws all rows. getCount has no null check, so a null list makes
     * it throw on the next layout.
     */
    public void setAppBeans(List<AppBean> mAppBeans) {
        this.mAppBeans = mAppBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAppBeans.size();
    }

    @Override
    public AppBean getItem(int i) {
        return mAppBeans.get(i);
    }

    /**
     * Every row reports id 0, so rows are told apart only by position.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Finds the first stored bean whose gamePackageName matches app, replaces it, and rebinds that
     * row through updateItem(String). If nothing matches, i ends at size. The replacement happens
     * only when i lies in the visible range, so a match outside that range leaves the list
     * unchanged.
     */
    public void updateItem(AppBean app) {
        // An empty list has nothing to search, so the call does nothing.
        if (!CollectionUtils.isEmpty(mAppBeans)) {
            try {
                int size = mAppBeans.size();
                int i = 0;
                while (i < size && !app.gamePackageName.equals(mAppBeans.get(i).gamePackageName)) {
                    i++;
                }
                if (i >= mListView.getFirstVisiblePosition() && i <= mListView.getLastVisiblePosition()) {
                    mAppBeans.set(i, app);
                    updateItem(app.gamePackageName);
                }
            } catch (Exception e) {
                // Any exception, such as a null app or a failed set, is logged instead of
                // propagating to the caller.
                LogUtil.e(e);
            }
        }
    }

    /**
     * Redraws the visible row for packageName by converting its list index into a child index of
     * the ListView. For example, with first visible position 10 and the item at index 12, the row
     * is getChildAt(2). Off-screen rows are skipped, since getView binds them again when they
     * scroll in.
     */
    public void updateItem(String packageName) {
        try {
            int i = 0;
            // equals is called on the stored bean's name, so a stored bean with a null
            // gamePackageName throws and ends in the catch below.
            while (i < mAppBeans.size() && !mAppBeans.get(i).gamePackageName.equals(packageName)) {
                i++;
            }
            if (i >= mListView.getFirstVisiblePosition() && i <= mListView.getLastVisiblePosition()) {
                // Needed because a miss leaves i at size, which can still pass the visible-range
                // test above.
                if (i < mAppBeans.size()) {
                    View convertView = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                    if (convertView != null) {
                        // Only rows built by getView carry a ViewHolder tag; any other child is
                        // left alone.
                        if (convertView.getTag() != null) {
                            MyGameListAdapter.ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                            setViewHolder(viewHolder, mAppBeans.get(i), i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final MyGameListAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyGameListAdapter.ViewHolder();
            // Inflating against viewGroup without attaching keeps the layout params from the item
            // XML.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_game_list, viewGroup, false);

            viewHolder.convertView = convertView;
            viewHolder.ivIcon = (CtSimpleDraweView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.gameVersionTV = (TextView) convertView.findViewById(R.id.game_version_tv);
            viewHolder.btnCancel = (ImageView) convertView.findViewById(R.id.cancel_iv);
            viewHolder.gameSizeTV = (TextView) convertView.findViewById(R.id.game_size_tv);
            viewHolder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
            viewHolder.btnPause = (Button) convertView.findViewById(R.id.btn_pause);
            viewHolder.btnResume = (Button) convertView.findViewById(R.id.btn_resume);
            viewHolder.btnUpdate = (Button) convertView.findViewById(R.id.btn_update);
            viewHolder.btnInstall = (Button) convertView.findViewById(R.id.btn_install);
            viewHolder.pbDownload = (ProgressBar) convertView.findViewById(R.id.pb_download);
            viewHolder.btnDownload = (Button) convertView.findViewById(R.id.btn_download);
            viewHolder.btnUninstall = (Button) convertView.findViewById(R.id.btn_uninstall);
            viewHolder.tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGameListAdapter.ViewHolder) convertView.getTag();
        }
        setViewHolder(viewHolder, getItem(position), position);

        return convertView;
    }

    /**
     * Returns early on a null holder or bean. The download task and button status are looked up
     * once per bind and passed to every step, so the listeners and the visible button agree on the
     * state.
     */
    public void setViewHolder(MyGameListAdapter.ViewHolder viewHolder, final AppBean appBean, final int position) {
        if (viewHolder == null || appBean == null) {
            return;
        }
        DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
        // 处理下载状态
        DownloadBtnStatus btnStatus = GameUtils.getBtnStatus(appBean, task);
        // 设置监听器
        setListener(viewHolder, appBean, task, btnStatus, position);
        // 根据参数对象更新基本信息布局
        updateAppInfoLayout(viewHolder, appBean, task, btnStatus, position);
        // 根据参数对象更新下载按钮布局
        updateDownloadLayout(viewHolder, appBean, task, btnStatus, position);
    }

    /**
     * Listeners are set on every bind rather than once at inflation, because a recycled row must
     * act on its current appBean and task, which the anonymous classes capture.
     */
    private void setListener(final MyGameListAdapter.ViewHolder viewHolder, final AppBean appBean, final DownloadTask task, DownloadBtnStatus btnStatus, final int position) {
        viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                GameDownloadManager.getInstance().cancelDownload(appBean.gamePackageName);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The uninstall path depends on appType. Types 1 and 3 uninstall at once. Type 2
        // uninstalls at once when GameUtils reports the plugin as not installed, and otherwise
        // asks for confirmation. Any other type does nothing. The tracking call runs even when a
        // fast double click suppresses the action.
        viewHolder.btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //判断是否快速双击
                if (!CommonUtils.isFastDouleClick()) {
                    //处理卸载逻辑
                    if (appBean.appType == 1) {
                        GameUtils.unInstallGame(appBean);
                    } else if (appBean.appType == 2) {
                        //判断是否已经安装
                        if (!GameUtils.isPluginGameInstalled(appBean.gamePackageName)) {
                            GameUtils.unInstallGame(appBean);
                        }
                        //显示卸载Dialog
                        else {
                            // DialogBean wraps the confirmation so that DialogUtil.needShowDialog
                            // can decide whether to show it; only the positive button calls
                            // unInstallGame.
                            DialogBean dialogBean = new DialogBean(DialogBean.DialogType.UNINSTALL_GAME, 5, mContext, false) {
                                @Override
                                public Dialog createDialog() {
                                    Dialog dialog = new HallAlertDialog.Builder(mContext)
                                            .setTitle(R.string.uninstall_game)
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                @SensorsDataInstrumented
                                                public void onClick(DialogInterface dialog, int which) {
                                                    GameUtils.unInstallGame(appBean);
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            }).setNegativeButton(R.string.cancel, null).create();
                                    return dialog;
                                }

                            };
                            if (DialogUtil.needShowDialog(dialogBean)) {
                                dialogBean.showDialog();
                            }
                        }
                    } else if (appBean.appType == 3) {
                        GameUtils.unInstallGame(appBean);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewHolder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A required hall app update takes priority: the update dialog is shown and the
                // game is not opened.
                if (GameUtils.isTcyAppNeedUpdate(mContext, appBean)) {
                    TcyUpdateUtil.showNeedCheckTcyAppUpdateByEngineDialog(mContext);
                } else {
                    GameUtils.openGame(mContext, appBean);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewHolder.btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewHolder.btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                GameUtils.resumeGame(mContext, appBean);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewHolder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                GameUtils.updateGame(mContext, appBean);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                GameUtils.downloadGame(mContext, appBean);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewHolder.btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Installs from the save path of the task captured at bind time; this button is
                // made visible only for the COMPLETE status.
                ApiManager.getHallApi().installApk(task.getDownloadSavePath(), appBean.gamePackageName);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void updateAppInfoLayout(MyGameListAdapter.ViewHolder holder, final AppBean appBean, DownloadTask task, DownloadBtnStatus status, final int position) {
        // Fills the static info: the classic-mode area name, the localized version label joined to
        // the version name by two spaces, the size text, and the classic-mode icon.
        holder.tvName.setText(appBean.getGameAreaName(GameMode.MODE_CLASSIC));

        holder.gameVersionTV.setText(mContext.getString(R.string.version) + "  " + GameUtils.getGameVersionName(appBean));
        holder.gameSizeTV.setText(appBean.gameSize);

        HallFrescoImageLoader.loadImage(holder.ivIcon, appBean.getClassicInfo().appIcon);
    }

    private void updateDownloadLayout(MyGameListAdapter.ViewHolder holder, AppBean appBean, DownloadTask task, DownloadBtnStatus status, int position) {
        // Every control is reset first because a recycled row may still show the previous game's
        // state; the switch then turns on only what the current status needs. No case shows
        // cancel, uninstall or the size text again, so they stay hidden after every bind. The
        // default case leaves only the version text visible.
        holder.pbDownload.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnPause.setVisibility(View.GONE);
        holder.btnResume.setVisibility(View.GONE);
        holder.btnUpdate.setVisibility(View.GONE);
        holder.btnDownload.setVisibility(View.GONE);
        holder.btnInstall.setVisibility(View.GONE);
        holder.btnOpen.setVisibility(View.GONE);
        holder.tvSpeed.setVisibility(View.GONE);
        holder.gameSizeTV.setVisibility(View.GONE);
        holder.btnUninstall.setVisibility(View.GONE);
        holder.gameVersionTV.setVisibility(View.VISIBLE);
        switch (status) {
            case OPEN:
                holder.btnOpen.setVisibility(View.VISIBLE);
                break;
            // The PAUSE status shows the pause button together with progress and speed, which take
            // the place of the version text.
            case PAUSE:
                holder.btnPause.setVisibility(View.VISIBLE);
                holder.pbDownload.setProgress(CommonUtil.getProgress(appBean, task));
                holder.pbDownload.setVisibility(View.VISIBLE);
                holder.tvSpeed.setVisibility(View.VISIBLE);
                holder.tvSpeed.setText(CommonUtil.generateSpeed(task));
                holder.gameVersionTV.setVisibility(View.GONE);
                break;
            case DOWNLOAD:
                holder.btnDownload.setVisibility(View.VISIBLE);
                break;
            case UPDATE:
                holder.btnUpdate.setVisibility(View.VISIBLE);
                break;
            case RESUME:
                holder.btnResume.setVisibility(View.VISIBLE);
                // For appType 2 the percentage is scaled by 0.9, so a finished download shows 90;
                // a task whose total size is not known yet shows 0.
                int progress = CommonUtil.getProgress(appBean, task);
                holder.pbDownload.setProgress(progress);
                holder.pbDownload.setVisibility(View.VISIBLE);
                holder.tvSpeed.setVisibility(View.VISIBLE);
                holder.gameVersionTV.setVisibility(View.GONE);
                holder.tvSpeed.setText(CommonUtil.generateSpeed(task));
                break;
            // COMPLETE offers install, whose listener reads the task's save path.
            case COMPLETE:
                holder.btnInstall.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示卸载DialogPopupWindow
     */
    private void showUninstallDialog(View holderView, final AppBean appBean, int position) {
        // Shows a small popup anchored to the long-pressed row. Tapping it dismisses the popup and
        // then applies the same appType rules as the row's uninstall button. A null bean or view
        // does nothing.
        if (appBean == null || holderView == null) {
            return;
        }
        // The row's index among the visible children. A value of 0 is the top visible row, so the
        // popup opens below it using the down layout; any other row gets the up layout placed
        // above it.
        int relativePosition = position - mListView.getFirstVisiblePosition();
        int layoutId = 0;
        if (relativePosition == 0) {
            layoutId = R.layout.layout_popupwindow_uninstall_down;
        } else {
            layoutId = R.layout.layout_popupwindow_uninstall_up;
        }
        View uninstallView = LayoutInflater.from(mContext).inflate(layoutId, null);
        // Focusable popup sized to its content.
        final PopupWindow popupWindow = new PopupWindow(uninstallView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Sets a background drawable, which older platform versions need before a touch outside
        // the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置好参数之后再show
        if (relativePosition == 0) {
            // The x offset centres a 65dp wide popup on the list. On a 1080px list at 3x density,
            // 65dp is 195px, so the offset is (1080 - 195) / 2 = 442.
            popupWindow.showAsDropDown(holderView, (mListView.getWidth() - PxUtils.dip2px(65)) / 2, 0);
        } else {
            // The y offset lifts the popup by the row height plus 35dp so it sits above the row.
            // For a 150px row at 3x density that is -(150 + 105) = -255.
            popupWindow.showAsDropDown(holderView, (mListView.getWidth() - PxUtils.dip2px(65)) / 2, -holderView.getHeight() - PxUtils.dip2px(35));
        }
        uninstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismissed before the double-click check, so the popup closes on every tap,
                // including one that is then ignored.
                popupWindow.dismiss();
                //判断是否快速双击
                if (!CommonUtils.isFastDouleClick()) {
                    //处理卸载逻辑
                    if (appBean.appType == 1) {
                        GameUtils.unInstallGame(appBean);
                    } else if (appBean.appType == 2) {
                        //判断是否已经安装
                        if (!GameUtils.isPluginGameInstalled(appBean.gamePackageName)) {
                            GameUtils.unInstallGame(appBean);
                        }
                        //显示卸载Dialog
                        else {
                            DialogBean dialogBean = new DialogBean(DialogBean.DialogType.UNINSTALL_GAME, 5, mContext, false) {
                                @Override
                                public Dialog createDialog() {
                                    Dialog dialog = new HallAlertDialog.Builder(mContext)
                                            .setTitle(R.string.uninstall_game)
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                @SensorsDataInstrumented
                                                public void onClick(DialogInterface dialog, int which) {
                                                    GameUtils.unInstallGame(appBean);
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            }).setNegativeButton(R.string.cancel, null).create();
                                    return dialog;
                                }

                            };
                            if (DialogUtil.needShowDialog(dialogBean)) {
                                dialogBean.showDialog();
                            }
                        }
                    } else if (appBean.appType == 3) {
                        GameUtils.unInstallGame(appBean);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Opens the game detail screen for the tapped row unless the tap follows another too quickly;
     * tracking runs either way.
     */
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //判断是否快速双击
        if (!CommonUtils.isFastDouleClick()) {
            AppBean appBean = getItem(i);
            UIHelper.showGameDetailActivity(mContext, appBean, true);
        }
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
    }

    /**
     * Returning true consumes the long press, so onItemClick is not also fired for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        showUninstallDialog(view, getItem(i), i);
        return true;
    }

    public void setDialogReturnListener(DialogReturn dialogReturnListener) {
        mDialogReturnListener = dialogReturnListener;
    }

    /**
     * Cached child views of one row. getView attaches them as the row's tag, and
     * updateItem(String) reads them back to redraw a visible row in place.
     */
    class ViewHolder {
        View convertView;
        CtSimpleDraweView ivIcon;
        TextView tvName;
        TextView gameVersionTV;
        ImageView btnCancel;
        TextView gameSizeTV;
        Button btnOpen;
        Button btnPause;
        Button btnResume;
        Button btnUpdate;
        ProgressBar pbDownload;
        Button btnDownload;
        Button btnInstall;
        Button btnUninstall;
        TextView tvSpeed;
    }
}
