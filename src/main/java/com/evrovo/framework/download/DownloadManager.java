package com.evrovo.framework.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files to the device, one after another on a background thread. A file is written
 * beside its path first and renamed when complete, so a half-written file is never found.
 */
public class DownloadManager {

    private static final DownloadManager sImpl = new DownloadManager();

    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static DownloadManager getImpl() {
        return sImpl;
    }

    /**
     * Downloads url to path. type is the kind of download (1: a sentence's audio) and position the
     * row it belongs to.
     */
    public void startDownload(String url, String path, int type, int position) {
        mExecutor.execute(() -> download(url, path));
    }

    private boolean download(String url, String path) {
        File target = new File(path);
        File part = new File(path + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            part.delete();
            return false;
        }
    }
}
