package com.evrovo.framework.media.videoplayer;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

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

    /**
     * Length in ms of the audio at path, a file or an address; 0 when it cannot be read.
     */
    public static long getRingDuring(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
