/*
 * Lists the titles of a book's listening texts for a user, narrowed to one unit when a unitId is
 * given. newIntent packs the three ids as extras, and initData reads them back under the same keys
 * and posts them to the server. A reply with a data array fills the ListView with one plain text
 * row per entry's title, in the order received. Any other outcome shows a failure toast and leaves
 * the list unfilled.
 */
package com.evrovo.book.newlistentext;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrovo.book.R;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.ui.BaseActivity;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The listening texts of a book (of one unit, when unitId is given), by title, as the server
 * lists them for the learner.
 */
public class NewListenListActivity extends BaseActivity<Object> {

    /**
     * source and sourceName tell where the list was opened from; this plain list does not use them.
     */
    public static Intent newIntent(Context context, String userId, String bookId, String unitId, String source, String sourceName) {
        return new Intent(context, NewListenListActivity.class)
                .putExtra("userId", userId)
                .putExtra("bookId", bookId)
                .putExtra("unitId", unitId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_listen_list_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getString(R.string.listen_list_title));
    }

    @Override
    protected void initData() {
        JsonObject params = new JsonObject();
        // getStringExtra gives null for an absent extra, and Gson then writes that key as JSON
        // null rather than leaving it out.
        params.addProperty("userId", getIntent().getStringExtra("userId"));
        params.addProperty("bookId", getIntent().getStringExtra("bookId"));
        params.addProperty("unitId", getIntent().getStringExtra("unitId"));
        HttpNoVerifyUtil.createApi().queryListenTextList(HttpViewCallback.toBody(params)).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Retrofit calls onResponse for error statuses too, where body() is null; that
                // case and a body without a data array both end in the toast below.
                JSONArray data = response.body() == null ? null : response.body().optJSONArray("data");
                if (data == null) {
                    showToast("加载失败");
                    return;
                }
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    // optString gives an empty string when an entry has no title, so such an entry
                    // still takes a blank row.
                    titles.add(data.optJSONObject(i).optString("title"));
                }
                ListView list = $(R.id.lv_listen);
                list.setAdapter(new ArrayAdapter<>(NewListenListActivity.this, android.R.layout.simple_list_item_1, titles));
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Reached when no response arrived at all, such as on a network error, or when the
                // body could not be converted.
                showToast("加载失败");
            }
        });
    }
}
