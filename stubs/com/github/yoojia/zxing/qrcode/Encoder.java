/*
 * Stand-in for the yoojia QR-code wrapper (com.github.yoojia.zxing.qrcode.Encoder), not served:
 * its Builder and encode hand on to ZXing core, so the bitmap is a real QR code of the text.
 */
package com.github.yoojia.zxing.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a QR bitmap by asking ZXing's QRCodeWriter for a module matrix at the requested size,
 * then painting each cell in the code or background colour.
 */
public class Encoder {

    private final int mBackgroundColor, mCodeColor, mWidth, mHeight, mPadding;

    private Encoder(Builder b) {
        mBackgroundColor = b.mBackgroundColor;
        mCodeColor = b.mCodeColor;
        mWidth = b.mWidth;
        mHeight = b.mHeight;
        mPadding = b.mPadding;
    }

    /** The QR code of the text, or null when ZXing cannot encode it. */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, mPadding);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);
        } catch (WriterException e) {
            return null;
        }
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? mCodeColor : mBackgroundColor;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static class Builder {
        private int mBackgroundColor = 0xffffffff, mCodeColor = 0xff000000, mWidth = 200, mHeight = 200, mPadding;

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setCodeColor(int color) {
            mCodeColor = color;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setOutputBitmapPadding(int padding) {
            mPadding = padding;
            return this;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
