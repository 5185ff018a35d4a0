package com.evrovo.book.speechassessment.manmachine.dialog;

import android.app.Activity;

import com.evrovo.framework.dialog.AlertDialog;

/**
 * The outcome of a man-machine dialogue: passed when every line the learner read scored 70 or
 * more.
 */
public class DialogueResultDialog {

    public static void showDialog(Activity activity, boolean isSuccess) {
        AlertDialog.showDialog(activity, "对话完成", isSuccess ? "挑战成功！每句都在70分以上。" : "挑战失败，有句子低于70分，再练练吧。");
    }
}
