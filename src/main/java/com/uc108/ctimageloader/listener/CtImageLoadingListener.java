/*
 * Callback pair for HallImageLoader's view-less load: onLoadingStarted before the fetch, then
 * onLoadingComplete once with the result.
 */
package com.uc108.ctimageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told when an image loaded without a view starts and ends. status 0 means the bitmap is there;
 * any other status means the load failed and the bitmap is null.
 */
public interface CtImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingComplete(int status, String imageUri, View view, Bitmap bitmap, String imagePath);
}
