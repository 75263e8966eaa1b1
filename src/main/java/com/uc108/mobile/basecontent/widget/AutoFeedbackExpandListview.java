/*
 * Lets an expandable list report its full height when it sits inside a scrolling parent.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An expandable list that is as tall as all its rows, for use inside a scrolling list.
 */
public class AutoFeedbackExpandListview extends ExpandableListView {

    public AutoFeedbackExpandListview(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the 30 bits a MeasureSpec holds; AT_MOST with that
        // size lets every row count toward the height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
