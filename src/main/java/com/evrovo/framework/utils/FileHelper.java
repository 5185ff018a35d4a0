package com.evrovo.framework.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Helpers for files on the device.
 */
public class FileHelper {

    /**
     * True when path names an existing file; false for an empty path.
     */
    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
