package com.evrovo.framework.utils;

/**
 * Time helpers on the wall clock.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * True once more than {@code timeout} ms have passed since {@code startTime}.
     */
    public static boolean isTimeOut(long startTime, long timeout) {
        return currentTimeMillis() - startTime > timeout;
    }
}
