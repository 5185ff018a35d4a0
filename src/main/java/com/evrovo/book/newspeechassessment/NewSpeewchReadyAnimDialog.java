/*
 * Shows a dialog that cannot be cancelled, with a number counting down from COUNT. One Runnable on
 * the main looper changes the number once a second and re-posts itself. After the last number it
 * dismisses the dialog and calls the listener.
 */
package com.evrovo.book.newspeechassessment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evrovo.book.R;

/**
 * Counts 3, 2, 1 before a dialogue starts, a second each, then closes and tells the listener.
 */
public class NewSpeewchReadyAnimDialog {

    private static final int COUNT = 3;

    public interface OnCountDownTimeAnimListener {
        void animComplete();
    }

    public static void showDialog(Activity activity, OnCountDownTimeAnimListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.newspeech_ready_anim_dialog);
        dialog.setCancelable(false);
        TextView countText = dialog.findViewById(R.id.tv_count);
        dialog.show();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int mCount = COUNT;

            @Override
            public void run() {
                // With COUNT at 3, the numbers 3, 2 and 1 appear at 0, 1 and 2 seconds. The fourth
                // run, at 3 seconds, finds 0 and closes the dialog, so the listener is called
                // about 3 s after the dialog appears.
                if (mCount > 0) {
                    countText.setText(String.valueOf(mCount--));
                    handler.postDelayed(this, 1000);
                } else {
                    dialog.dismiss();
                    listener.animComplete();
                }
            }
        });
    }
}
