/*
 * Shows a modal dialog with three buttons. Each button first dismisses the dialog and then calls
 * the matching listener method.
 */
package com.evrovo.book.newspeechassessment;

import android.app.Activity;
import android.app.Dialog;

import com.evrovo.book.R;

/**
 * Asks a learner who leaves a dialogue whether to go on, start again or leave.
 */
public class NewSpeechDialogueExitDialog {

    public interface onClick {
        void Continue();

        void Agin();

        void Exit();
    }

    public static void showDialog(Activity activity, onClick listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.newspeech_dialogue_exit_dialog);
        // Back presses and taps outside are ignored, so the only way out shown here is a button,
        // and each button reports a choice.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_continue).setOnClickListener(v -> {
            dialog.dismiss();
            listener.Continue();
        });
        dialog.findViewById(R.id.btn_again).setOnClickListener(v -> {
            dialog.dismiss();
            listener.Agin();
        });
        dialog.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            dialog.dismiss();
            listener.Exit();
        });
        dialog.show();
    }
}
