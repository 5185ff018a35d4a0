/*
 * Shows a one-button modal dialog and leaves its closing to the listener's answer.
 */
package com.evrovo.framework.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A message with one button, "确定".
 */
public class AlertDialog {

    public interface OnAlertListener {

        /**
         * Returns true to close the dialog.
         */
        boolean doSureBtn();
    }

    public static void showDialog(Activity activity, String title, String msg) {
        // The default listener returns true, so here the button always closes the dialog.
        showDialog(activity, title, msg, () -> true);
    }

    public static void showDialog(Activity activity, String title, String msg, OnAlertListener listener) {
        // The button gets a null listener and is wired after show(), because the builder's
        // listener would close the dialog on every tap and getButton needs the dialog shown. An
        // empty title becomes no title.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? null : title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .setCancelable(false)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener.doSureBtn()) {
                dialog.dismiss();
            }
        });
    }
}
