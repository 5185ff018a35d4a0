package com.evrovo.book.datalist.model;

import com.evrovo.bean.UploadRecordItem;
import com.evrovo.book.newspeech.bean.SpeechSubmitBean;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The server calls of the speech modules: the lines of an oral unit, the record of a shared
 * dialogue and the submission of a role play.
 */
public class ModuleModel {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    private final Gson mGson = new Gson();

    /**
     * The lines arrive through setListData.
     */
    public void getOralunitDetails(String parentId, String chapterNo, boolean isRecite, String chapterPage,
                                   BaseHttpModelListener<SpeechEvaluationDetailItem> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("parentId", parentId);
        params.addProperty("chapterNo", chapterNo);
        params.addProperty("isRecite", isRecite);
        params.addProperty("chapterPage", chapterPage);
        HttpNoVerifyUtil.createApi().queryOralunitDetailList(toBody(params.toString())).enqueue(new ModelCallback<SpeechEvaluationDetailItem>(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                List<SpeechEvaluationDetailItem> list = mGson.fromJson(item.getData(), new TypeToken<List<SpeechEvaluationDetailItem>>() {
                }.getType());
                listener.setListData(list, 1);
            }
        });
    }

    /**
     * The new record's id arrives through setItem.
     */
    public void addRecord(List<UploadRecordItem> items, BaseHttpModelListener<String> listener) {
        HttpNoVerifyUtil.createApi().addOralunitRecord(toBody(mGson.toJson(items))).enqueue(new ModelCallback<String>(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                listener.setItem(item.getData().getAsJsonObject().get("recordId").getAsString());
            }
        });
    }

    /**
     * The server's answer, "true" when the role play passed, arrives through setItem.
     */
    public void talkresult(SpeechSubmitBean bean, BaseHttpModelListener<String> listener) {
        HttpNoVerifyUtil.createApi().submitTalkResult(toBody(mGson.toJson(bean))).enqueue(new ModelCallback<String>(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                listener.setItem(item.getData().getAsString());
            }
        });
    }

    private static RequestBody toBody(String json) {
        return RequestBody.create(MEDIA_TYPE_JSON, json);
    }

    /**
     * Hands failures and errors of a call to its listener.
     */
    private abstract static class ModelCallback<T> extends HttpCallback<JsonElement> {

        final BaseHttpModelListener<T> listener;

        ModelCallback(BaseHttpModelListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onMyFailure(BaseCallModelItem<JsonElement> item) {
            listener.onError(new HttpErrorItem(item.getMsg()));
        }

        @Override
        public void onMyError(String error) {
            listener.onError(new HttpErrorItem(error));
        }
    }
}
