/*
 * Routes app broadcasts to UI and download actions. init registers a local receiver that finds the
 * newest WebBaseActivity in BaseActivity.mActivities and calls its checkNeedOpenNewH5.
 * registerShowDialogReceiver registers a global receiver for two network actions. On a switch to
 * mobile data it either notifies the GameNoticeReceiver or shows a confirm dialog for the paused
 * download tasks; a later Wi-Fi action closes that dialog and resumes the tasks. The static fields
 * pausedTaskList and mMobileNetworkDialog carry that state between the two actions. The nested
 * receivers forward specific actions to listener interfaces.
 */
package com.uc108.mobile.gamecenter.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.ct108.download.DownloadTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.application.HallApplicationLike;
import com.uc108.mobile.gamecenter.receiver.GameNoticeReceiver;
import com.uc108.mobile.gamecenter.ui.WebBaseActivity;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import java.util.List;

public class HallBroadcastManager {
	
	private static final String KEY_TASK = "task";
	private static final String KEY_PACKAGENAME = "packagename";
	/**
	 * Tasks from the latest mobile-network broadcast. Set before the dialog is built, read by the
	 * cancel and Wi-Fi paths, and set back to null when the dialog is dismissed.
	 */
	private static List<DownloadTask> pausedTaskList;
	/**
	 * The mobile-network dialog while it is open, so a Wi-Fi broadcast can find and close it.
	 */
	private static HallAlertDialog mMobileNetworkDialog;
	/**
	 * Holder idiom: the JVM creates INSTANCE when the holder class is first loaded, on the first
	 * getInstance call, and class initialisation makes that creation thread-safe.
	 */
	private static class HallBroadcastHolder {
		public static HallBroadcastManager INSTANCE = new HallBroadcastManager();
	}
	public static HallBroadcastManager getInstance() {
		return HallBroadcastHolder.INSTANCE;
	}

	/**
	 * Must run once at startup, or the H5 broadcast has no receiver and is ignored.
	 */
	public static void init(Context context) {
		registerOpenXiaoyaoyouBindReceiver(context);
	}

	//注册打开H5游戏的receiver
	private static void registerOpenXiaoyaoyouBindReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TAG_OPEN_H5_BY_XIAOYAOYOU");
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d("thmUrlTest onReceive");
				dealXiaoyaoyouIntentListener();
			}
		};
		BroadcastManager.getInstance().registerLocalReceiver(context, broadcastReceiver,
				intentFilter);
	}

	/**
	 * Walks the activity stack from the newest entry (last index) down and stops at the first
	 * WebBaseActivity. If the stack holds none, nothing happens; if it is empty, the call only
	 * logs.
	 */
	private static void dealXiaoyaoyouIntentListener(){
		if (BaseActivity.mActivities.size() >= 1) {
			for (int i = BaseActivity.mActivities.size() - 1; i >= 0; i--) {
				Activity activity = BaseActivity.mActivities.get(i);
				LogUtil.d("thmUrlTest dealXiaoyaoyouIntentListener activity = " + activity.getClass().getSimpleName());
				if (activity instanceof WebBaseActivity) {
					((WebBaseActivity) activity).checkNeedOpenNewH5();
					return;
				}
			}
		}else {
			LogUtil.d("thmUrlTest dealXiaoyaoyouIntentListener 130");
		}
	}

	/**
     * 游戏上下游广播的监听
     */
    public interface HallGameUpdateListener {
        void onGameUpdate(Intent intent, BroadcastReceiver broadcastReceiver);
    }

    /**
     * 游戏上下游消息接收广播
     */
    public static class HallGameUpdateBroadcastReceiver extends BroadcastReceiver {
        HallGameUpdateListener mListener = null;

        public HallGameUpdateBroadcastReceiver(HallGameUpdateListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ON_GAME_UPDATE reaches the listener, and the receiver passes itself along with
            // the intent, so the listener has the registered instance. A null listener is skipped.
            if ("ON_GAME_UPDATE".equals(intent.getAction())) {
                if (mListener != null) {
                    mListener.onGameUpdate(intent, this);
                }
            }

        }
    }

    /**
     * 注册游戏上下游广播
     * @param broadcastReceiver
     */
    public void registerGameUpdateBroadcastReceiver(Object context,HallGameUpdateBroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ON_GAME_UPDATE");
        BroadcastManager.getInstance().registerLocalReceiver(context,broadcastReceiver, intentFilter);
    }

	/**
	 * gameNoticeReceiver is captured by the anonymous receiver and may be null;
	 * onShowDialogListener checks for that.
	 */
	public static void registerShowDialogReceiver(final GameNoticeReceiver gameNoticeReceiver) {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ON_MOBILE_NETWORK_PAUSE_DOWNLOAD");
		intentFilter.addAction("ON_WIFI_NETWORK_CLOSE_PAUSE_DIALOG");
		BroadcastManager.getInstance().registerGlobalReceiver(new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				onShowDialogListener(gameNoticeReceiver, intent);
			}
		}, intentFilter);
	}
	
	/**
	 * The last entry in mActivities, the newest activity, hosts the dialog. With no activities
	 * both actions are ignored. On the mobile action, a GameNoticeReceiver that reports an active
	 * download is notified instead, and no dialog is shown.
	 */
	private static void onShowDialogListener(GameNoticeReceiver gameNoticeReceiver, Intent intent) {
		if (BaseActivity.mActivities.size() >= 1) {
			Activity activity = BaseActivity.mActivities.get(BaseActivity.mActivities.size() - 1);
			if ("ON_MOBILE_NETWORK_PAUSE_DOWNLOAD".equals(intent.getAction())) {
				if(gameNoticeReceiver!=null&&gameNoticeReceiver.isDownLoading()){
					gameNoticeReceiver.noticeGameWifiChange4G();
				}else {
					dealMobileNetWorkAction(activity, intent);
				}
			} else if ("ON_WIFI_NETWORK_CLOSE_PAUSE_DIALOG".equals(intent.getAction())) {
				dealWifiNetWorkAction();
			}
			
		}
	}

	/**
	 * The task list is stored in the static field before the dialog exists, so the cancel and
	 * back-key paths can look at it through dealDownloadTask. DialogUtil.needShowDialog decides
	 * whether the dialog is actually shown.
	 */
	private static void dealMobileNetWorkAction(final Activity activity, Intent intent) {
		final List<DownloadTask> tasks = intent.getParcelableArrayListExtra("tasks");
		pausedTaskList = tasks;
		DialogBean dialogBean = new DialogBean(
				DialogBean.DialogType.NETWORK_CHANGE,
				5, activity,
				false) {
			@Override
			public Dialog createDialog() {
				HallAlertDialog mobileNetworkDialog = new HallAlertDialog.Builder(
						activity)
						.setTitle(R.string.dialog_title_tips_download)
						.setCancelable(false)
						.setDescription(
								"您目前在非无线网络环境下下载游戏，会消耗流量产生费用。是否继续下载？")
						.setPositiveButton("继续下载",
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Resumes the tasks captured by this dialog with flag
										// false; the Wi-Fi path resumes pausedTaskList with true.
										GameDownloadManager
												.getInstance()
												.resumeDownload(
														tasks, false);
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								})
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Clearing both fields stops a later Wi-Fi broadcast from resuming
								// tasks of a dialog that is already closed.
								mMobileNetworkDialog = null;
								pausedTaskList = null;
							}
						})
						.setNegativeButton(
								R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(
											DialogInterface dialog,
											int which) {
										dealDownloadTask();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								}).create();
				// The dialog is not cancelable, so back would not close it by default. This
				// listener treats back as Cancel: it runs dealDownloadTask, dismisses the dialog
				// and returns true to consume the key. Any other key returns false and is handled
				// normally.
				mobileNetworkDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								boolean back = false;
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dealDownloadTask();
									dialog.dismiss();
									back = true;
								}
								return back;
							}
						});
				// Kept in the static field so dealWifiNetWorkAction can close it.
				mMobileNetworkDialog = mobileNetworkDialog;
				return mobileNetworkDialog;
			}

		};
		if (DialogUtil.needShowDialog(dialogBean)) {
			dialogBean.showDialog();
		}
	}

	/**
	 * Sends the cancel broadcast first, whatever tasks are held. It then looks for a paused task
	 * whose id equals this app's own package name. For example, with package "p" and tasks [a, p],
	 * the loop matches at the second task and stops there. The app only exits when the update
	 * state is also 2.
	 */
	private static void dealDownloadTask() {
		//更新相关广播通知
		BroadcastManager.getInstance().sendLocalBroadcast("TAG_UPDATE_TCY_APP_CANCLE");

		if (pausedTaskList != null){
			for (DownloadTask task : pausedTaskList) {
				if (CtGlobalDataCenter.applicationContext.getPackageName().equals(task.getId())) {
					//APK的下载任务取消了
					if (ApiManager.getHallApi().getTcyappUpdateState() == 2) {
						//更新状态为2时退出应用
						BaseActivity.exitAllActivity();
						HallApplicationLike.exit();
					}
					break;
				}
			}
		}
	}

	private static void dealWifiNetWorkAction() {
		// Does nothing unless the dialog is open. After the dismiss, the paused tasks, if still
		// set, are resumed with flag true.
		if (mMobileNetworkDialog != null && mMobileNetworkDialog.isShowing()) {
			mMobileNetworkDialog.dismiss();
			if (pausedTaskList != null) {
				GameDownloadManager.getInstance().resumeDownload(pausedTaskList, true);
			}
			mMobileNetworkDialog = null;
		}
	}
	
	/**
	 * Packs code, msg and extra into a TAG_TCYNOTIFICATION intent and sends it globally.
	 */
	public void sendNoticeGameBroadcast(int code, String msg, String extra){
		Intent intent = new Intent();
		intent.setAction(BroadcastActions.TAG_TCYNOTIFICATION);
		intent.putExtra("code", code);
		intent.putExtra("msg", msg);
		intent.putExtra("extra", extra);
		BroadcastManager.getInstance().sendGlobalBroadcast(intent);
	}
	
	public void sendOrderedBroadcast(Context context, Intent intent){
		BroadcastManager.getInstance().sendOrderedBroadcast(intent);
	}



	/**
	 * 用户头像、性别、昵称更新
	 */
	public interface UserInfoUpdateListener {
		void onUserInfoUpdate();//用户头像、性别、昵称更新
	}

	public static class UserInfoUpdateBroadCastReceiver extends BroadcastReceiver {
		private UserInfoUpdateListener userInfoUpdateListener;

		public UserInfoUpdateBroadCastReceiver(UserInfoUpdateListener userInfoUpdateListener) {
			this.userInfoUpdateListener = userInfoUpdateListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String tag = intent.getAction();
			LogUtil.i("zht11", "onUserInfoUpdate onReceive");
			// Only TAG_USER_INFO_UPDATE reaches the listener. The listener is not null-checked
			// here, so a non-null one must be passed.
			if (tag.equals(BroadcastActions.TAG_USER_INFO_UPDATE)) {
				userInfoUpdateListener.onUserInfoUpdate();
			}
		}
	}

	/**
	 * 取消更新的广播
	 */
	public interface UpdateTcyAppCancleListener {
		void onCancle();
	}

	public static class UpdateTcyAppCancleBroadCastReceiver extends BroadcastReceiver {
		private UpdateTcyAppCancleListener cancleListener;

		public UpdateTcyAppCancleBroadCastReceiver(UpdateTcyAppCancleListener homeMessageUpdateListener) {
			this.cancleListener = homeMessageUpdateListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the action that dealDownloadTask broadcasts. The listener must be non-null.
			if (intent.getAction().equals("TAG_UPDATE_TCY_APP_CANCLE")) {
				cancleListener.onCancle();
			}
		}
	}

	/**
	 * Registers through the context-free overload of registerLocalReceiver, unlike
	 * registerGameUpdateBroadcastReceiver.
	 */
	public void registerUpdateTcyAppCancleBroadCastReceiver(UpdateTcyAppCancleBroadCastReceiver updateTcyAppCancleBroadCastReceiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TAG_UPDATE_TCY_APP_CANCLE");
		BroadcastManager.getInstance().registerLocalReceiver(updateTcyAppCancleBroadCastReceiver, intentFilter);
	}



	public interface GetRecordListener {
		/**
		 * 获取战绩成功
		 */
		void onGetRecordSuccessed();
	}


	/**
	 * 获取战绩的广播
	 */
	public static class GetRecordBroadcastReceiver extends BroadcastReceiver{
		GetRecordListener mGetRecordReceiver;
		public GetRecordBroadcastReceiver(GetRecordListener locationModifyListener) {
			this.mGetRecordReceiver = locationModifyListener;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls the listener for any action it receives, so the filter used to register it
			// decides which broadcasts count.
			mGetRecordReceiver.onGetRecordSuccessed();
			
		}
	}
}
