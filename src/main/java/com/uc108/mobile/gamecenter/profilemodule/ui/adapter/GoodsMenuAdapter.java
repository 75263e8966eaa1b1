/*
 * Shows up to four of the user's goods entries as RecyclerView rows, each with a name, a count and
 * a red dot when the entry's red-dot stamp is newer than its last click. Tapping a row looks up
 * the matching FoundModule by code. If the dot is showing, the tap marks that stamp as clicked and
 * stores the menu through ProfileMenuManager, then ProfileMenuManager handles the click.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.StringUtils;
import com.uc108.mobile.api.profile.bean.FoundModule;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.UserWealth;
import com.uc108.mobile.gamecenter.profilemodule.db.ProfileDBManager;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileMenuManager;

import java.util.List;

public class GoodsMenuAdapter extends RecyclerView.Adapter<GoodsMenuAdapter.MyViewHolder>{

    /**
     * Stays null until setData gets a non-null list; getItemCount treats null or empty as zero
     * rows.
     */
    private List<UserWealth> mDatas = null ;
    private Activity mContext;
    private LayoutInflater inflater;

    public GoodsMenuAdapter(Activity context){
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * A null list is ignored and the old data kept. Longer lists are cut to their first four
     * through subList, which is a view over the caller's list rather than a separate list.
     */
    public void setData(List<UserWealth> list){
        if(list != null ) {
            mDatas = list.size() > 4 ? list.subList(0, 4) : list;
            notifyDataSetChanged() ;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_goods_menu_item ,parent,false);
        MyViewHolder holder = new MyViewHolder(view) ;
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if(position < getItemCount()) {
            // Hides the divider under the last row only, and sets it both ways because views are
            // reused.
            if(position==getItemCount()-1){
                holder.mLine.setVisibility(View.GONE);
            }else{
                holder.mLine.setVisibility(View.VISIBLE);
            }
            final UserWealth item = mDatas.get(position);
            holder.mTvName.setText(item.name);
            holder.mTvNum.setText(StringUtils.getShowText(item.number));
            if(item.redDotStamp > item.lastClickTimestamp){//显示小红点
                holder.mRedPoint.setVisibility(View.VISIBLE);
            }else{
                holder.mRedPoint.setVisibility(View.GONE);
            }
            // A new listener is set on every bind; it captures this row's item and holder.
            holder.mParent.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    FoundModule menuBean = ProfileDBManager.getFoundModule(item.code);
                    // When the local database has no module for this code, the tap does nothing
                    // beyond the analytics call.
                    if(menuBean == null ){
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // Clears the dot only while it is visible. The menu's last-click stamp is set
                    // to its red-dot stamp, the in-memory item is updated to match so a rebind
                    // keeps the dot hidden, and the menu is saved with replaceMenu under
                    // "type_goods".
                    if(holder.mRedPoint.getVisibility() == View.VISIBLE){
                        menuBean.redDotLastClickStamp = menuBean.redDotStamp;
                        item.lastClickTimestamp = menuBean.redDotLastClickStamp;
                        ProfileMenuManager.getInstance().replaceMenu(menuBean,"type_goods");
                        holder.mRedPoint.setVisibility(View.GONE);
                    }
                    ProfileMenuManager.getInstance().onMenuClick(menuBean,mContext);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(mDatas)?0:mDatas.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView mTvName ;
        TextView mTvNum ;
        ImageView mRedPoint ;
        RelativeLayout mParent ;
        View mLine;

        public MyViewHolder(View view) {
            super(view);
            mTvName = (TextView)view.findViewById(R.id.tv_name) ;
            mTvNum = (TextView) view.findViewById(R.id.tv_num) ;
            mRedPoint = (ImageView)view.findViewById(R.id.iv_redpoint) ;
            mParent = (RelativeLayout)view.findViewById(R.id.parent) ;
            mLine = (View)view.findViewById(R.id.spilt_line) ;
        }
    }

}
