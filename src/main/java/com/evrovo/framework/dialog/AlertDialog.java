package com.evrovo.framework.dialog;

import android.app.Activity;
import android.text.TextUtils;

/**
 * A message with one button, "确定", that closes it.
 */
public class AlertDialog {

    /**
     * An empty title shows none.
     */
    public static void showDialog(Activity activity, String title, String msg) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? null : title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .setCancelable(false)
                .show();
    }
}
