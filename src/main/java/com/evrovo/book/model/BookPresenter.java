package com.evrovo.book.model;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.network.api.ApiService;
import com.evrovo.framework.utils.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * The requests of a textbook's word course: a word's expansion video, and the learner's result
 * of a word.
 */
public class BookPresenter extends BasePresenter<ApiService, BaseView> {

    public BookPresenter(BaseView view) {
        setVM(HttpNoVerifyUtil.createApi(), view);
    }

    /**
     * The expansion video of the word wordName, as setSuccess's data: its path on the file
     * server, empty when the word has none.
     */
    public void getWordExpendResult(String wordName, BaseHttpViewListener<String> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("wordName", wordName);
        mModel.queryWordExpend(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                listener.setSuccess(item.getData().getAsString(), null, 0);
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                listener.setError(new HttpErrorItem(item.getMsg()));
            }

            @Override
            public void onMyError(String error) {
                listener.setError(new HttpErrorItem(error));
            }
        });
    }

    /**
     * Records the learner's work on the word wordId: its audio, the address of the best
     * recording and its score, how many times it was read and the seconds spent on it.
     */
    public void addCourseKnowledgeLearn(String wordMp3, String excellentVideo, String wordId, int score, int spokeCount, int timeCount) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("wordId", wordId);
        params.addProperty("wordMp3", wordMp3);
        params.addProperty("excellentVideo", excellentVideo);
        params.addProperty("score", score);
        params.addProperty("spokeCount", spokeCount);
        params.addProperty("timeCount", timeCount);
        mModel.addCourseKnowledgeLearn(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                LogUtils.e(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                LogUtils.e(error);
            }
        });
    }
}
