package com.evrovo.framework.crash;

import android.content.Context;

import com.evrovo.framework.utils.LogUtils;

/**
 * Records caught exceptions that the app wants kept, with where they happened.
 */
public class CrashHandler {

    public static void handleException(Context context, String type, Throwable e, String where) {
        LogUtils.e(type + " @ " + where);
        LogUtils.e(e);
    }
}
