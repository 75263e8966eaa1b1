/*
 * A RelativeLayout holding a flag, set from outside, that tells whether its scrolling child is at
 * the top; it makes no scroll checks itself.
 */
package com.uc108.mobile.gamecenter.profilemodule.widget.scrollvp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The content of a local-star tab, told whether its grid is scrolled to the top.
 */
public class ObservableRelativeLayout extends RelativeLayout {

    /**
     * Starts true, so before any setChildAtTop call the content counts as being at the top.
     */
    private boolean mChildAtTop = true;

    public ObservableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildAtTop(boolean childAtTop) {
        mChildAtTop = childAtTop;
    }

    public boolean isChildAtTop() {
        return mChildAtTop;
    }
}
