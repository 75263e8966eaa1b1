/*
 * Static helpers for screens: a click-rate guard whose last click time all callers share, an
 * EditText filter, and formatters for days, times and play counts. getShowTime asks getShowDate
 * for the day label and puts the clock time after it, or alone for today.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Small helpers the screens share: the double-click guard and input filters.
 */
public class CommonUtils {

    /**
     * One value for every isFastDouleClick variant, so a tap on one button quickly followed by a
     * tap on another also counts as a double click.
     */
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
        long time = SystemClock.elapsedRealtime();
        // Math.abs also catches a stored time later than now. The time is stored even when the
        // click is rejected, so steady tapping faster than ms keeps every tap after the first
        // rejected.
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
                // Returning null keeps the typed text as it is; otherwise the text with its spaces
                // removed goes in instead, e.g. pasting "a b" inserts "ab". Only the plain space
                // character is removed.
                return source.toString().contains(" ") ? source.toString().replace(" ", "") : null;
            }
        };
        // The old filters are copied so that limits such as a maximum length keep working; the new
        // filter is put after them.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = noSpace;
        editText.setFilters(filters);
    }

    /**
     * As isFastDouleClick, with a window of 1.5 s.
     */
    public static boolean isFastDouleClickLong() {
        return isFastDouleClick(1500);
    }

    /**
     * The day of a time in ms: "今天", "昨天", or the date.
     */
    public static String getShowDate(long time) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        // 86400000 ms is one day, so today is from this midnight up to the next, and yesterday is
        // the day before this midnight; later times fall through to the date.
        if (time >= today && time < today + 86400000L) {
            return "今天";
        }
        if (time >= today - 86400000L && time < today) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * The time of day of a time in ms, after its day when that is not today.
     */
    public static String getShowTime(long time) {
        String date = getShowDate(time);
        String clock = new SimpleDateFormat("HH:mm").format(new Date(time));
        return "今天".equals(date) ? clock : date + " " + clock;
    }

    /**
     * A count as shown: as it is under 10000, else in 万 with one decimal (e.g. 12345 gives
     * "1.2万"), followed by the unit.
     */
    public static String getShowPlayNum(int num, String unit) {
        if (num < 10000) {
            return num + unit;
        }
        // %.1f rounds, while StringUtils.getShowText cuts: 19999 gives 1.9999, shown as "2.0万".
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(java.util.Locale.US, "%.1f万", num / 10000.0) + unit;
    }
}
