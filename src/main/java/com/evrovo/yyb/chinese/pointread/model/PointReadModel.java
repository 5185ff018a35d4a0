package com.evrovo.yyb.chinese.pointread.model;

import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.yyb.chinese.pointread.model.bean.PointReadAddPointsInfo;
import com.evrovo.yyb.chinese.pointread.model.bean.PointReadParagraphInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;


/**
 * The server calls of Chinese point-read recitation: a text's paragraphs, saving a paragraph's
 * result and the points for a good one.
 */
public class PointReadModel {

    private final Gson mGson = new Gson();

    /**
     * The paragraphs of the text moduleUnitConfigId with the learner's saved results arrive
     * through setListData.
     */
    public void getChinesePointReadParagraphs(String userId, String moduleUnitConfigId,
                                              BaseHttpModelListener<PointReadParagraphInfo> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        params.addProperty("moduleUnitConfigId", moduleUnitConfigId);
        HttpNoVerifyUtil.createApi().queryChinesePointReadParagraphs(HttpViewCallback.toBody(params)).enqueue(new ModelCallback<PointReadParagraphInfo>(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                List<PointReadParagraphInfo> list = mGson.fromJson(item.getData(), new TypeToken<List<PointReadParagraphInfo>>() {
                }.getType());
                listener.setListData(list, 1);
            }
        });
    }

    /**
     * Saves the learner's result of the paragraph resId. segmentType is "0", "1" or "2" as the
     * server knows the text's kind, reciteState "2" for reading aloud and "1" for reciting. The
     * server's answer arrives through setItem.
     */
    public void saveChinesePointReadEvaluationResult(String userId, String moduleUnitConfigId, String textName,
                                                     String resId, String mp3Url, String resultJson, String segmentType,
                                                     String reciteState, int userScore, BaseHttpModelListener listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        params.addProperty("moduleUnitConfigId", moduleUnitConfigId);
        params.addProperty("textName", textName);
        params.addProperty("resId", resId);
        params.addProperty("mp3Url", mp3Url);
        params.addProperty("resultJson", resultJson);
        params.addProperty("segmentType", segmentType);
        params.addProperty("reciteState", reciteState);
        params.addProperty("userScore", userScore);
        HttpNoVerifyUtil.createApi().saveChinesePointReadResult(HttpViewCallback.toBody(params)).enqueue(new ModelCallback<Object>(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                listener.setItem(item.getData());
            }
        });
    }

    /**
     * Asks for the points of a good result; code is "qwgd" for reading aloud and "qwbs" for
     * reciting.
     */
    public void addChinesePointReadPoints(String userId, String moduleUnitConfigId, String code,
                                          BaseHttpModelListener<PointReadAddPointsInfo> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        params.addProperty("moduleUnitConfigId", moduleUnitConfigId);
        params.addProperty("code", code);
        HttpNoVerifyUtil.createApi().addChinesePointReadPoints(HttpViewCallback.toBody(params)).enqueue(new ModelCallback<PointReadAddPointsInfo>(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                listener.setItem(mGson.fromJson(item.getData(), PointReadAddPointsInfo.class));
            }
        });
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
