package com.evrovo.book.newspeechassessment;

import android.content.Context;
import android.content.Intent;

import com.evrovo.book.R;
import com.evrovo.framework.ui.BaseActivity;

/**
 * Help page of the evaluation screens' settings menu for low scores: how to read for a better one.
 */
public class NewSpeech_LowScoresActivity extends BaseActivity<Object> {

    public static Intent newIntent(Context context) {
        return new Intent(context, NewSpeech_LowScoresActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newspeech_help_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getString(R.string.newspeech_help_low));
        getTextView(R.id.tv_content).setText(R.string.newspeech_help_low_text);
    }

    @Override
    protected void initData() {
    }
}
