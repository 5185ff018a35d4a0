package com.evrovo.yyb.spoken.model;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.network.api.ApiService;
import com.google.gson.JsonObject;

/**
 * Requests of the spoken sentences' practice: a unit's sentences and the learner's results.
 */
public class SpokenPresenter extends BasePresenter<ApiService, BaseView> {

    public SpokenPresenter(BaseView view) {
        setVM(HttpNoVerifyUtil.createApi(), view);
    }

    /**
     * The sentences of the unit id with the learner's last results, as the list of setSuccess.
     */
    public void getSpokenThirdSentence(String id, BaseHttpViewListener<SpokenNightHundredBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("id", id);
        mModel.querySpokenThirdSentence(HttpViewCallback.toBody(params))
                .enqueue(new HttpViewCallback<>(SpokenNightHundredBean.class, listener));
    }

    /**
     * Saves the learner's result of the sentence: its score and dubbingInfo, "coloured text@@audio
     * URL"; the answer is not needed.
     */
    public void addEvaluatingSentenceUser(String evaluatingId, String sentenceId, String parentId, int machineScore,
                                          String dubbingInfo) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("evaluatingId", evaluatingId);
        params.addProperty("sentenceId", sentenceId);
        params.addProperty("parentId", parentId);
        params.addProperty("machineScore", machineScore);
        params.addProperty("dubbingInfo", dubbingInfo);
        mModel.addEvaluatingSentenceUser(HttpViewCallback.toBody(params)).enqueue(new HttpViewCallback<>(Object.class, null));
    }
}
