package com.evrovo.framework.utils;

import android.app.Activity;
import android.content.Intent;

import com.evrovo.framework.bean.SerializableMap;

/**
 * Hands requests to the parts of the app outside this module by broadcast, such as web pages to
 * open.
 */
public class BroadcastUtils {

    public static final String ACTION_OPEN_WEB = "com.evrovo.action.OPEN_WEB";

    /**
     * Opens the web page numbered type with the title and params; isShowTitle shows a title bar,
     * isRefresh reloads the page each time it is shown, and url is the page's own address, when
     * it has one.
     */
    public static void openWebActivity(Activity activity, String title, String type, boolean isShowTitle,
                                       boolean isRefresh, SerializableMap params, String url) {
        activity.sendBroadcast(new Intent(ACTION_OPEN_WEB)
                .setPackage(activity.getPackageName())
                .putExtra("title", title)
                .putExtra("type", type)
                .putExtra("isShowTitle", isShowTitle)
                .putExtra("isRefresh", isRefresh)
                .putExtra("params", params)
                .putExtra("url", url));
    }
}
