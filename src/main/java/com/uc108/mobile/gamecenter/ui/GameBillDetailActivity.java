/*
 * Shows the details of one game bill and lets the user share them as an image. The header is
 * filled from the GameBill intent extra. A request keyed by the bill id then returns per-round
 * rows, and two adapters are built from them. A radio group swaps the ExpandableListView between
 * the totals adapter and the per-round adapter. oneStatus records which per-round groups the user
 * has expanded, so they can be re-expanded after switching tabs and on the off-screen BillView. On
 * share, the current adapter is copied to BillView, and after 300 ms the header and tab bar are
 * drawn to bitmaps, merged and handed to BillView.savePicture. Without the gamebill extra, no
 * views are bound and no request is made.
 */
package com.uc108.mobile.gamecenter.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.BitmapUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.BillDetailList;
import com.uc108.mobile.gamecenter.bean.GameBill;
import com.uc108.mobile.gamecenter.bean.UserListBean;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.ui.adapter.GameBillOneExLvAdapter;
import com.uc108.mobile.gamecenter.ui.adapter.GameBillSumAdapter;
import com.uc108.mobile.gamecenter.widget.BillView;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Function:
 * 游戏战绩详情页（带分享）
 */

public class GameBillDetailActivity extends BaseActivity implements View.OnClickListener {

    /**BillDetail id */
    private String mBillId;
    /** All */
    private RadioButton gameBillSumRB;
    /** Detail */
    private RadioButton gameBillOneRB;
    /** ExpandableListView 用做互动游列表 */
    private ExpandableListView mList;
    /** BillView 用做分享截图 */
    private BillView billview;
    /** 空页面 */
    private EmptyView emptyView;
    /**
     * Group positions the user has expanded in the per-round tab. The group click listener toggles
     * them, and expandSomeGroup and expandSomeGroup2 read them. It holds Integer objects, so
     * remove(Object) removes by value rather than by index.
     */
    private List<Integer> oneStatus = new ArrayList<Integer>();
    /** 返回键 */
    private ImageButton backIbtn;
    private CtSimpleDraweView gameIconIgv;
    private TextView gamenameTv;
    private TextView gamecodeTv;
    private TextView gameNumberTv;
    private TextView owerNameTv;
    private ImageView socialTypeIgv;
    private TextView timeTv;
    /**
     * Created on the activity's thread, so the delayed tab selection and the delayed screenshot
     * run on the main thread. onDestroy clears both.
     */
    private Handler mHandler = new Handler();
    
    private BillDetailList mBillDetailList;
    private RadioGroup radioGroup;
    private Button shareBtn;
    private View dividerView;
    private View view;
    private GameBillSumAdapter gameBillSumAdapter;
    private GameBillOneExLvAdapter gameBillOneExLvAdapter;
    private GameBill mGameBill;
    private RelativeLayout topRl;
    private String appCode;
    private RelativeLayout shareRl;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_gamebilldetail);
       

        // billid is the key sent with the detail request. appCode selects the cached app for the
        // icon and is also passed to the per-round adapter.
        mBillId = getIntent().getStringExtra("billid");
        appCode = getIntent().getStringExtra("appCode");
        mGameBill = (GameBill) getIntent().getSerializableExtra("gamebill");
        // initUi must come first because the other three calls use the views it finds.
        // initListener runs before the 200 ms post from initData fires, so that tab selection
        // reaches the listener.
        if (mGameBill != null) {
            initUi();
            initData();
            initListener();
            getData();
        }
    }

    private void initData() {
        //获取房主名字
        for (UserListBean user : mGameBill.getUserList()) {
            // Picks the user whose id equals the room owner id. If several users match, the last
            // one's name is shown. If none match, the owner text keeps its layout value.
            if (user.getUserId() == mGameBill.getRoomOwnerId()) {
                owerNameTv.setText(getString(R.string.room_ower) + user.getNickName());
            }
        }
        // 空页面显示正在加载
        emptyView.setLoading(getString(R.string.loading));

        gamenameTv.setText(mGameBill.getGameName());
        gamecodeTv.setText(getString(R.string.room_code) + mGameBill.getRoomNo());//房间号
        gameNumberTv.setText(getString(R.string.game_round_numbers) + mGameBill.getGameRoundCount());//对局数
        // A room type of 0 shows the WeChat icon. Every other value shows the QQ icon.
        if (mGameBill.getRoomType() == 0) {
            socialTypeIgv.setImageResource(R.drawable.icon_gamebill_weixin);//微信
        } else {
            socialTypeIgv.setImageResource(R.drawable.icon_gamebill_qq);//QQ 1
        }
        SimpleDateFormat df = new SimpleDateFormat("MM.dd HH:mm:ss");
        // Timestamps are in seconds and Date needs milliseconds. Multiplying by 1000L gives a long
        // product, so 1500000000 becomes 1500000000000 ms. The format uses the default time zone,
        // with no year.
        Date startDate = new Date(mGameBill.getRoundStartTimestamp() * 1000L);
        String startTime = df.format(startDate);//开始时间
        Date endDate = new Date(mGameBill.getRoundEndTimestamp() * 1000L);
        String endTime = df.format(endDate);//结束时间
        timeTv.setText(startTime + " - " + endTime);

        // Icon choice: the classic info's appIcon when it is non-empty, otherwise the app's
        // iconUrl. With no cached app, the loader gets a null URL.
        AppBean appBean = GameCacheManager.getInstance().getAppCacheByAbbr(appCode);
		if(appBean !=null){
			if(!TextUtils.isEmpty(appBean.getClassicInfo().appIcon)){
				HallFrescoImageLoader.displaySmallAvatar(gameIconIgv, appBean.getClassicInfo().appIcon);
            }else{
				HallFrescoImageLoader.displaySmallAvatar(gameIconIgv, appBean.iconUrl);
            }
		}
		else{
			HallFrescoImageLoader.displaySmallAvatar(gameIconIgv, null);
		}

        // Checking the totals tab fires the radio group listener, which installs the totals
        // adapter and blocks group clicks.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameBillSumRB.setChecked(true);
            }
        }, 200);
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Totals tab: returning true consumes the group click, so its groups never expand
                // or collapse.
                if (checkedId == R.id.rb_gamebill_sum) {
                    mList.setAdapter(gameBillSumAdapter);
                    mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }//不让点击
                    });
                } else {
                    // Per-round tab: the list is reset to the per-round adapter, which starts with
                    // every group collapsed. expandSomeGroup then reopens the groups the user had
                    // expanded before.
                    mList.setAdapter(gameBillOneExLvAdapter);
                    mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                            // The toggle mirrors the list's own expand or collapse, because
                            // returning false lets the default handling run. Example: clicking
                            // group 2 twice adds 2, then removes it.
                            if (oneStatus.contains(new Integer(groupPosition))) {
                                oneStatus.remove(new Integer(groupPosition));

                            } else {
                                oneStatus.add(new Integer(groupPosition));
                            }

                            return false;
                        }
                    });
                    expandSomeGroup();
                }


            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops the pending tab selection and screenshot so they don't run on views of a
            // destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 初始化界面
     */
    private void initUi() {
        dividerView = findViewById(R.id.view_divider_share);
        shareRl = (RelativeLayout) findViewById(R.id.rl_share);
        view = findViewById(R.id.view);
        topRl = (RelativeLayout) findViewById(R.id.rl_top);
        mList = (ExpandableListView) findViewById(R.id.lv_listview);
        billview = (BillView) findViewById(R.id.lv_billview);

        gameIconIgv = (CtSimpleDraweView) findViewById(R.id.igv_game);
        gamenameTv = (TextView) findViewById(R.id.tv_gamename);
        gamecodeTv = (TextView) findViewById(R.id.tv_roomcode);
        gameNumberTv = (TextView) findViewById(R.id.tv_gamenumber);
        owerNameTv = (TextView) findViewById(R.id.tv_owername);
        socialTypeIgv = (ImageView) findViewById(R.id.igv_socialtype);
        timeTv = (TextView) findViewById(R.id.tv_time);

        radioGroup = (RadioGroup) findViewById(R.id.rg_gamebill);
        gameBillSumRB = (RadioButton) findViewById(R.id.rb_gamebill_sum);
        gameBillOneRB = (RadioButton) findViewById(R.id.rb_gamebill_one);

        shareBtn = (Button) findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(this);

        backIbtn = (ImageButton) findViewById(R.id.ibtn_back);
        backIbtn.setOnClickListener(this);

        // The same styling is applied to BillView, so the captured image matches the visible list.
        mList.setGroupIndicator(null);
        billview.setGroupIndicator(null);
        mList.setDividerHeight(0);
        billview.setDividerHeight(0);

        emptyView = (EmptyView) findViewById(R.id.emptyview);
    }
    /**
     * 获取数据
     *
     */
    private void getData() {
        // On a non-null result, both adapters are built and the totals adapter is set directly.
        // The tabs, divider and share button become visible, the round count is replaced by the
        // server text, and the empty view is hidden. A null result only shows a toast and leaves
        // the empty view loading. onError goes to showFail.
        HallRequestManager.getInstance().getGameBillDetailInfo(new HallRequestManager.RoomGameBillListener() {

            @Override
            public void onResult(BillDetailList billDetailList) {
                if (billDetailList != null) {
                    mBillDetailList = billDetailList;
                    gameBillOneExLvAdapter = new GameBillOneExLvAdapter(GameBillDetailActivity.this, billDetailList.getRows(),
                            mGameBill.getUserList(), appCode, mGameBill.getColumnFlag());
                    /**显示总场数 */
                    gameBillSumAdapter = new GameBillSumAdapter(GameBillDetailActivity.this, mGameBill.getScoreList(), mGameBill.getUserList(), mGameBill.getColumnFlag());

                    // The dialog callback is accepted and ignored.
                    gameBillOneExLvAdapter.setOnDialoListerner(new HallApi.OnDialogListener() {
                        @Override
                        public void onDialogReturn(Dialog dialog) {

                        }
                    });
                    // Set directly, without changing the checked tab. The group click listener
                    // already installed stays in effect.
                    mList.setAdapter(gameBillSumAdapter);

                   
                    radioGroup.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.VISIBLE);
                    gameNumberTv.setText(billDetailList.gameRoundTotalText);
                    // 加载成功，空页面消失
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    ToastUtils.showToast(getString(R.string.system_error), Toast.LENGTH_SHORT);
                }
            }

			@Override
			public void onError(String extError) {
				showFail();
			}
        }, getRequestTag(), mBillId);
    }
    /**
     * 显示加载失败
     */
    private void showFail() {
        // Hides the controls that depend on loaded adapters. Reload first checks for a network,
        // then shows loading again and repeats getData. Another failure comes back here.
        radioGroup.setVisibility(View.INVISIBLE);
        dividerView.setVisibility(View.INVISIBLE);
        shareBtn.setVisibility(View.INVISIBLE);
        // 设置数据失败，则空页面显示加载失败
        emptyView.setVisibility(View.VISIBLE);
        //联网失败,可点击重新加载
        emptyView.setLoadFailReason(getString(R.string.load_fail));
        emptyView.setReload(R.string.load_fail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.hasNetWork()) {
                    ToastUtils.showToastNoRepeat(R.string.net_disconnect);
                    return;
                }
                //点击重新加载，空页面显示正在加载
                emptyView.setLoading(getString(R.string.loading));
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity. Share ignores rapid repeat taps through
        // isFastDouleClickLong.
        int id = v.getId();
        if (id == R.id.ibtn_back) {
            finish();
        } else if (id == R.id.btn_share) {
            if (CommonUtils.isFastDouleClickLong()) {
                return;
            }
            // For the per-round tab, BillView gets the same adapter and the same expanded groups
            // as the visible list. Otherwise it gets the totals adapter.
            if (gameBillOneRB.isChecked()) {
                /**用于截取截图 */
                billview.setAdapter(gameBillOneExLvAdapter);
                expandSomeGroup2();
            } else {
                billview.setAdapter(gameBillSumAdapter);
            }
            // The 300 ms delay gives BillView time to lay out the new adapter before capture.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    savePicture();
                }
            }, 300);
        }
    }

    /**
     * Each view is drawn onto a white-filled ARGB_8888 bitmap of its current size. This must run
     * after layout, because createBitmap rejects a zero width or height. The two bitmaps are
     * merged by BitmapUtils.add2Bitmap, and BillView.savePicture receives the result.
     */
    private void savePicture() {
        //view生成bitmap，这里不可传本界面，要传你需要截取的布局，最终生成一个bitmap
        Bitmap topBitmap = Bitmap.createBitmap(topRl.getWidth(), topRl.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 利用Bitmap创建一个canvas
        Canvas canvas = new Canvas(topBitmap);
        canvas.drawColor(Color.WHITE);
        // 将topRl中的内容画到canvas上
        topRl.draw(canvas);

        //view生成bitmap，这里不可传本界面，要传你需要截取的布局，最终生成一个bitmap
        Bitmap tabBitmap = Bitmap.createBitmap(radioGroup.getWidth(), radioGroup.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 利用Bitmap创建一个canvas
        Canvas tabCanvas = new Canvas(tabBitmap);
        tabCanvas.drawColor(Color.WHITE);
        // 将radioGroup中的内容画到canvas上
        radioGroup.draw(tabCanvas);
        /*合并bitmap*/
        Bitmap bitmap2 = BitmapUtils.add2Bitmap(topBitmap, tabBitmap);
        billview.savePicture(mContext, bitmap2);
    }

    /**
     * 展开自己顾客想看的Group
     */
    private void expandSomeGroup() {
        // Reopens the recorded groups on the visible list after its adapter is replaced.
        if (oneStatus != null) {
            for (int groupPosition : oneStatus) {
                mList.expandGroup(groupPosition);
            }
        }
    }

    /**
     * 展开自己顾客想看的Group
     */
    private void expandSomeGroup2() {
        // Same as expandSomeGroup, but applied to the BillView used for the screenshot.
        if (oneStatus != null) {
            for (int groupPosition : oneStatus) {
                billview.expandGroup(groupPosition);
            }
        }
    }

}
