package com.evrovo.framework.dialog;

import android.app.Activity;

/**
 * The question with two buttons in the newer screens; it shows as ConfirmDialog does.
 */
public class NewConfirmDialog {

    public interface OnConfirmListener extends ConfirmDialog.OnConfirmListener {
    }

    public static void showDialog(Activity activity, String title, String msg, String leftText, String rightText, OnConfirmListener listener) {
        ConfirmDialog.showDialog(activity, title, msg, leftText, rightText, listener);
    }
}
