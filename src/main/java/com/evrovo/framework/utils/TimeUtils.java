package com.evrovo.framework.utils;

import java.util.Locale;

/**
 * Time helpers on the wall clock.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * True once more than {@code timeout} ms have passed since {@code startTime}, or when the
     * clock has gone back before {@code startTime}.
     */
    public static boolean isTimeOut(long startTime, long timeout) {
        long elapsed = currentTimeMillis() - startTime;
        return elapsed < 0 || elapsed > timeout;
    }

    /**
     * A count as shown to the learner: below 10000 as it is, from 10000 on in 万, with one
     * decimal when withDecimal is true; 128000 gives "12.8万", or "12万" without the decimal.
     */
    public static String parseNum(int num, boolean withDecimal) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        return withDecimal ? String.format(Locale.CHINA, "%.1f万", num / 10000.0) : num / 10000 + "万";
    }
}
