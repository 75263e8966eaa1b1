package com.uc108.ctimageloader.listener;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Told when an image that HallImageLoader loads into a view is set (with its size) or fails.
 * Override the callbacks you need.
 */
public class CtControllerListener extends BaseControllerListener<ImageInfo> {
}
