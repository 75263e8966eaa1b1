/*
 * Wraps a RecyclerView with a LinearLayoutManager in SwipeRefreshLayout. A swipe down forwards
 * SwipeRefreshLayout's refresh to onRefresh of the listener. Every scroll runs checkLoadMore,
 * which calls onLoadMore once the last adapter row is visible. mLoading blocks further load-more
 * calls until refreshComplete, which also stops the refresh spinner, so the caller must call it
 * after either callback. setMode maps the pull-to-refresh modes onto these two switches.
 */
package com.cymevo.m.widgets.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshBase;

/**
 * A vertical RecyclerView with pull-down refresh and load-more when the last row comes into view.
 * A touch listener set on it sees every touch, also those its rows handle.
 */
public class SwipeRefreshRecyclerView extends SwipeRefreshLayout {

    public interface OnRefreshListener2 {
        void onRefresh();

        void onLoadMore();
    }

    private RecyclerView mRecyclerView;
    private OnRefreshListener2 mListener;
    private OnTouchListener mTouchListener;
    private boolean mLoadMoreEnable = true;
    private boolean mLoading = false;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
        // The inherited listener slot holds this bridge; the public overload below only changes
        // the target it forwards to.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // No load-more while one is running, while a refresh shows, or when there is nothing to
        // page after.
        if (!mLoadMoreEnable || mLoading || isRefreshing() || mListener == null || adapter == null
                || adapter.getItemCount() == 0) {
            return;
        }
        // Relies on the LinearLayoutManager set in the constructor.
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // canScrollVertically(-1) is true only once the list has moved down from its top, so a
        // list that fits on screen never asks for more. Example: with 20 rows, once row 19 shows
        // after scrolling, onLoadMore runs once.
        if (manager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                && mRecyclerView.canScrollVertically(-1)) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        mListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setRefreshEnabled(boolean enabled) {
        // Disabling SwipeRefreshLayout turns off the swipe-down gesture; load-more is untouched.
        setEnabled(enabled);
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    /** PULL_FROM_START: refresh only; PULL_FROM_END: load-more only; BOTH: both; DISABLED: neither. */
    public void setMode(PullToRefreshBase.Mode mode) {
        setRefreshEnabled(mode == PullToRefreshBase.Mode.PULL_FROM_START || mode == PullToRefreshBase.Mode.BOTH);
        setLoadMoreEnable(mode == PullToRefreshBase.Mode.PULL_FROM_END || mode == PullToRefreshBase.Mode.BOTH);
    }

    public void refreshComplete() {
        setRefreshing(false);
        mLoading = false;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Kept here instead of being passed to View, so dispatchTouchEvent is what calls it.
        mTouchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchListener != null) {
            // Sees each event before any child does; its return value is ignored, so it cannot
            // consume a touch.
            mTouchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
