/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.xs;

import android.content.Context;

import com.xs.impl.UploadLogListener;

/**
 * Base of {@link SingEngine}, holding the static helpers.
 */
public class BaseSingEngine {

    /**
     * Code reported by {@link #uploadLog}, since there is nowhere to upload to.
     */
    public static final int ERR_UPLOAD_UNAVAILABLE = 1002;

    /**
     * Nothing is uploaded; the listener is told so at once with a non-zero code.
     */
    public static void uploadLog(Context context, String appKey, String userId, UploadLogListener listener) {
        if (listener != null) {
            listener.uploadLogCallback(ERR_UPLOAD_UNAVAILABLE, "log upload is not available");
        }
    }
}
