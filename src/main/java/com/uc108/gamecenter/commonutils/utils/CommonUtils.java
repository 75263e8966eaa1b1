package com.uc108.gamecenter.commonutils.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

    private static long sLastClick;
    private static long sLastLongClick;

    /**
     * True for a tap within 500 ms of the last one let through, which is then dropped.
     */
    public static synchronized boolean isFastDouleClick() {
        long now = SystemClock.uptimeMillis();
        if (sLastClick != 0 && now - sLastClick < 500) {
            return true;
        }
        sLastClick = now;
        return false;
    }

    /**
     * As isFastDouleClick, with a window of 1.5 s.
     */
    public static synchronized boolean isFastDouleClickLong() {
        long now = SystemClock.uptimeMillis();
        if (sLastLongClick != 0 && now - sLastLongClick < 1500) {
            return true;
        }
        sLastLongClick = now;
        return false;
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
        if (time >= today && time < today + 86400000L) {
            return "今天";
        }
        if (time >= today - 86400000L && time < today) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * The time of day of a time in ms, with its date when it is not today.
     */
    public static String getShowTime(long time) {
        String date = getShowDate(time);
        String clock = new SimpleDateFormat("HH:mm").format(new Date(time));
        return "今天".equals(date) ? clock : date + " " + clock;
    }
}
