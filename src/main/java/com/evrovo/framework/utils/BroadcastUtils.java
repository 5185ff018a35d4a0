package com.evrovo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovo.framework.bean.SerializableMap;

/**
 * Hands requests to the parts of the app outside this module by broadcast: web pages and screens
 * to open, and points earned for a task.
 */
public class BroadcastUtils {

    public static final String ACTION_OPEN_WEB = "com.evrovo.action.OPEN_WEB";
    public static final String ACTION_ADD_POINT = "com.evrovo.action.ADD_POINT";
    public static final String ACTION_OPEN_ACTIVITY = "com.evrovo.action.OPEN_ACTIVITY";
    public static final String ACTION_OPEN_MEMBER = "com.evrovo.action.OPEN_MEMBER";

    /**
     * The learner finished task in module moduleId; id is what was done, such as an oral unit.
     */
    public static void addPoint(Context context, String task, String moduleId, String id) {
        context.sendBroadcast(new Intent(ACTION_ADD_POINT)
                .setPackage(context.getPackageName())
                .putExtra("task", task)
                .putExtra("moduleId", moduleId)
                .putExtra("id", id));
    }

    /**
     * Opens the screen numbered type with params as its extras; params may be null.
     */
    public static void openActivity(Activity activity, int type, Bundle params) {
        activity.sendBroadcast(new Intent(ACTION_OPEN_ACTIVITY)
                .setPackage(activity.getPackageName())
                .putExtra("type", type)
                .putExtras(params == null ? new Bundle() : params));
    }

    /**
     * Opens the membership page from the place numbered source, offering the membership kind
     * vipType.
     */
    public static void openMemberActivity(Activity activity, String source, String vipType) {
        activity.sendBroadcast(new Intent(ACTION_OPEN_MEMBER)
                .setPackage(activity.getPackageName())
                .putExtra("source", source)
                .putExtra("vipType", vipType));
    }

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
