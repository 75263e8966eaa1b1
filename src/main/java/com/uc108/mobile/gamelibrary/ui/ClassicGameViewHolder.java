/*
 * Binds one game entry (an AppBean) into a list row, in one of two layouts chosen at construction:
 * a classic row with a description line, or a ranked row that shows a number instead. Each bind
 * looks up the game's download task and derives one DownloadBtnStatus from the bean and task. That
 * status both styles the action button or progress row and decides what the click handlers do.
 * Clicks go to GameDownloadManager, GameUtils and the hall API, and each handler reports the click
 * to Sensors analytics. The row background is loaded asynchronously from itemBg and applied with
 * rounded corners.
 */
package com.uc108.mobile.gamelibrary.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamelibrary.R;
import com.uc108.mobile.gamelibrary.download.DownloadBtnStatus;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

/**
 *         Description：经典大厅风格游戏item holder
 */

public class ClassicGameViewHolder extends BaseViewHolder<AppBean> {

    /**
     * Layout mode passed as type: TYPE_CLASSIC shows the description and hides the rank number,
     * and TYPE_DOWNLOADTOP does the reverse and fills the rank on each bind.
     */
    public static final int TYPE_CLASSIC = 0;//经典大厅
    public static final int TYPE_DOWNLOADTOP = 1;//游戏榜风格

    private int type;
    /**
     * Source tag used to build the analytics and detail-page origin strings; when it is empty or
     * null, those strings stay empty.
     */
    private String fromStr = "";

    private Activity activity;
    private CtSimpleDraweView ivIcon;
    private TextView tvName;
    private TextView gameDescTV;
    private TextView gamePlayNumTV;
    private TextView tvSize;
    private View allRl;
    private TextView btnOperate;
    private ProgressBar pbDownload;
    private TextView pauseOrResumeTV;
    private RelativeLayout pauseOrResumeRL;
    private LinearLayout downloadLL;
    private TextView gameNoTv;
    private String itemBg;

    public ClassicGameViewHolder(Activity activity, View convertView, String fromStr, int type, String itemBg) {
        super(convertView);
        this.activity = activity;
        this.fromStr = fromStr;
        this.type = type;
        this.itemBg = itemBg;
        ivIcon = getView(R.id.iv_icon);
        tvName = getView(R.id.tv_name);
        gameDescTV = getView(R.id.game_desc_tv);
        gamePlayNumTV = getView(R.id.play_num_tv);
        tvSize = getView(R.id.game_size_tv);
        allRl = getView(R.id.rl_all);
        btnOperate = getView(R.id.btn_download);
        pbDownload = getView(R.id.pb_download);
        pauseOrResumeTV = getView(R.id.tv_pause_or_resume);
        pauseOrResumeRL = getView(R.id.rl_pause_or_resume);
        downloadLL = getView(R.id.ll_download);
        gameNoTv = getView(R.id.game_number);
        // Any type other than the two constants leaves both views with the visibility they were
        // inflated with.
        if (type == TYPE_CLASSIC) {
            gameNoTv.setVisibility(View.GONE);
            gameDescTV.setVisibility(View.VISIBLE);
        } else if (type == TYPE_DOWNLOADTOP) {
            gameNoTv.setVisibility(View.VISIBLE);
            gameDescTV.setVisibility(View.GONE);
        }
    }

    /**
     * A null bean leaves the row showing whatever the previous bind put there. Exceptions from any
     * step are printed and swallowed, so a failure partway can leave some views updated and others
     * stale.
     */
    @Override
    public void onBindViewHolder(AppBean appBean) {
        try {
            if (appBean != null) {
                DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                // The status is computed once here and captured by the click listeners, so a click
                // acts on the state from the last bind rather than looking it up again.
                final DownloadBtnStatus btnStatus = GameUtils.getBtnStatus(appBean, task);
                setListener(appBean, task, btnStatus);
                setAppInfo(appBean);
                setDownLoadInfo(appBean, task, btnStatus);
                if (type == TYPE_DOWNLOADTOP) {
                    // Integer addition runs before the string concatenation, so the inherited
                    // position 0 displays "1" and position 9 displays "10".
                    gameNoTv.setText(position + 1 + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Statuses come in pairs that share a look. OPEN and COMPLETE get the bg_btn_kaishiwan
     * background with white text, and DOWNLOAD and UPDATE get bg_btn_wanwankan with its own text
     * colour. RESUME and PAUSE hide the button and show the progress row instead. Any other status
     * changes nothing, so the row keeps the styling from its previous bind.
     */
    private void setDownLoadInfo(AppBean appBean, DownloadTask task, DownloadBtnStatus btnStatus) {
        switch (btnStatus) {
            case OPEN:
                btnOperate.setVisibility(View.VISIBLE);
                pauseOrResumeRL.setVisibility(View.GONE);
                btnOperate.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_kaishiwan));
                btnOperate.setText(R.string.open_app_btn);
                btnOperate.setTextColor(activity.getResources().getColor(R.color.color_white));
                break;
            case COMPLETE:
                pauseOrResumeRL.setVisibility(View.GONE);
                btnOperate.setVisibility(View.VISIBLE);
                btnOperate.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_kaishiwan));
                btnOperate.setText(R.string.install_btn);
                btnOperate.setTextColor(activity.getResources().getColor(R.color.color_white));
                break;
            case DOWNLOAD:
                pauseOrResumeRL.setVisibility(View.GONE);
                btnOperate.setVisibility(View.VISIBLE);
                btnOperate.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_wanwankan));
                btnOperate.setText(R.string.download_btn);
                btnOperate.setTextColor(activity.getResources().getColor(R.color.color_wanwankan_btn_text));
                break;
            case UPDATE:
                pauseOrResumeRL.setVisibility(View.GONE);
                btnOperate.setVisibility(View.VISIBLE);
                btnOperate.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_wanwankan));
                btnOperate.setText(R.string.update_btn);
                btnOperate.setTextColor(activity.getResources().getColor(R.color.color_wanwankan_btn_text));
                break;
            case RESUME:
                pauseOrResumeRL.setVisibility(View.VISIBLE);
                btnOperate.setVisibility(View.GONE);
                pbDownload.setProgress(ApiManager.getHallApi().getProgress(appBean, task));
                pauseOrResumeTV.setText(R.string.click_to_resume);
                break;
            case PAUSE:
                pauseOrResumeRL.setVisibility(View.VISIBLE);
                btnOperate.setVisibility(View.GONE);
                pbDownload.setProgress(ApiManager.getHallApi().getProgress(appBean, task));
                pauseOrResumeTV.setText(R.string.click_to_pause);
                break;
            default:
                break;
        }
    }

    private void setAppInfo(AppBean appBean) {
        tvName.setText(appBean.getGameAreaName(GameMode.MODE_CLASSIC));
        gameDescTV.setText(appBean.gameName);
        tvSize.setText(appBean.gameSize);
        // With zero plays the count is hidden with INVISIBLE rather than GONE, so the row keeps
        // the same layout space either way.
        if (appBean.startNum != 0) {
            gamePlayNumTV.setVisibility(View.VISIBLE);
            String playNum = ApiManager.getHallApi().getShowPlayNum(appBean.startNum);
            // Only the number is coloured: if getShowPlayNum returns "350", the text is "350 在玩"
            // and the orange span covers characters 0 to 3, leaving the space and the label
            // uncoloured.
            SpannableString spannableString = new SpannableString(playNum + " " + "在玩");
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_orange)), 0, playNum.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            gamePlayNumTV.setText(spannableString);
        } else {
            gamePlayNumTV.setVisibility(View.INVISIBLE);
        }

        HallFrescoImageLoader.loadImage(ivIcon, appBean.getClassicInfo().appIcon);
        HallImageLoader.getInstance().loadImage(itemBg, new CtImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(int status, String imageUri, View view, final Bitmap bitmap, String imagePath) {
                // The drawable is built only when the loader reports status 0; any other status
                // leaves the current background in place.
                if (status == 0) {
                    // Posted through the activity because view changes must happen on the UI
                    // thread, and the loader callback is not assumed to arrive there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity
                                        .getResources(), bitmap);
                                roundedBitmapDrawable.setCornerRadius(PxUtils.dip2px(5));
                                roundedBitmapDrawable.setAntiAlias(true);
                                getConvertView().setBackground(roundedBitmapDrawable);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Attaches three listeners. The action area reacts to all six statuses, the progress row only
     * to PAUSE and RESUME, and the whole row opens the detail page. Each listener reports the
     * click to analytics on every path, including the early return.
     */
    private void setListener(final AppBean gameInfoBean, final DownloadTask task, final DownloadBtnStatus btnStatus) {
        downloadLL.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (btnStatus) {
                    case PAUSE:
                        GameDownloadManager.getInstance().pauseDownload(gameInfoBean.gamePackageName);
                        break;
                    case RESUME:
                        GameUtils.resumeGame(activity, gameInfoBean);
                        break;
                    case COMPLETE:
                        // COMPLETE installs from the task's save path, so it depends on the task
                        // being non-null whenever that status is produced.
                        ApiManager.getHallApi().installApk(task.getDownloadSavePath(), gameInfoBean.gamePackageName);
                        break;
                    case DOWNLOAD:
                        download(gameInfoBean);
                        break;
                    case UPDATE:
                        GameUtils.updateGame(activity, gameInfoBean);
                        break;
                    case OPEN:
                        open(gameInfoBean);
                        break;
                    default:
                        break;

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Repeats the PAUSE and RESUME branches of the action area, so the progress row responds
        // the same way while the button is hidden; other statuses do nothing here.
        pauseOrResumeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (btnStatus) {
                    case PAUSE:
                        GameDownloadManager.getInstance().pauseDownload(gameInfoBean.gamePackageName);
                        break;
                    case RESUME:
                        GameUtils.resumeGame(activity, gameInfoBean);
                        break;
                    default:
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        allRl.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With no bean there is nothing to open, but the click is still tracked before
                // returning.
                if (gameInfoBean == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The origin joins fromStr and the game abbreviation with "&", so "home" and "ddz"
                // give "home&ddz"; an empty or null fromStr passes an empty string instead.
                String fromStrTemp = "";
                if (!TextUtils.isEmpty(fromStr)) {
                    fromStrTemp = fromStr + "&" + gameInfoBean.gameAbbreviation;
                }
                ApiManager.getHallApi().showGameDetailActivity(activity, gameInfoBean, false, fromStrTemp);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * When GameUtils reports that the Tcy app needs updating, a dialog is shown and the game is
     * not launched.
     */
    private void open(AppBean gameInfoBean) {
        if (GameUtils.isTcyAppNeedUpdate(activity, gameInfoBean)) {
            ApiManager.getHallApi().showNeedCheckTcyAppUpdateByEngineDialog(activity);
        } else {
            GameUtils.openGame(activity, gameInfoBean);
        }

    }

    /**
     * Builds the same origin as the row click and logs it with "&download_click" appended, for
     * example "home&ddz&download_click". With an empty fromStr no event is logged, and the
     * download starts with an empty origin.
     */
    private void download(AppBean gameInfoBean) {
        if (gameInfoBean != null) {
            String fromStrTemp = "";
            if (!TextUtils.isEmpty(fromStr)) {
                fromStrTemp = fromStr + "&" + gameInfoBean.gameAbbreviation;
                EventUtil.onEvent(fromStrTemp + "&download_click");
            }
            GameUtils.downloadGame(activity, gameInfoBean, null, fromStrTemp);
        }
    }
    
}
