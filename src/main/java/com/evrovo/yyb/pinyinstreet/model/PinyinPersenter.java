/*
 * Sends the pinyin street's two requests through the API that HttpNoVerifyUtil creates. Each
 * request carries the current user's id in a JSON body and hands its answer to the screen's
 * BaseHttpViewListener. A success is handled in each request's own callback, while failures and
 * errors go through the shared ViewCallback to setError. The constructor binds the view and the
 * API through setVM, and mModel is the API set there.
 */
package com.evrovo.yyb.pinyinstreet.model;

import com.alibaba.fastjson.JSON;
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
import com.evrovo.yyb.pinyinstreet.bean.PinyinStreetInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * The pinyin street's requests: its games, and the learner's progress in them.
 */
public class PinyinPersenter extends BasePresenter<ApiService, BaseView> {

    public PinyinPersenter(BaseView view) {
        setVM(HttpNoVerifyUtil.createApi(), view);
    }

    /**
     * The street's games, as the list of setSuccess.
     */
    public void getStreetList(BaseHttpViewListener<PinyinStreetInfo.ListEntity> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        mModel.queryPinyinStreetList(HttpViewCallback.toBody(params)).enqueue(new ViewCallback(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                // The data element is turned back into text and parsed by fastjson into
                // PinyinStreetInfo. Only its list reaches the screen, with null in the first
                // argument and 0 in the third.
                PinyinStreetInfo info = JSON.parseObject(item.getData().toString(), PinyinStreetInfo.class);
                listener.setSuccess(null, info.getList(), 0);
            }
        });
    }

    /**
     * Records the learner's progress in the game streetId; type "2" is a finished game. setSuccess
     * gets true once the server has it.
     */
    public void savestreetuserrecord(String type, String streetId, BaseHttpViewListener<Boolean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("type", type);
        params.addProperty("streetId", streetId);
        mModel.saveStreetUserRecord(HttpViewCallback.toBody(params)).enqueue(new ViewCallback(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                // Nothing is read from the answer; true only tells the screen that the server
                // accepted the record.
                listener.setSuccess(true, null, 0);
            }
        });
    }


    /**
     * Hands failures and lost requests to the screen's setError.
     */
    private abstract static class ViewCallback extends HttpCallback<JsonElement> {

        private final BaseHttpViewListener<?> listener;

        ViewCallback(BaseHttpViewListener<?> listener) {
            this.listener = listener;
        }

        @Override
        public void onMyFailure(BaseCallModelItem<JsonElement> item) {
            // A failure answer carries the server's text in getMsg, which is wrapped and passed to
            // setError.
            listener.setError(new HttpErrorItem(item.getMsg()));
        }

        @Override
        public void onMyError(String error) {
            // onMyError gets only a string, which is wrapped the same way as a failure's message.
            listener.setError(new HttpErrorItem(error));
        }
    }
}
