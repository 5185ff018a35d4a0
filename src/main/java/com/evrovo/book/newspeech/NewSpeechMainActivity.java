/*
 * Shows the speech units of one book module as a list of names. newIntent stores bookId, moduleId
 * and unitId as string extras, and initData sends the same three back in the request body. The
 * HttpViewCallback then passes the parsed items to the listener. initView puts the list into its
 * loading state first. A non-empty reply replaces it with an adapter, while an empty reply or an
 * error switches it to the empty view.
 */
package com.evrovo.book.newspeech;

import android.content.Context;
import android.content.Intent;

import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Speech practice of a book (口语训练), in its plainest form: the book's speech units of the
 * module, loaded from the server and listed by name.
 */
public class NewSpeechMainActivity extends BaseActivity<Void> {

    /**
     * @param moduleId the speech module, "2000" for speech practice
     * @param unitId   the unit to show first; empty for the book's first
     */
    public static Intent newIntent(Context context, String bookId, String moduleId, String unitId) {
        // The extra keys here must match the ones initData reads; a renamed key would send null
        // for that field.
        Intent intent = new Intent(context, NewSpeechMainActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("unitId", unitId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.speech_main_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getString(R.string.speech_main_title));
        getMRecyclerView(R.id.recyclerview).showLoading();
    }

    @Override
    protected void initData() {
        JsonObject params = new JsonObject();
        params.addProperty("bookId", getIntent().getStringExtra("bookId"));
        params.addProperty("moduleId", getIntent().getStringExtra("moduleId"));
        params.addProperty("unitId", getIntent().getStringExtra("unitId"));
        HttpNoVerifyUtil.createApi().querySpeechUnitList(HttpViewCallback.toBody(params)).enqueue(new HttpViewCallback<>(
                ModuleSubUnitItem.class, new BaseHttpViewListener<ModuleSubUnitItem>() {
            @Override
            public void setSuccess(ModuleSubUnitItem data, List<ModuleSubUnitItem> list, int code, Object... args) {
                MRecyclerView recyclerView = getMRecyclerView(R.id.recyclerview);
                // A null list and an empty list both count as no units, so the empty view is shown
                // rather than a blank list.
                if (list == null || list.isEmpty()) {
                    recyclerView.showEmpty();
                    return;
                }
                // A new adapter is set on each success; its rows use one layout and show only the
                // unit's name.
                recyclerView.setAdapter(new MRecyclerAdapter<ModuleSubUnitItem>(NewSpeechMainActivity.this, list) {
                    @Override
                    public int getItemLayoutId(int viewType) {
                        return R.layout.item_night_hundred;
                    }

                    @Override
                    public void bindData(RecyclerViewHolder holder, int position, ModuleSubUnitItem item) {
                        holder.getTextView(R.id.tv_content).setText(item.getName());
                    }
                });
            }

            @Override
            public void setError(HttpErrorItem error, Object... args) {
                // showEmpty follows the toast so that a failed load ends in the same state as an
                // empty one.
                showToast(error.getMsg());
                getMRecyclerView(R.id.recyclerview).showEmpty();
            }
        }));
    }
}
