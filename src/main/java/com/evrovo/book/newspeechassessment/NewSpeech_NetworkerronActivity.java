/*
 * Opens a help page with a toolbar title. It uses the shared help layout and fills it with the
 * network-help title and text string resources. newIntent builds the Intent that starts the page,
 * and initData loads nothing.
 */
package com.evrovo.book.newspeechassessment;

import android.content.Context;
import android.content.Intent;

import com.evrovo.book.R;
import com.evrovo.framework.ui.BaseActivity;

/**
 * Help page of the evaluation screens' settings menu for a bad network: what to check.
 */
public class NewSpeech_NetworkerronActivity extends BaseActivity<Object> {

    public static Intent newIntent(Context context) {
        return new Intent(context, NewSpeech_NetworkerronActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newspeech_help_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    /**
     * All the help pages share one layout, and only these two strings differ between them.
     */
    @Override
    protected void initView() {
        setToolBarTitle(getString(R.string.newspeech_help_network));
        getTextView(R.id.tv_content).setText(R.string.newspeech_help_network_text);
    }

    @Override
    protected void initData() {
    }
}
