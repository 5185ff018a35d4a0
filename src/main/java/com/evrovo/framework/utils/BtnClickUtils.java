package com.evrovo.framework.utils;

import android.os.SystemClock;

/**
 * Guards actions against a second tap. One clock is shared by every caller, so any two guarded
 * actions closer than {@link #INTERVAL} ms count as a double click, unless they are made in the
 * same instant as the last accepted one: one tap's action that is guarded twice (a stop and the
 * new start, a submit and its upload) is taken whole.
 */
public class BtnClickUtils {

    private static final long INTERVAL = 500;

    private static long sLastClickTime;

    private static long sLastClickUptime = -1;

    /**
     * True when the previous accepted call was less than 500 ms ago and not in this same instant;
     * otherwise the call is accepted and its time kept.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = TimeUtils.currentTimeMillis();
        long uptime = SystemClock.uptimeMillis();
        if (uptime != sLastClickUptime && now >= sLastClickTime && now - sLastClickTime < INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        sLastClickUptime = uptime;
        return false;
    }
}
