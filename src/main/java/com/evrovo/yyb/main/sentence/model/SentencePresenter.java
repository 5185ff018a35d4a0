package com.evrovo.yyb.main.sentence.model;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.network.api.ApiService;
import com.google.gson.JsonObject;

/**
 * The daily sentence's requests and where its recordings are kept.
 */
public class SentencePresenter extends BasePresenter<ApiService, BaseView> {

    public SentencePresenter(BaseView view) {
        setVM(HttpNoVerifyUtil.createApi(), view);
    }

    /**
     * The folder of the daily sentence's recordings.
     */
    public String getEvaluatorPath() {
        return DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe,
                "sentence", "evaluator");
    }

    /**
     * Today's item, as the data of setSuccess.
     */
    public void getDailySentence(BaseHttpViewListener<SentenceItem> listener) {
        mModel.queryDailySentence(HttpViewCallback.toBody(new JsonObject()))
                .enqueue(new HttpViewCallback<>(SentenceItem.class, listener));
    }

    /**
     * Counts one view of the item id by the signed-in learner; the answer is not needed.
     */
    public void sentenceUpdateHits(String id) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("id", id);
        mModel.sentenceUpdateHits(HttpViewCallback.toBody(params)).enqueue(new HttpViewCallback<>(Object.class, null));
    }
}
