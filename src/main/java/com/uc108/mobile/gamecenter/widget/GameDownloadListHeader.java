/*
 * Shows up to three featured games as cards, each with an icon, a name, a tag and size line, and a
 * set of action buttons where only the one matching the game's install and download state is
 * visible. The constructors inflate the layout and bind each card's views into a HeaderItem. The
 * caller then passes beans and an Activity to setData, which fills the cards. For each card the
 * flow is set*Data, then initListener, which attaches the button handlers and calls
 * setProgressAndButton. Later, updateItem re-renders the card whose stored bean matches a package
 * name. The "mid" bean goes to top1 at position 0, "left" to top2 at position 1 and "right" to
 * top3 at position 2.
 */
package com.uc108.mobile.gamecenter.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.UIHelper;
import com.uc108.mobile.gamecenter.ui.fragment.GameDownloadTopFragment;
import com.uc108.mobile.gamecenter.util.CommonUtil;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

public class GameDownloadListHeader extends LinearLayout {

    /**
     * Holds one card's views plus the AppBean last bound to it. updateItem reads appbean to
     * re-render the card, and the isTop* checks match package names against it.
     */
    class HeaderItem {
        private RelativeLayout mRelativeLayout;
        private CtSimpleDraweView mImageviewGameIcon;
        private TextView mTextviewGameName;
        private TextView mTextviewGameinfo;
        private TextView mButtonDownload;
        private TextView mButtonUpdate;
        private TextView mButtonPause;
        private TextView mButtonResume;
        private TextView mButtonOpen;
        private TextView mButtonInstall;
        private ProgressBar pbDownload;
        private TextView mTextviewSpeed;
        private AppBean appbean;

        /**
         * Switches the whole card between VISIBLE and GONE, and does nothing if the card root view
         * was not found.
         */
        public void setVisiable(boolean visiable) {
            if (mRelativeLayout != null) {
                mRelativeLayout.setVisibility(visiable ? View.VISIBLE : View.GONE);
            }
        }

    }

    private HeaderItem top1, top2, top3;
    private GameDownloadTopFragment.GameCenterDownloadListener gameCenterDownloadClickListener;
    /**
     * Set by setData and read by the button handlers when they are clicked, so it is null until
     * setData has run.
     */
    private Activity mContext;

    public GameDownloadListHeader(Context context) {
        super(context);
        init();
    }

    public GameDownloadListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with this view as the root is what lets the initTop* methods find the card views
     * through findViewById, so they must run after the inflate.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.headerview_game_download_toplist, this);
        initTop1();
        initTop2();
        initTop3();
    }

    /**
     * Only the first card's width is changed, to a third of the screen's shorter side, so it is
     * the same in portrait and landscape. For example, a 1080x1920 screen gives 1080 / 3 = 360 px.
     * The other two cards keep their layout widths.
     */
    private void resetLayoutParams() {
        RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.realtivelayout_top1);
        ViewGroup.LayoutParams layoutParams1 = relativeLayout1.getLayoutParams();
        int width = Math.min(Utils.displayMetrics().widthPixels,Utils.displayMetrics().heightPixels);
        layoutParams1.width = width / 3;
        relativeLayout1.setLayoutParams(layoutParams1);
    }

    /**
     * Stores the bean before anything else, because updateItem and the isTop* checks depend on
     * item.appbean. Each call attaches new click handlers over the old ones. Any exception while
     * rendering the state is caught and printed, so setData carries on with the remaining cards.
     */
    private void initListener(HeaderItem item, final AppBean bean) {
        item.appbean = bean;
        setOpenBtnEvent(item, bean);
        setPauseBtnEvent(item, bean);
        setResumeBtnEvent(item, bean);
        setUpdateBtnEvent(item, bean);
        setDownloadBtnEvent(item, bean);
        setInstallBtnEvent(item, bean);
        try {
            setProgressAndButton(GameDownloadManager.getInstance().getDownloadTask(bean.gamePackageName), bean, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a card to its analytics index by reference: null or top1 gives 0, top2 gives 1 and top3
     * gives 2. Any other item falls through to 0.
     */
    private int getPosition(HeaderItem item) {
        int i = 0;
        if (item == null || (top1 != null && item == top1)) {
            i = 0;
        } else if (top2 != null && item == top2) {
            i = 1;
        } else if (top3 != null && item == top3) {
            i = 2;
        }
        return i;
    }

    private void setInstallBtnEvent(final HeaderItem item, final AppBean bean) {
        // The task is looked up once, when the handler is attached, not at click time. If no task
        // existed then, install clicks do nothing until initListener attaches the handler again.
        final DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(bean.gamePackageName);
        item.mButtonInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each handler drops clicks that CommonUtils.isFastDouleClick reports as a rapid
                // repeat.
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                if (task == null) {
                    return;
                }
                ApiManager.getHallApi().installApk(task.getDownloadSavePath(),bean.gamePackageName);
            }
        });
    }

    private void setDownloadBtnEvent(final HeaderItem item, final AppBean bean) {
        item.mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                // The position and the abbreviation are joined with no separator. For position 1
                // and an abbreviation "abc" this gives "game_download_top_1abc", and the event
                // becomes "game_download_top_1abc&download".
                final String topic = "game_download_top_" + getPosition(item) + bean.gameAbbreviation;
                final String downloadEvent = topic + "&download";
                // The same event name is passed to GameUtils.downloadGame and logged again in
                // onDownloadClick. The download listener, if one is set, gets this card's icon
                // view.
                GameUtils.downloadGame(mContext, bean, new GameUtils.DownloadBtnListenr() {
                    @Override
                    public void onDownloadClick() {
                        EventUtil.onEvent(downloadEvent);
                        if (gameCenterDownloadClickListener != null) {
                            gameCenterDownloadClickListener.onDownloadClick(item.mImageviewGameIcon);
                        }
                    }

                    @Override
                    public void onDownloadCancel() {
                    }
                }, downloadEvent);
            }
        });
    }

    private void setUpdateBtnEvent(final HeaderItem item, final AppBean bean) {
        item.mButtonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                // Update and resume both hand the bean to GameUtils together with the Activity
                // that setData stored.
                GameUtils.updateGame(mContext,bean);
            }
        });
    }

    private void setResumeBtnEvent(final HeaderItem item, final AppBean bean) {
        item.mButtonResume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                GameUtils.resumeGame(mContext, bean);
            }
        });
    }

    private void setPauseBtnEvent(final HeaderItem item, final AppBean bean) {
        item.mButtonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                // Pause goes straight to the download manager by package name and does not use
                // mContext.
                GameDownloadManager.getInstance().pauseDownload(bean.gamePackageName);
            }
        });
    }

    private void setOpenBtnEvent(final HeaderItem item, final AppBean bean) {
        item.mButtonOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                // Before opening the game, this checks isTcyAppNeedUpdate. If it returns true, the
                // update dialog is shown and the game is not launched.
                if (GameUtils.isTcyAppNeedUpdate(mContext, bean)) {
                    TcyUpdateUtil.showNeedCheckTcyAppUpdateByEngineDialog(mContext);
                } else {
                    GameUtils.openGame(mContext, bean);
                }
            }
        });
    }

    /**
     * Each initTop method binds one card's views by its own id set. Cards 1 and 2 use icon ids
     * that do not follow the numbered pattern of the others.
     */
    private void initTop1() {
        top1 = new HeaderItem();
        top1.mImageviewGameIcon = (CtSimpleDraweView) findViewById(R.id.iv_give);
        top1.mTextviewGameName = (TextView) findViewById(R.id.tv_name1);
        top1.mTextviewGameinfo = (TextView) findViewById(R.id.game_topic_size_tv1);
        top1.mButtonResume = (TextView) findViewById(R.id.btn_resume1);
        top1.mButtonPause = (TextView) findViewById(R.id.btn_pause1);
        top1.mButtonUpdate = (TextView) findViewById(R.id.btn_update1);
        top1.mButtonDownload = (TextView) findViewById(R.id.btn_download1);
        top1.mButtonInstall = (TextView) findViewById(R.id.btn_install1);
        top1.mButtonOpen = (TextView) findViewById(R.id.btn_open1);
        top1.mTextviewSpeed = (TextView) findViewById(R.id.tv_speed1);
        top1.pbDownload = (ProgressBar) findViewById(R.id.pb_download1);
        top1.mRelativeLayout = (RelativeLayout) findViewById(R.id.realtivelayout_top1);

    }

    private void initTop2() {
        top2 = new HeaderItem();
        top2.mImageviewGameIcon = (CtSimpleDraweView) findViewById(R.id.iv_pay);
        top2.mTextviewGameName = (TextView) findViewById(R.id.tv_name2);
        top2.mTextviewGameinfo = (TextView) findViewById(R.id.game_topic_size_tv2);
        top2.mButtonResume = (TextView) findViewById(R.id.btn_resume2);
        top2.mButtonPause = (TextView) findViewById(R.id.btn_pause2);
        top2.mButtonUpdate = (TextView) findViewById(R.id.btn_update2);
        top2.mButtonDownload = (TextView) findViewById(R.id.btn_download2);
        top2.mButtonInstall = (TextView) findViewById(R.id.btn_install2);
        top2.mButtonOpen = (TextView) findViewById(R.id.btn_open2);
        top2.mTextviewSpeed = (TextView) findViewById(R.id.tv_speed2);
        top2.pbDownload = (ProgressBar) findViewById(R.id.pb_download2);
        top2.mRelativeLayout = (RelativeLayout) findViewById(R.id.realtivelayout_top2);
    }

    private void initTop3() {
        top3 = new HeaderItem();
        top3.mImageviewGameIcon = (CtSimpleDraweView) findViewById(R.id.iv_icon3);
        top3.mTextviewGameName = (TextView) findViewById(R.id.tv_name3);
        top3.mTextviewGameinfo = (TextView) findViewById(R.id.game_topic_size_tv3);
        top3.mButtonResume = (TextView) findViewById(R.id.btn_resume3);
        top3.mButtonPause = (TextView) findViewById(R.id.btn_pause3);
        top3.mButtonUpdate = (TextView) findViewById(R.id.btn_update3);
        top3.mButtonDownload = (TextView) findViewById(R.id.btn_download3);
        top3.mButtonInstall = (TextView) findViewById(R.id.btn_install3);
        top3.mButtonOpen = (TextView) findViewById(R.id.btn_open3);
        top3.mTextviewSpeed = (TextView) findViewById(R.id.tv_speed3);
        top3.pbDownload = (ProgressBar) findViewById(R.id.pb_download3);
        top3.mRelativeLayout = (RelativeLayout) findViewById(R.id.realtivelayout_top3);
    }

    /**
     * Fills the cards in the order left, mid, right, and hides a card whose bean is null. A card
     * click opens the detail screen on the last entry of BaseActivity.mActivities, not on the
     * activity argument. The click event is tagged with a fixed index that matches getPosition for
     * that card.
     */
    public void setData(final AppBean mid, final AppBean left, final AppBean right, Activity activity) {
        mContext = activity;
        resetLayoutParams();
        if (left != null) {
            setLeftData(left);
            top2.setVisiable(true);
            top2.mRelativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastDouleClick()) {
                        return;
                    }
                    // Index 1 here matches getPosition(top2), so the click and download events for
                    // the left card share the same position number.
                    String topic = "game_download_top_1";
                    String gameTopClickEvent = topic + "&click";
                    UIHelper.showGameDetailActivity(BaseActivity.mActivities.get(BaseActivity.mActivities.size() - 1), left, false, gameTopClickEvent);
                }
            });
        } else {
            top2.setVisiable(false);
        }

        // Cards whose bean is set are made visible even if setMidData skipped them for a null
        // gameSize. In that case the card keeps whatever text and handlers it had before.
        if (mid != null) {
            setMidData(mid);
            top1.setVisiable(true);
            top1.mRelativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastDouleClick()) {
                        return;
                    }
                    String topic = "game_download_top_0";
                    String gameTopClickEvent = topic + "&click";
                    UIHelper.showGameDetailActivity(BaseActivity.mActivities.get(BaseActivity.mActivities.size() - 1), mid, false, gameTopClickEvent);
                }
            });
        } else {
            top1.setVisiable(false);
        }

        if (right != null) {
            setRightData(right);
            top3.setVisiable(true);
            top3.mRelativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastDouleClick()) {
                        return;
                    }
                    String topic = "game_download_top_2";
                    String gameTopClickEvent = topic + "&click";
                    UIHelper.showGameDetailActivity(BaseActivity.mActivities.get(BaseActivity.mActivities.size() - 1), right, false, gameTopClickEvent);
                }
            });
        } else {
            top3.setVisiable(false);
        }
    }

    /**
     * Renders only when gameSize is non-null. The info line is the first tag, two spaces, then the
     * size, so a tag "X" and a size "35M" give "X  35M". The icon comes from the bean's
     * classic-mode info.
     */
    public void setMidData(AppBean mid) {
        if (mid != null && mid.gameSize != null) {
            top1.mTextviewGameinfo.setVisibility(View.VISIBLE);
            top1.mTextviewGameinfo.setText(getFirstTag(mid) + "  " + mid.gameSize);
            top1.mTextviewGameName.setText(mid.getGameAreaName(GameMode.MODE_CLASSIC,false));
            HallFrescoImageLoader.loadImage(top1.mImageviewGameIcon, mid.getClassicInfo().appIcon);
            initListener(top1, mid);
        }
    }

    /**
     * Does the same as setMidData, but for the left bean in top2.
     */
    public void setLeftData(AppBean left) {
        if (left != null && left.gameSize != null) {
            top2.mTextviewGameinfo.setVisibility(View.VISIBLE);
            top2.mTextviewGameinfo.setText(getFirstTag(left) + "  " + left.gameSize);
            top2.mTextviewGameName.setText(left.getGameAreaName(GameMode.MODE_CLASSIC,false));
            HallFrescoImageLoader.loadImage(top2.mImageviewGameIcon, left.getClassicInfo().appIcon);
            initListener(top2, left);
        }
    }

    /**
     * Does the same as setMidData, but for the right bean in top3.
     */
    public void setRightData(AppBean right) {
        if (right != null && right.gameSize != null) {
            top3.mTextviewGameinfo.setVisibility(View.VISIBLE);
            top3.mTextviewGameinfo.setText(getFirstTag(right) + "  " + right.gameSize);
            top3.mTextviewGameName.setText(right.getGameAreaName(GameMode.MODE_CLASSIC,false));
            HallFrescoImageLoader.loadImage(top3.mImageviewGameIcon, right.getClassicInfo().appIcon);
            initListener(top3, right);
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after setData.
     */
    public void setOnDownloadClickListener(GameDownloadTopFragment.GameCenterDownloadListener listener) {
        this.gameCenterDownloadClickListener = listener;
    }

    /**
     * Hides every action view first, then shows the ones for the current state. An installed game
     * that needs no update always shows Open, whatever operateState is. Otherwise, each state
     * constant shows its own button. Downloading and paused also show the progress bar and the
     * speed and hide the info line. If no state matches, every button stays hidden and the info
     * line keeps its earlier visibility.
     */
    public void setProgressAndButton(DownloadTask task, AppBean data, HeaderItem item) {
        boolean isInstalled = GameUtils.isGameInstalled(data);
        boolean isNeedUpdate = GameUtils.isGameNeedUpdate(data);
        int operateState = GameUtils.getOperateState(task, data);
        item.pbDownload.setVisibility(View.GONE);
        item.mButtonPause.setVisibility(View.GONE);
        item.mButtonResume.setVisibility(View.GONE);
        item.mButtonUpdate.setVisibility(View.GONE);
        item.mButtonDownload.setVisibility(View.GONE);
        item.mButtonInstall.setVisibility(View.GONE);
        item.mButtonOpen.setVisibility(View.GONE);
        item.mTextviewSpeed.setVisibility(View.GONE);
        if (isInstalled && !isNeedUpdate) {
            item.mButtonOpen.setVisibility(View.VISIBLE);
            item.mTextviewGameinfo.setVisibility(View.VISIBLE);
        } else {
            // not downloaded yet
            if (operateState == GameUtils.STATE_DOWNLOAD) {
                item.mTextviewGameinfo.setVisibility(View.VISIBLE);
                item.mButtonDownload.setVisibility(View.VISIBLE);
            }
            // update available
            if (operateState == GameUtils.STATE_UPDATE) {
                item.mTextviewGameinfo.setVisibility(View.VISIBLE);
                item.mButtonUpdate.setVisibility(View.VISIBLE);
            }
            // downloading
            if (operateState == GameUtils.STATE_DOWNLOADING) {
                item.mTextviewGameinfo.setVisibility(View.GONE);
                item.mButtonPause.setVisibility(View.VISIBLE);
                // Progress comes from the bean and the task, and the speed text comes from the
                // task alone. Both are read once per render.
                item.pbDownload.setProgress(CommonUtil.getProgress(data,task));
                item.pbDownload.setVisibility(View.VISIBLE);
                item.mTextviewSpeed.setVisibility(View.VISIBLE);
                item.mTextviewSpeed.setText(CommonUtil.generateSpeed(task));
            }
            // download paused
            if (operateState == GameUtils.STATE_PAUSED) {
                item.mButtonResume.setVisibility(View.VISIBLE);
                item.pbDownload.setProgress(CommonUtil.getProgress(data,task));
                item.pbDownload.setVisibility(View.VISIBLE);
                item.mTextviewSpeed.setVisibility(View.VISIBLE);
                item.mTextviewGameinfo.setVisibility(View.GONE);
                item.mTextviewSpeed.setText(CommonUtil.generateSpeed(task));
            }
            // downloaded, ready to install
            if (operateState == GameUtils.STATE_INSTALL) {
                item.mTextviewGameinfo.setVisibility(View.VISIBLE);
                item.mButtonInstall.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes only the card whose stored bean has this package name. An empty or unmatched name
     * returns without changing anything. The checks run top1 first, so if two cards share a
     * package, only the first one is refreshed.
     */
    public void updateItem(String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return;
        }
        HeaderItem updateItem = null;
        if (isTop1(packagename)) {
            updateItem = top1;
            // Running set*Data again re-binds the text, icon and handlers. Through initListener it
            // also renders the state, so the task is looked up fresh for the install handler.
            setMidData(updateItem.appbean);
        } else if (isTop2(packagename)) {
            updateItem = top2;
            setLeftData(updateItem.appbean);
        } else if (isTop3(packagename)) {
            updateItem = top3;
            setRightData(updateItem.appbean);
        }else{
            return;
        }
        // Renders the state once more with a fresh task lookup, and prints any exception the same
        // way initListener does.
        try {
            setProgressAndButton(GameDownloadManager.getInstance().getDownloadTask(packagename), updateItem.appbean, updateItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the card has no bean or the bean's package name is null. equals is called
     * on the argument, which updateItem has already checked is not empty.
     */
    private boolean isTop1(String packagename) {
        boolean b = false;
        if (top1 != null && top1.appbean != null && top1.appbean.gamePackageName != null) {
            b = packagename.equals(top1.appbean.gamePackageName);
        }
        return b;
    }

    private boolean isTop2(String packagename) {
        boolean b = false;
        if (top2 != null && top2.appbean != null && top2.appbean.gamePackageName != null) {
            b = packagename.equals(top2.appbean.gamePackageName);
        }
        return b;
    }

    private boolean isTop3(String packagename) {
        boolean b = false;
        if (top3 != null && top3.appbean != null && top3.appbean.gamePackageName != null) {
            b = packagename.equals(top3.appbean.gamePackageName);
        }
        return b;
    }

    /**
     * Delegates to GameUtils, which picks the tag shown before the size on each card.
     */
    private String getFirstTag(AppBean data) {
        return GameUtils.getFirstTag(data);
    }

}
