package com.evrovo.book.newspeechassessment;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.evrovo.book.R;

/**
 * The help menu of the evaluation screens: network, recording and low-score advice, and, when
 * isShowService, feedback and customer service.
 */
public class NewSpeech1Dialog {

    public interface OnChoiceListener {
        /**
         * choice is 0 network, 1 recording, 2 low score, 3 feedback, 4 customer service.
         */
        void onChoice(int choice);
    }

    public static void showDialog(Activity activity, boolean isShowService, OnChoiceListener listener) {
        int[] ids = {R.string.newspeech_help_network, R.string.newspeech_help_record, R.string.newspeech_help_low,
                R.string.stu_homework_feedback, R.string.stu_homework_service};
        String[] items = new String[isShowService ? ids.length : 3];
        for (int i = 0; i < items.length; i++) {
            items[i] = activity.getString(ids[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.stu_homework_help)
                .setItems(items, (dialog, which) -> listener.onChoice(which))
                .show();
    }
}
