package com.evrovo.book.datalist.model;

import android.content.Context;

import com.evrovo.book.bean.ReciteTextBean;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.book.newspeech.bean.SpeechSubmitBean;
import com.evrovo.book.newspeech.bean.UnitReviewListBean;
import com.evrovo.book.newspeech.bean.UnitSpeechBean;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.google.gson.JsonObject;

/**
 * Presenter of the module screens; each call answers the listener it is given through setSuccess
 * (the single result) or setError.
 */
public class ModulePresenter extends BasePresenter<ModuleModel, BaseView> {

    public ModulePresenter(BaseView view) {
        setVM(new ModuleModel(), view);
    }

    public void getTextReciteInfo(String id, BaseHttpViewListener<TextReciteInfoBean> listener) {
        mModel.getTextReciteInfo(id, toView(listener));
    }

    public void submitreciteresult(String id, String mp3Url, float fluency, float integrity, float accuracy, float overall,
                                   BaseHttpViewListener<Boolean> listener) {
        mModel.submitreciteresult(id, mp3Url, fluency, integrity, accuracy, overall, toView(listener));
    }

    public void getReciteText(String moduleUnitConfigId, BaseHttpViewListener<ReciteTextBean> listener) {
        mModel.getReciteText(moduleUnitConfigId, toView(listener));
    }

    public void saveReciteUserResult(String id, String moduleUnitConfigId, String mp3Url, String type, String result,
                                     String reciteState, BaseHttpViewListener<Boolean> listener) {
        mModel.saveReciteUserResult(id, moduleUnitConfigId, mp3Url, type, result, reciteState, toView(listener));
    }

    public void saveReciteUserResult2(String chapterId, String id, String mp3Url, String type, String result,
                                      BaseHttpViewListener<Boolean> listener) {
        mModel.saveReciteUserResult2(chapterId, id, mp3Url, type, result, toView(listener));
    }

    /**
     * Submits a finished role play; setSuccess gets the server's answer, "true" when it passed.
     */
    public void talkresult(SpeechSubmitBean bean, BaseHttpViewListener<String> listener) {
        mModel.talkresult(bean, toView(listener));
    }

    public void getUnitReviewList(String unitId, BaseHttpViewListener<UnitReviewListBean> listener) {
        mModel.getUnitReviewList(unitId, toView(listener));
    }

    /**
     * The sentences of a review group, as the list result.
     */
    public void loadUnitReviewData(String parentId, String groupId, String sType, BaseHttpViewListener<UnitSpeechBean> listener) {
        mModel.loadUnitReviewData(parentId, groupId, sType, toView(listener));
    }

    /**
     * Counts a finished study task of the kind taskType (1: the daily sentence) towards the
     * signed-in learner's check-in tasks; the answer is not needed.
     */
    public static void onSignStudentTask(Context context, int taskType) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("taskType", taskType);
        HttpNoVerifyUtil.createApi().signStudentTask(HttpViewCallback.toBody(params)).enqueue(new HttpViewCallback<>(Object.class, null));
    }
}
