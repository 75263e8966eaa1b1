/*
 * Turns a vertical drag on a child view into pull-to-refresh. onInterceptTouchEvent watches each
 * gesture. Once the drag passes the touch slop toward an end that the mode allows, and the
 * subclass says the child sits at that end, it sets mPulling and takes the gesture. onTouchEvent
 * then shows that end's LoadingLayout and switches its label at mThreshold. On release it either
 * calls the listener and enters the refreshing state, or resets. While refreshing, every touch
 * goes to the child until the caller calls onRefreshComplete after the refresh callback.
 */
package com.cymevo.m.widgets.ctpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.PxUtils;

/**
 * The app's pull-to-refresh container: a view that, pulled down at its top or up at its end
 * further than a threshold and let go, calls the refresh listener, and shows a label while pulled
 * and until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * True for the modes that allow a pull down at the top; end() works the same way for a
         * pull up at the bottom.
         */
        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels of one end: shown while pulled, past the threshold, and while refreshing. */
    public static class LoadingLayout extends TextView {
        /**
         * Default labels for pulling, for being past the threshold and for refreshing;
         * onTouchEvent reads these fields directly.
         */
        CharSequence mPull = "下拉刷新";
        CharSequence mRelease = "松开刷新";
        CharSequence mRefreshing = "正在加载…";

        public LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = PxUtils.dip2px(12);
            setPadding(pad, pad, pad, pad);
            // Hidden until a pull starts; onTouchEvent shows it and onRefreshComplete hides it
            // again.
            setVisibility(GONE);
        }

        public void setPullLabel(CharSequence label) {
            mPull = label;
        }
    }

    private final int mTouchSlop;
    /**
     * Drag distance in px from the touch-down point that separates a release that refreshes from
     * one that snaps back.
     */
    private final int mThreshold = PxUtils.dip2px(60);
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private T mRefreshableView;
    protected LoadingLayout mHeaderLayout;
    protected LoadingLayout mFooterLayout;
    private float mDownY;
    /** 1 pulling at the start, -1 at the end, 0 not pulling. */
    private int mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both layouts exist before createRefreshableView runs, so subclass constructors can place
        // them. createRefreshableView is called from this constructor, before any subclass field
        // initializers run, so it must not rely on subclass fields.
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mFooterLayout.setPullLabel("上拉加载");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** The labels of the start and/or end layouts. */
    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Returns the footer only when just the end is asked for; any other pair, including both
        // or neither, gives the header.
        return includeEnd && !includeStart ? mFooterLayout : mHeaderLayout;
    }

    /**
     * Ends the refreshing state and any pull, and hides both layouts; until this runs after a
     * refresh callback, the container ignores every new pull.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = 0;
        mHeaderLayout.setVisibility(GONE);
        mFooterLayout.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a refresh the child gets every touch.
        if (mRefreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts unpulled; the down point is the origin for both the slop test
            // here and the threshold test in onTouchEvent.
            mDownY = event.getY();
            mPulling = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - mDownY;
            // Example: with a slop of 8 px, a move 10 px below the down point sets mPulling to 1
            // when the child is at its top and the mode allows start. A move of 5 px leaves it 0,
            // and the child keeps the gesture.
            if (dy > mTouchSlop && mMode.start() && isReadyForPullStart()) {
                mPulling = 1;
            } else if (dy < -mTouchSlop && mMode.end() && isReadyForPullEnd()) {
                mPulling = -1;
            }
        }
        // Returning true once hands the rest of the gesture to onTouchEvent.
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach here without an intercepted pull, such as a down the child did not
        // take, are left unhandled.
        if (mPulling == 0 || mRefreshing) {
            return false;
        }
        LoadingLayout layout = mPulling > 0 ? mHeaderLayout : mFooterLayout;
        // Say mThreshold is 120 px: down at y 100 and now at y 260 gives 160, which is past, so
        // the release label shows; at y 180 the distance is 80 and the pull label shows.
        boolean past = Math.abs(event.getY() - mDownY) > mThreshold;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                layout.setVisibility(VISIBLE);
                layout.setText(past ? layout.mRelease : layout.mPull);
                return true;
            case MotionEvent.ACTION_UP:
                // Without a listener, a release past the threshold snaps back like a short one.
                if (past && mListener != null) {
                    // Set before the callback so the layout keeps its refreshing label and no new
                    // pull starts, even if the listener returns at once.
                    mRefreshing = true;
                    layout.setVisibility(VISIBLE);
                    layout.setText(layout.mRefreshing);
                    if (mPulling > 0) {
                        mListener.onPullDownToRefresh(this);
                    } else {
                        mListener.onPullUpToRefresh(this);
                    }
                    return true;
                }
                onRefreshComplete();
                return true;
            // A cancelled gesture resets without refreshing.
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }
}
