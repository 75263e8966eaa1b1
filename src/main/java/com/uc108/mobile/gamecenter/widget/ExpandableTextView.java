/*
 * Builds its two children in code, a text with a toggle below it, and decides only after layout
 * whether the toggle is needed. setText shows the text uncapped and posts showState so the line
 * count is known by then. The toggle flips mCollapsed, records it for the position and reapplies
 * the cap.
 */
package com.uc108.mobile.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc108.mobile.gamecenter.R;

/**
 * A text that shows at most MAX_COLLAPSED_LINES lines with a toggle to show it whole. The
 * collapsed state of each list position is kept in the caller's SparseBooleanArray, so a recycled
 * row shows the state of the position it now holds.
 */
public class ExpandableTextView extends LinearLayout {

    private static final int MAX_COLLAPSED_LINES = 4;

    private TextView mTextView;
    private TextView mToggleView;
    /**
     * True means capped at MAX_COLLAPSED_LINES; the value for a row is reloaded from the caller's
     * array in setText.
     */
    private boolean mCollapsed = true;
    private SparseBooleanArray mCollapsedStatus;
    /**
     * The key into mCollapsedStatus for the row this view shows now.
     */
    private int mPosition;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextColor(getResources().getColor(R.color.text_dark));
        addView(mTextView);
        mToggleView = new TextView(context);
        mToggleView.setTextColor(getResources().getColor(R.color.theme_blue));
        mToggleView.setVisibility(GONE);
        addView(mToggleView);
        mToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCollapsed = !mCollapsed;
                if (mCollapsedStatus != null) {
                    mCollapsedStatus.put(mPosition, mCollapsed);
                }
                showState();
            }
        });
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        // A position that was never toggled defaults to collapsed.
        mCollapsed = collapsedStatus.get(position, true);
        // The cap is lifted first so the posted showState sees the full line count, not the cap
        // left from the previous row.
        mTextView.setMaxLines(Integer.MAX_VALUE);
        mTextView.setText(text);
        mToggleView.setVisibility(GONE);
        // Posted because getLineCount is 0 until the new text has been laid out.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                showState();
            }
        });
    }

    private void showState() {
        // The toggle hides only when the text fits and no cap is applied; a 3-line text stays
        // plain, and a 6-line text gets the toggle. The maxLines test keeps the toggle on a capped
        // text so it can still be expanded.
        if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES && mTextView.getMaxLines() == Integer.MAX_VALUE) {
            mToggleView.setVisibility(GONE);
            return;
        }
        mToggleView.setVisibility(VISIBLE);
        // Collapsed caps the text at 4 lines; expanded removes the cap.
        mTextView.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        mToggleView.setText(mCollapsed ? R.string.expand : R.string.collapse);
    }
}
