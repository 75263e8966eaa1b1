/*
 * Single-field record handed out by PortraitImageDataOperator.
 */
package com.uc108.ctimageloader.data;

/**
 * An image kept on the device for a user: its URL.
 */
public class ImageData {
    public String url;
}
