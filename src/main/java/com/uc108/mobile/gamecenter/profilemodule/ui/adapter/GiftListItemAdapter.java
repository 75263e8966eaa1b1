/*
 * Backs a ranked list of gift givers. setGivers supplies the rows, and each row shows a rank
 * badge, a display name, a contribution count and a portrait with frame; the row at position 0
 * switches to a larger layout. reRank updates or adds one giver's count, re-sorts, renumbers the
 * ranks from 1, keeps at most 20 rows and returns that giver's new rank. The list is shared:
 * setGivers keeps the caller's list, reRank changes that same list in place, and getGivers hands
 * it back. Tapping a row opens that giver's user page.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.uc108.ctimageloader.data.ImageData;
import com.uc108.ctimageloader.database.PortraitImageDataOperator;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.profile.bean.GiftBean;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.ui.UIHelper;
import com.uc108.mobile.gamecenter.profilemodule.utils.CommonUtilsInProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftListItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Starts empty so getCount and getView work before setGivers is called; setGivers replaces the
     * whole reference.
     */
    private List<GiftBean> mGivers = new ArrayList<GiftBean>();
    private Activity mContext;
    
    public GiftListItemAdapter(Activity context) {
        mContext = context;
    }
    
    /**
     * Keeps the passed reference as is, so the caller's list and this adapter change together;
     * passing null makes the next getCount throw a NullPointerException.
     */
    public void setGivers(List<GiftBean> givers) {
        mGivers = givers;
        notifyDataSetChanged();
    }
    
    public List<GiftBean> getGivers() {
        return mGivers;
    }
    
    /**
     * Returns the 1-based position of userid after sorting. The rank is taken before the list is
     * cut to 20, so a giver who sorts 21st still gets 21 back even though their row is removed.
     */
    public int reRank(String userid, int sendCount) {
        boolean finded = false;
        // The loop does not stop at the first match, so every entry with this userid gets the new
        // count.
        for (GiftBean bean : mGivers) {
            if (bean.getUserID().equals(userid)) {
                bean.setGiveNumber(Integer.toString(sendCount));
                finded = true;
            }
        }
        // A new entry always takes the signed-in profile's nickname. Rank "100" only matters as
        // the tie-breaker in the sort below: with equal counts, higher ranks come first, so this
        // entry sorts ahead of any tied giver ranked below 100. Renumbering then overwrites it.
        if (!finded) {
            GiftBean firstGiverBean = new GiftBean();
            firstGiverBean.setGiveNumber(Integer.toString(sendCount));
            firstGiverBean.setUserID(userid);
            firstGiverBean.setUsername(ProfileManager.getInstance().getUserProfile().getNickName());
            // The portrait URL comes from the local portrait cache; when nothing is cached it
            // becomes the empty string.
            ImageData imgdata = PortraitImageDataOperator.getUserAvatar(userid);
            if (imgdata != null) {
                firstGiverBean.setPortraitUrl(imgdata.url);
            } else {
                firstGiverBean.setPortraitUrl("");
            }
            firstGiverBean.setRank("100");
            mGivers.add(firstGiverBean);
        }
        
        // Sorts by give count, highest first, and breaks ties by numeric rank, also highest first.
        // For example, counts 30, 50 and 50 with ranks 2 and 5 on the two 50s give the order 50
        // (rank 5), 50 (rank 2), 30. Both fields go through Integer.valueOf, so a non-numeric
        // string throws.
        Collections.sort(mGivers, new Comparator<GiftBean>() {
            @Override
            public int compare(GiftBean lhs, GiftBean rhs) {
                int flag = Integer.valueOf(rhs.getGiveNumber()).compareTo(Integer.valueOf(lhs.getGiveNumber()));
                if (flag == 0) {
                    flag = Integer.valueOf(rhs.getRank()).compareTo(Integer.valueOf(lhs.getRank()));
                }
                return flag;
            }
        });
        
        // Rewrites every rank as its sorted position plus one and records where userid landed; the
        // result stays -1 only if no entry matches.
        int rank = -1;
        for (int i = 0; i < mGivers.size(); i++) {
            mGivers.get(i).setRank(Integer.toString(i + 1));
            if (mGivers.get(i).getUserID().equals(userid)) {
                rank = (i + 1);
            }
        }
        // Trims from the end, which is the lowest count, until at most 20 entries remain.
        while (mGivers.size() > 20) {
            mGivers.remove(mGivers.size() - 1);
        }
        notifyDataSetChanged();
        return rank;
    }
    
    @Override
    public int getCount() {
        return mGivers.size();
    }
    
    @Override
    public GiftBean getItem(int position) {
        return mGivers.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no row can be told apart by its id.
        return 0;
    }
    
    /**
     * Inflates item_gift_list only when there is no recycled view, and caches the child lookups in
     * a ViewHolder through setTag. Every row holds both the normal and the big layout, and setView
     * decides which one shows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gift_list, null);
            
            viewHolder.relativeLayoutNormal = (RelativeLayout)convertView.findViewById(R.id.relativelayout_normal);
            viewHolder.imageviewAvatarPortraitAndFrameView = (PortraitAndFrameView)convertView.findViewById(R.id.imageviewAvatarPortraitAndFrameView);
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.textview_name);
            viewHolder.messageTextView = (TextView)convertView.findViewById(R.id.textview_message);
            viewHolder.orderTextView = (TextView)convertView.findViewById(R.id.textview_order);
            viewHolder.orderImageView = (ImageView)convertView.findViewById(R.id.imageview_order);
            
            viewHolder.relativeLayoutBig = (RelativeLayout)convertView.findViewById(R.id.relativelayout_big);
            viewHolder.userPortraitAndFrameView = (PortraitAndFrameView)convertView.findViewById(R.id.userPortraitAndFrameView);
            viewHolder.nameTextViewBig = (TextView)convertView.findViewById(R.id.textview_name1);
            viewHolder.messageTextViewBig = (TextView)convertView.findViewById(R.id.textview_message1);
            viewHolder.orderTextViewBig = (TextView)convertView.findViewById(R.id.textview_order1);
            viewHolder.orderImageViewBig = (ImageView)convertView.findViewById(R.id.imageview_order1);
            
            viewHolder.cutlinewView = convertView.findViewById(R.id.cut_off_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        setView(position, viewHolder);
        return convertView;
    }
    
    private void setView(int position, ViewHolder viewHolder) {
        GiftBean giftBean = getItem(position);

        // Ranks "1" to "3" are matched as strings and get trophy images with blank text; any other
        // rank gets the default badge with its number as text. The normal and big views are both
        // set so the one left visible is correct.
        if ("1".equals(giftBean.getRank())) {
            viewHolder.orderImageView.setImageResource(R.drawable.gifts_top1);
            viewHolder.orderTextView.setText("");
            viewHolder.orderImageViewBig.setImageResource(R.drawable.gifts_top1);
            viewHolder.orderTextViewBig.setText("");
        } else if ("2".equals(giftBean.getRank())) {
            viewHolder.orderImageView.setImageResource(R.drawable.gifts_top2);
            viewHolder.orderTextView.setText("");
            viewHolder.orderImageViewBig.setImageResource(R.drawable.gifts_top2);
            viewHolder.orderTextViewBig.setText("");
        } else if ("3".equals(giftBean.getRank())) {
            viewHolder.orderImageView.setImageResource(R.drawable.gifts_top3);
            viewHolder.orderTextView.setText("");
            viewHolder.orderImageViewBig.setImageResource(R.drawable.gifts_top3);
            viewHolder.orderTextViewBig.setText("");
        } else {
            viewHolder.orderImageView.setImageResource(R.drawable.gifts_defualt);
            viewHolder.orderTextView.setText(giftBean.getRank());
            viewHolder.orderImageViewBig.setImageResource(R.drawable.gifts_defualt);
            viewHolder.orderTextViewBig.setText(giftBean.getRank());
        }
        
        // A non-empty marked name wins over the username.
        viewHolder.nameTextView.setText(TextUtils.isEmpty(giftBean.getMarkedName()) ? giftBean.getUsername(): giftBean.getMarkedName());
        // The count is parsed with Integer.parseInt before editCharmNum formats it, so a
        // non-numeric give number throws here.
        viewHolder.messageTextView.setText("贡献" + CommonUtilsInProfile.editCharmNum(Integer.parseInt(giftBean.getGiveNumber())) + " ");
        viewHolder.nameTextViewBig.setText(TextUtils.isEmpty(giftBean.getMarkedName()) ? giftBean.getUsername(): giftBean.getMarkedName());
        viewHolder.messageTextViewBig.setText("贡献" + CommonUtilsInProfile.editCharmNum(Integer.parseInt(giftBean.getGiveNumber())) + " ");
        // Only the last row hides the divider. The else branch is needed because a recycled view
        // may still carry GONE from an earlier last row.
        if (position == getCount() - 1) {
            viewHolder.cutlinewView.setVisibility(View.GONE);
        } else {
            viewHolder.cutlinewView.setVisibility(View.VISIBLE);
        }
        
        //查我自己的用户信息
        String url = "";
        String headFrameUrl = "";
        // The signed-in user's portrait and frame come from UserDataCenter and stay empty when it
        // has no data; other givers use the URLs stored on the bean.
        if(String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()).equals(giftBean.getUserID())){
            PortraitData pd = UserDataCenter.getInstance().getPortraitData();
            if(pd != null){
                url = pd.portraiturl;
                headFrameUrl = pd.headframeUrl;
            }
            //查除自己以外的玩家信息
        }else{
            url = giftBean.getPortraitUrl();
            headFrameUrl = giftBean.headFrameUrl;
        }
        viewHolder.imageviewAvatarPortraitAndFrameView.loadPortrait(url,headFrameUrl);
        viewHolder.userPortraitAndFrameView.loadPortrait(url,headFrameUrl);

        //第一名显示大布局
        if (position == 0) {
            viewHolder.relativeLayoutNormal.setVisibility(View.GONE);
            viewHolder.relativeLayoutBig.setVisibility(View.VISIBLE);
        } else {
            viewHolder.relativeLayoutNormal.setVisibility(View.VISIBLE);
            viewHolder.relativeLayoutBig.setVisibility(View.GONE);
        }
    }
    
    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeat taps are dropped, and positions at or past getCount open nothing. The
        // analytics call below runs either way.
        if (!CommonUtils.isFastDouleClick()) {
            if (position < getCount()) {
                GiftBean giftBean = getItem(position);
                String friendId = giftBean.getUserID();
                String userid = String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId());
                // Passes the signed-in user id together with the tapped giver's id.
                UIHelper.showUserinfoActivity(mContext, userid, friendId, "他人主页");
            }
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
    
    /**
     * Holds two parallel sets of views, normal and big, plus the divider, all filled on every
     * bind.
     */
    class ViewHolder {
        RelativeLayout relativeLayoutNormal;
        PortraitAndFrameView imageviewAvatarPortraitAndFrameView;
        TextView nameTextView;
        TextView messageTextView;
        TextView orderTextView;
        ImageView orderImageView;
        
        RelativeLayout relativeLayoutBig;
        PortraitAndFrameView userPortraitAndFrameView;
        TextView nameTextViewBig;
        TextView messageTextViewBig;
        TextView orderTextViewBig;
        ImageView orderImageViewBig;
        
        View cutlinewView;
    }
}
