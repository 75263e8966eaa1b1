package com.uc108.gamecenter.commonutils.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Small helpers the screens share: the double-click guard and input filters.
 */
public class CommonUtils {

    private static long lastClickTime = 0;

    /**
     * True for a second call within 500 ms of the previous one.
     */
    public static boolean isFastDouleClick() {
        return isFastDouleClick(500);
    }

    /**
     * True for a second call within the given milliseconds of the previous one.
     */
    public static boolean isFastDouleClick(long ms) {
        long time = System.currentTimeMillis();
        boolean fast = Math.abs(time - lastClickTime) < ms;
        lastClickTime = time;
        return fast;
    }

    /**
     * Keeps blanks out of the text typed into the field, beside the filters it already has.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter noSpace = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().contains(" ") ? source.toString().replace(" ", "") : null;
            }
        };
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = noSpace;
        editText.setFilters(filters);
    }
}
