/*
 * Sizes a dialog to a width in dp given at construction; setMyContent sets the view, clears the
 * window background and applies the width.
 */
package com.uc108.mobile.basecontent.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uc108.mobile.basecontent.R;

/**
 * A dialog without a title whose content is the caller's view, a fixed number of dp wide.
 */
public class SpecialDialog extends Dialog {

    private final int mWidthDp;

    public SpecialDialog(int widthDp, Activity context) {
        super(context, R.style.progress_dialog_theme);
        mWidthDp = widthDp;
    }

    public void setMyContent(View view) {
        setContentView(view);
        Window window = getWindow();
        // Transparent, so only the caller's view draws.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Rounds dp to pixels: 300 dp at density 2.75 gives 825 + 0.5, which the cast turns into
        // 825.
        lp.width = (int) (mWidthDp * getContext().getResources().getDisplayMetrics().density + 0.5f);
        window.setAttributes(lp);
    }
}
