/*
 * Base for the local-stars tabs. It keeps the host activity from onAttach, builds each instance's
 * request tag, and lets a tab report its grid's scroll position at the top to the enclosing
 * ObservableRelativeLayout.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.uc108.mobile.gamecenter.profilemodule.widget.scrollvp.ObservableRelativeLayout;

/**
 * A tab of the local stars screen.
 */
public class LocalstarTabFragment extends Fragment {

    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    public String getRequestTag() {
        // The class name plus this instance's hash code ties the tag to this fragment object.
        return getClass().getName() + "@" + hashCode();
    }

    /** Keeps the content told whether the grid is scrolled to its top. */
    protected void initGvScrollStatus(final ObservableRelativeLayout content, AbsListView grid) {
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                View top = view.getChildAt(0);
                // At top means the first visible item is item 0 and its top edge is not above the
                // grid; a grid with no child views counts as at top.
                content.setChildAtTop(first == 0 && (top == null || top.getTop() >= 0));
            }
        });
    }
}
