/*
 * Bitmap helpers: stacking two bitmaps into one, and shrinking a bitmap until its JPEG fits a size
 * limit.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * One bitmap with top above bottom, as wide as the wider of the two; the rest is white.
     */
    public static Bitmap add2Bitmap(Bitmap top, Bitmap bottom) {
        Bitmap result = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }

    /**
     * Shrinks the bitmap until its JPEG is at most maxKb kilobytes and neither side is over
     * maxSide pixels.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKb, int maxSide) {
        Bitmap result = bitmap;
        // Starts with the longest side capped at maxSide. Example: 2000 x 1000 with maxSide 1000
        // gives a scale of 0.5, so 1000 x 500. Each oversize JPEG then cuts the scale by 0.8, to
        // 800 x 400, then 640 x 320.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        while (true) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            if (w != result.getWidth() || h != result.getHeight()) {
                // Each pass scales from the original, not from the last result; a bitmap that
                // already fits comes back as the same object.
                result = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The 1 x 1 floor ends the loop for a limit no image can meet.
            if (out.size() <= maxKb * 1024 || (w == 1 && h == 1)) {
                return result;
            }
            scale *= 0.8f;
        }
    }
}
