/*
 * Offers two ways to load. loadImage with a view sets a new Fresco controller on it; loadImage
 * with a URL asks the image pipeline for a decoded image and reports it through
 * CtImageLoadingListener. Both need Fresco running, so init must be called first, once per
 * process. getInstance gives the one shared loader, which holds no state of its own.
 */
package com.uc108.ctimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.soloader.SoLoader;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

/**
 * The app's image loader, over Fresco: loads an image URI into a view, or a URL into a bitmap.
 */
public class HallImageLoader {

    private static HallImageLoader sInstance;

    /**
     * Synchronized so two threads calling at once still get the same instance.
     */
    public static synchronized HallImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new HallImageLoader();
        }
        return sInstance;
    }

    /**
     * Starts Fresco once for the app. The pipeline decodes in Java (no native code).
     */
    public static void init(Context context) {
        // Later calls return here, leaving the first configuration in place.
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        if (context.getApplicationInfo().nativeLibraryDir == null) {
            // A host with no native library folder (the JVM host): SoLoader then only asks
            // System.loadLibrary, and this pipeline loads no native code anyway.
            SoLoader.setInTestMode();
        }
        Fresco.initialize(context, config);
    }

    /**
     * Loads the image at uri into view; the listener (may be null) is told when it is set.
     */
    public void loadImage(CtSimpleDraweView view, Uri uri, boolean autoPlayAnimations, CtControllerListener listener) {
        // setOldController hands over the view's current controller so Fresco can reuse it; a null
        // listener means no callbacks.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlayAnimations)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build());
    }

    /**
     * Loads the image at url into a bitmap, off the main thread; the listener gets a copy of it
     * with status 0, or status 1 and null when the load fails.
     */
    public void loadImage(final String url, final CtImageLoadingListener listener) {
        // Called synchronously, before the fetch starts; the listener must not be null.
        listener.onLoadingStarted(url, null);
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(url), null);
        // CallerThreadExecutor runs these callbacks on whichever thread the pipeline delivers the
        // result on, so listeners must switch threads themselves before touching views.
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    listener.onLoadingComplete(1, url, null, null, null);
                } else {
                    // The pipeline's bitmap is only valid during this callback, so the listener
                    // gets an immutable copy it can keep.
                    listener.onLoadingComplete(0, url, null, bitmap.copy(bitmap.getConfig(), false), null);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failure reports the same status 1 as a null bitmap.
                listener.onLoadingComplete(1, url, null, null, null);
            }
        }, CallerThreadExecutor.getInstance());
    }
}
