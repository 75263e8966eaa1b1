/*
 * Shows up to four slots, each a framed portrait with a text label, inflated from one layout into
 * this LinearLayout. Callers pass a list to setGiftDatas or setVisitorDatas, which spread at most
 * the first four entries over the slots through the matching setData overload. Slots without an
 * entry are hidden. Each filled slot gets a click listener that opens the user-info screen for its
 * entry, starting from the Activity that setData stored.
 */
package com.uc108.mobile.gamecenter.profilemodule.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.profile.bean.GiftBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.VisitInfoBean;
import com.uc108.mobile.gamecenter.profilemodule.ui.NewUserInfoActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.UIHelper;

import java.util.List;

public class UserHomepageGride4 extends LinearLayout {
    /**
     * The four slots are bound once from the inflated layout by initItems and reused on every
     * setData call.
     */
    private Item item1;
    private Item item2;
    private Item item3;
    private Item item4;

    public UserHomepageGride4(Context context) {
        super(context);
        init();
    }

    public UserHomepageGride4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // findViewById in initItems can find them.
        LayoutInflater.from(getContext()).inflate(
                R.layout.linearlayout_homepage_gride4, this);
        initItems();
    }

    private void initItems() {
        item1 = new Item();
        item1.mImageView = (PortraitAndFrameView) findViewById(R.id.imageview_icon1);
        item1.mTextview = (TextView) findViewById(R.id.textview_item1);

        item2 = new Item();
        item2.mImageView = (PortraitAndFrameView) findViewById(R.id.imageview_icon2);
        item2.mTextview = (TextView) findViewById(R.id.textview_item2);

        item3 = new Item();
        item3.mImageView = (PortraitAndFrameView) findViewById(R.id.imageview_icon3);
        item3.mTextview = (TextView) findViewById(R.id.textview_item3);

        item4 = new Item();
        item4.mImageView = (PortraitAndFrameView) findViewById(R.id.imageview_icon4);
        item4.mTextview = (TextView) findViewById(R.id.textview_item4);

    }


    /**
     * Each non-null argument fills and shows its slot, and each null argument hides its slot. The
     * activity is stored for the click handlers, which read it only when tapped.
     */
    public void setData(GiftBean u1, GiftBean u2, GiftBean u3, GiftBean u4, Activity activity) {
        mContext = activity;
        if (u1 != null) {
            setItemData(u1, item1);
            item1.setVisiable(true);
        } else {
            item1.setVisiable(false);
        }
        if (u2 != null) {
            setItemData(u2, item2);
            item2.setVisiable(true);
        } else {
            item2.setVisiable(false);
        }
        if (u3 != null) {
            setItemData(u3, item3);
            item3.setVisiable(true);
        } else {
            item3.setVisiable(false);
        }

        if (u4 != null) {
            setItemData(u4, item4);
            item4.setVisiable(true);
        } else {
            item4.setVisiable(false);
        }
    }

    public void setGiftDatas(List<GiftBean> list, Activity activity) {
        // The list must be non-null. Sizes 1 to 3 fill that many slots and hide the rest, while 4
        // or more use only the first four: a list of 5 shows entries 0 to 3. An empty list returns
        // without touching anything, so the slots keep whatever they showed before.
        switch (list.size()) {
            case 0:
                break;
            case 1:
                setData(list.get(0), null, null, null, activity);
                break;
            case 2:
                setData(list.get(0), list.get(1), null, null, activity);
                break;
            case 3:
                setData(list.get(0), list.get(1), list.get(2), null, activity);
                break;
            default:
                setData(list.get(0), list.get(1), list.get(2), list.get(3), activity);
                break;
        }
    }

    public void setItemData(final GiftBean g, Item item) {
        item.mTextview.setText(g.getGiveNumber());
        // When the gift's user is the logged-in user, the portrait and head frame come from
        // UserDataCenter's current PortraitData instead of the URLs on the gift.
        if (String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()).equals(g.getUserID())) {
            PortraitData portraitData = UserDataCenter.getInstance().getPortraitData();
            item.mImageView.loadPortrait(portraitData.portraiturl, portraitData.headframeUrl);
        } else {
            item.mImageView.loadPortrait(g.getPortraitUrl(), g.headFrameUrl);
        }
        LogUtil.d("giftTest " + g.getPortraitUrl());
        // Each call sets a new listener, so the slot always opens the user from its latest data.
        item.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A click that CommonUtils reports as a fast double click is still recorded for
                // analytics but opens nothing.
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                EventUtil.onEvent("homepage_from_homepage");
                // Passes the logged-in user's ID and the gift's user ID to UIHelper, using
                // mContext, the Activity given to the last setData call.
                UIHelper.showUserinfoActivity(mContext, ProfileManager.getInstance().getUserProfile().getUserId() + "", g.getUserID(), "他人主页");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Visitor counterpart of the gift setData. It applies the same show-or-hide rule per slot and
     * fills slots through the VisitInfoBean setItemData.
     */
    public void setData(VisitInfoBean visitInfoBean1,
                        VisitInfoBean visitInfoBean2, VisitInfoBean visitInfoBean3,
                        VisitInfoBean visitInfoBean4, Activity activity) {
        mContext = activity;
        if (visitInfoBean1 != null) {
            setItemData(visitInfoBean1, item1);
            item1.setVisiable(true);
        } else {
            item1.setVisiable(false);
        }
        if (visitInfoBean2 != null) {
            setItemData(visitInfoBean2, item2);
            item2.setVisiable(true);
        } else {
            item2.setVisiable(false);
        }
        if (visitInfoBean3 != null) {
            setItemData(visitInfoBean3, item3);
            item3.setVisiable(true);
        } else {
            item3.setVisiable(false);
        }

        if (visitInfoBean4 != null) {
            setItemData(visitInfoBean4, item4);
            item4.setVisiable(true);
        } else {
            item4.setVisiable(false);
        }
    }

    /**
     * Uses the same size mapping as setGiftDatas: at most the first four entries are shown, and an
     * empty list changes nothing.
     */
    public void setVisitorDatas(List<VisitInfoBean> list, Activity activity) {
        switch (list.size()) {
            case 0:
                break;
            case 1:
                setData(list.get(0), null, null, null, activity);
                break;
            case 2:
                setData(list.get(0), list.get(1), null, null, activity);
                break;
            case 3:
                setData(list.get(0), list.get(1), list.get(2), null, activity);
                break;
            default:
                setData(list.get(0), list.get(1), list.get(2), list.get(3), activity);
                break;
        }
    }

    public void setItemData(final VisitInfoBean u, Item item) {
        String username = u.getUsername();
        // Names longer than 70 characters are cut to their first 60. A 65-character name stays
        // whole, while a 75-character name shows 60 characters. A null username throws here.
        if (username.length() > 70) {
            username = username.substring(0, 60);
        }
        item.mTextview.setText(username);
        // If the sex field is not an integer, the portrait loads with the unknown sex's default.
        try {
            DefaultPortraitUtils.loadPortrait(item.mImageView, u.getPortraitUrl(), u.headFrameUrl, Integer.parseInt(u.getSex()));
        } catch (NumberFormatException e) {
            DefaultPortraitUtils.loadPortrait(item.mImageView, u.getPortraitUrl(), u.headFrameUrl, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        item.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                EventUtil.onEvent("homepage_from_homepage");
                // Extra event when the visitor icon is clicked on another user's homepage
                if (BaseActivity.mActivities.get(BaseActivity.mActivities.size() - 1) instanceof NewUserInfoActivity) {
                    EventUtil.onEvent("user_homepage_visitor_icon_click");
                    LogUtil.d("HMT EVENT_CLICK_USERHP_VISITOR_ICON");
                }
                // Unlike the gift slots, the target user here is the visitor's getVisitId rather
                // than getUserID.
                UIHelper.showUserinfoActivity(mContext, ProfileManager.getInstance().getUserProfile().getUserId() + "", u.getVisitId(), "他人主页");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Null until a setData call sets it. The click handlers start the next screen from it.
     */
    private Activity mContext;

    /**
     * Pairs a slot's portrait view and label so they are shown or hidden together.
     */
    class Item {
        private PortraitAndFrameView mImageView;
        private TextView mTextview;

        public void setVisiable(boolean visiable) {
            // Uses GONE rather than INVISIBLE, so a hidden slot takes no space. The null checks
            // skip any view that findViewById did not find.
            if (mImageView != null) {
                mImageView.setVisibility(visiable ? View.VISIBLE : View.GONE);
            }
            if (mTextview != null) {
                mTextview.setVisibility(visiable ? View.VISIBLE : View.GONE);
            }
        }
    }
}
