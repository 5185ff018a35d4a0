package com.evrovo.framework.utils;

/**
 * Guards actions against a second tap. One clock is shared by every caller, so any two guarded
 * actions closer than {@link #INTERVAL} ms count as a double click.
 */
public class BtnClickUtils {

    private static final long INTERVAL = 500;

    private static long sLastClickTime;

    /**
     * True when the previous accepted call was less than 500 ms ago; otherwise the call is
     * accepted and its time kept.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = TimeUtils.currentTimeMillis();
        if (now - sLastClickTime < INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
