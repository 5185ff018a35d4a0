/*
 * Asks the server for one grid's items, sending the view type carried by the launching intent, and
 * shows the answer two to a row. The adapter is set on the list from the request's callback, so
 * the list must already exist from initView by then. The same view type is passed on to the
 * adapter.
 */
package com.evrovo.yyb.main;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.main.adapter.EnglishSegmentGridResourceAdapter;
import com.evrovo.yyb.main.model.bean.EnglishOtherResourceInfo;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One grid of the English page (picture books, ear training or dubbing, by the adapter's view
 * type): loads the grid's items from the server and shows them two to a row.
 */
public class EnglishSegmentGridActivity extends BaseActivity {

    /**
     * Intent extra key written by newIntent and read back in initData.
     */
    private static final String EXTRA_VIEW_TYPE = "view_type";

    private RecyclerView mRecyclerView;

    /**
     * viewType is one of EnglishSegmentGridResourceAdapter's VIEW_TYPE_GRID_* values.
     */
    public static Intent newIntent(Context context, int viewType) {
        return new Intent(context, EnglishSegmentGridActivity.class).putExtra(EXTRA_VIEW_TYPE, viewType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_english_segment_grid;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rv_grid);
        // A span count of 2 puts two items in each row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected void initData() {
        // An intent without the extra falls back to VIEW_TYPE_GRID_HB.
        int viewType = getIntent().getIntExtra(EXTRA_VIEW_TYPE, EnglishSegmentGridResourceAdapter.VIEW_TYPE_GRID_HB);
        JsonObject params = new JsonObject();
        params.addProperty("type", viewType);
        HttpNoVerifyUtil.createApi().queryEnglishGridResource(HttpViewCallback.toBody(params)).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // A null body, or a missing or non-array "data", leaves the list without an
                // adapter, so nothing shows and no message is given.
                JSONArray data = response.body() == null ? null : response.body().optJSONArray("data");
                if (data != null) {
                    // fastjson maps each array element to an EnglishOtherResourceInfo.
                    List<EnglishOtherResourceInfo> list = JSON.parseArray(data.toString(), EnglishOtherResourceInfo.class);
                    mRecyclerView.setAdapter(new EnglishSegmentGridResourceAdapter(EnglishSegmentGridActivity.this, viewType, list));
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // On a network failure the exception's message is toasted and the grid stays
                // empty.
                showToast(t.getMessage());
            }
        });
    }
}
