/*
 * A GridView for the local celebrity grid that keeps only the two-argument constructor, the one
 * XML inflation calls.
 */
package com.uc108.mobile.gamecenter.profilemodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of local celebrities.
 */
public class LocalstarGridView extends GridView {

    public LocalstarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
