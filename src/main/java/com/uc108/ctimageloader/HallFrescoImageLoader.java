/*
 * Sets Fresco controllers on CtSimpleDraweView. loadImage goes through HallImageLoader with
 * animations playing and no listener; displaySmallAvatar builds its own request with resize
 * options.
 */
package com.uc108.ctimageloader;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

/**
 * Short forms for loading a URL into a view. An empty URL clears the view.
 */
public class HallFrescoImageLoader {

    /** Side in px that small avatars and icons are decoded down to. */
    private static final int SMALL_SIZE = 160;

    public static void loadImage(CtSimpleDraweView view, String url) {
        HallImageLoader.getInstance().loadImage(view, TextUtils.isEmpty(url) ? null : Uri.parse(url), true, null);
    }

    /**
     * Loads a small image (avatar, icon), decoded at a small size.
     */
    public static void displaySmallAvatar(CtSimpleDraweView view, String url) {
        if (TextUtils.isEmpty(url)) {
            loadImage(view, url);
            return;
        }
        // The resize options make the pipeline decode down to about 160 px per side; passing the
        // old controller lets Fresco reuse it instead of building a new one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(SMALL_SIZE, SMALL_SIZE)).build())
                .setOldController(view.getController())
                .build());
    }
}
