package com.evrovo.yyb.chinese.pointread.dialog;

import android.app.Activity;

import com.evrovo.book.questionbank.dialog.CountDownTimeAnimDialog;

/**
 * The countdown before a point-read recording starts.
 */
public class PointReadCountDownAnimDialog {

    /**
     * Counts down, then tells listener. animName names the SVGA animation of the mode
     * ("chinese_pr_recite_countdown.svga" or "chinese_pr_read_countdown.svga"); this build has no
     * SVGA player, so both modes show CountDownTimeAnimDialog's counted seconds.
     */
    public static void showDialog(Activity activity, String animName, CountDownTimeAnimDialog.OnCountDownTimeAnimListener listener) {
        CountDownTimeAnimDialog.showDialog(activity, listener);
    }
}
