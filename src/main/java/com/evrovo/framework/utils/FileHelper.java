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
     * True when path names an existing file or folder; false for an empty path.
     */
    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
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

    /**
     * Deletes the files in the folder at path whose names end with suffix, keeping its folders.
     */
    public static void deleteFileSuffix(String path, String suffix) {
        renameFileSuffix(path, suffix, null);
    }

    /**
     * Renames the files in the folder at path whose names end with suffix to end with newSuffix
     * instead; a null newSuffix deletes them.
     */
    public static void renameFileSuffix(String path, String suffix, String newSuffix) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.endsWith(suffix)) {
                if (newSuffix == null) {
                    file.delete();
                } else {
                    file.renameTo(new File(file.getParentFile(), name.substring(0, name.length() - suffix.length()) + newSuffix));
                }
            }
        }
    }

    /**
     * Deletes the folder at path with everything in it.
     */
    public static void deleteFolder(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file.getPath());
            }
        }
        new File(path).delete();
    }

    public static void deleteDirectory(String path) {
        deleteFolder(path);
    }

    /**
     * How many files and folders the folder at path holds, 0 when there is no such folder.
     */
    public static int getFileCount(String path) {
        File[] files = new File(path).listFiles();
        return files == null ? 0 : files.length;
    }
}
