/*
 * Fills one friend-list row with a display name, a portrait, a status line and a follow icon.
 * initView looks up the row's child views once and caches them in a ViewHolder, and
 * onBindViewHolder refills them for each FriendData. Rows are reused, so every branch of
 * showItemData sets both the status text and the follow icon's visibility. When the friend's game
 * allows it, a click on the follow icon goes to hall API calls that open that game toward the
 * friend or show the game's detail page.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.viewholder;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.data.struct.FriendData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.gamecenter.friendmodule.R;

public class FriendListHolderView extends BaseViewHolder<FriendData> {
    /**
     * Child views cached once by initView and reused on every bind of this row.
     */
    private ViewHolder viewHolder;
    /**
     * Host Activity, used for colors, strings, toasts and the hall API calls that need an
     * Activity.
     */
    private Activity mContext;

    public FriendListHolderView(Activity context, View itemView) {
        super(itemView);
        this.mContext = context;
        initView();//初始化布局
    }

    private void initView() {
        viewHolder = new ViewHolder();
        View convertView = getConvertView();
        viewHolder.avarterIV = (PortraitAndFrameView) convertView.findViewById(R.id.iv_avatar);
        viewHolder.nickNameTV = (TextView) convertView.findViewById(R.id.tv_nick_name);
        viewHolder.statusTV = (TextView) convertView.findViewById(R.id.tv_status);
        viewHolder.offlineIV = (ImageView) convertView.findViewById(R.id.iv_avatar_offline);
        viewHolder.followIV = (ImageView) convertView.findViewById(R.id.iv_follow);
    }

    @Override
    public void onBindViewHolder(FriendData friendData) {
        // A null item is skipped, so the row keeps whatever the previous bind showed.
        if (friendData != null) {
            showItemData(viewHolder, friendData);
        }
    }

    private void showItemData(ViewHolder viewHolder, final FriendData friendData) {
        // A non-empty remark wins over the friend's own name.
        if (!TextUtils.isEmpty(friendData.Remark)) {
            viewHolder.nickNameTV.setText(friendData.Remark);
        } else {
            viewHolder.nickNameTV.setText(friendData.FriendName);
        }
        DefaultPortraitUtils.loadPortrait(viewHolder.avarterIV, friendData.PortraitUrl, "", friendData.Sex);
        // Only the game-name prefix turns orange: for OnAppName "ABC" the text is "ABC 游戏中" and
        // the span covers indices 0 to 3, while an empty name gives a zero-length span.
        SpannableString spannableString = new SpannableString(friendData.OnAppName + " 游戏中");
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_orange)), 0, TextUtils.isEmpty(friendData.OnAppName) ? 0 : friendData.OnAppName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Any State other than 0 goes to the online branch.
        if (friendData.State == 0) {
            // 离线
            viewHolder.offlineIV.setVisibility(View.VISIBLE);
            viewHolder.statusTV.setText("离线");
            viewHolder.followIV.setVisibility(View.GONE);
        } else {
            viewHolder.offlineIV.setVisibility(View.GONE);
            // 在线
            if (TextUtils.isEmpty(friendData.OnAppName)) {
                // 在线
                viewHolder.statusTV.setText("在线");
                viewHolder.followIV.setVisibility(View.GONE);
            } else {
                // 游戏中
                if (friendData.OnAppName.contains(mContext.getString(R.string.tcy))) {
                    // 玩家在大厅里
                    viewHolder.followIV.setVisibility(View.GONE);
                    viewHolder.statusTV.setText("在线");
                } else {
                    viewHolder.statusTV.setText(spannableString);
                    // The hall API looks up the game by GameCode, and a null result hides the
                    // follow icon.
                    final AppBeanData appBean = ApiManager.getHallApi().getSocialSupportGameBean(friendData.GameCode);
                    if (appBean == null) {
                        // 玩家所在游戏不支持社交功能
                        viewHolder.followIV.setVisibility(View.GONE);
                    } else {
                        // 先满足本身支持社交
                        if (appBean.isSocialGame) {
                            // 支持
                            viewHolder.followIV.setVisibility(View.VISIBLE);
                            // Games flagged isSocialGame hand the click to openSocialGame with the
                            // friend's id and name.
                            viewHolder.followIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    openSocialGame(mContext, appBean, friendData.FriendId, friendData.FriendName);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        } else {
                            // 不支持社交的玩家的所在游戏，只有在支持游戏中的旧社交和新社交版本中才显示
                            final String version = ApiManager.getHallApi().getGameVersionName(mContext, appBean);
                            // The version and the update flag are read at bind time and captured
                            // as finals, so a click acts on the state seen when the row was bound.
                            final boolean isNeedUpadte = ApiManager.getHallApi().isGameNeedUpdate(mContext, appBean);
                            // This branch needs a non-empty installed version that appears in
                            // socialVersionList.
                            if (!TextUtils.isEmpty(version) && appBean.socialVersionList != null && appBean.socialVersionList.contains(version)) {
                                viewHolder.followIV.setVisibility(View.VISIBLE);
                                viewHolder.followIV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        // If no update is needed the hall API opens the game
                                        // toward the friend, otherwise the user is told to update
                                        // and sent to the game's detail page.
                                        if (!isNeedUpadte) {
                                            ApiManager.getHallApi().openGameFollowUser(mContext, appBean, friendData.FriendId, friendData.FriendName);
                                        } else {
                                            Toast.makeText(mContext.getApplicationContext(), "请先更新游戏", Toast.LENGTH_SHORT).show();
                                            ApiManager.getHallApi().showGameDetailActivity(mContext, appBean);
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            } else if (appBean != null && (appBean.socialVersionList != null && appBean.socialVersionList.contains(appBean.gameVersion))) {
                                // Reached when the installed version is empty or not listed but
                                // the bean's own gameVersion is listed; the click asks the user to
                                // install and opens the detail page.
                                viewHolder.followIV.setVisibility(View.VISIBLE);
                                viewHolder.followIV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        Toast.makeText(mContext.getApplicationContext(), "请先安装此游戏", Toast.LENGTH_SHORT).show();
                                        ApiManager.getHallApi().showGameDetailActivity(mContext, appBean);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            } else {
                                viewHolder.followIV.setVisibility(View.GONE);
                            }
                        }


                    }
                }
            }

        }
    }

    /**
     * Passes the hall API a download listener whose callbacks are empty, so download clicks or
     * cancels trigger nothing extra in this row.
     */
    private void openSocialGame(Activity context, final AppBeanData appBean, final String targetUserID, String targetUserNickName) {
        HallApi.DownloadBtnListener downloadBtnListener = new HallApi.DownloadBtnListener() {
            @Override
            public void onDownloadClick() {

            }

            @Override
            public void onDownloadCancel() {

            }
        };
        ApiManager.getHallApi().openGameFollowUserOrDownload(context, appBean, targetUserID, targetUserNickName, downloadBtnListener);
    }

    /**
     * Plain holder for the row's child views, filled by initView.
     */
    class ViewHolder {
        PortraitAndFrameView avarterIV;
        TextView nickNameTV;
        TextView statusTV;
        ImageView offlineIV;
        ImageView followIV;
    }

}
