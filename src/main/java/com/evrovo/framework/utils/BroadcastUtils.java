package com.evrovo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands requests to the parts of the app outside this module by broadcast: points earned for a
 * task, and screens opened by their number.
 */
public class BroadcastUtils {

    public static final String ACTION_ADD_POINT = "com.evrovo.action.ADD_POINT";
    public static final String ACTION_OPEN_ACTIVITY = "com.evrovo.action.OPEN_ACTIVITY";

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
     * Opens the screen numbered type with params as its extras.
     */
    public static void openActivity(Activity activity, int type, Bundle params) {
        activity.sendBroadcast(new Intent(ACTION_OPEN_ACTIVITY)
                .setPackage(activity.getPackageName())
                .putExtra("type", type)
                .putExtras(params));
    }
}
