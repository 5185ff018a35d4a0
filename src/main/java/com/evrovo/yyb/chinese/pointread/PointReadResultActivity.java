/*
 * Shows the score of one paragraph under a title chosen by isRead. When resultJson holds a
 * SpeechCnResult, it also shows that result's accuracy and speed. The finish button closes the
 * page.
 */
package com.evrovo.yyb.chinese.pointread;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.yyb.R;

import java.util.Locale;

/**
 * The result page of one point-read paragraph: the score, and the accuracy and speed of the
 * result.
 */
public class PointReadResultActivity extends BaseActivity<Object> {

    /**
     * resultJson is the paragraph's SpeechCnResult as JSON.
     */
    public static Intent newIntent(Context context, String userScore, String resultJson, boolean isRead) {
        Intent intent = new Intent(context, PointReadResultActivity.class);
        intent.putExtra("userScore", userScore);
        intent.putExtra("resultJson", resultJson);
        intent.putExtra("isRead", isRead);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.point_read_result_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getIntent().getBooleanExtra("isRead", false) ? "朗读成绩" : "背诵成绩");
        getTextView(R.id.tv_score).setText(getIntent().getStringExtra("userScore"));
        String resultJson = getIntent().getStringExtra("resultJson");
        // A null or empty resultJson skips parsing and leaves the accuracy and speed views as the
        // layout defines them.
        SpeechCnResult result = TextUtils.isEmpty(resultJson) ? null : JSON.parseObject(resultJson, SpeechCnResult.class);
        if (result != null) {
            // Accuracy is cast to int, dropping the fraction, so 92.8 shows as 准确度 92.
            getTextView(R.id.tv_accuracy).setText("准确度 " + (int) result.getAccuracy());
            // Speed is rounded to one decimal, so 3.46 shows as 3.5, and Locale.CHINA keeps a dot
            // as the decimal separator.
            getTextView(R.id.tv_speed).setText(String.format(Locale.CHINA, "语速 %.1f 字/秒", result.getSpeed()));
        }
        getButton(R.id.btn_finish).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
    }
}
