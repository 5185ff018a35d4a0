/*
 * Shows a two-button modal dialog that closes only when the tapped button's handler returns true.
 * Cancelling by the back key or a tap outside is turned off.
 */
package com.evrovo.framework.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A question with two buttons. A button's handler returns true to close the dialog.
 */
public class ConfirmDialog {

    public interface OnConfirmListener {

        boolean doLeftBtn();

        boolean doRightBtn();
    }

    /**
     * With the buttons "取消" and "确定".
     */
    public static void showDialog(Activity activity, String title, String msg, OnConfirmListener listener) {
        showDialog(activity, title, msg, "取消", "确定", listener);
    }

    public static void showDialog(Activity activity, String title, String msg, String leftText, String rightText, OnConfirmListener listener) {
        // Both buttons get null listeners when built and are wired after show(). The builder's
        // listeners would always dismiss the dialog, and getButton needs the dialog shown.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? null : title)
                .setMessage(msg)
                .setNegativeButton(leftText, null)
                .setPositiveButton(rightText, null)
                .setCancelable(false)
                .show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            // Returning false leaves the dialog open, with both buttons still active.
            if (listener.doLeftBtn()) {
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener.doRightBtn()) {
                dialog.dismiss();
            }
        });
    }
}
