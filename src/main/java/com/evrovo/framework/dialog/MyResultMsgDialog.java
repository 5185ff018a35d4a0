package com.evrovo.framework.dialog;

import android.app.Activity;

/**
 * Shows the evaluator's full result of a line.
 */
public class MyResultMsgDialog {

    public static void ShowDialog(Activity activity, String msg) {
        AlertDialog.showDialog(activity, "评测结果", msg);
    }
}
