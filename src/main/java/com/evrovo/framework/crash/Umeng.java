package com.evrovo.framework.crash;

import android.content.Context;

import com.evrovo.framework.utils.LogUtils;

/**
 * Error reporting of the app. No analytics service is reached from here: reports go to the log.
 */
public class Umeng {

    private static final Umeng sInstance = new Umeng();

    public static Umeng getInstance() {
        return sInstance;
    }

    public void reportError(Context context, String error) {
        LogUtils.e("reportError: " + error);
    }

    /**
     * The app's modules that click events are reported under.
     */
    public enum UmengEventModule {
        dubbingShow,
        advance
    }

    /**
     * Reports a click event of the module to the log.
     */
    public static void reportUmengOnClick(Context context, UmengEventModule module, String event, String label, String value) {
        LogUtils.e("click: " + module + " " + event + " " + label + " " + value);
    }
}
