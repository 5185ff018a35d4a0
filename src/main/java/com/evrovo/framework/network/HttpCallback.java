package com.evrovo.framework.network;

import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.utils.LogUtils;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a server answer of the form {"code", "msg", "data"} three ways: code 200 is a success,
 * any other code a failure the server reported, and an HTTP error or lost connection an error.
 */
public abstract class HttpCallback<T> implements Callback<BaseCallModelItem<T>> {

    /**
     * Code of a successful answer.
     */
    private static final int CODE_SUCCESS = 200;

    @Override
    public void onResponse(Call<BaseCallModelItem<T>> call, Response<BaseCallModelItem<T>> response) {
        BaseCallModelItem<T> item = response.body();
        if (!response.isSuccessful() || item == null) {
            onMyError("HTTP " + response.code());
            return;
        }
        if (item.getCode() != CODE_SUCCESS) {
            onMyFailure(item);
            return;
        }
        try {
            onMySuccess(item);
        } catch (JSONException e) {
            LogUtils.e(e);
            onMyError(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onFailure(Call<BaseCallModelItem<T>> call, Throwable t) {
        onMyError(String.valueOf(t.getMessage()));
    }

    public abstract void onMySuccess(BaseCallModelItem<T> item) throws JSONException;

    /**
     * The server answered with a code other than 200.
     */
    public abstract void onMyFailure(BaseCallModelItem<T> item);

    /**
     * No usable answer: the message of the HTTP status or of the exception.
     */
    public abstract void onMyError(String error);
}
