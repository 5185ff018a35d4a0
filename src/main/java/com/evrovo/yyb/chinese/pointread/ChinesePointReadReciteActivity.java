/*
 * Runs reading aloud or reciting for one text through PointReadReciteView. initView reads the
 * intent and wires the view and its listener. initData then asks the presenter for the paragraph
 * list by moduleUnitConfigId and passes the returned list to the view. The view drives the session
 * and reports each paragraph's status, which this activity writes into tv_status, and it finishes
 * the activity when the view asks to close.
 */
package com.evrovo.yyb.chinese.pointread;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.chinese.pointread.model.bean.PointReadParagraphInfo;
import com.evrovo.yyb.chinese.pointread.presenter.PointReadPresenter;
import com.evrovo.yyb.chinese.pointread.widget.PointReadReciteView;

import java.util.List;

/**
 * Hosts PointReadReciteView for one Chinese text: loads the text's paragraphs, hands them to the
 * view from the first one, shows the view's status above it and closes when the view asks.
 */
public class ChinesePointReadReciteActivity extends BaseActivity<PointReadPresenter> {

    private PointReadReciteView mReciteView;

    /**
     * segmentType is the kind of text ("1" submits each paragraph as soon as it is scored);
     * isRead chooses reading aloud over reciting.
     */
    public static Intent newIntent(Context context, String moduleUnitConfigId, String textName, String segmentType, boolean isRead) {
        Intent intent = new Intent(context, ChinesePointReadReciteActivity.class);
        intent.putExtra("moduleUnitConfigId", moduleUnitConfigId);
        intent.putExtra("textName", textName);
        intent.putExtra("segmentType", segmentType);
        intent.putExtra("isRead", isRead);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chinese_point_read_recite_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getIntent().getStringExtra("textName"));
        // The presenter and the view are both set here and used again by initData's request and
        // its success callback.
        mPresenter = new PointReadPresenter(this);
        mReciteView = $(R.id.recite_view);
        // A missing isRead extra falls back to false, which selects reciting.
        mReciteView.initData(this, 0, getIntent().getBooleanExtra("isRead", false), getIntent().getStringExtra("segmentType"));
        mReciteView.setReciteListener(new PointReadReciteView.OnReciteListener() {
            @Override
            public void onSpeechStatus(int status, int position, float result) {
                // Any status other than 0 or 1 shows result cast to an int, so the fraction is
                // dropped. The next line adds one to the zero-based position, so status 2,
                // position 0 and result 87.6 read 第1段  87分.
                String state = status == 0 ? "准备" : status == 1 ? "评测中" : (int) result + "分";
                getTextView(R.id.tv_status).setText("第" + (position + 1) + "段  " + state);
            }

            @Override
            public void onClosePage() {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        String moduleUnitConfigId = getIntent().getStringExtra("moduleUnitConfigId");
        mPresenter.getParagraphList(moduleUnitConfigId, new BaseHttpViewListener<PointReadParagraphInfo>() {
            @Override
            public void setSuccess(@Nullable PointReadParagraphInfo data, @Nullable List<PointReadParagraphInfo> list, int code, Object... args) {
                // Only the list argument is used. It may be null, as its annotation allows, and it
                // goes to the view unchanged, with the text name read again from the intent.
                mReciteView.setParagraphInfoList(moduleUnitConfigId, getIntent().getStringExtra("textName"), list, 0);
            }

            @Override
            public void setError(HttpErrorItem error, Object... args) {
                // On failure the view gets no paragraphs, and the error message is only shown as a
                // toast.
                showToast(error.getMsg());
            }
        });
    }
}
