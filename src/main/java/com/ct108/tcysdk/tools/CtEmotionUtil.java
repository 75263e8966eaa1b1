/*
 * Wraps a text in a SpannableString and covers every occurrence of each TypeAnalysisHelper code
 * with an ImageSpan of drawable tcy_emotion_ plus that code's index.
 */
package com.ct108.tcysdk.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Draws the emotion codes of a text as their images.
 */
public class CtEmotionUtil {

    public static SpannableString getEmotionString(Context context, String text) {
        SpannableString span = new SpannableString(text);
        // Each image is 20 density-independent pixels on a side: 40 pixels on a screen with
        // density 2.0.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < TypeAnalysisHelper.emotion_String.length; i++) {
            String code = TypeAnalysisHelper.emotion_String[i];
            int id = context.getResources().getIdentifier("tcy_emotion_" + i, "drawable", context.getPackageName());
            // The search resumes after the end of each match, so repeated codes are each covered
            // and matches of one code never overlap.
            for (int at = text.indexOf(code); at >= 0; at = text.indexOf(code, at + code.length())) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(drawable), at, at + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
