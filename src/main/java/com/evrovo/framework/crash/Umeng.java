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
     * The app's modules that clicks are reported for.
     */
    public enum UmengEventModule {
        advance
    }

    /**
     * Reports a click in module on the page pageId, the control eventId; it goes to the log.
     */
    public static void reportUmengOnClick(Context context, UmengEventModule module, String pageId, String eventId, String eventName) {
        LogUtils.d("reportUmengOnClick: " + module + " " + pageId + " " + eventId + " " + eventName);
    }
}
