/*
 * Manages the native game engine library. It decides whether the engine .so is available, either
 * bundled in the app's lib directory or fetched by a finished download task, and starts or pauses
 * that download through GameDownloadManager when it is not. The task id, the saved file name and
 * the download URL all embed the engine version. A progress dialog shows the current percentage
 * and registers a broadcast receiver whose EngineDownloadListener keeps it updated; the receiver
 * is unregistered on cancel or dismiss. The static needDownloadFinishToast flag links the dialog's
 * background button to showDownloadFinishToastIfNeed.
 */
package com.uc108.mobile.gamelibrary.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.R;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import java.io.File;

/**
 *          Description：游戏引擎工具类
 */

public class EngineUtils {
    /**
     * All three values are computed once at class initialisation from the same engine version, so
     * the task id, file name and URL always agree; for a version V the id is "enginePackageName_V"
     * and the file is "engine_so_V".
     */
    public static final String ENGINE_PACKAGE_NAME = "enginePackageName" + "_" + BusinessUtils.getEngineVersion();
    public static final String ENGINE_DOWNLOAD_FILE_NAME = "engine_so" + "_" + BusinessUtils.getEngineVersion();
    public static final String ENGINE_DOWNLOAD_URL = RequestUtils.getEngineUrl() + BusinessUtils.getEngineVersion() + ".zip";
    /**
     * Set to true only by the dialog's background-download button and read only by
     * showDownloadFinishToastIfNeed.
     */
    private static boolean needDownloadFinishToast = false;

    /** 检查apk的文件树目录中是否带有游戏引擎引擎so文件 */
    public static boolean isApkEngineSoFileExists() {
        //先检查apk中是否包含so文件
        File file = new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + CtGlobalDataCenter.applicationContext.getPackageName() +
                "/lib/libcocos2dlua" + ".so");
        // Looks for libcocos2dlua.so under the app's lib folder inside the system data directory;
        // existence alone decides, with no version check.
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The archive is saved in the app's private files directory under the versioned name, so each
     * engine version has its own file path.
     */
    public static String getEngineSaveFilePath() {
        return CtGlobalDataCenter.applicationContext.getFilesDir().getAbsolutePath() + "/" + ENGINE_DOWNLOAD_FILE_NAME;
    }

    public static String getEngineSaveFileFolderPath() {
        return CtGlobalDataCenter.applicationContext.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * 检查已下载完成的引擎so文件是否存在
     */
    public static boolean isDownloadEngineSoFileExists() {
        // Both conditions are needed: a task marked successful whose file has since been deleted
        // counts as missing, which lets startOrResumeDownloadIfNeed download it again.
        DownloadTask task = CtDownloadManager.getInstance().findDownloadTaskById(ENGINE_PACKAGE_NAME);
        // 16: 下载成功状态
        if (task != null
                && task.getStatus() == DownloadTask.STATUS_SUCCESS
                && new File(EngineUtils.getEngineSaveFilePath()).exists()) {
            return true;
        }
        return false;
    }

    /**
     * 检查本地是否有游戏引擎so文件
     * @return
     */
    public static boolean hasEngineSoFile() {
        // The bundled library is checked first and short-circuits, so a build that ships the .so
        // never consults the download manager.
        boolean result = false;
        result = isApkEngineSoFileExists();
        if (result) {//apk中有so文件直接返回true
            return result;
        }
        result = isDownloadEngineSoFileExists();
        return result;
    }

    public static DownloadTask getEngineDownloadTask() {
        return CtDownloadManager.getInstance().findDownloadTaskById(ENGINE_PACKAGE_NAME);
    }

    /** 游戏引擎so文件是否正在下载中 */
    public static boolean isEngineDownloading() {
        DownloadTask task = getEngineDownloadTask();
        // A missing task counts as not downloading.
        return task != null && task.isDownloadingStatus();
    }

    public static String getEngineVersion() {
        return BusinessUtils.getEngineVersion();
    }

    public static void showDownloadFinishToastIfNeed() {
        if (needDownloadFinishToast) {//如果需要toast提示
            // Both the flag and a foreground app are required; otherwise nothing is shown.
            if (Utils.isRunningForeground()) {
                ToastUtils.showToastNoRepeat("游戏引擎下载完成，请启动游戏。");
            }
        }
    }

    public static boolean isEngineDownloadTask(DownloadTask task) {
        // Matches by prefix rather than by ENGINE_PACKAGE_NAME, so a task for any engine version
        // counts, not only one for the current version.
        return task != null && task.getId() != null && task.getId().startsWith("enginePackageName_");
    }

    /**
     * Does nothing when the engine is already present, bundled or downloaded; otherwise the
     * current versioned id, URL and version go to the download manager to start or continue.
     */
    public static void startOrResumeDownloadIfNeed() {
        LogUtil.e("startOrResumeDownloadIfNeed");
        if (!EngineUtils.hasEngineSoFile()) {//没有引擎so文件,开始下载
            GameDownloadManager.getInstance().startOrResumeDownloadEngine(EngineUtils.ENGINE_PACKAGE_NAME,
                    EngineUtils.ENGINE_DOWNLOAD_URL, EngineUtils.getEngineVersion());
        }
    }

    /**
     * Uses the same guard as the start call, so a download is not paused once the engine is
     * present.
     */
    public static void pauseEngineDownload() {
        LogUtil.e("pauseEngineDownload");
        if (!EngineUtils.hasEngineSoFile()) {//没有引擎so文件,暂停下载
            GameDownloadManager.getInstance().pauseDownload(EngineUtils.ENGINE_PACKAGE_NAME);
        }
    }
    
    /**
     * Shows the dialog first, seeds the bar from the current task, then registers the receiver.
     * The positive button dismisses and arms the finish toast, while the negative button pauses
     * the engine download.
     */
    public static void showDownloadProgressDialog(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_download_progress_dialog_content, null, false);
        final ProgressBar pb = (ProgressBar) contentView.findViewById(R.id.pb_download);
        final TextView tvPercent = (TextView) contentView.findViewById(R.id.tv_percent);
        final Dialog dialog = new HallAlertDialog.Builder(context)
                .setTitle(R.string.downloading_engine_title)
                .setContentView(contentView)
                .setPositiveButton(R.string.download_background, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        EngineUtils.needDownloadFinishToast = true;
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        EngineUtils.pauseEngineDownload();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();
        DownloadTask task = getEngineDownloadTask();
        if (task == null) {
            pb.setProgress(0);
            tvPercent.setText("0%");
        } else {
            // Integer percentage with a guard against a zero total: 3000 of 12000 bytes gives
            // 3000*100/12000 = 25, and a zero or unknown total shows 0.
            int p = task.getDownloadTotalSize() > 0
                    ? (int) (task.getDownloadFinishedSize() * 100 / task.getDownloadTotalSize()) : 0;
            pb.setProgress(p);
            tvPercent.setText(p + "%");
        }
        // The receiver is registered against the context, and both the cancel and dismiss
        // listeners unregister by that same context, so the receiver is released whichever way the
        // dialog closes.
        final GameBroadCastManager.GameDownloadBroadcastReceiver mDownloadReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver
                (new EngineDownloadListener(pb, tvPercent, dialog));
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(context, mDownloadReceiver);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BroadcastManager.getInstance().unRegisterReceiver(context);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BroadcastManager.getInstance().unRegisterReceiver(context);
            }
        });
    }
    
    /**
     * Holds one dialog's progress bar, label and dialog. The receiver delivers events for every
     * download, so each handled callback first filters with isEngineDownloadTask.
     */
    static class EngineDownloadListener implements GameDownloadListener {

        ProgressBar pb;
        TextView tvPercent;
        Dialog dialog;

        public EngineDownloadListener(ProgressBar pb, TextView tvPercent, Dialog dialog) {
            this.pb = pb;
            this.tvPercent = tvPercent;
            this.dialog = dialog;
        }

        @Override
        public void onNewDownload(DownloadTask task) {

        }

        @Override
        public void onDownloadUpdated(DownloadTask task) {
            if (EngineUtils.isEngineDownloadTask(task)) {//游戏引擎的下载更新
                int p = task.getDownloadTotalSize() > 0
                        ? (int) (task.getDownloadFinishedSize() * 100 / task.getDownloadTotalSize()) : 0;
                pb.setProgress(p);
                tvPercent.setText(p + "%");
            }
        }

        @Override
        public void onDownloadSuccessed(DownloadTask task) {
            // Success and failure both dismiss the dialog, which runs its dismiss listener and so
            // unregisters the receiver.
            if (EngineUtils.isEngineDownloadTask(task)) {
                ToastUtils.showToast(R.string.download_complete, Toast.LENGTH_SHORT);
                dialog.dismiss();
            }
        }

        @Override
        public void onDownloadStart(DownloadTask task) {

        }

        @Override
        public void onDownloadRetry(DownloadTask task) {

        }

        @Override
        public void onDownloadResumed(DownloadTask task) {

        }

        @Override
        public void onDownloadPaused(DownloadTask task) {

        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            if (EngineUtils.isEngineDownloadTask(task)) {
                ToastUtils.showToast("下载失败", Toast.LENGTH_SHORT);
                dialog.dismiss();
            }
        }

        @Override
        public void onDownloadCanceled(DownloadTask task) {

        }

        @Override
        public void onIngoreUpdate(AppBean appBean) {

        }

        @Override
        public void onApkInstall(String packagename) {

        }

        @Override
        public void onApkUnInstall(String packagename) {

        }
    }
}
