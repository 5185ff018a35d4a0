package com.evrovo.framework.utils.oss;

import android.content.Context;
import android.util.Base64;

import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

/**
 * Uploads files to the file server, one after another.
 */
public class OssManager {

    private static OssManager sInstance;

    public static synchronized OssManager getInstance() {
        if (sInstance == null) {
            sInstance = new OssManager();
        }
        return sInstance;
    }

    /**
     * The request under way; null between files.
     */
    private Call<BaseCallModelItem<JsonElement>> mCall;
    private boolean mCancelled;
    /**
     * The failed lists of the batches under way, and of those among them that were stopped.
     */
    private final Set<List<String>> mRunning = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<List<String>> mStopped = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The listener of the latest upload; removeUploadListener clears it, and an upload reports
     * only to its listener while it is this one.
     */
    private OssUploadListener mListener;

    /**
     * The file server needs no setup here; answers this manager.
     */
    public OssManager init(Context context) {
        return this;
    }

    /**
     * Uploads the file at path as kind type.
     */
    public void ossUpload(String path, OssUploadItem type, OssUploadListener listener) {
        ossUpload(Collections.singletonList(path), type, listener);
    }

    /**
     * Uploads under way finish without telling their listener.
     */
    public void removeUploadListener() {
        mListener = null;
    }

    /**
     * Stops the upload under way: the file being sent and those after it are listed as failed.
     */
    public void cancleTasks() {
        mCancelled = true;
        mStopped.addAll(mRunning);
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Uploads the files at paths as kind type; a file that cannot be read or sent is listed as
     * failed and the next one is sent.
     */
    public void ossUpload(List<String> paths, OssUploadItem type, OssUploadListener listener) {
        mCancelled = false;
        mListener = listener;
        long total = 0;
        for (String path : paths) {
            total += new File(path).length();
        }
        List<String> failed = new ArrayList<>();
        mRunning.add(failed);
        upload(new ArrayList<>(paths), 0, type, 0, total, new LinkedHashMap<>(), failed, listener);
    }

    private void upload(List<String> paths, int index, OssUploadItem type, long sent, long total,
                        LinkedHashMap<String, String> result, List<String> failed, OssUploadListener listener) {
        boolean stopped = mStopped.contains(failed);
        if (stopped && index < paths.size()) {
            failed.addAll(paths.subList(index, paths.size()));
        }
        if (stopped || index >= paths.size()) {
            if (!stopped) {
                mCall = null;
            }
            mRunning.remove(failed);
            mStopped.remove(failed);
            if (listener == mListener) {
                listener.onUploadComplete(failed.isEmpty(), result, failed);
            }
            return;
        }
        String path = paths.get(index);
        File file = new File(path);
        JsonObject params = new JsonObject();
        try {
            params.addProperty("type", type.name());
            params.addProperty("name", file.getName());
            params.addProperty("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            failed.add(path);
            upload(paths, index + 1, type, sent, total, result, failed, listener);
            return;
        }
        long next = sent + file.length();
        mCall = HttpNoVerifyUtil.createApi().ossUpload(HttpViewCallback.toBody(params));
        mCall.enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                result.put(path, item.getData().getAsJsonObject().get("url").getAsString());
                if (listener == mListener) {
                    listener.onUploadProgress(next, total, false);
                }
                upload(paths, index + 1, type, next, total, result, failed, listener);
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                onMyError(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                failed.add(path);
                upload(paths, index + 1, type, next, total, result, failed, listener);
            }
        });
    }
}
