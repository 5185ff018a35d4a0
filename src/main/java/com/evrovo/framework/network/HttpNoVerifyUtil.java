package com.evrovo.framework.network;

import android.os.Handler;
import android.os.Looper;

import com.evrovo.framework.R;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.network.api.ApiService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Builds the app's Retrofit services over one OkHttp client. The base URL is the string resource
 * server_base_url. Requests may name a host with the "url_name" header; there is only one server,
 * so the header is dropped and every name goes to the base URL. Callbacks run on the main thread.
 */
public class HttpNoVerifyUtil {

    /**
     * Header by which a request names the host it is meant for.
     */
    private static final String HEADER_URL_NAME = "url_name";

    private static Retrofit sRetrofit;

    /**
     * Uploads of the learner's evaluation records.
     */
    public interface RecordService {

        /**
         * Saves one evaluated sentence; the body is the record as JSON.
         */
        @POST("/api/textbook/v50/sentence/addsentencerecord")
        Call<BaseCallModelItem<JsonObject>> addSentenceRecord(@Body RequestBody requestBody);
    }

    public static RecordService createReq() {
        return getRetrofit().create(RecordService.class);
    }

    public static ApiService createApi() {
        return getRetrofit().create(ApiService.class);
    }

    /**
     * Built on first use, so the resources of BaseApp must be there by then.
     */
    private static synchronized Retrofit getRetrofit() {
        if (sRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .removeHeader(HEADER_URL_NAME)
                            .build()))
                    .build();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BaseApp.getInstance().getString(R.string.server_base_url))
                    .client(client)
                    .addConverterFactory(new JsonConverterFactory())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return sRetrofit;
    }

    /**
     * Reads org.json JSONObject answers as they are and any other answer type with Gson.
     * RequestBody parameters need no converter: Retrofit sends them as given.
     */
    private static class JsonConverterFactory extends Converter.Factory {

        private final Gson mGson = new Gson();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type == JSONObject.class) {
                return body -> {
                    try {
                        return new JSONObject(body.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    } finally {
                        body.close();
                    }
                };
            }
            return body -> {
                try {
                    return mGson.getAdapter(TypeToken.get(type)).fromJson(body.charStream());
                } finally {
                    body.close();
                }
            };
        }
    }
}
