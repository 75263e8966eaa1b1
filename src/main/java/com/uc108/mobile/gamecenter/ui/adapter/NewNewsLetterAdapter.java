/*
 * Shows a list of news items. Each row has its title, a plain-text summary made by stripping HTML
 * tags and converting emotion codes, and a display date. getView reuses rows through a ViewHolder
 * tag and attaches a click handler to the content area. An item with a non-empty newsUrl opens
 * through UIHelper.startEventActivity; otherwise NewNewsLetterDetailActivity starts with the item
 * as an extra. setAppBeans swaps the backing list and redraws.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.tcysdk.tools.CtEmotionUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.hall.bean.NewNewsLetter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.NewNewsLetterDetailActivity;
import com.uc108.mobile.gamecenter.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述：资讯列表
 */
public class NewNewsLetterAdapter extends BaseAdapter {
    private Activity mContext;

    private List<NewNewsLetter> newNewsLetters = new ArrayList<>();

    /**
     * The list is kept by reference, and null is accepted because getCount reports 0 for it.
     */
    public NewNewsLetterAdapter(Activity mContext, List<NewNewsLetter> newNewsLetters) {
        this.mContext = mContext;
        this.newNewsLetters = newNewsLetters;
    }

    public void setAppBeans(List<NewNewsLetter> newNewsLetters) {
        this.newNewsLetters = newNewsLetters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem has no such guard, but the ListView only asks for
        // positions below getCount.
        if (newNewsLetters == null) {
            return 0;
        }
        return newNewsLetters.size();
    }

    @Override
    public NewNewsLetter getItem(int i) {
        return newNewsLetters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final NewNewsLetterAdapter.ViewHolder viewHolder;
        // Fetched before the holder check so that the click listener below can capture it as a
        // final local.
        final NewNewsLetter newNewsLetter = getItem(i);
        if (convertView == null) {
            viewHolder = new NewNewsLetterAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_newnewsletter_list, viewGroup, false);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            viewHolder.descTv = (TextView) convertView.findViewById(R.id.descTv);
            viewHolder.contentLl = (LinearLayout) convertView.findViewById(R.id.contentLl);
            viewHolder.showDetailRl = (RelativeLayout) convertView.findViewById(R.id.showDetailRl);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (NewNewsLetterAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.titleTv.setText(newNewsLetter.newsTitle);
        // Tags are removed before Html.fromHtml, so images never reach the text and entities such
        // as &amp; are still decoded. A null newsContetnList throws inside deleteImageText.
        viewHolder.descTv.setText(CtEmotionUtil.getEmotionString(mContext, Html.fromHtml(this.deleteImageText(newNewsLetter
                .newsContetnList)).toString()));
        viewHolder.dateTv.setText(CommonUtils.getShowDate(Long.valueOf(newNewsLetter.time)));
        // Made visible again on every bind. timeTv is looked up but never filled here.
        viewHolder.showDetailRl.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind so that a recycled row opens its current item.
        viewHolder.contentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 判断是否有有效的跳转链接，不然就直接在资讯界面显示详情
                if(!TextUtils.isEmpty(newNewsLetter.newsUrl)){
                    UIHelper.startEventActivity(mContext, newNewsLetter.newsUrl, newNewsLetter.newsTitle);
                }else {
                    Intent intent = new Intent(mContext, NewNewsLetterDetailActivity.class);
                    // The whole item travels in the Intent under the key newNewsLetter, so
                    // NewNewsLetter must be storable as an extra.
                    intent.putExtra("newNewsLetter", newNewsLetter);
                    mContext.startActivity(intent);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;
    }

    /**
     * Removes every tag with a non-greedy match that may span lines, so "<p>Hi<br/>there</p>"
     * becomes "Hithere". An empty pair <> is kept because .+ needs at least one character, and a
     * stray < with no closing > stays as text.
     */
    private String deleteImageText(String htmlText) {
        Pattern pattern = Pattern.compile("<.+?>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(htmlText);
        String string = matcher.replaceAll("");
        return string;
    }

    /**
     * Child views of one row, cached as the row's tag.
     */
    class ViewHolder {
        public TextView timeTv;
        public TextView titleTv;
        public TextView descTv;
        public LinearLayout contentLl;
        public RelativeLayout showDetailRl;
        public TextView dateTv;
    }
}
