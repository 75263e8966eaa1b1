/*
 * Shows the user's paged game bill list with pull-down refresh and pull-up paging, and lets the
 * user look up a replay by code. getData loads the first page, replacing the adapter. getNextData
 * appends later pages, using the creation timestamp of the last loaded bill as the cursor in
 * lastBillTimestamp. The code-entry dialog is created through DialogBean and stored in mDialog, so
 * that the local broadcast receiver registered in onCreate can dismiss it when a lookup succeeds.
 * Tapping a row opens GameBillDetailActivity with that bill.
 */
package com.uc108.mobile.gamecenter.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshBase;
import com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshListView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.hall.bean.DeliverShareBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.GameBill;
import com.uc108.mobile.gamecenter.bean.GameBillList;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.ui.adapter.GameBillAdapter;
import com.uc108.mobile.gamecenter.util.HallGameRecordManager;

public class MyGameBillActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPtrListview;
	private ListView mListview;
	private EmptyView emptyView;
	private ImageButton backIbtn;
	private LinearLayout nullDataLl;
	private Button goPlaytogetherBtn;
	private PopupWindow popupWindow;
	private ImageView radioIgv;
	private ImageButton backIgb;
	private ImageView shutDownIgv;
	private RelativeLayout linearlayout;
	private GameBillAdapter gameBillAdapter;
	private GameBillList mGameBillList;
	/**
	 * Paging cursor sent with every list request; 0 asks for the first page, otherwise it holds
	 * the creation timestamp of the last row shown.
	 */
	private long lastBillTimestamp = 0;
	private int pageSize = 10;
	/**
	 * Passed unchanged as the direction argument of both list requests, together with pageSize.
	 */
	private int dirction = 0;

	/*录像码弹窗*/
	private Dialog mDialog;
	/*看不到视屏弹窗*/
	private Dialog mCantWatchVedioDialog;
	/**
	 * Kept as a field so that it outlives registerGetRecordBroadcastReceiver; its callback closes
	 * mDialog.
	 */
	private HallBroadcastManager.GetRecordBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		setContentView(R.layout.activity_mygamebill);
		initUI();
		// Sent with lastBillTimestamp still 0, so the first page is requested.
		getData();
		registerGetRecordBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 手机输录像码弹框的逻辑
	 */
	private void registerGetRecordBroadcastReceiver() {
		//注册通过录像码检索录像的广播接收器
		receiver = new HallBroadcastManager.GetRecordBroadcastReceiver(new HallBroadcastManager.GetRecordListener() {
			@Override
			public void onGetRecordSuccessed() {
				if (null != mDialog) {
					mDialog.dismiss();
				}
			}
		});
		// The receiver is registered through the local broadcast channel for this single action,
		// so only in-app broadcasts of that action reach it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TAG_GET_RECORD_BY_CODE");
		BroadcastManager.getInstance().registerLocalReceiver(this, receiver, intentFilter);
	}

	private void getData() {
		// Both callbacks stop the refresh animation first, so a pull-down gesture never stays
		// stuck on success, failure or error.
		HallRequestManager.getGameBillList(new HallRequestManager.GameBillListener() {
			@Override
			public void onResult(boolean successed, String error, GameBillList gameBillList) {
				mPtrListview.onRefreshComplete();
				if (successed) {
					// A null response, null rows or zero rows all count as "no bills": the list is
					// hidden and the nullDataLl prompt is shown instead.
					if (gameBillList != null && gameBillList.getRows() != null && gameBillList.getRows().size() != 0) {
						//更新数据
						mGameBillList = gameBillList;
						//设置adapter
						gameBillAdapter = new GameBillAdapter(MyGameBillActivity.this, gameBillList.getRows());
						mPtrListview.setAdapter(gameBillAdapter);
						// The last row sets the cursor; with 10 rows loaded, row index 9's
						// creation timestamp is what the next pull-up sends.
						lastBillTimestamp = mGameBillList.getRows().get(mGameBillList.getRows().size()-1).getBillCreationTimestamp();
						nullDataLl.setVisibility(View.INVISIBLE);
						mPtrListview.setVisibility(View.VISIBLE);
					} else {
						nullDataLl.setVisibility(View.VISIBLE);
						mPtrListview.setVisibility(View.INVISIBLE);
					}
					// The loading/fail view is hidden on every successful response, whether rows
					// came back or not.
					emptyView.setVisibility(View.INVISIBLE);
				} else {
					ToastUtils.showToast(error, Toast.LENGTH_SHORT);
					// A server-reported failure shows both the server's message as a toast and the
					// reload screen.
					showFail();
				}
			}

			@Override
			public void onError(String errorStr) {
				mPtrListview.onRefreshComplete();
				showFail();
			}
		}, getRequestTag(), lastBillTimestamp, pageSize, dirction);
	}

	private void showFail() {
		nullDataLl.setVisibility(View.INVISIBLE);
		mPtrListview.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setLoadFailReason("您的网络好像不给力，请稍后再试");
		emptyView.setReload(R.string.load_fail, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the fail screen stays up and only a toast is shown; otherwise
				// the view switches to loading and the request is sent again.
				if(!NetUtils.hasNetWork()){
					ToastUtils.showToastNoRepeat(R.string.net_disconnect);
				}else {
					emptyView.setLoading(getString(R.string.loading));
					getData();
				}
			}
		});
	}

	private void getNextData() {
		HallRequestManager.getInstance().getGameBillList(new HallRequestManager.GameBillListener() {
			@Override
			public void onResult(boolean successed, String error, GameBillList gameBillList) {
				if (successed) {
					//没有更多数据
					if (gameBillList == null || gameBillList.getRows() == null || gameBillList.getRows().size() == 0) {
						ToastUtils.showToast("没有更多数据",Toast.LENGTH_SHORT);
					} else {
						// Rows are appended to mGameBillList, the object whose rows were handed to
						// the adapter in getData, so notifyDataSetChanged shows them.
						for (GameBill gameBill : gameBillList.getRows()) {
							mGameBillList.getRows().add(gameBill);
						}
						gameBillAdapter.notifyDataSetChanged();
						// Moves the cursor to the newest tail row so the next pull-up continues
						// after it.
						lastBillTimestamp = mGameBillList.getRows().get(mGameBillList.getRows().size()-1).getBillCreationTimestamp();
					}
				} else {
					//提示错误信息
					ToastUtils.showToast(error,Toast.LENGTH_SHORT);
				}
				// Called after the list update on every result path, ending the pull-up animation.
				mPtrListview.onRefreshComplete();
			}

			@Override
			public void onError(String errorStr) {
				ToastUtils.showToast( "网络错误",Toast.LENGTH_SHORT);
				mPtrListview.onRefreshComplete();
			}

		}, getRequestTag(), lastBillTimestamp, pageSize, dirction);
	}

	private void initUI() {
		backIbtn = (ImageButton) findViewById(R.id.ibtn_back);
		backIbtn.setOnClickListener(this);
		goPlaytogetherBtn = (Button) findViewById(R.id.btn_goplaytogether);
		goPlaytogetherBtn.setOnClickListener(this);
		nullDataLl = (LinearLayout) findViewById(R.id.ll_nulldata);
		emptyView = (EmptyView) findViewById(R.id.emptyview);
		emptyView.setLoading(getString(R.string.loading));
		linearlayout = (RelativeLayout) findViewById(R.id.ll_frame);
		mPtrListview = (PullToRefreshListView) findViewById(R.id.lv_gameraido);
		radioIgv = (ImageView) findViewById(R.id.igv_radio);
		radioIgv.setOnClickListener(this);
		backIgb = (ImageButton) findViewById(R.id.ibtn_back);
		backIgb.setOnClickListener(this);
		mPtrListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item positions are taken as one past the row index: position 1 opens row 0, and
				// positions outside 1..rows size are ignored.
				if(position-1 >= 0 && position-1 <= mGameBillList.getRows().size() - 1) {
					GameBill gamebill = mGameBillList.getRows().get(position - 1);
					Intent intent = new Intent(MyGameBillActivity.this, GameBillDetailActivity.class);
					intent.putExtra("billid", gamebill.getBillId());
					intent.putExtra("appCode", gamebill.getAppCode());
					// The whole bill is sent along with its id and app code, so the detail screen
					// receives all three.
					intent.putExtra("gamebill", gamebill);
					startActivity(intent);
				}
			}
		});
		// BOTH enables the pull-down gesture, which reloads the first page, and the pull-up
		// gesture, which loads the next page.
		mPtrListview.setMode(PullToRefreshBase.Mode.BOTH);
		mPtrListview.setOnRefreshListener(onRefreshListener2);
		mPtrListview.getRefreshableView().setDividerHeight(PxUtils.dip2px(10));
		mPtrListview.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_gamebill));
		mPtrListview.getRefreshableView().setSelector(getResources().getDrawable(R.color.transparent));
	}

	PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting the cursor before getData makes the request start from the first page
			// again.
			lastBillTimestamp = 0;
			getData();
			mPtrListview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPtrListview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
			getNextData();
		}
	};

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.igv_radio) { //录像码弹框显示逻辑
			// Rapid repeat taps are ignored so the dialog request is not issued twice.
			if (CommonUtils.isFastDouleClick()) {
				return;
			}
			EventUtil.onEvent("playtogether.myrecord.codereplay.click");
			// createDialog builds the dialog lazily and records it in mDialog;
			// DialogUtil.needShowDialog decides whether showDialog runs at all.
			DialogBean dialog = new DialogBean(DialogBean.DialogType.VEDIOCODE_INPUT, 5, mContext, false) {
				@Override
				public Dialog createDialog() {
					mDialog = showModifyUserNamePopupwindow();
					return mDialog;
				}
			};

			if (DialogUtil.needShowDialog(dialog)) {
				dialog.showDialog();
			}
		} else if (i == R.id.toolbar_rl || i == R.id.btn_goplaytogether) {
			finish();
		} else if (i == R.id.ibtn_back) {
			finish();
		}
	}

	/*输录像码的弹框*/
	private Dialog showModifyUserNamePopupwindow() {
		View layout = LayoutInflater.from(this).inflate(R.layout.popupwindow_gameradio, null);
		final EditText gameRadioEt = (EditText) layout.findViewById(R.id.et_rkey);
		Button submitBtn = (Button) layout.findViewById(R.id.btn_submit);
		shutDownIgv = (ImageView) layout.findViewById(R.id.igv_shutdown);

		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);

		// The dialog is non-cancelable, so the key listener below handles the back key itself and
		// the close icon dismisses it explicitly.
		final Dialog dialog = new HallAlertDialog.Builder(this).setCancelable(false).setContentView(layout).create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is consumed and closes the dialog; every other key returns false
				// and keeps its default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastDouleClick()) {
					return;
				}
				// The text is compared without trimming, so only a completely empty field is
				// rejected here.
				if (("").equals(gameRadioEt.getText().toString())) {
					ToastUtils.showToast("请输入录像码",Toast.LENGTH_SHORT);
					return;
				}
				// The dialog stays open during the lookup; it is closed by the broadcast receiver
				// or the close icon, not by this handler.
				getUserRoom(gameRadioEt.getText().toString());
			}
		});
		shutDownIgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void getUserRoom(final String recordCode) {
		HallRequestManager.getInstance().getRoomInfo(new HallApi.GetRoomInfoListener() {

			@Override
			public void onResult(boolean successed, String error, AllRoomInfo allRoomInfo, int resultCode) {
				// A successful response is split three ways: room info with no upApp gives an
				// offline toast, room info with upApp opens the loading page, and anything else
				// hands recordCode to HallGameRecordManager.
				if (successed) {
					if (allRoomInfo != null && allRoomInfo.getRoomInfo() != null && allRoomInfo.getUpApp() == null) {
						ToastUtils.showToast(getString(R.string.toast_enter_game_offline), Toast.LENGTH_SHORT);
					} else if (allRoomInfo != null && allRoomInfo.getRoomInfo() != null){
						enterLoadingforGamebill(allRoomInfo,null);
					}else{
						//看不到录像弹出相应弹框
						HallGameRecordManager.getInstance().startByRecordCode(MyGameBillActivity.this, recordCode, true, false, new HallApi.OnDialogListener() {
							@Override
							public void onDialogReturn(Dialog dialog) {
								// The dialog that HallGameRecordManager shows is kept in
								// mCantWatchVedioDialog.
								mCantWatchVedioDialog = dialog;
							}
						});
					}
				} else {
					ToastUtils.showToast(error,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onError(String error) {
				ToastUtils.showToast("网络错误", Toast.LENGTH_SHORT);
			}

		},getRequestTag(),"");
	}

	/**
	 * 进入房间加载页
	 */
	private void enterLoadingforGamebill(AllRoomInfo allRoomInfo, DeliverShareBean bean) {
		// Called before the intent is built; its return value is not used here.
		AppBean.getAppBean(allRoomInfo);
		Intent intent = new Intent(this, NewGameLoadingActivityV.class);
		// isRecord is false, and bean is put into the intent even when the caller passes null, as
		// getUserRoom does.
		intent.putExtra("isRecord", false);
		intent.putExtra("allroominfo", allRoomInfo);
		intent.putExtra("deliverShareBean", bean);
		startActivity(intent);
	}
}
