package com.evrovo.framework.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /**
     * Saves a picture given in base64 (a "data:...;base64," prefix is allowed) as name in the
     * shared Pictures folder and has the gallery take it in; false when the data is empty or no
     * base64, or the file cannot be written.
     */
    public static boolean saveImageToGallery(Context context, String imgData, String name) {
        if (TextUtils.isEmpty(imgData)) {
            return false;
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(imgData.substring(imgData.indexOf(',') + 1), Base64.DEFAULT));
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }

    /**
     * The file's size in bytes, 0 when there is no such file.
     */
    public static long getFileSize(File file) {
        return file.isFile() ? file.length() : 0L;
    }

    /**
     * Deletes the files in the folder at path, keeping the folder.
     */
    public static void deleteDirAllFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
