/*
 * Gives every RecyclerView cell the same offset on all four sides, so neighbouring cells end up a
 * full space apart.
 */
package com.uc108.mobile.gamecenter.profilemodule.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An even gap around every cell of a list or grid: half of the space on each side.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer half: a space of 22 gives 11 per side and 22 between cells, while an odd 23 also
        // gives 11, so 22.
        int half = mSpace / 2;
        outRect.set(half, half, half, half);
    }
}
