package com.evrovo.activities.dubbing.model;

import com.evrovo.activities.dubbing.bean.OralDetailInfoBean;
import com.evrovo.activities.dubbing.model.bean.DubbingInfoItem;
import com.evrovo.activities.dubbing.model.bean.DubbingPicItem;
import com.evrovo.activities.dubbing.model.bean.DubbingSubmitItem;
import com.evrovo.activities.dubbingshow.entryactivity.bean.DubbingUserSubmitItem;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.WordDetailBean;
import com.evrovo.framework.bean.book.MyResourceItem;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.yyb.main.advanced.model.CartoonResourceBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The server calls of the dubbing screens: a picture dubbing's pictures, the learner's earlier
 * entry and a new entry, an oral sentence, the learner's resources, a video dubbing's entry, a word's entry, and
 * a cartoon with the learner's dubbing of it.
 * An answer whose data is a list goes to the listener's setListData, any other to setItem.
 */
public class DubbingShowModel {

    private final Gson mGson = new Gson();

    public void dubbingGetPictureList(String resourceId, BaseHttpModelListener<DubbingPicItem> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("resourceId", resourceId);
        enqueue(HttpNoVerifyUtil.createApi().queryDubbingPictureList(HttpViewCallback.toBody(params)), DubbingPicItem.class, listener);
    }

    /**
     * The signed-in learner's entry in the contest statisticsId; null when there is none.
     */
    public void getUserActivityDubbing(String statisticsId, BaseHttpModelListener<DubbingInfoItem> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("statisticsId", statisticsId);
        params.addProperty("userId", GloableParams.getCurrUserId());
        enqueue(HttpNoVerifyUtil.createApi().queryUserActivityDubbing(HttpViewCallback.toBody(params)), DubbingInfoItem.class, listener);
    }

    public void submitStatistics(DubbingSubmitItem item, BaseHttpModelListener<Boolean> listener) {
        JsonObject params = mGson.toJsonTree(item).getAsJsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        enqueue(HttpNoVerifyUtil.createApi().submitDubbingStatistics(HttpViewCallback.toBody(params)), Boolean.class, listener);
    }

    public void getoraldetailinfo(String referenceId, String text, BaseHttpModelListener<OralDetailInfoBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("referenceId", referenceId);
        params.addProperty("text", text);
        enqueue(HttpNoVerifyUtil.createApi().queryOralDetailInfo(HttpViewCallback.toBody(params)), OralDetailInfoBean.class, listener);
    }

    /**
     * The resources of userId of the given types; ids, state and subjects narrow the list when
     * not empty.
     */
    public void queryMyResouce(String[] ids, String state, List<String> subjects, List<String> types, String userId,
                               BaseHttpModelListener<MyResourceItem> listener) {
        JsonObject params = new JsonObject();
        params.add("ids", mGson.toJsonTree(ids));
        params.addProperty("state", state);
        params.add("subjects", mGson.toJsonTree(subjects));
        params.add("types", mGson.toJsonTree(types));
        params.addProperty("userId", userId);
        enqueue(HttpNoVerifyUtil.createApi().queryMyResource(HttpViewCallback.toBody(params)), MyResourceItem.class, listener);
    }

    /**
     * Enters a video dubbing in the contest activityId: dubbingInfo (JSON of the uploaded video),
     * the sentences' scores joined by commas, and the id of the entry it replaces (null for none).
     */
    public void submitVideoStatistics(String dubbingInfo, String totalScore, String activityId, String userId, String entryId,
                                      BaseHttpModelListener<DubbingUserSubmitItem> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("dubbingInfo", dubbingInfo);
        params.addProperty("totalScore", totalScore);
        params.addProperty("activityId", activityId);
        params.addProperty("userId", userId);
        params.addProperty("id", entryId);
        enqueue(HttpNoVerifyUtil.createApi().submitVideoDubbing(HttpViewCallback.toBody(params)), DubbingUserSubmitItem.class, listener);
    }

    /**
     * The dictionary entry of the word name, with its reference audio; an error for a word the
     * server does not know.
     */
    public void findByName(String name, BaseHttpModelListener<WordDetailBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        enqueue(HttpNoVerifyUtil.createApi().findWordByName(HttpViewCallback.toBody(params)), WordDetailBean.class, listener);
    }

    /**
     * The cartoon resourceId with the signed-in learner's earlier dubbings of it.
     */
    public void queryCartoonResource(String resourceId, BaseHttpModelListener<CartoonResourceBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("resourceId", resourceId);
        params.addProperty("userId", GloableParams.getCurrUserId());
        enqueue(HttpNoVerifyUtil.createApi().queryCartoonResource(HttpViewCallback.toBody(params)), CartoonResourceBean.class, listener);
    }

    public void dubbingSubmit(String resourceId, String dubbingInfo, BaseHttpModelListener<Boolean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("resourceId", resourceId);
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("dubbingInfo", dubbingInfo);
        enqueue(HttpNoVerifyUtil.createApi().submitCartoonDubbing(HttpViewCallback.toBody(params)), Boolean.class, listener);
    }

    /**
     * Sends the call; its data, read as type, goes to setItem, or item by item to setListData
     * when it is a list; failures and errors go to onError.
     */
    <T> void enqueue(Call<BaseCallModelItem<JsonElement>> call, Class<T> type, BaseHttpModelListener<T> listener) {
        call.enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                JsonElement data = item.getData();
                if (data != null && data.isJsonArray()) {
                    List<T> list = new ArrayList<>();
                    for (JsonElement element : data.getAsJsonArray()) {
                        list.add(mGson.fromJson(element, type));
                    }
                    listener.setListData(list, 0);
                } else {
                    listener.setItem(mGson.fromJson(data, type));
                }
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
