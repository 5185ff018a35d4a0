/*
 * Shows a finished role play's scored lines. newIntent packs the user, book, unit item, line list,
 * homework flag and submit bean into one bundle. initView reads back only the unit item, for the
 * toolbar title, and the line list, which goes to the adapter. initData does nothing, so the
 * screen shows exactly the list it was given and fetches nothing.
 */
package com.evrovo.book.speechassessment.manmachine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.newspeechassessment.NewSpeechResultAdapter;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.homework.HomeworkSubmitBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The scored lines of a finished role play.
 */
public class ManMachineDialogueResultActivity extends BaseActivity<Void> {

    /**
     * The list is cast to ArrayList for the bundle, so callers pass an ArrayList.
     */
    public static Intent newIntent(Context context, String userId, String bookId, ModuleSubUnitItem item,
                                   List<SpeechEvaluationDetailItem> list, boolean isHomework, HomeworkSubmitBean homeworkSubmitBean) {
        Intent intent = new Intent(context, ManMachineDialogueResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("bookId", bookId);
        bundle.putParcelable("item", item);
        // A null list passes this cast and is stored as null.
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        bundle.putBoolean("isHomework", isHomework);
        bundle.putParcelable("homeworkSubmitBean", homeworkSubmitBean);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.man_machine_dialogue_result_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        // The intent must carry the "item" extra: without it, getName is called on null and the
        // screen fails to open.
        ModuleSubUnitItem unitItem = getIntent().getParcelableExtra("item");
        setToolBarTitle(unitItem.getName());
        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        // The keys read here must match those written in newIntent. The userId, bookId, isHomework
        // and homeworkSubmitBean extras are written but not read by this screen.
        List<SpeechEvaluationDetailItem> list = getIntent().getParcelableArrayListExtra("list");
        recyclerView.setAdapter(new NewSpeechResultAdapter(this, list));
    }

    @Override
    protected void initData() {
    }
}
