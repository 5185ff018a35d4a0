/*
 * Fetches realUrl into the zip file on a worker thread while a horizontal ProgressDialog on the
 * main thread shows the percent done. If the user has not cancelled, it unpacks the zip into
 * savePath and can then delete the zip. The cancel button and the worker share one AtomicBoolean.
 * The worker stops reading once it is set, and the final main-thread callback is skipped when it
 * is set. Exactly one of downloadComplete, downloadFail or downloadCancel reaches the listener.
 */
package com.evrovo.framework.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a resource's zip while a dialog shows how far it has got, unpacks it into a folder
 * and then tells the listener, on the main thread.
 */
public class DownloadDialog {

    /**
     * One client is shared by every dialog's download.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnDownloadListener {

        /**
         * savePath is the folder the zip was unpacked into, url the address it was asked for by.
         */
        void downloadComplete(String savePath, String url);

        void downloadFail(String msg);

        void downloadCancel();
    }

    /**
     * Same as the full form with deleteZip false, so the zip stays on disk after unpacking.
     */
    public static void showDialog(Activity activity, String zipPath, String savePath, String url, String realUrl,
                                  boolean cancelable, OnDownloadListener listener) {
        showDialog(activity, zipPath, savePath, url, realUrl, cancelable, false, listener);
    }

    /**
     * Downloads realUrl to zipPath and unpacks it into savePath. cancelable adds a cancel button;
     * deleteZip deletes the zip once it is unpacked.
     */
    public static void showDialog(Activity activity, String zipPath, String savePath, String url, String realUrl,
                                  boolean cancelable, boolean deleteZip, OnDownloadListener listener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载…");
        dialog.setMax(100);
        // The back key and outside taps cannot close the dialog, so a running download can only be
        // left through the cancel button, and only when cancelable is true.
        dialog.setCancelable(false);
        // Set on the main thread by the button and read on the worker thread, which is why it is
        // atomic.
        AtomicBoolean cancelled = new AtomicBoolean();
        if (cancelable) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (d, which) -> {
                cancelled.set(true);
                listener.downloadCancel();
            });
        }
        dialog.show();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String error = null;
            try {
                // Progress arrives on the worker thread after each chunk of up to 8192 bytes, so
                // it is posted to the main thread to reach the dialog.
                download(realUrl, zipPath, cancelled, percent -> mainHandler.post(() -> dialog.setProgress(percent)));
                // After a cancel, download returns normally with a partial zip, so unpacking is
                // skipped.
                if (!cancelled.get()) {
                    unzip(zipPath, savePath);
                }
                // This also runs after a cancel, but not after an exception, which jumps past it.
                if (deleteZip) {
                    new File(zipPath).delete();
                }
            } catch (IOException | IllegalArgumentException e) {
                // For example, a 404 reply gives the message "下载失败：HTTP 404".
                error = "下载失败：" + e.getMessage();
            }
            // Copied into an effectively final local so the lambda below can capture it.
            String failure = error;
            mainHandler.post(() -> {
                // A cancel has already told the listener downloadCancel, so neither of the other
                // callbacks is sent.
                if (cancelled.get()) {
                    return;
                }
                dialog.dismiss();
                if (failure == null) {
                    listener.downloadComplete(savePath, url);
                } else {
                    listener.downloadFail(failure);
                }
            });
        }).start();
    }

    private interface ProgressListener {
        void onProgress(int percent);
    }

    private static void download(String url, String path, AtomicBoolean cancelled, ProgressListener progress) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // Any non-2xx reply is turned into an IOException carrying its status code.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            long done = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int n;
                // The flag is checked before each read, so a cancel stops the loop within one
                // chunk and leaves a partial file.
                while (!cancelled.get() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // With 8192 of 16384 bytes done, this gives 8192*100/16384 = 50. An unknown
                    // length (contentLength ≤ 0) keeps the bar at 0.
                    progress.onProgress(total <= 0 ? 0 : (int) (done * 100 / total));
                }
            }
        }
    }

    private static void unzip(String zipPath, String savePath) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(savePath, entry.getName());
                String base = new File(savePath).getCanonicalPath();
                String target = file.getCanonicalPath();
                // An entry whose canonical path falls outside savePath, such as "../x", aborts the
                // whole unpack with an IOException. Files written before it stay on disk.
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent folders for entries whose folder entry comes later or is
                // missing.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
