package com.evrovo.book.speechhomework.model;

import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.book.speechhomework.bean.PhoneMeData;
import com.evrovo.book.speechhomework.bean.UnitSubDataBean;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.WordDetailBean;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.speech.model.SpeechResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * Presenter of the speech homework screens: a unit's sentence groups, word details, phoneme videos,
 * the learner's results on the device and the folders of the learner's recordings.
 */
public class NewSpeechPresenter extends BasePresenter<Void, BaseView> {

    private final Gson mGson = new Gson();

    public NewSpeechPresenter(BaseView view) {
        setVM(null, view);
    }

    /**
     * The folder of the learner's recordings of name in bookId.
     */
    public String getEvaluatorPath(String bookId, String name) {
        return DownLoadFileDefine.getSaveDownLoadPathByName(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, name, "evaluator");
    }

    /**
     * The dictionary entry of word, as the single result.
     */
    public void findworddata(String word, String unitId, BaseHttpViewListener<WordDetailBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("word", word);
        params.addProperty("unitId", unitId);
        enqueue(HttpNoVerifyUtil.createApi().findWordData(HttpViewCallback.toBody(params)), listener, data ->
                listener.setSuccess(mGson.fromJson(data, WordDetailBean.class), null, 0));
    }

    /**
     * The known phonemes among phones, as the list result.
     */
    public void ptlistphonemedata(List<String> phones, BaseHttpViewListener<PhoneMeData> listener) {
        JsonObject params = new JsonObject();
        params.add("list", mGson.toJsonTree(phones));
        enqueue(HttpNoVerifyUtil.createApi().queryPhonemeData(HttpViewCallback.toBody(params)), listener, data ->
                listener.setSuccess(null, Arrays.asList(mGson.fromJson(data, PhoneMeData[].class)), 0));
    }

    /**
     * The sentence groups of a unit of kind typeStr in the chapters chapterNos, as the list
     * result.
     */
    public void ptoralunitsubdatahk(String typeStr, List<String> chapterNos, BaseHttpViewListener<UnitSubDataBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("typeStr", typeStr);
        params.add("chapterNos", mGson.toJsonTree(chapterNos));
        enqueue(HttpNoVerifyUtil.createApi().queryOralunitSubData(HttpViewCallback.toBody(params)), listener, data ->
                listener.setSuccess(null, Arrays.asList(mGson.fromJson(data, UnitSubDataBean[].class)), 0));
    }

    /**
     * Keeps the learner's last score and recording of the sentence on the device, counting the
     * readings, and returns the saved record.
     */
    public SpokenInfo saveSqlSpoken(String oralunitId, UnitSubDataBean.ListBean item, String speakFilePath, SpeechResult result) {
        return SpeechPresenter.saveSqlSpoken(oralunitId, item.getId(), speakFilePath, result);
    }

    private interface OnData {
        void onData(JsonElement data);
    }

    private static void enqueue(Call<BaseCallModelItem<JsonElement>> call, BaseHttpViewListener<?> listener, OnData onData) {
        call.enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                onData.onData(item.getData());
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
}
