/*
 * Shows a homework as a ViewPager of question pages. On start it reads the homework id from the
 * intent and registers a new HomeworkSubmitItem for it with HomeworkListenerUtils, which onDestroy
 * clears again. initData fetches the question list, fills mQuestions, and only then sets the
 * pager's adapter. The pages call back through IQuestionView to move on, recount answers or open
 * the answer card. They write answers into the same QuestionItem objects, so submit reads every
 * answer straight from mQuestions, sends them in one request and closes the screen on success.
 */
package com.evrovo.homework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.knowledge.ComposeExpressImitateFragment;
import com.evrovo.book.knowledge.ComposeExpressQaFragment;
import com.evrovo.book.knowledge.NewComposeExpressQaFragment;
import com.evrovo.book.knowledge.NewDialogueQuestionFragment;
import com.evrovo.book.knowledge.NewQuestionAloudFragment;
import com.evrovo.book.knowledge.NewSpokenImitateFragment;
import com.evrovo.book.knowledge.NewSpokenQuestionAloudFragment;
import com.evrovo.book.knowledge.ShortEssayQuestionAloudFragment;
import com.evrovo.book.knowledge.SituationalResponseQuestionFragment;
import com.evrovo.book.questionbank.SpokenQuestionFragment;
import com.evrovo.book.questionbank.model.IQuestionView;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.homework.bean.HomeworkSubmitItem;
import com.evrovo.yyb.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;


/**
 * Pages through the questions of a homework, one question page each, picked by the question's
 * kind. The pages write their answers into the question items this screen holds; "提交作业"
 * hands every item's answer to the server. While it is open, its homework is the one under way
 * (HomeworkListenerUtils), under which the pages keep their progress on the device.
 */
public class HomeworkQuestionActivity extends BaseActivity<Object> implements IQuestionView {

    /**
     * newIntent puts the id under this key, and initView reads it back.
     */
    private static final String EXTRA_HOMEWORK_ID = "homeworkId";
    /**
     * One Gson serves both for parsing the question list and for turning practice info into JSON.
     */
    private final Gson mGson = new Gson();
    /**
     * Filled once from the server. The pager adapter, the answer counts and submit all read this
     * list, and the pages change its items in place.
     */
    private final List<QuestionItem> mQuestions = new ArrayList<>();
    private String mHomeworkId;
    private ViewPager mViewPager;
    private TextView mTvIndex;

    public static Intent newIntent(Context context, String homeworkId) {
        return new Intent(context, HomeworkQuestionActivity.class).putExtra(EXTRA_HOMEWORK_ID, homeworkId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homework_question_activity;
    }

    @Override
    protected void initView() {
        mHomeworkId = getIntent().getStringExtra(EXTRA_HOMEWORK_ID);
        // Registered before any page exists, so pages created later find the homework under way.
        HomeworkListenerUtils.getInstance().setmSubmitItem(new HomeworkSubmitItem(mHomeworkId));
        mViewPager = $(R.id.view_pager);
        mTvIndex = getTextView(R.id.tv_question_index);
        getTextView(R.id.tv_submit).setOnClickListener(this);
        // Keeps the "第 n/m 题" line in step with swipes and with setCurrentItem calls.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    protected void initData() {
        JsonObject params = new JsonObject();
        params.addProperty("homeworkId", mHomeworkId);
        HttpNoVerifyUtil.createApi().queryHomeworkQuestionList(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                // The data is parsed as a JSON array of QuestionItem. Adding to the existing list
                // rather than replacing it keeps the one list that the adapter and submit read.
                mQuestions.addAll(mGson.fromJson(item.getData(), new TypeToken<List<QuestionItem>>() {
                }.getType()));
                // Set only after the list is filled, since the page count comes from mQuestions.
                // On failure no adapter is set and only a toast appears.
                mViewPager.setAdapter(new QuestionPagerAdapter());
                // Sets the line for the first page, because setting the adapter does not go
                // through onPageSelected for page 0.
                showIndex(0);
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                showToast(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                showToast("加载失败：" + error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // After this, getmSubmitItem returns null until another homework screen registers one.
        HomeworkListenerUtils.getInstance().setmSubmitItem(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // initView wires only the submit text to this listener.
        if (v.getId() == R.id.tv_submit) {
            submit();
        }
    }

    @Override
    public void checkQuestion(int position) {
        // position is ignored and the line is redrawn for the page shown, so the answered count
        // includes an answer a page has just written.
        showIndex(mViewPager.getCurrentItem());
    }

    @Override
    public void openNextPage(int position) {
        // For example, with 6 questions, position 4 moves to page 5, and position 5 shows
        // "已是最后一题".
        if (position + 1 < mQuestions.size()) {
            mViewPager.setCurrentItem(position + 1);
        } else {
            showToast("已是最后一题");
        }
    }

    @Override
    public void showAnswerCard() {
        // One row per question, such as "第 3 题" followed by the answered or unanswered text. Rows
        // and pages share indexes, so tapping row which opens page which.
        String[] rows = new String[mQuestions.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "第" + (i + 1) + "题  " + getString(isAnswered(mQuestions.get(i)) ? R.string.homework_answered : R.string.homework_unanswered);
        }
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.question_answer_card)
                .setItems(rows, (dialog, which) -> mViewPager.setCurrentItem(which))
                .show();
    }

    private static boolean isAnswered(QuestionItem item) {
        // A question counts as answered as soon as its userAnswer is non-empty; its scores are not
        // checked.
        return !TextUtils.isEmpty(item.getUserAnswer());
    }

    /**
     * "第 2/6 题  已答 1": the page shown and how many questions have an answer.
     */
    private void showIndex(int position) {
        // Counts over all questions each time, not only up to position. For example, page index 1
        // of 6 with one answer reads "第 2/6 题  已答 1".
        int answered = 0;
        for (QuestionItem item : mQuestions) {
            if (isAnswered(item)) {
                answered++;
            }
        }
        mTvIndex.setText("第 " + (position + 1) + "/" + mQuestions.size() + " 题  已答 " + answered);
    }

    /**
     * Hands in {"homeworkId", "answers": [{"questionId", "userAnswer", "right", "tfRate",
     * "qsScore", "qaAnswerScores", "practiceInfo"}]}, one answer per question, and closes the
     * screen once the server has it.
     */
    private void submit() {
        // Every question is sent, answered or not; a null userAnswer goes out as JSON null.
        JsonArray answers = new JsonArray();
        for (QuestionItem item : mQuestions) {
            JsonObject answer = new JsonObject();
            answer.addProperty("questionId", item.getId());
            answer.addProperty("userAnswer", item.getUserAnswer());
            answer.addProperty("right", item.isRight());
            answer.addProperty("tfRate", item.getTfRate());
            answer.addProperty("qsScore", item.getQsScore());
            answer.addProperty("qaAnswerScores", item.getQaAnswerScores());
            // Gson converts the item's practice-info bean into a JSON tree, and a null bean
            // becomes JSON null.
            answer.add("practiceInfo", mGson.toJsonTree(item.getPracticeInfoBean()));
            answers.add(answer);
        }
        JsonObject params = new JsonObject();
        params.addProperty("homeworkId", mHomeworkId);
        params.add("answers", answers);
        HttpNoVerifyUtil.createApi().submitHomeworkAnswers(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                showToast("提交成功");
                // Only a server success closes the screen. A failure shows a toast and leaves the
                // answers in place for another try.
                finish();
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                showToast(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                showToast("提交失败：" + error);
            }
        });
    }


    /**
     * One page per question, made by the newFragment of the page for its kind.
     */
    private class QuestionPagerAdapter extends FragmentPagerAdapter {

        /**
         * This is androidx's FragmentPagerAdapter, not the app's widget of the same name. It calls
         * getItem only for a position that has no fragment in the manager yet.
         */
        QuestionPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            QuestionItem item = mQuestions.get(position);
            // The page is chosen by getQuestionChildType, and each case passes the position and
            // the shared item to that page.
            switch (item.getQuestionChildType()) {
                case "spokenAloud":
                    return NewSpokenQuestionAloudFragment.newFragment(position, item);
                case "imitate":
                    return NewSpokenImitateFragment.newFragment(position, item);
                case "shortEssay":
                    return ShortEssayQuestionAloudFragment.newFragment(position, item);
                case "situational":
                    return SituationalResponseQuestionFragment.newFragment(position, item);
                case "dialogue":
                    return NewDialogueQuestionFragment.newFragment(position, item);
                case "spoken":
                case "dialog":
                    // The question bank's spoken page, which hands a dialogue to its own page.
                    return SpokenQuestionFragment.newFragment(position, item);
                case "composeImitate":
                    return ComposeExpressImitateFragment.newFragment(position, item);
                case "composeQa":
                    return ComposeExpressQaFragment.newFragment(position, item);
                case "newComposeQa":
                    return NewComposeExpressQaFragment.newFragment(position, item);
                // Any type not listed above falls through to the read-aloud page.
                default:
                    // "aloud" and "recite" (the sentence hidden, read from memory).
                    return NewQuestionAloudFragment.newFragment(position, item);
            }
        }

        @Override
        public int getCount() {
            // Matches the list, which is already filled when this adapter is created.
            return mQuestions.size();
        }
    }
}
