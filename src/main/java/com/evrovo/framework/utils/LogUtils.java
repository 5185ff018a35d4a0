package com.evrovo.framework.utils;

import android.util.Log;

/**
 * The app's log front. Messages go to logcat under one tag.
 */
public class LogUtils {

    private static final String TAG = "YYB";

    /**
     * Debug messages are printed only while this is true.
     */
    private static boolean sDebuggable = true;

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    public static void d(String msg) {
        if (sDebuggable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
