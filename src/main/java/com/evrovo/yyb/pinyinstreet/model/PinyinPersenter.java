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
import com.evrovo.framework.network.api.ApiService;
import com.evrovo.yyb.pinyinstreet.bean.PinyinStreetInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The pinyin street's requests: its games, and the learner's progress in them.
 */
public class PinyinPersenter extends BasePresenter<ApiService, BaseView> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    public PinyinPersenter(BaseView view) {
        setVM(HttpNoVerifyUtil.createApi(), view);
    }

    /**
     * The street's games, as the list of setSuccess.
     */
    public void getStreetList(BaseHttpViewListener<PinyinStreetInfo.ListEntity> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        mModel.queryPinyinStreetList(toBody(params)).enqueue(new ViewCallback(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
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
        mModel.saveStreetUserRecord(toBody(params)).enqueue(new ViewCallback(listener) {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                listener.setSuccess(true, null, 0);
            }
        });
    }

    private static RequestBody toBody(JsonObject params) {
        return RequestBody.create(MEDIA_TYPE_JSON, params.toString());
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
            listener.setError(new HttpErrorItem(item.getMsg()));
        }

        @Override
        public void onMyError(String error) {
            listener.setError(new HttpErrorItem(error));
        }
    }
}
