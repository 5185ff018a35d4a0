/*
 * Shows the result page of a submitted role play from intent extras alone. newIntent packs the
 * values into one Bundle. initView reads back the name as the toolbar title, along with the
 * message and the pass flag, and initData loads nothing.
 */
package com.evrovo.book.newspeech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.evrovo.book.R;
import com.evrovo.book.datalist.model.bean.ModuleListItem;
import com.evrovo.framework.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a submitted role play: the unit, the message it was opened with and whether the
 * role play passed.
 */
public class NewSpeechRolePlayPracticeDetailsActivity extends BaseActivity<Void> {

    /**
     * @param isPass 1 when the role play passed, else 0
     * @param msg    the message shown at the top
     */
    public static Intent newIntent(Context context, String unitId, String language, String parentId, String name,
                                   ModuleListItem moduleListItem, List<ModuleListItem> listItems, int isPass, String msg) {
        Intent intent = new Intent(context, NewSpeechRolePlayPracticeDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("unitId", unitId);
        bundle.putString("language", language);
        bundle.putString("parentId", parentId);
        bundle.putString("name", name);
        bundle.putParcelable("moduleListItem", moduleListItem);
        // putParcelableArrayList needs an ArrayList, so the list is copied into one typed as
        // Parcelable; a null list is stored as null.
        bundle.putParcelableArrayList("listItems", listItems == null ? null : new ArrayList<Parcelable>(listItems));
        bundle.putInt("isPass", isPass);
        bundle.putString("msg", msg);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newspeech_role_play_details_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getIntent().getStringExtra("name"));
        getTextView(R.id.tv_msg).setText(getIntent().getStringExtra("msg"));
        // Only isPass == 1 shows the passed text; 0, any other value, or a missing extra (read as
        // 0) shows not passed.
        getTextView(R.id.tv_pass).setText(getIntent().getIntExtra("isPass", 0) == 1 ? "已通过" : "未通过");
    }

    @Override
    protected void initData() {
    }
}
