/*
 * Shows a gift web page with an optional download row for one game, whose button follows that
 * game's install and download state. onCreate, skipped entirely when isRecreate is set, reads the
 * game bean, loads the URL and views, hooks the page's UI callbacks, draws the button and
 * registers two receivers. Download-task, install, uninstall and game-update broadcasts, along
 * with calls from the web page, either replace mAppBean or redraw the button through
 * setSubmitProcessButton, directly or through initDownloadState. That method reads the install,
 * update and task state of mAppBean and sets the button's text, progress, colours and click action
 * to match.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ct108.download.DownloadTask;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.listener.UpdateWebViewUI;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.gamelibrary.util.GameUtils;

public class GiftWebActivity extends WebBaseActivity {
    
    /**
     * Row holding the download button; hidden when there is no game bean or when the page asks for
     * no button.
     */
    private RelativeLayout downloadRL;
    /**
     * Game the button acts on; while null no row is shown, and update broadcasts or page calls may
     * replace it.
     */
    private AppBean mAppBean; //游戏包详情
    private SubmitProcessButton mSPBtnDownload; // 下载按钮
    /**
     * Both receivers are built here and registered with this activity as context.
     */
    private GameBroadCastManager.GameDownloadBroadcastReceiver mHallDownloadBroadcastReceiver;//注册下载的监听
    private HallBroadcastManager.HallGameUpdateBroadcastReceiver mGameUpdateReceiver;
    /**
     * Source tag put in front of the statistics event name; it is never reassigned in this class.
     */
    private String mFromStr = ""; // 来源
    private boolean isAlwaysShowButton = false;//是否时刻显示下载按钮
    
    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        // All setup, including both receiver registrations, happens only when isRecreate is false.
        if (!isRecreate) {
            setContentView(R.layout.activity_gift_web);
            mAppBean = (AppBean) getIntent().getSerializableExtra("app_bean");
            if(mAppBean!=null){
                isAlwaysShowButton=true;
            }
            initUrl();
            initView();
            initListener();
            // Runs after initView so that downloadRL and the button are already bound when
            // initDownloadState draws them.
            initData();//初始化下载的数据
            registerBroadcastReceiver();//注册
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRecreate) {

        }
    }
    
    @Override
    protected void initView() {
        super.initView();
        mSPBtnDownload = (SubmitProcessButton) findViewById(R.id.spbtn_download);
        downloadRL = (RelativeLayout) findViewById(R.id.rl_download);
    }
    
    @Override
    protected void initListener() {
        super.initListener();
        setUpdateUIListener(new UpdateWebViewUI() {
            
            @Override
            public void updateUI(String gamePackName) {
                //刷新游戏按钮状态
                AppBean appBean =GameCacheManager.getInstance().getAppCache(gamePackName, false);
                // The page names a package, and the cached bean for it becomes mAppBean; a cache
                // miss leaves the current bean and button untouched.
                if(appBean!=null){
                    mAppBean = appBean;
                    initDownloadState();
                }
            }
            
            // Hides the row but keeps mAppBean, so a later updateUI or matching broadcast shows it
            // again through initDownloadState().
            @Override
            public void setDownloadButtonGone() {
                //隐藏下载按钮
                initDownloadState(false);//设置按钮不可见
            }
        });
    }
    
    @Override
    protected void initData() {
        super.initData();
        // Draws the button from mAppBean and the download manager's current task once the base
        // data is set up.
        initDownloadState();
    }
    
    @Override
    protected void registerBroadcastReceiver() {
        super.registerBroadcastReceiver();
        // Download receiver first, then the game-update receiver, both tied to this activity.
        registerDownloadListener();//注册下载的监听
        mGameUpdateReceiver = new HallBroadcastManager.HallGameUpdateBroadcastReceiver(new HallBroadcastManager.HallGameUpdateListener() {
            
            @Override
            public void onGameUpdate(Intent intent, BroadcastReceiver receiver) {
                AppBean appBean = (AppBean) intent.getSerializableExtra("appBean");
                // The broadcast bean replaces the current one only when it is for this page's
                // game; one for another game, or none, leaves the row as it is.
                if (appBean != null && mAppBean != null && appBean.gamePackageName.equals(mAppBean.gamePackageName)) {
                    mAppBean = appBean;
                    initDownloadState();
                }
            }
        });
        HallBroadcastManager.getInstance().registerGameUpdateBroadcastReceiver(this, mGameUpdateReceiver);
    }
    
    /**
     * 根据下载任务刷新下载按钮状态
     */
    private void refreshDownloadView(DownloadTask task) {
        // Tasks are matched to the game by a task id equal to the package name; tasks for other
        // games are ignored, as is every task while mAppBean is null.
        if (mAppBean != null && task.getId().equals(mAppBean.gamePackageName)) {
            setSubmitProcessButton(mContext, mSPBtnDownload, mAppBean, task, mFromStr);
        }
    }
    
    /**
     * 1.注册下载的监听事件
     */
    private void registerDownloadListener() {
        // Every task-state callback below goes through refreshDownloadView, which redraws with the
        // task carried by the broadcast.
        mHallDownloadBroadcastReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver(new GameDownloadListener() {
            @Override
            public void onNewDownload(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadUpdated(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadSuccessed(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadStart(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadRetry(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadResumed(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadPaused(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadFailed(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onDownloadCanceled(DownloadTask task) {
                refreshDownloadView(task);
            }
            
            @Override
            public void onApkInstall(String packagename) {
                // A matching package is drawn with no task, then initDownloadState redraws from
                // the manager's current task; that second call runs for any installed package, and
                // an exception is logged rather than thrown.
                if (mAppBean != null) {
                    try {
                        if (packagename.equals(mAppBean.gamePackageName)) {
                            setSubmitProcessButton(mContext, mSPBtnDownload, mAppBean, null, mFromStr);
                        }
                        initDownloadState();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(e);
                    }
                }
            }

            @Override
            public void onIngoreUpdate(AppBean appBean) {
                // Only a matching package with an existing task redraws, using the manager's task;
                // mAppBean is not replaced by the broadcast bean.
                if(mAppBean!=null){
                    if(appBean.gamePackageName.equals(mAppBean.gamePackageName)){
                        DownloadTask tasks = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                        if (tasks != null) {
                            setSubmitProcessButton(mContext, mSPBtnDownload, mAppBean, tasks, mFromStr);
                        }
                    }
                }
            }

            @Override
            public void onApkUnInstall(String packagename) {
                // A matching uninstall redraws with no task, so the state comes from the bean
                // alone; errors are logged.
                if (mAppBean != null) {
                    try {
                        if (packagename.equals(mAppBean.gamePackageName)) {
                            setSubmitProcessButton(mContext, mSPBtnDownload, mAppBean, null, mFromStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(e);
                    }
                }
            }
        });
        // Registered with this activity as context; the field keeps the instance that was
        // registered.
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(GiftWebActivity.this,
                mHallDownloadBroadcastReceiver);
    }
    
    /**
     * 2.初始化下载状态
     * 
     * @param showDownloadBtn 为false表示没有下载按钮
     */
    private void initDownloadState(boolean showDownloadBtn) {
        // Guards against a call made before initView has bound the row.
        if (downloadRL != null) {
            //true 显示下载按钮
            if (mAppBean != null&&showDownloadBtn) {
                // The task passed on is null when the manager has none; setSubmitProcessButton
                // reads the state from it and the bean.
                downloadRL.setVisibility(View.VISIBLE);
                setSubmitProcessButton(mContext, mSPBtnDownload, mAppBean,
                        GameDownloadManager.getInstance().getDownloadTask(mAppBean.gamePackageName), mFromStr);
            }else {
                // No bean, or showDownloadBtn false: after setDownloadButtonGone the row is hidden
                // even though mAppBean may still be set.
                downloadRL.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 初始化下载状态
     */
    private void initDownloadState() {
        // Shows the row whenever mAppBean is set.
        initDownloadState(true);
    }
    /**
     * 设置下载状态
     * 
     * @param context 页面
     * @param button 下载按钮
     * @param appBean 下载的应用信息
     * @param task 当前的下载任务
     */
    private void setSubmitProcessButton(Context context, final SubmitProcessButton button, final AppBean appBean,
            final DownloadTask task, final String fromStr) {
        // 获得当前游戏的状态（是否安装或者有下载或者需要更新）
        boolean isInstalled = GameUtils.isGameInstalled(appBean);//是否已经安装
        boolean needUpdate = GameUtils.isGameNeedUpdate(appBean);//是否已经需要更新
        // operateState combines task and bean; each if below tests one value, and a state matching
        // none of them leaves the button's text and listener unchanged.
        int operateState = GameUtils.getOperateState(task, appBean);
        // The install and update checks win: an installed game that needs no update gets the open
        // button whatever the task says.
        if (isInstalled && !needUpdate) {
            //不需要更新和已经安装
            button.setProgress(100);
            button.setText(R.string.open_app);
            button.setTextColor(getResources().getColor(R.color.color_white));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Even an installed game may need the host app updated first; then a dialog
                    // appears instead of launching.
                    if (GameUtils.isTcyAppNeedUpdate(mContext, appBean)) {
                        TcyUpdateUtil.showNeedCheckTcyAppUpdateByEngineDialog(mContext);
                    } else {
                        GameUtils.openGame(mContext, appBean);
                    }
                }
            });
        } else {
            // 未下载：立即下载
            if (operateState == GameUtils.STATE_DOWNLOAD) {
                button.setProgress(0);
                button.setText(R.string.download_now);
                button.setBackgroundResource(R.drawable.ic_submit_btn_bg_green);
                button.setTextColor(getResources().getColor(R.color.color_white));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 添加统计
                        final String gameDetailPageTopic = fromStr + "_gamedetail";
                        // Built at click time: with mFromStr as "" the name is
                        // "_gamedetail&download"; it is passed to downloadGame and sent to
                        // EventUtil only from onDownloadClick.
                        final String gameDetailDownlaodEvent = gameDetailPageTopic + "&" + "download";
                        GameUtils.downloadGame(mContext, appBean, new GameUtils.DownloadBtnListenr() {
                            @Override
                            public void onDownloadClick() {
                                EventUtil.onEvent(gameDetailDownlaodEvent);
                                LogUtil.i("GiftWebActivity","gameDetailDownlaodEvent 游戏详情下载开始:"+gameDetailDownlaodEvent);
                            }
                            
                            // Cancelling the prompt records nothing.
                            @Override
                            public void onDownloadCancel() {
                                //什么也不做
                            }
                        }, gameDetailDownlaodEvent);
                    }
                });
            }
            // 需要更新
            if (operateState == GameUtils.STATE_UPDATE) {
                button.setProgress(0);
                button.setText(R.string.update);
                button.setBackgroundResource(R.drawable.ic_submit_btn_bg_green);
                button.setTextColor(getResources().getColor(R.color.color_white));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameUtils.updateGame(mContext, appBean);
                    }
                });
            }
            // 下载中
            if (operateState == GameUtils.STATE_DOWNLOADING) {
                // The division is done in double because of the 100.0 factor. Example: 30 of 120
                // bytes finished gives 25.0, the bar is set to 25 and the label ends in "(25.0%)".
                // A zero total, before the size is known, counts as 0%.
                double progress = task.getDownloadTotalSize() == 0 ? 0 : 100.0 * task.getDownloadFinishedSize()
                        / task.getDownloadTotalSize();
                // The cast truncates: 99.9 fills 99 of the bar while the label shows 99.9.
                button.setProgress((int) progress);
                button.setTextColor(getResources().getColor(R.color.text_black));
                button.setBackgroundResource(R.drawable.ic_submit_btn_bg_nor);
                button.setText(context.getString(R.string.pause) + String.format("(%.1f%%)", progress));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pause goes straight to the download manager by package name.
                        GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                    }
                });
            }
            
            // 已暂停
            if (operateState == GameUtils.STATE_PAUSED) {
                // Same formula as the downloading case: 60 of 200 bytes gives 30.0, shown as
                // "(30.0%)" after the resume label.
                double progress = task.getDownloadTotalSize() == 0 ? 0 : 100.0 * task.getDownloadFinishedSize()
                        / task.getDownloadTotalSize();
                button.setProgress((int) progress);
                button.setTextColor(getResources().getColor(R.color.text_black));
                button.setBackgroundResource(R.drawable.ic_submit_btn_bg_nor);
                button.setText(context.getString(R.string.resume) + String.format("(%.1f%%)", progress));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resuming goes through GameUtils with the bean, not to the manager by
                        // package name.
                        GameUtils.resumeGame(mContext, appBean);
                        
                    }
                });
            }
            
            // 已下载未安装
            if (operateState == GameUtils.STATE_INSTALL) {
                // Downloaded but not installed: the bar is full and a tap installs the file at the
                // task's save path.
                button.setText(R.string.install);
                button.setTextColor(getResources().getColor(R.color.color_white));
                button.setProgress(100);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // task is the one this state was computed from; a failure to start the
                            // install is logged, not thrown.
                            ApiManager.getHallApi().installApk(task.getDownloadSavePath(), task.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(e);
                        }
                    }
                });
            }
        }
    }
}
