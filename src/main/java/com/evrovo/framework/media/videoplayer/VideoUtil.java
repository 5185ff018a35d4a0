package com.evrovo.framework.media.videoplayer;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen helpers of the video and full-screen pages.
 */
public class VideoUtil {

    /**
     * Hides the screen's action bar, its own or the support one, so the content fills the top.
     */
    public static void hideActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
        if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
    }
}
