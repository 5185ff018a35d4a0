package com.evrovo.framework.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files to the device, one after another on a background thread. A file is written
 * beside its path first and renamed when complete, so a half-written file is never found.
 * Registered updaters hear each download's steps on the main thread.
 */
public class DownloadManager {

    /**
     * Hears the downloads. update's flag: 1 queued, 3 connected (total length known), 4 progress,
     * 7 paused, 8 complete, 9 failed (getRealCause says why).
     */
    public interface DownloadStatusUpdater {
        void update(DownloadTaskInfo taskInfo, int flag);

        /**
         * The file is complete, on the download thread, before update with 8.
         */
        void blockComplete(DownloadTaskInfo taskInfo, int flag);
    }

    /**
     * One download: its kind, the row it belongs to (its tag), where it is written and how far
     * it has got.
     */
    public static class DownloadTaskInfo {
        private final int type;
        private final Object tag;
        private final String cachePath;
        private volatile long totalLength;
        private volatile long currentLength;
        private volatile boolean paused;
        private Throwable realCause;

        DownloadTaskInfo(int type, Object tag, String cachePath) {
            this.type = type;
            this.tag = tag;
            this.cachePath = cachePath;
        }

        public String getCachePath() {
            return cachePath;
        }

        public long getTotalLength() {
            return totalLength;
        }

        public long getCurrentLength() {
            return currentLength;
        }

        public Throwable getRealCause() {
            return realCause;
        }
    }

    private final List<DownloadStatusUpdater> mUpdaters = new CopyOnWriteArrayList<>();
    private final List<DownloadTaskInfo> mTasks = new CopyOnWriteArrayList<>();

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
        DownloadTaskInfo task = new DownloadTaskInfo(type, position, path);
        mTasks.add(task);
        notifyUpdate(task, 1);
        mExecutor.execute(() -> {
            if (task.paused) {
                notifyUpdate(task, 7);
            } else if (download(url, path, task)) {
                for (DownloadStatusUpdater updater : mUpdaters) {
                    updater.blockComplete(task, 0);
                }
                notifyUpdate(task, 8);
            } else {
                notifyUpdate(task, task.paused ? 7 : 9);
            }
            mTasks.remove(task);
        });
    }

    public void addUpdater(DownloadStatusUpdater updater) {
        mUpdaters.add(updater);
    }

    public void removeUpdater(DownloadStatusUpdater updater) {
        mUpdaters.remove(updater);
    }

    /**
     * Stops the downloads of kind type, queued or under way.
     */
    public void pauseAll(int type) {
        for (DownloadTaskInfo task : mTasks) {
            if (task.type == type) {
                task.paused = true;
            }
        }
    }

    public static int getDownloadType(DownloadTaskInfo taskInfo) {
        return taskInfo.type;
    }

    public static Object getTag(DownloadTaskInfo taskInfo) {
        return taskInfo.tag;
    }

    /**
     * The row position the download was started for.
     */
    public static int getPostionByTag(DownloadTaskInfo taskInfo) {
        return (Integer) taskInfo.tag;
    }

    private void notifyUpdate(DownloadTaskInfo task, int flag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadStatusUpdater updater : mUpdaters) {
                updater.update(task, flag);
            }
        });
    }

    private boolean download(String url, String path, DownloadTaskInfo task) {
        File target = new File(path);
        File part = new File(path + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                task.realCause = new IOException("HTTP " + response.code());
                return false;
            }
            task.totalLength = response.body().contentLength();
            notifyUpdate(task, 3);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && !task.paused) {
                    out.write(buffer, 0, n);
                    task.currentLength += n;
                    notifyUpdate(task, 4);
                }
            }
            if (task.paused) {
                part.delete();
                return false;
            }
            return part.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            task.realCause = e;
            part.delete();
            return false;
        }
    }
}
