/*
 * Runs the launcher screen. onCreate calls the user SDK's AutoLogin, fills a column of entry rows
 * that each open a screen, checks the network, asks for permissions, loads the game folders, and
 * listens for city changes and game downloads. The folders come from HomeShowLogic and are redrawn
 * in rows of four after each load. Tapping one opens a FolderPopupWindow over its cell, and the
 * window is kept in mFolderPopup so the back key, city reloads and download events can reach the
 * open folder.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.CityDialogManager;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.ui.aggregation.IGameView;
import com.cymevo.m.hallhomemodule.util.PermissionLogic;
import com.uc108.mobile.gamecenter.ui.AllGameManagementActivity;
import com.uc108.mobile.gamecenter.ui.GameDownloadTopActivity;
import com.uc108.mobile.gamecenter.ui.MyGameActivity;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamecenter.profilemodule.ui.AboutTcyActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.IdentifyActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocalStarActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.MyCharmsActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.NewMyUserinfoActivity;
import com.uc108.mobile.gamecenter.accountmodule.ui.SwitchAccountActivity;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.basecontent.activity.NonetworkActivity;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.gamecenter.friendmodule.ui.FriendActivity;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.ui.GameDetailWebActivity;
import com.uc108.mobile.gamecenter.ui.GiftWebActivity;
import com.uc108.mobile.gamecenter.ui.MessageCenterActivity;
import com.uc108.mobile.gamecenter.ui.MyGameBillActivity;
import com.uc108.mobile.gamecenter.ui.NewNewsLetterCenterActivity;
import com.uc108.mobile.gamecenter.wxapi.IdentifyShareActivity;

import com.uc108.mobile.gamecenter.profilemodule.ui.MyHappyCoinActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.MyWealthActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.TongbaoPayActivity;

import java.util.List;

/**
 * The hall home, the app's launcher: runs the start-up flow and holds an entry for each screen
 * that no other screen opens.
 */
public class HallHomeActivity extends BaseActivity {

    /**
     * This is the column addEntry fills, and onCreate finds it before the first entry is added.
     */
    private LinearLayout mLlEntries;
    /**
     * Made in onCreate, and onRequestPermissionsResult dereferences it.
     */
    private PermissionLogic mPermissionLogic;
    /**
     * Holds the last folder opened. It is replaced on each folder tap and stays set after
     * dismissal, so users check isShowing where that matters.
     */
    private FolderPopupWindow mFolderPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls here and in showFolders.
        setContentView(R.layout.activity_hall_home);
        mLlEntries = (LinearLayout) findViewById(R.id.ll_entries);
        Ct108UserSdk.AutoLogin();
        // Rows appear in call order, so moving an addEntry call moves its row, even though the
        // calls are spread among the other start-up steps.
        addEntry("客服反馈", screen(com.uc108.mobile.gamecenter.friendmodule.ui.FeedbackActivity.class));
        addEntry("联系人", screen(FriendActivity.class));
        HallRequestManager.getInstance().syncNotices();
        addEntry("我的战绩", screen(MyGameBillActivity.class));
        addEntry("平台公告", screen(MessageCenterActivity.class));
        addEntry("资讯", screen(NewNewsLetterCenterActivity.class));
        addEntry("本地明星认证", screen(IdentifyShareActivity.class).putExtra("type", 1).putExtra("curNum", 2).putExtra("totalNum", 8));
        // The page address is built once, from the base URL at creation time.
        addEntry("游戏详情页", screen(GameDetailWebActivity.class).putExtra("url", RequestUtils.getBaseUrl() + "/notice/page/gamedetail.html"));
        addEntry("礼包页", screen(GiftWebActivity.class).putExtra("url", RequestUtils.getBaseUrl() + "/notice/page/gift.html"));
        // Checked only once, at start. The no-network screen opens on top while the rest of
        // onCreate still runs and builds the home behind it.
        if (!NetUtils.hasNetWork()) {
            startActivity(new Intent(this, NonetworkActivity.class));
        }
        mPermissionLogic = new PermissionLogic(this, new PermissionLogic.Callback() {
            @Override
            public void onSuccess() {
                // The city dialogs are set up only after the permissions succeed.
                CityDialogManager.getInstance().initChangeCityDialog(HallHomeActivity.this);
                CityDialogManager.getInstance().initLocationFailDialog(HallHomeActivity.this);
            }
        });
        mPermissionLogic.requestPermissions();
        // A city chosen: the folders of that city, in an open folder too.
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HomeShowLogic.getInstance().loadFolders(new Runnable() {
                    @Override
                    public void run() {
                        showFolders();
                        // After a reload the folder objects are new, so the open popup is
                        // refreshed by its folder's name rather than left on the old data.
                        if (mFolderPopup != null && mFolderPopup.isShowing()) {
                            mFolderPopup.updateView(mFolderPopup.getData().gameName);
                        }
                    }
                });
            }
        }, new IntentFilter(BroadcastActions.TAG_CITY_CHANGED));
        // The first load. The city receiver is registered before it, so a city change during this
        // load starts a second one.
        HomeShowLogic.getInstance().loadFolders(new Runnable() {
            @Override
            public void run() {
                showFolders();
            }
        });
        addEntry("关于", screen(AboutTcyActivity.class));
        addEntry("我的欢乐币", screen(MyHappyCoinActivity.class));
        addEntry("通宝充值", screen(TongbaoPayActivity.class));
        addEntry("我的财富", screen(MyWealthActivity.class));
        addEntry("切换账号", screen(SwitchAccountActivity.class));
        GameCacheManager.getInstance().refresh(null);
        // The open folder's cells follow the game downloads.
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a task is ignored, as it is when no folder has been opened
                // yet.
                DownloadTask task = intent.getParcelableExtra(GameBroadCastManager.EXTRA_TASK);
                if (mFolderPopup != null && task != null) {
                    // The status comes from the task: while downloading it is DOWNLOADING;
                    // otherwise STATUS_SUCCESS gives FINISHED, STATUS_FAILED gives FAILED, and any
                    // other status gives PAUSED. The flag passed is the same downloading test.
                    mFolderPopup.updateDownloadStatus(task, task.isDownloadingStatus(), task.isDownloadingStatus()
                            ? IGameView.DownloadStatus.DOWNLOADING : task.getStatus() == DownloadTask.STATUS_SUCCESS
                            ? IGameView.DownloadStatus.FINISHED : task.getStatus() == DownloadTask.STATUS_FAILED
                            ? IGameView.DownloadStatus.FAILED : IGameView.DownloadStatus.PAUSED);
                }
            }
        }, new IntentFilter(GameBroadCastManager.ACTION_GAME_DOWNLOAD));
        addEntry("我的游戏", screen(MyGameActivity.class));
        addEntry("游戏管理", screen(AllGameManagementActivity.class));
        addEntry("下载排行榜", screen(GameDownloadTopActivity.class));
        addEntry("游戏评论", screen(com.uc108.mobile.gamecenter.ui.GameCommentActivity.class).putExtra("news_area_id", "101"));
        addEntry("我的魅力", screen(MyCharmsActivity.class));
        addEntry("本地明星", screen(LocalStarActivity.class));
        addEntry("我的主页", screen(NewMyUserinfoActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionLogic answers whether the request was its own, and only other requests go to
        // the base class.
        if (!mPermissionLogic.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder first, and leaves the home only when no folder is showing.
        if (mFolderPopup != null && mFolderPopup.isShowing()) {
            mFolderPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /** The game folders in rows of four; a tap opens the folder over its cell. */
    private void showFolders() {
        LinearLayout folders = (LinearLayout) findViewById(R.id.ll_folders);
        // The folders are cleared first because this runs after every load and would otherwise add
        // them again.
        folders.removeAllViews();
        List<AppBean> list = HomeShowLogic.getInstance().getFolders();
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            // Four folders go to a row: 9 folders give rows of 4, 4 and 1. With width 0 and weight
            // 1, a short last row splits its whole width among its few cells.
            if (i % 4 == 0) {
                row = new LinearLayout(this);
                folders.addView(row);
            }
            // The index and folder are copied to finals for the click listener, and the index goes
            // to the popup as the folder's position.
            final int position = i;
            final AppBean folder = list.get(i);
            TextView cell = (TextView) getLayoutInflater().inflate(R.layout.item_folder_game, row, false);
            cell.setText(folder.gameName);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell's screen position and size are handed to the popup so it can relate
                    // itself to the tapped cell.
                    DisplayMetrics dm = Utils.displayMetrics();
                    int[] loc = new int[2];
                    v.getLocationOnScreen(loc);
                    // The flag is true only on screens more than twice as tall as wide: 1080×2340
                    // passes because 2340 > 2160, while 1080×1920 does not.
                    mFolderPopup = new FolderPopupWindow(HallHomeActivity.this, dm.heightPixels > dm.widthPixels * 2);
                    mFolderPopup.setData(folder);
                    mFolderPopup.setPosition(position);
                    mFolderPopup.setLocation(loc);
                    mFolderPopup.setEndViewSize(v.getWidth(), v.getHeight());
                    // The window is anchored at the top left of the decor view with no gravity.
                    // Where the folder sits is left to the location and size set above.
                    mFolderPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void addEntry(String title, final Intent intent) {
        // The row is inflated against mLlEntries for its layout params, but it is attached only by
        // the addView at the end.
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_home_entry, mLlEntries, false);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certification share carries the user signed in by the time of the tap.
                boolean certification = intent.getComponent().getClassName().equals(IdentifyShareActivity.class.getName());
                // The comments' game, 斗地主, is read from the game cache at the tap.
                if (intent.getComponent().getClassName().equals(com.uc108.mobile.gamecenter.ui.GameCommentActivity.class.getName())) {
                    // Looked up on each tap, so the entry uses the cache as it is then; the same
                    // bean feeds the share data.
                    AppBean ddz = GameCacheManager.getInstance().getAppCache("demo.game.ddz");
                    // The extras are set on the entry's own Intent, so each tap overwrites those
                    // of the tap before.
                    intent.putExtra("app_bean", ddz).putExtra("share", com.uc108.mobile.gamecenter.ui.UIHelper.share(ddz));
                }
                startActivity(certification ? IdentifyActivity.putUser(intent) : intent);
            }
        });
        mLlEntries.addView(entry);
    }

    private Intent screen(Class<?> activity) {
        // Each entry gets its own Intent, which its click listener keeps and reuses on every tap.
        return new Intent(this, activity);
    }

}
