/*
 * Shows a non-cancelable dialog from one static call, and two seconds later, on the main thread,
 * closes it and calls the listener.
 */
package com.evrovo.book.questionbank.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.evrovo.book.R;

/**
 * Shows "交换角色" for two seconds when a dialogue's roles swap, then closes and tells the
 * listener.
 */
public class NewRoleSwitchAnimDialog {

    private static final long SHOW_TIME = 2000;

    public interface OnRoleSwitchAnimListener {
        void animComplete();
    }

    public static void showDialog(Activity activity, OnRoleSwitchAnimListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.role_switch_anim_dialog);
        dialog.setCancelable(false);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A destroyed activity skips both the dismiss and the callback; an activity that is
            // only finishing still has the dialog dismissed, but the listener is not called.
            if (activity.isDestroyed()) {
                return;
            }
            dialog.dismiss();
            if (activity.isFinishing()) {
                return;
            }
            listener.animComplete();
        }, SHOW_TIME);
    }
}
