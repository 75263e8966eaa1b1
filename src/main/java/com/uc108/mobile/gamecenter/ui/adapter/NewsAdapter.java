/*
 * Backs a ListView of news items and also serves as its item click listener, opening
 * NewsDetailActivity with the tapped item. setNews swaps in a new list, addNews appends to the
 * current one, and both refresh the rows. The time shown comes from CommonUtils.getShowDate.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.hall.bean.News;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.NewsDetailActivity;

import java.util.List;

/**
 * A game area's news rows (title and day); a tap opens the article. The list is the caller's,
 * kept by reference.
 */
public class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context mContext;
    private List<News> mNews;

    public NewsAdapter(Context context, List<News> news) {
        mContext = context;
        mNews = news;
    }

    public void setNews(List<News> news) {
        mNews = news;
        notifyDataSetChanged();
    }

    public void addNews(List<News> news) {
        // Appends into the list passed in earlier, so that list must be mutable and non-null.
        mNews.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNews == null ? 0 : mNews.size();
    }

    @Override
    public News getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false);
        }
        News news = getItem(position);
        ((TextView) convertView.findViewById(R.id.news_title_tv)).setText(news.getTitle());
        ((TextView) convertView.findViewById(R.id.news_time_tv)).setText(CommonUtils.getShowDate(news.getTime()));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count the list's header rows, which this adapter does not hold. With one
        // header, position 3 is item 2. Taps on headers or footers fall outside 0 to count-1 and
        // are ignored.
        int index = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0);
        if (index < 0 || index >= getCount()) {
            return;
        }
        Intent intent = new Intent(mContext, NewsDetailActivity.class);
        intent.putExtra("news", getItem(index));
        // No new-task flag is added here, so mContext is expected to be an activity.
        mContext.startActivity(intent);
    }
}
