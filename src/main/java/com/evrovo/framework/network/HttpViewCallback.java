package com.evrovo.framework.network;

import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Hands a server answer straight to a screen's listener: the data parsed as one T, or, when it is
 * an array, as the list of setSuccess; failures and lost requests go to setError. A null
 * listener sends a request whose answer is not needed.
 */
public class HttpViewCallback<T> extends HttpCallback<JsonElement> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    private static final Gson GSON = new Gson();

    private final Class<T> mType;
    private final BaseHttpViewListener<T> mListener;

    public HttpViewCallback(Class<T> type, BaseHttpViewListener<T> listener) {
        mType = type;
        mListener = listener;
    }

    /**
     * The JSON body of a request.
     */
    public static RequestBody toBody(JsonElement params) {
        return RequestBody.create(MEDIA_TYPE_JSON, params.toString());
    }

    @Override
    public void onMySuccess(BaseCallModelItem<JsonElement> item) {
        JsonElement data = item.getData();
        if (mListener == null) {
            return;
        }
        if (data == null || data.isJsonNull()) {
            mListener.setSuccess(null, null, 0);
        } else if (data.isJsonArray()) {
            List<T> list = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray()) {
                list.add(GSON.fromJson(element, mType));
            }
            mListener.setSuccess(null, list, 0);
        } else {
            mListener.setSuccess(GSON.fromJson(data, mType), null, 0);
        }
    }

    @Override
    public void onMyFailure(BaseCallModelItem<JsonElement> item) {
        onMyError(item.getMsg());
    }

    @Override
    public void onMyError(String error) {
        if (mListener != null) {
            mListener.setError(new HttpErrorItem(error));
        }
    }
}
