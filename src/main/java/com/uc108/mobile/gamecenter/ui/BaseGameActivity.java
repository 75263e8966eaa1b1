/*
 * Base activity for screens centred on one game (mAppBean), whose SubmitProcessButton shows text,
 * progress, background and click action according to that game's install and download state.
 * setSubmitProcessButton chooses the state: an installed, up-to-date game gets "open"; otherwise
 * GameUtils.getOperateState selects download, update, pause, resume or install.
 * registerDownloadListener attaches a broadcast receiver whose callbacks re-run that method only
 * for tasks matching mAppBean's package, and whose install and uninstall callbacks also notify an
 * optional OnUpdateInstallListener. showPopupWindow opens a drop-down menu with search, game
 * management and home entries, plus an update badge filled in later by the shared mHandler, whose
 * pending work onDestroy removes.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.util.CommonUtil;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.gamelibrary.util.GameUtils;

public class BaseGameActivity extends BaseActivity{
    /**
     * Prefix for analytics event names and the download source; the download click appends
     * "&gamedetail_download_click" and "&gamedetail" to it.
     */
    protected String mFromStr = "";
    protected AppBean mAppBean;
    /**
     * When true, the download state shows the download-and-comment label instead of the plain
     * download label.
     */
    protected boolean isComment = false;
    protected SubmitProcessButton mSPBtnDownload;
    protected HallBroadcastManager.HallGameUpdateBroadcastReceiver mGameUpdateReceiver;
    protected GameBroadCastManager.GameDownloadBroadcastReceiver mHallDownloadBroadcastReceiver;
    
    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed initCount posted by showPopupWindow, so it cannot touch the popup's
        // views after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * 根据DownloadTask初始化下载按钮
     */
    protected void initDownloadState(){
        if (mAppBean != null) {
            // Does nothing until a subclass sets mAppBean; mSPBtnDownload must also be set by
            // then, because setSubmitProcessButton calls it directly. The task is looked up by
            // package name and passed on unchanged.
            setSubmitProcessButton(mContext,mSPBtnDownload,mAppBean,GameDownloadManager.getInstance().getDownloadTask(mAppBean.gamePackageName), mFromStr);
        }
    }
    
    private void refreshDownloadView(final DownloadTask task) {
        // Broadcasts arrive for every download; comparing the task id with the package name keeps
        // other games' progress off this button.
        if (mAppBean != null
                && task.getId().equals(mAppBean.gamePackageName)) {
            setSubmitProcessButton(mContext,mSPBtnDownload,mAppBean,task,mFromStr);
        }
    }
    
    protected void registerDownloadListener() {
        // All nine download-phase callbacks below do the same thing: they forward to
        // refreshDownloadView, which filters by package.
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
			public void onDownloadStart(final DownloadTask task) {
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
                if(mAppBean != null){
                    try{
                        // For this game's package, the button is first redrawn with no task and
                        // then again through initDownloadState with the manager's current task.
                        // The install listener is notified for any package while mAppBean is set.
                        // Exceptions are logged, not rethrown.
                        if(packagename.equals(mAppBean.gamePackageName)){
                            setSubmitProcessButton(mContext,mSPBtnDownload,mAppBean,null,mFromStr);
                        }
                        initDownloadState();
                        onUpdateInstallStatus();
                    }catch(Exception e){
                        e.printStackTrace();
                        LogUtil.e(e);
                    }
                }
            }

			@Override
			public void onIngoreUpdate(AppBean appBean) {
				// Redraws only for this game, and only when a download task still exists for it;
				// otherwise the button keeps its current look.
				if(mAppBean != null && appBean.gamePackageName.equals(mAppBean.gamePackageName)){
					DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
					if(task != null){
						setSubmitProcessButton(mContext,mSPBtnDownload,mAppBean,task,mFromStr);
					}
				}
			}

			@Override
			public void onApkUnInstall(String packagename) {
                if(mAppBean != null){
                    try{
                        if(packagename.equals(mAppBean.gamePackageName)){
                            // Unlike install, uninstall does not call initDownloadState; the
                            // button is drawn from the app state alone with a null task.
                            setSubmitProcessButton(mContext,mSPBtnDownload,mAppBean,null,mFromStr);
                        }
                        onUpdateInstallStatus();
                    }catch(Exception e){
                        e.printStackTrace();
                        LogUtil.e(e);
                    }
                }
			} });

        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(this,mHallDownloadBroadcastReceiver);
    }
    
    
    /**
     * 根据DownloadTask、GameBean初始化下载按钮状态
     * @param context
     * @param spBtn
     * @param appBean
     * @param task
     */
    protected void setSubmitProcessButton(Context context,SubmitProcessButton spBtn,final AppBean appBean,DownloadTask task,final String fromStr){
        // The three values are computed up front; the installed-and-current check takes priority
        // over operateState.
        boolean isInstalled = GameUtils.isGameInstalled(appBean);
        boolean needUpdate = GameUtils.isGameNeedUpdate(appBean);
        int operateState = GameUtils.getOperateState(task, appBean);
        
        //打开
        if(isInstalled && !needUpdate){
            spBtn.setProgress(100);
            spBtn.setText(R.string.open_app);
            spBtn.setTextColor(getResources().getColor(R.color.color_white));
            spBtn.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                	if (GameUtils.isTcyAppNeedUpdate(mContext, appBean)) {
				    	TcyUpdateUtil.showNeedCheckTcyAppUpdateByEngineDialog(mContext);
				    } else { 
                    GameUtils.openGame(mContext,appBean);
                	}
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            //立即下载
            if(operateState == GameUtils.STATE_DOWNLOAD){
                spBtn.setProgress(0);
                if (isComment) {
                    spBtn.setText(R.string.download_and_comment);
                }else{
                    spBtn.setText(R.string.download_now);
                }
                spBtn.setBackgroundResource(R.drawable.ic_submit_btn_bg_green);
                spBtn.setTextColor(getResources().getColor(R.color.color_white));
                spBtn.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // For example, fromStr "home" records "home&gamedetail_download_click"
                        // once the download is confirmed, and passes "home&gamedetail" as the
                        // download source. A cancel records nothing.
                        final String gameDetailDownloadEvent = fromStr + "&gamedetail_download_click";
                        GameUtils.downloadGame(mContext, appBean, new GameUtils.DownloadBtnListenr() {
                            @Override
                            public void onDownloadClick() {
                                EventUtil.onEvent(gameDetailDownloadEvent);
                            }
                            @Override
                            public void onDownloadCancel() {}
                            }, fromStr + "&gamedetail");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            
            //更新
            if(operateState == GameUtils.STATE_UPDATE){
                spBtn.setProgress(0);
                spBtn.setText(R.string.update);
                spBtn.setBackgroundResource(R.drawable.ic_submit_btn_bg_green);
                spBtn.setTextColor(getResources().getColor(R.color.color_white));
                spBtn.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        GameUtils.updateGame(mContext, appBean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            
            //暂停
            if(operateState == GameUtils.STATE_DOWNLOADING) {
                // The double progress is truncated, not rounded: 57.8 becomes 57. The label joins
                // the pause text with the speed string built from the task.
                double progress = CommonUtil.getProgress(appBean, task);
                spBtn.setProgress((int)progress);
                spBtn.setTextColor(getResources().getColor(R.color.text_black));
                spBtn.setBackgroundResource(R.drawable.ic_submit_btn_bg_nor);
                spBtn.setText(context.getString(R.string.pause) + CommonUtil.generateSpeedSpecial(task));
                spBtn.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            
            //下载
            if(operateState == GameUtils.STATE_PAUSED) {
                // Same progress rule as the downloading state; the click resumes through GameUtils
                // rather than the download manager.
                double progress = CommonUtil.getProgress(appBean, task);
                spBtn.setProgress((int)progress);
                spBtn.setTextColor(getResources().getColor(R.color.text_black));
                spBtn.setBackgroundResource(R.drawable.ic_submit_btn_bg_nor);
                spBtn.setText(context.getString(R.string.resume) + CommonUtil.generateSpeedSpecial(task));
                spBtn.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        GameUtils.resumeGame(mContext, appBean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            
            //安装
            if(operateState == GameUtils.STATE_INSTALL) {
                spBtn.setText(R.string.install);
                spBtn.setTextColor(getResources().getColor(R.color.color_white));
                // The listener reads the task passed in when the button was drawn. Any exception
                // from the install call is logged, so a failed install does not end the click
                // handler.
                spBtn.setProgress(100);
                spBtn.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        try {
                            ApiManager.getHallApi().installApk(task.getDownloadSavePath(),task.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(e);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
    
    /**
     * The isPopwindowShowing guard stops a second popup from stacking on the first. Its height is
     * the space below the anchor: on a 1920 px screen, an anchor at y=200 that is 120 px tall
     * gives 1600 px.
     */
    protected void showPopupWindow(View view) {
        //创建并显示popWindow
        if (view != null && !isPopwindowShowing) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_gamedetail_popup_window, null);
            int[]location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            int popHeight = Utils.displayMetrics().heightPixels -
                    y - view.getHeight();
            final PopupWindow mPopupWindow = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.MATCH_PARENT, popHeight, true);
            // A background drawable (here built from a null bitmap) is set because PopupWindow
            // relies on one for outside-touch and back-key dismissal on older Android versions.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mPopupWindow.setTouchable(true);
            // Returning false lets every touch reach the popup's views normally.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            LinearLayout searchLL = (LinearLayout) contentView.findViewById(R.id.ll_search);
            searchLL.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    UIHelper.showGameSearchActivity(mContext,"gamedetail_search");
                    EventUtil.onEvent("search_click_game_detail");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            RelativeLayout gameManageRL = (RelativeLayout) contentView.findViewById(R.id.rl_game_manage);
            final TextView mTvCount = (TextView) contentView.findViewById(R.id.tv_count);
            // The badge is filled in 200 ms after the popup opens; onDestroy clears this callback
            // if the activity ends first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initCount(mTvCount);
                }
            },200);
            gameManageRL.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    EventUtil.onEvent("gamemanagementclick");
                    UIHelper.showMyGameActivity(mContext);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            LinearLayout backHomell = (LinearLayout) contentView.findViewById(R.id.ll_back_home);
            backHomell.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    UIHelper.showHallHomeActivity(mContext);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Resets the guard so the next showPopupWindow call can open the menu again.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isPopwindowShowing = false;
                }
            });
            mPopupWindow.showAsDropDown(view);
            // A tap on the content outside the three entries closes the menu.
            contentView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            isPopwindowShowing = true;
        }
    }

    private boolean isPopwindowShowing = false;

    private void initCount(TextView mTvCount) {
        // The badge carries only a blank space and is shown when at least one game has an update;
        // otherwise it is removed from the layout.
        int updateCount = GameUtils.getUpdateGames(mContext).size();
        if (updateCount > 0) {
            mTvCount.setText(" ");
            mTvCount.setVisibility(View.VISIBLE);
        } else {
            mTvCount.setVisibility(View.GONE);
        }
    }

    private Handler mHandler = new Handler();

    /**
     * Lets another component react after this game's install or uninstall callback runs.
     */
    public interface OnUpdateInstallListener {
        void onUpdateIntallStatus();
    }

    protected OnUpdateInstallListener mOnUpdateInstallListener;
    public void setUpdateInstallListener(OnUpdateInstallListener onUpdateInstallListener) {
        mOnUpdateInstallListener = onUpdateInstallListener;
    }
    /**
     * Safe to call before a listener is set; it forwards only when one is registered.
     */
    public void onUpdateInstallStatus() {
        if (mOnUpdateInstallListener != null) {
            mOnUpdateInstallListener.onUpdateIntallStatus();
        }
    }
}
