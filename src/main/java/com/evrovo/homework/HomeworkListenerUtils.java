/*
 * Keeps one app-wide instance that holds the homework item under way and a list of
 * HomeworkListeners, and carries out the hand-in of recordings. homeworkSubmit first uploads the
 * bean's local files through OssManager. Only when every file went up does it post their server
 * addresses, in the bean's file order, together with the bean's results. The server's recordId, or
 * the reason for failure, then reaches every listener. A failed upload, a failed server answer and
 * a request error all go through submitFail.
 */
package com.evrovo.homework;

import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.oss.OssManager;
import com.evrovo.framework.utils.oss.OssUploadListener;
import com.evrovo.homework.bean.HomeworkSubmitItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;


/**
 * App-wide holder of the homework under way, which its question pages read, and the hand-in of
 * a homework's recordings, whose outcome goes to every registered HomeworkListener.
 */
public class HomeworkListenerUtils {

    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static final HomeworkListenerUtils INSTANCE = new HomeworkListenerUtils();

    private HomeworkSubmitItem mSubmitItem;
    /**
     * addListener skips a listener that is already in the list, so registering twice still reports
     * once.
     */
    private final List<HomeworkListener> mListeners = new ArrayList<>();

    private HomeworkListenerUtils() {
    }

    public static HomeworkListenerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * null while no homework is being done.
     */
    public HomeworkSubmitItem getmSubmitItem() {
        return mSubmitItem;
    }

    public void setmSubmitItem(HomeworkSubmitItem submitItem) {
        mSubmitItem = submitItem;
    }

    public void addListener(HomeworkListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(HomeworkListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Uploads the bean's recordings, then hands in their addresses and scores for the homework
     * item as {"homeworkId", "uploadType", "mp3Urls", "results"}. The activity shows loading
     * until then; the listeners hide it.
     */
    public void homeworkSubmit(BaseActivity<?> activity, HomeworkSubmitBean bean, HomeworkSubmitItem item) {
        activity.showLoading("提交中...");
        OssManager.getInstance().ossUpload(bean.getUploadUrls(), bean.getUploadType(), new OssUploadListener() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize, boolean isCancel) {
            }

            @Override
            public void onUploadComplete(boolean isSuccess, LinkedHashMap<String, String> resultHashMap, List<String> failFileList) {
                // Any failed file stops the hand-in, so nothing is posted with only some of the
                // addresses.
                if (!isSuccess) {
                    submitFail(activity, "录音上传失败");
                    return;
                }
                JsonArray urls = new JsonArray();
                // Walks the bean's paths rather than the map, so mp3Urls keeps the bean's order
                // with one entry per path. A path missing from the map adds JSON null.
                for (String path : bean.getUploadUrls()) {
                    urls.add(resultHashMap.get(path));
                }
                JsonArray results = new JsonArray();
                for (String result : bean.getResults()) {
                    results.add(result);
                }
                JsonObject params = new JsonObject();
                // With no item, homeworkId is sent as JSON null.
                params.addProperty("homeworkId", item == null ? null : item.getHomeworkId());
                // The enum constant's name is sent, for example "DUBBING_SHOW".
                params.addProperty("uploadType", bean.getUploadType().name());
                params.add("mp3Urls", urls);
                params.add("results", results);
                HttpNoVerifyUtil.createApi().submitHomeworkRecord(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
                    @Override
                    public void onMySuccess(BaseCallModelItem<JsonElement> model) {
                        // The data must be an object holding "recordId", which the listeners
                        // receive as a string.
                        String recordId = model.getData().getAsJsonObject().get("recordId").getAsString();
                        // Looping over a copy lets a listener remove itself, or add another,
                        // during the callback without a ConcurrentModificationException.
                        for (HomeworkListener listener : new ArrayList<>(mListeners)) {
                            listener.doSubmitSuccess(recordId);
                        }
                    }

                    @Override
                    public void onMyFailure(BaseCallModelItem<JsonElement> model) {
                        submitFail(activity, model.getMsg());
                    }

                    @Override
                    public void onMyError(String error) {
                        submitFail(activity, error);
                    }
                });
            }
        });
    }

    /**
     * The same msg goes into the toast after "提交失败：" and into each listener's HttpErrorItem.
     * Hiding the loading that homeworkSubmit showed is left to the listeners.
     */
    private void submitFail(BaseActivity<?> activity, String msg) {
        activity.showToast("提交失败：" + msg);
        for (HomeworkListener listener : new ArrayList<>(mListeners)) {
            listener.doSubmitFail(new HttpErrorItem(msg));
        }
    }
}
