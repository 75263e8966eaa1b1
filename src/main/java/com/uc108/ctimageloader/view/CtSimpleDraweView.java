/*
 * Adds a circle-cropping switch to SimpleDraweeView; image loading itself goes through controllers
 * set by HallImageLoader and HallFrescoImageLoader.
 */
package com.uc108.ctimageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco drawee view that the app's image loaders fill.
 */
public class CtSimpleDraweView extends SimpleDraweeView {

    public CtSimpleDraweView(Context context) {
        super(context);
    }

    public CtSimpleDraweView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image cut to a circle, or as it is.
     */
    public void setRoundAsCircle(boolean roundAsCircle) {
        // Null rounding params remove any rounding set before.
        getHierarchy().setRoundingParams(roundAsCircle ? RoundingParams.asCircle() : null);
    }
}
