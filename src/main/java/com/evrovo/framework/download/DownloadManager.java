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
 */
public class DownloadManager {

    private static final DownloadManager sImpl = new DownloadManager();

    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static DownloadManager getImpl() {
        return sImpl;
    }

    /**
     * What an updater is told of a download: it connected (its length is known), it moved on, it
     * completed, it was paused, or it failed.
     */
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_PROGRESS = 4;
    public static final int STATUS_PAUSED = 7;
    public static final int STATUS_COMPLETED = 8;
    public static final int STATUS_ERROR = 9;

    /**
     * Told of every download's status, on the main thread.
     */
    public interface DownloadStatusUpdater {

        void update(DownloadTaskInfo task, int status);

        /**
         * The file is complete, on the download's thread, before STATUS_COMPLETED.
         */
        void blockComplete(DownloadTaskInfo task, int errorCode);
    }

    /**
     * One download: what it fetches, its kind and tag, and how far it has got.
     */
    public static class DownloadTaskInfo {
        private final String url;
        private final String path;
        private final int type;
        private final Object[] tag;
        private volatile long totalLength;
        private volatile long currentLength;
        private volatile Throwable realCause;
        private volatile boolean paused;

        DownloadTaskInfo(String url, String path, int type, Object[] tag) {
            this.url = url;
            this.path = path;
            this.type = type;
            this.tag = tag;
        }

        public String getCachePath() {
            return path;
        }

        public long getTotalLength() {
            return totalLength;
        }

        public long getCurrentLength() {
            return currentLength;
        }

        /**
         * Why the download failed; null when it did not.
         */
        public Throwable getRealCause() {
            return realCause;
        }
    }

    private final List<DownloadStatusUpdater> mUpdaters = new CopyOnWriteArrayList<>();
    private final List<DownloadTaskInfo> mTasks = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void addUpdater(DownloadStatusUpdater updater) {
        mUpdaters.add(updater);
    }

    public void removeUpdater(DownloadStatusUpdater updater) {
        mUpdaters.remove(updater);
    }

    /**
     * The download's tag: {position} of startDownload.
     */
    public static Object getTag(DownloadTaskInfo task) {
        return task.tag;
    }

    /**
     * The row position the download was started for.
     */
    public static int getPostionByTag(DownloadTaskInfo task) {
        return (Integer) task.tag[0];
    }

    public static int getDownloadType(DownloadTaskInfo task) {
        return task.type;
    }

    /**
     * Stops the downloads of kind type, the one under way and those waiting; each is reported
     * paused and its part file deleted.
     */
    public void pauseAll(int type) {
        for (DownloadTaskInfo task : mTasks) {
            if (task.type == type) {
                task.paused = true;
            }
        }
    }

    /**
     * Downloads url to path. type is the kind of download (1: a sentence's audio, 5: a picture of
     * a picture dubbing) and position the row or page it belongs to, the download's tag.
     */
    public void startDownload(String url, String path, int type, int position) {
        DownloadTaskInfo task = new DownloadTaskInfo(url, path, type, new Object[]{position});
        mTasks.add(task);
        mExecutor.execute(() -> {
            boolean done = !task.paused && download(task);
            mTasks.remove(task);
            if (done) {
                for (DownloadStatusUpdater updater : mUpdaters) {
                    updater.blockComplete(task, 0);
                }
            }
            post(task, done ? STATUS_COMPLETED : task.paused ? STATUS_PAUSED : STATUS_ERROR);
        });
    }

    private void post(DownloadTaskInfo task, int status) {
        mMainHandler.post(() -> {
            for (DownloadStatusUpdater updater : mUpdaters) {
                updater.update(task, status);
            }
        });
    }

    private boolean download(DownloadTaskInfo task) {
        File target = new File(task.path);
        File part = new File(task.path + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (Response response = mClient.newCall(new Request.Builder().url(task.url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                task.realCause = new IOException("HTTP " + response.code());
                return false;
            }
            task.totalLength = response.body().contentLength();
            post(task, STATUS_CONNECTED);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && !task.paused) {
                    out.write(buffer, 0, n);
                    task.currentLength += n;
                    post(task, STATUS_PROGRESS);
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
