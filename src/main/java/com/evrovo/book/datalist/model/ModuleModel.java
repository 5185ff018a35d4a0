package com.evrovo.book.datalist.model;

import com.evrovo.bean.UploadRecordItem;
import com.evrovo.book.bean.ReciteTextBean;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.book.newspeech.bean.SpeechSubmitBean;
import com.evrovo.book.newspeech.bean.UnitReviewListBean;
import com.evrovo.book.newspeech.bean.UnitSpeechBean;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * The server calls of the textbook modules: recitation items and texts, the learner's recitation
 * results, the lines of an oral unit, the record of a shared dialogue and the submission of a role
 * play. Every answer arrives through the listener's setItem.
 */
public class ModuleModel {

    private final Gson mGson = new Gson();

    /**
     * The recitation item id of a textbook unit.
     */
    public void getTextReciteInfo(String id, BaseHttpModelListener<TextReciteInfoBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("id", id);
        enqueue(HttpNoVerifyUtil.createApi().queryTextReciteInfo(HttpViewCallback.toBody(params)), TextReciteInfoBean.class, listener);
    }

    /**
     * Submits the scores of a recitation of the item id, recorded to mp3Url.
     */
    public void submitreciteresult(String id, String mp3Url, float fluency, float integrity, float accuracy, float overall,
                                   BaseHttpModelListener<Boolean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("id", id);
        params.addProperty("mp3Url", mp3Url);
        params.addProperty("fluency", fluency);
        params.addProperty("integrity", integrity);
        params.addProperty("accuracy", accuracy);
        params.addProperty("overall", overall);
        enqueue(HttpNoVerifyUtil.createApi().submitReciteResult(HttpViewCallback.toBody(params)), Boolean.class, listener);
    }

    /**
     * The Chinese text moduleUnitConfigId with the signed-in learner's saved results.
     */
    public void getReciteText(String moduleUnitConfigId, BaseHttpModelListener<ReciteTextBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("moduleUnitConfigId", moduleUnitConfigId);
        enqueue(HttpNoVerifyUtil.createApi().queryChineseReciteText(HttpViewCallback.toBody(params)), ReciteTextBean.class, listener);
    }

    /**
     * Saves the result (JSON) of the textbook passage id, recorded to mp3Url; reciteState is "2"
     * for reading aloud and "1" for reciting.
     */
    public void saveReciteUserResult(String id, String moduleUnitConfigId, String mp3Url, String type, String result,
                                     String reciteState, BaseHttpModelListener<Boolean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("id", id);
        params.addProperty("moduleUnitConfigId", moduleUnitConfigId);
        params.addProperty("mp3Url", mp3Url);
        params.addProperty("type", type);
        params.addProperty("result", result);
        params.addProperty("reciteState", reciteState);
        enqueue(HttpNoVerifyUtil.createApi().saveReciteUserResult(HttpViewCallback.toBody(params)), Boolean.class, listener);
    }

    /**
     * Saves the result (JSON) of the passage id of the chapter chapterId, recorded to mp3Url.
     */
    public void saveReciteUserResult2(String chapterId, String id, String mp3Url, String type, String result,
                                      BaseHttpModelListener<Boolean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("chapterId", chapterId);
        params.addProperty("id", id);
        params.addProperty("mp3Url", mp3Url);
        params.addProperty("type", type);
        params.addProperty("result", result);
        enqueue(HttpNoVerifyUtil.createApi().saveReciteUserResult2(HttpViewCallback.toBody(params)), Boolean.class, listener);
    }

    /**
     * The lines of the oral unit parentId.
     */
    public void getOralunitDetails(String parentId, String chapterNo, boolean isRecite, String chapterPage,
                                   BaseHttpModelListener<SpeechEvaluationDetailItem[]> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("parentId", parentId);
        params.addProperty("chapterNo", chapterNo);
        params.addProperty("isRecite", isRecite);
        params.addProperty("chapterPage", chapterPage);
        enqueue(HttpNoVerifyUtil.createApi().queryOralunitDetailList(HttpViewCallback.toBody(params)), SpeechEvaluationDetailItem[].class, listener);
    }

    /**
     * Saves uploaded recordings of a dialogue as one record; the answer is {"recordId"}.
     */
    public void addRecord(List<UploadRecordItem> items, BaseHttpModelListener<JsonObject> listener) {
        enqueue(HttpNoVerifyUtil.createApi().addOralunitRecord(HttpViewCallback.toBody(mGson.toJsonTree(items))), JsonObject.class, listener);
    }

    /**
     * Submits a finished role play; the answer is "true" when it passed.
     */
    public void talkresult(SpeechSubmitBean bean, BaseHttpModelListener<String> listener) {
        enqueue(HttpNoVerifyUtil.createApi().submitTalkResult(HttpViewCallback.toBody(mGson.toJsonTree(bean))), String.class, listener);
    }

    /**
     * The review groups of the unit unitId.
     */
    public void getUnitReviewList(String unitId, BaseHttpModelListener<UnitReviewListBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("unitId", unitId);
        enqueue(HttpNoVerifyUtil.createApi().queryUnitReviewList(HttpViewCallback.toBody(params)), UnitReviewListBean.class, listener);
    }

    /**
     * The sentences of the review group groupId of the module parentId, of kind sType ("1"
     * letters), as a list.
     */
    public void loadUnitReviewData(String parentId, String groupId, String sType, BaseHttpModelListener<UnitSpeechBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("parentId", parentId);
        params.addProperty("groupId", groupId);
        params.addProperty("sType", sType);
        enqueue(HttpNoVerifyUtil.createApi().queryUnitReviewData(HttpViewCallback.toBody(params)), UnitSpeechBean[].class, new BaseHttpModelListener<UnitSpeechBean[]>() {
            @Override
            public void setItem(UnitSpeechBean[] item) {
                listener.setListData(Arrays.asList(item), 0);
            }

            @Override
            public void setListData(List<UnitSpeechBean[]> list, int pages) {
            }

            @Override
            public void setMsg(String msg) {
            }

            @Override
            public void onError(HttpErrorItem errorItem) {
                listener.onError(errorItem);
            }
        });
    }

    /**
     * Sends the call; its data, read as type, goes to setItem, and failures and errors to onError.
     */
    private <T> void enqueue(Call<BaseCallModelItem<JsonElement>> call, Class<T> type, BaseHttpModelListener<T> listener) {
        call.enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                listener.setItem(mGson.fromJson(item.getData(), type));
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                listener.onError(new HttpErrorItem(item.getMsg()));
            }

            @Override
            public void onMyError(String error) {
                listener.onError(new HttpErrorItem(error));
            }
        });
    }
}
