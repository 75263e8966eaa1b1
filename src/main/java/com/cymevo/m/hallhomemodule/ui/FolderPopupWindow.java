/*
 * Full-screen popup that opens a folder of games from the home grid, growing the card out of the
 * tapped cell and shrinking it back into that cell on close. Before showAtLocation, callers supply
 * the cell's page position, on-screen location and size, plus the folder data. setData builds the
 * content, and until it runs showAtLocation does nothing because cardView is null. The card body
 * is a MoreThan9GameView that reports its size through getSize and its mode switches through
 * onModeChange. The top bar holds either a city picker, a search entry, or a management toggle for
 * the "my game" folder. Download updates are forwarded to the game view, and updateView rebuilds
 * the content for a renamed or changed folder.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.ct108.download.util.StringUtil;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.ui.aggregation.IGameView;
import com.cymevo.m.hallhomemodule.ui.aggregation.MoreThan9GameView;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.basecontent.utils.EventUtil;

import java.util.List;

public class FolderPopupWindow extends PopupWindow implements IGameView.SizeCallback, IGameView.ModeChangeListener {
    private View root;
    /**
     * At most 54 games are shown; addCardView cuts the list to this length.
     */
    private int maxCount = 18 * 3;
    private View cardView;
    private List<AppBean> folder;
    private int position;
    private float mPivotX, mPivotY;
    private float scaleX;
    private float scaleY;
    private int translateX;
    private int translateY;
    /**
     * Screen x and y of the source cell, set through setLocation. Both calculatePivot and
     * calculateTranslate index it, so it must be set before the popup is shown or dismissed.
     */
    int[] loc;
    RelativeLayout llRoot;
    /**
     * Size of the source cell, set through setEndViewSize; it is the target size of the closing
     * animation.
     */
    private int endHeight;
    private int endWidth;
    private boolean isLongScreen;
    private int cardWidth;
    private int cardHeight;
    private IGameView gameView;
    private AppBean mData;
    private Context mContext;
    /**
     * 1 is the normal mode and 2 the alternate mode of the game view (the header reads "finish").
     * It is tracked only for the "my game" folder and reset to 1 on dismiss.
     */
    private int mode = 1;
    RelativeLayout rlTop;
    TextView tvCity;
    TextView tvTitle;

    public FolderPopupWindow(Context context, boolean isLongScreen) {
        // The window fills the parent, and with clipping disabled it may also extend past the
        // screen bounds.
        super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mContext = context;
        setClippingEnabled(false);
        this.isLongScreen = isLongScreen;
    }

    /**
     * Each call inflates a new layout and replaces the whole content view, so any views held from
     * an earlier call are dropped.
     */
    public void setData(AppBean data) {
        mData = data;
        folder = data.folder;
        createContentView();
        setContentView(root);
    }

    public AppBean getData() {
        return mData;
    }

    private void createContentView() {
        root = LayoutInflater.from(mContext).inflate(R.layout.layout_popupwindow_folder, null, false);
        llRoot = (RelativeLayout) root.findViewById(R.id.root);
        rlTop = root.findViewById(R.id.rlTop);
        tvCity = root.findViewById(R.id.tv_location_city);
        tvTitle = root.findViewById(R.id.tvTitle);
        // Tapping the dimmed background triggers the activity's back handling. The view is then
        // made unclickable for 400 ms so a quick second tap cannot trigger back again.
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 400);
            }
        });
        setText();
        addCardView();
    }


    private void addCardView() {
        LinearLayout content = (LinearLayout) root.findViewById(R.id.llcontent);
        content.removeAllViews();
        // A new game view is made on every call, but the selected value is carried over from the
        // previous one, so a rebuild keeps the current selection.
        MoreThan9GameView moreThan9GameView = new MoreThan9GameView(mContext, content, true, null, gameView instanceof MoreThan9GameView ? ((MoreThan9GameView) gameView).selected : 0, position % 12 - 7);
        if (isMyGameFolder()) {
            moreThan9GameView.canDelete = true;
        }
        moreThan9GameView.setSizeCallback(this);
        // subList is a view of the first 54 items. For example, a 60-game folder shows items 0 to
        // 53.
        if (folder.size() > maxCount) folder = folder.subList(0, maxCount);
        moreThan9GameView.showGame(folder);
        // Mode 2 survives a rebuild: the new view is switched too and the header relabelled to
        // match.
        if (mode == 2) {
            moreThan9GameView.changeMode();
            setMyFolderText(2);
        }
        cardView = moreThan9GameView.getView();
        gameView = moreThan9GameView;
        content.addView(cardView);
        gameView.setOnModeChangeListener(this);
    }

    private boolean isMyGameFolder() {
        if (mData == null) return false;
        // The "my game" folder is recognised only by its name matching the localized my_game
        // string.
        return TextUtils.equals(mData.gameName, mContext.getResources().getString(R.string.my_game));
    }

    public boolean isLocalGame() {
        if (mData == null) return false;
        return mData.isLocal;
    }


    /**
     * 卡片从所在格子的位置缩放展开，顶部栏同时淡入
     */
    private void addAnimation(View view, int position) {
        // position % 12 is the slot on a page of 4 columns by 3 rows. For example, position 17
        // gives slot 5, column 1 and row 1, so pivotX = 0.125 + 0.25 = 0.375, the centre of the
        // second quarter of the width.
        int column = position % 12 % 4;
        int row = position % 12 / 4;
        float mPivotX = 0.125f + column * 0.25f;
        float mPivotY = 0.3f * row - 0.1f;

        // The card grows from 20% to full size in both axes. The vertical pivot is the bottom edge
        // on long screens and 80% of the height otherwise.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1, 0.2f, 1, Animation.RELATIVE_TO_SELF, mPivotX, Animation.RELATIVE_TO_SELF, isLongScreen ? 1f : 0.8f);
        view.setAnimation(scaleAnimation);
        scaleAnimation.setDuration(200);
        scaleAnimation.start();

        // The top bar fades in over the same 200 ms as the card grows.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        rlTop.setAnimation(animation);
        rlTop.startAnimation(animation);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        Log.e("FolderDebug","width   "+getWidth()+"  "+getHeight());
        // The pivot is computed before the window appears; it reads loc, so setLocation must have
        // been called.
        if (cardView != null) {
            calculatePivot();
            super.showAtLocation(parent, gravity, x, y);
            addAnimation(cardView, position);
            addBgAnim(true);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 背景透明度动画
     */
    private void addBgAnim(boolean isShow) {
        // The root background is animated between c1 and c2 over 300 ms, forward on show and
        // reversed on hide. ArgbEvaluator blends each colour channel separately rather than the
        // packed int.
        int c1 = Color.parseColor("#00000000");
        final int c2 = Color.parseColor("#66000000");
        ValueAnimator valueAnimator = ValueAnimator.ofInt(isShow ? c1 : c2, isShow ? c2 : c1).setDuration(300);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                root.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * Needs setData to have run, since it uses gameView and cardView. The mode and header are
     * reset first. The real window dismissal waits for the shrink animation to end, and the top
     * bar is hidden during the shrink and made visible again afterwards so the next show starts
     * with it visible.
     */
    @Override
    public void dismiss() {
        gameView.resetMode();
        mode = 1;
        setMyFolderText(1);
        calculateTranslate(cardView);
        AnimationSet set = getDismissAnimation();
        rlTop.setVisibility(View.INVISIBLE);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FolderPopupWindow.super.dismiss();
                rlTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        addBgAnim(false);
        cardView.startAnimation(set);
    }

    private AnimationSet getDismissAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Scaling is pivoted at the card's bottom-left corner. Together with the translation, this
        // lands the card's bottom-left on the cell's bottom-left at the cell's size. The 200 ms
        // set on the set applies to both animations.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scaleX, 1f, scaleY, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, translateX, 0, translateY);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(200);
        return animationSet;
    }


    public void setLocation(int[] loc) {
        this.loc = loc;
    }

    /**
     * scaleX is cell width over parent width; for example, 180 / 1080 ≈ 0.167. translateY aligns
     * the bottom edges: with the cell at y 300 and height 200 (bottom 500), and the card top at
     * 400 with height 1000 (bottom 1400), translateY = 500 - 1400 = -900.
     */
    private void calculateTranslate(View cardView) {
        int[] location = new int[2];
        cardView.getLocationOnScreen(location);

        int parentWidth = ((ViewGroup)cardView.getParent()).getWidth();
        int height = cardView.getHeight();
        scaleX = endWidth * 1f / parentWidth;
        scaleY = endHeight * 1f / height;
        translateX = loc[0] - location[0];
        translateY = loc[1] + endHeight - (location[1] + height);
    }

    /**
     * The horizontal pivot is the cell's centre, less 12 dp, as a fraction of the card width. The
     * vertical pivot is the cell's offset from a card centred on the screen, as a fraction of the
     * card height. cardWidth and cardHeight come from getSize.
     */
    private void calculatePivot() {
        int x = loc[0];
        int y = loc[1];

        int centerX = x + endWidth / 2 - PxUtils.dip2px(12);
        mPivotX = centerX * 1f / cardWidth;

        int height = Utils.displayMetrics().heightPixels;
        int centerHeightScreen = (height - cardHeight) / 2 - endHeight / 2;
        int centerY = y - centerHeightScreen;
        mPivotY = centerY * 1f / cardHeight;
    }

    /**
     * Stored for both the closing target size and the pivot calculation.
     */
    public void setEndViewSize(int endViewWidth, int endViewHeigth) {
        endHeight = endViewHeigth;
        endWidth = endViewWidth;
    }

    /**
     * Each overload forwards to the current game view and does nothing before setData has created
     * one.
     */
    public void updateDownloadStatus(DownloadTask download, boolean isInprocess, IGameView.DownloadStatus status) {
        if (gameView != null) gameView.updateDownloadStatus(download, isInprocess, status);
    }

    public void updateDownloadStatus(String packageName, boolean isDownloading, IGameView.DownloadStatus status) {
        if (gameView != null) gameView.updateDownloadStatus(packageName, isDownloading, status);
    }

    public void updateDownloadStatus(AppBean download, boolean isFinishUpdate) {
        if (gameView != null) gameView.updateDownloadStatus(download, isFinishUpdate);
    }

    /**
     * For a local folder, a lookup by name that fails falls back to the local app bean and its
     * name. If that is also absent, back is triggered and "" is returned. Other folders are looked
     * up by name only. The return value is the folder name now displayed.
     */
    public String updateView(String folderName) {
        String newFolderName;
        if (isLocalGame()) {
            mData = HomeShowLogic.getInstance().getFolderByName(folderName);
            if (mData == null) {
                mData = HomeShowLogic.getInstance().getLocalAppBean();
                if (mData == null) {
                    ((Activity) mContext).onBackPressed();
                    return "";
                }
                newFolderName = mData.gameName;
            } else {
                newFolderName = folderName;
            }
        } else {
            newFolderName = folderName;
            mData = HomeShowLogic.getInstance().getFolderByName(newFolderName);
        }

        if (mData == null) {
            ((Activity) mContext).onBackPressed();
            newFolderName = "";
        } else {
            // The rebuild reuses the content view: addCardView clears and refills the inner
            // container, and setText refreshes the header.
            folder = mData.folder;
            setText();
            addCardView();
        }
        return newFolderName;
    }

    private void setText() {
        UserDistrict userDistrict = ApiManager.getProfileApi().getMyLocationForRequestHeader(true);
        String dithrictName = userDistrict.getCityName();
        String cityName = userDistrict.getDistrictName();
        String displayCity = ApiManager.getProfileApi().getDisplayCurrentCity(dithrictName, cityName);
        // The header's right item depends on the folder kind. For a local folder, the city is cut
        // to 5 characters by getStringWithLength, and the country string is used when no city is
        // available.
        if (isMyGameFolder()) {
            setMyFolderText(1);
        } else if (isLocalGame()) {
            if (!TextUtils.isEmpty(displayCity)) {
                tvCity.setText(StringUtil.getStringWithLength(displayCity, 5));
            } else {
                tvCity.setText(mContext.getString(R.string.country));
            }
            tvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_aggregation_location,0,0,0);
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiManager.getProfileApi().showChooseLocationActivity((Activity) mContext, false);
                }
            });
        } else {
            tvCity.setText(R.string.search);
            tvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder_search,0,0,0);
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiManager.getGameAggregationApi().openAggregationSearch(mContext, 1);
                    EventUtil.onEvent("gamecollection_folder_search_click");
                    Log.e("FolderDebug", "event:    gamecollection_folder_search_click");
                }
            });
        }
        // The title is refreshed only when folder data exists, so a null mData keeps the previous
        // title.
        if(mData != null) {
            tvTitle.setText(mData.gameName);
        }
    }

    @Override
    public void getSize(int[] data) {
        // The card size is reported by the game view and later read by calculatePivot.
        cardWidth = data[0];
        cardHeight = data[1];
    }

    @Override
    public void onModeChange(int mode) {
        // Only the "my game" folder tracks mode changes; other folders ignore them.
        if (isMyGameFolder()) {
            this.mode = mode;
            setMyFolderText(mode);
        }
    }

    /**
     * Mode 2 shows "finish" without an icon; any other mode shows the management label with its
     * icon. A click switches the game view's mode, and the label is updated again when
     * onModeChange is called.
     */
    private void setMyFolderText(int mode) {
        if (isMyGameFolder()) {
            if (mode == 2) {
                tvCity.setText(R.string.finish);
                tvCity.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            } else {
                tvCity.setText(R.string.game_management);
                tvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder_manager,0,0,0);
            }

            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameView.changeMode();
                    EventUtil.onEvent("gamecollection_folder_management_click");
                    Log.e("FolderDebug", "event:    gamecollection_folder_management_click");
                }
            });
        }
    }
}
