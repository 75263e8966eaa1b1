/*
 * Puts a ListView inside PullToRefreshBase and answers its edge questions from the list's laid-out
 * children. The list is ready for a pull down when its first child is position 0 and not scrolled
 * above the top padding. It is ready for a pull up when its last child is the last position and
 * ends within the bottom padding.
 */
package com.cymevo.m.widgets.ctpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled. Its loading layouts are the list's header and footer, so
 * list positions count the header as row 0.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added as unselectable rows, so taps on them give no item click.
        getRefreshableView().addHeaderView(mHeaderLayout, null, false);
        getRefreshableView().addFooterView(mFooterLayout, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // android.R.id.list lets code find the list by that platform id.
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return list.getCount() == 0 || first == null
                || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        // Example: with height 800 and no bottom padding, a last child ending at 800 counts as at
        // the end; one ending at 810 does not.
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getCount() == 0 || last == null
                || (list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
