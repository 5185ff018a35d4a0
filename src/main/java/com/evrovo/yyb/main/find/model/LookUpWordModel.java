package com.evrovo.yyb.main.find.model;

import android.text.TextUtils;

import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.network.api.ApiService;
import com.evrovo.yyb.main.find.model.bean.BaiduTranslationBean;
import com.evrovo.yyb.main.find.model.bean.JinShanTranslationBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;


/**
 * Looks a word up in the JinShan dictionary, or has a sentence translated by Baidu, through
 * HttpNoVerifyUtil.
 */
public class LookUpWordModel {

    private final Gson mGson = new Gson();

    /**
     * Results of search, on the main thread. A result is null when the service has no answer for
     * the key; onSuccess follows a result, onFailed is a failure the service reported and onError
     * a request that got no answer.
     */
    public interface OnLookUpListener {

        void loadDataFormJinShan(JinShanTranslationBean jinShanTranslationBean, List<String> audioList);

        void loadDataFromBaidu(BaiduTranslationBean baiduTranslationBean);

        void onSuccess(String message);

        void onFailed(String message);

        void onError(HttpErrorItem item);
    }

    /**
     * A sentence goes to Baidu, to be translated into the language to ("zh" or "en"); a word goes
     * to JinShan as it is.
     */
    public void search(String key, boolean isSentence, String to, OnLookUpListener listener) {
        ApiService api = HttpNoVerifyUtil.createApi();
        JsonObject params = new JsonObject();
        if (isSentence) {
            params.addProperty("q", key);
            params.addProperty("from", "auto");
            params.addProperty("to", to);
            api.queryBaiduTranslation(HttpViewCallback.toBody(params)).enqueue(new LookUpCallback(listener) {
                @Override
                public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                    listener.loadDataFromBaidu(mGson.fromJson(item.getData(), BaiduTranslationBean.class));
                    listener.onSuccess(item.getMsg());
                }
            });
        } else {
            params.addProperty("w", key);
            api.queryJinShanWord(HttpViewCallback.toBody(params)).enqueue(new LookUpCallback(listener) {
                @Override
                public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                    JinShanTranslationBean bean = mGson.fromJson(item.getData(), JinShanTranslationBean.class);
                    listener.loadDataFormJinShan(bean, getAudioList(bean));
                    listener.onSuccess(item.getMsg());
                }
            });
        }
    }

    /**
     * The audio URLs of every reading, British before American; empty when there is no entry.
     */
    private static List<String> getAudioList(JinShanTranslationBean bean) {
        List<String> audioList = new ArrayList<>();
        if (bean != null && bean.getSymbols() != null) {
            for (JinShanTranslationBean.SymbolsBean symbol : bean.getSymbols()) {
                if (!TextUtils.isEmpty(symbol.getPhEnMp3())) {
                    audioList.add(symbol.getPhEnMp3());
                }
                if (!TextUtils.isEmpty(symbol.getPhAmMp3())) {
                    audioList.add(symbol.getPhAmMp3());
                }
            }
        }
        return audioList;
    }


    /**
     * Hands failures and errors of a look-up to its listener.
     */
    private abstract static class LookUpCallback extends HttpCallback<JsonElement> {

        final OnLookUpListener listener;

        LookUpCallback(OnLookUpListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMyFailure(BaseCallModelItem<JsonElement> item) {
            listener.onFailed(item.getMsg());
        }

        @Override
        public void onMyError(String error) {
            listener.onError(new HttpErrorItem(error));
        }
    }
}
