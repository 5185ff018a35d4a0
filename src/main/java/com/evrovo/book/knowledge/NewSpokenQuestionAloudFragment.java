/*
 * Runs a timed read-aloud question: the user reads each listed sentence aloud, the recording is
 * scored by a speech evaluator, and the per-sentence score and audio are uploaded. On first
 * display, initQuestion builds the header, the sentence rows (initOptions/addSpokenView) and any
 * earlier score. Next comes a 3 s pause, a reading countdown and then an answering countdown
 * (delayedTime, startCountDown), which opens the first sentence. Each recording result flows
 * speechListener → uploadOss → startNext to the next sentence until the last one is uploaded or
 * time runs out (showAllResult). Progress is shared through mCurrentPosition, isEvaluatoring,
 * isFinish and the two score maps, which onCheckQuestion folds into the question item.
 */
package com.evrovo.book.knowledge;

import android.Manifest;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.questionbank.bean.OptionViewItem;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog;
import com.evrovo.framework.widget.RecordButton;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 听说答题 有声朗读题
 */
public class NewSpokenQuestionAloudFragment extends NewBaseQuestionFragment {

    /**
     * Replay button of the most recently built finished row; each finished row with a score
     * reassigns it.
     */
    private ImageView ivReplay;//再听一次
    /**
     * Frame animation on whichever replay button was tapped last; audioPlayerListener drives it
     * from player events and releases it on event type 5.
     */
    private FrameAnimation replayAnimation;//再听一次动画
    /**
     * Record button of the sentence whose controls are currently shown; addFunctionView replaces
     * it each time a new sentence is opened.
     */
    private RecordButton mRecordBtn;

    /**
     * Controls view of the open sentence, kept so onCheckQuestion can hide its speech box after
     * submission.
     */
    private View functionView;//功能按钮

    /**
     * True once the question needs no more recording: a stored answer or mTf exists, the last
     * sentence finished uploading, or showAllResult ran.
     */
    private boolean isFinish;

    /**
     * Seconds left in the answering phase, set only by answering-phase ticks; it stays 0 until the
     * first tick, and the record button refuses to start while it is 0.
     */
    private int answerTime;
    /**
     * Set when the answering countdown ends during a recording, so the upload callback calls
     * showAllResult once that last result is stored.
     */
    private boolean timeIsOver = false;

    // 评测句子
    private boolean isEvaluatoring = false;
    /**
     * Speech evaluator shared by all sentences; recordings are saved under speechSavePath and
     * looked up again by option id in uploadOss.
     */
    MySpeech mySpeech;

    /**
     * Per-sentence score keyed by row index; LinkedHashMap keeps the order in which indexes were
     * first scored, and onCheckQuestion sums the values.
     */
    private final HashMap<Integer, Double> qsScoreMap = new LinkedHashMap<>();
    /**
     * Per-sentence score string such as "1.4#@" (or "0#@" for an unanswered row), keyed by row
     * index and joined in insertion order by onCheckQuestion.
     */
    private final HashMap<Integer, String> qaAnswerScoresMap = new LinkedHashMap<>();
    /**
     * Index of the last row passed to uploadOss with a non-empty recording, -1 before any; a
     * second evaluator result for that
     * same row is neither stored nor uploaded.
     */
    private int uploadPosition = -1;
    /**
     * Countdown for the reading or answering phase; cancelled when the page is hidden or
     * destroyed.
     */
    private CountDownTimer countDownTimer;
    /**
     * The 3 s wait before the reading countdown starts.
     */
    private CountDownTimer readCountDownTimer;
    private TextView timeView;
    private View readView;
    /**
     * True for users who are not teacher/VIP, or when the item itself is marked as a teacher
     * answer; only then do timers and caption auto-play run.
     */
    private boolean isTeacherAnswer;
    /**
     * Set when the answering phase opens the first sentence by itself, so addFunctionView scrolls
     * it into view once.
     */
    private boolean startFirstQuestion;

    /**
     * 创建一个题目Fragment
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem mQuestionItem) {
        // Packs the page position and the parcelable question into the arguments Bundle under
        // "position" and "question".
        NewSpokenQuestionAloudFragment fragment = new NewSpokenQuestionAloudFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("question", mQuestionItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        super.initViewsAndEvents(rootView);
    }


    /**
     * 首次可见时初始化评测和题目
     */
    @Override
    protected void onFirstUserVisible() {
        // Creates a fresh evaluator and empties the recording directory, so files from an earlier
        // session never get uploaded for this one. Then it builds the question once the layout has
        // a width.
        super.onFirstUserVisible();
        isEvaluatoring = false;

        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        FileHelper.deleteDirAllFile(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) optionFlexBox.getLayoutParams();
        param.setMargins(0, Utils.dip2px(mActivity, 10), 0, Utils.dip2px(mActivity, 10));
        optionFlexBox.setLayoutParams(param);

        // A measured width of 0 means layout has not run yet; posting to optionFlexBox defers
        // initQuestion until after the next layout pass, so the flex lines can be measured.
        if (questionFlexBox.getMeasuredWidth() == 0) {
            optionFlexBox.post(new Runnable() {
                @Override
                public void run() {
                    initQuestion();
                }
            });
        } else {
            initQuestion();
        }
        swipeRefreshLayout.setEnabled(false);

    }

    /**
     * 初始化题目Fragment
     */
    private void initQuestion() {
        // Builds header, timers, child views, sentence rows and result state. A null question item
        // leaves the page empty.
        if (mQuestionItem == null) {
            return;
        }

        // A stored user answer or a non-empty mTf both count as already answered; the stored
        // answer also fills mResult when it is still empty.
        isFinish = !TextUtils.isEmpty(mQuestionItem.getUserAnswer()) || !TextUtils.isEmpty(mTf);
        if (TextUtils.isEmpty(mResult) && !TextUtils.isEmpty(mQuestionItem.getUserAnswer())) {
            mResult = mQuestionItem.getUserAnswer();
        }

        // A reading time of 0 is replaced by 5 s, so the reading countdown below always runs for
        // unanswered questions.
        if (mQuestionItem.getReadTime() == 0) {
            mQuestionItem.setReadTime(5);
        }
        isTeacherAnswer = !Common.isTeacherOrVip() || mQuestionItem.isTeacherAnswer();
        //未作答时自动播放题干音频
        mQuestionItem.setAutoPlayCaptionMp3(!isFinish && isTeacherAnswer);

        //  设置头部 题干
        addCaptionView(layoutHeader, mQuestionItem.getCaption(), mQuestionItem.getScoreVal(),
                mQuestionItem.getCaptionMp3(), new OnPlayListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onPause() {

            }
        });

        // The reading-time banner and timers appear only for unanswered questions shown to
        // isTeacherAnswer users; otherwise no countdown ever starts.
        if (!isFinish && mQuestionItem.getReadTime() != 0&&isTeacherAnswer) {
            layoutHeader.setVisibility(View.VISIBLE);
            readView = createViewById(R.layout.new_question_caption_time_item);
            timeView = (TextView) readView.findViewById(R.id.tv_read_time);
            timeView.setVisibility(View.VISIBLE);
            timeView.setText("请阅读题目" + mQuestionItem.getReadTime() + "S");
            layoutHeader.addView(readView);
            delayedTime();
        }

        // 设置图片
        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
        }
        // 设置子题
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            // The box stays INVISIBLE while children are added. After 500 ms the flex lines are
            // counted minus the view-type-0 entries: for example 3 lines with 2 such entries
            // leaves 1, which centers the content. More than one line aligns it to the start, and
            // then the box is shown.
            questionFlexBox.setVisibility(View.INVISIBLE);
            int nullLine = 0;
            for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
                if (mQuestionItem.getViewItemList().get(i).getViewType() == 0) {
                    nullLine++;
                }
                addChildView(questionFlexBox, mQuestionItem.getViewItemList().get(i).getViewType(), mQuestionItem.getViewItemList().get(i).getDefaultValue());
            }

            final int finalNullLine = nullLine;
            CountDownTimer countDownTimer = new CountDownTimer(500, 500) {
                @Override
                public void onFinish() {
                    if (questionFlexBox.getFlexLines() != null &&
                            questionFlexBox.getFlexLines().size() - finalNullLine <= 1) {
                        questionFlexBox.setJustifyContent(JustifyContent.CENTER);
                    } else {
                        questionFlexBox.setJustifyContent(JustifyContent.FLEX_START);
                    }
                    questionFlexBox.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            };
            countDownTimer.start();

            onRemoveLineSpace(questionFlexBox);
        }

//      设置题目音频
        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());
        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            layoutHeader.setVisibility(View.VISIBLE);
            //题目图片
            addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
        }


        if (mySpeech != null) {
            mySpeech.delete();
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);

        mySpeech.setSpeechListener(speechListener);

        initOptions();
        //设置分析
        initQuestionFinish();

        // With no mTf and no teacher-look mode the question stays open for answering; otherwise it
        // is treated as submitted and checked at once, without saving or an upload listener.
        if (TextUtils.isEmpty(mTf) && !mQuestionItem.isTeacherLookQuestion()) {
            if (mQuestionItem.isTeacherCheck()) {
                addTecCheckAnalysisView(false, null, null, null);
            }

        } else {//如果已经答过题目了
            isSubmit = true;
            onCheckQuestion(false, null);
            //显示解析按钮
            showAnalysisBtn();
        }


    }

    private void delayedTime() {
        // Waits 3 s, then starts the reading countdown with the item's read time; the handle is
        // kept so hiding the page can cancel it.
        readCountDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                startCountDown(mQuestionItem.getReadTime(), timeView, true);
            }
        };
        readCountDownTimer.start();
    }

    private void startCountDown(int time, TextView tvTime, boolean isReadQuestion) {
        timeIsOver = false;
        // Drives one phase label. The extra 500 ms keeps the first tick at the full count, e.g.
        // time 5 gives 5500 ms and the first tick shows 5 (5500/1000). Integer division trims the
        // rest on later ticks.
        countDownTimer = new CountDownTimer(time * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                int seconds = (int) (millisUntilFinished / 1000);
                if (isReadQuestion) {
                    tvTime.setText("请阅读题目" + seconds + "S");
                } else {

                    // Only the answering phase updates answerTime, which the record button and the
                    // auto-advance in the result and upload paths check.
                    answerTime = seconds;
                    tvTime.setText("请答题" + seconds + "S");
                }

            }

            @Override
            public void onFinish() {
                if (isReadQuestion) {
                    hideCheckBtn();
                    hideNextBtn();
                    // After reading ends, the answering countdown runs for the item's aloud time
                    // and the first sentence opens if none is selected. An aloud time of 0 shows a
                    // toast and no answering phase starts.
                    if (mQuestionItem.getAloudTime() != 0) {
                        startCountDown(mQuestionItem.getAloudTime(), tvTime, false);
                        if (mCurrentPosition == -1) {
                            startFirstQuestion = true;
                            hideAnswerCard();
                            addFunctionView(options.get(0));
                            mCurrentPosition = 0;
                        }
                    } else {
                        showToast("朗读时间未设置！");
                        return;
                    }
                } else {
                    answerTime = 0;
                    // If a recording is running when time ends, the evaluator is stopped and its
                    // result still goes through uploadOss, which then calls showAllResult because
                    // timeIsOver is set.
                    if (isEvaluatoring) {
                        timeIsOver = true;
                        mySpeech.stopEvaluator();
                    } else {
                        showAllResult();
                    }
                }
            }
        };
        countDownTimer.start();
    }

    private void showAllResult() {
        // For an unanswered question, every row without a speech result gets "0#@", an "未作答" label
        // and its controls removed. The question is then marked finished and the check, next and
        // answer-card buttons appear.
        if (!isFinish) {
            for (int i = 0; i < options.size(); i++) {
                OptionViewItem item = options.get(i);
                if (item != null) {
                    if (item.getSpeechResult() == null) {

                        qaAnswerScoresMap.put(i, "0#@");
                        TextView tvIsRead = (TextView) item.getView().findViewById(R.id.tv_isRead);
                        tvIsRead.setVisibility(View.VISIBLE);
                        tvIsRead.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                        tvIsRead.setText("未作答");
                        ((LinearLayout) item.getView().findViewById(R.id.function_box)).removeAllViews();
                        item.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                        TextView speechContent = ((TextView) item.getView().findViewById(R.id.speech_content));
                        speechContent.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                        speechContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        mCurrentPosition = -1;
                    }
                }
            }
        }

        isFinish = true;
        showCheckBtn();
        showNextBottom();
        showAnswerCard();
        timeView.setVisibility(View.GONE);
    }

    /**
     * 初始化选项
     */
    private void initOptions() {
        // Rebuilds the row list from the option list and any stored answer. For example
        // "1.4!!!a.mp3;2!!!b.mp3" gives scores 1.4 and 2 (total 3.4) and records a.mp3 and b.mp3.
        options = new ArrayList<>();
        List<String> answerScores = new ArrayList<>();
        List<String> answerRecords = new ArrayList<>();
        double doubleScore = 0;
        String userAnswer = mQuestionItem.getUserAnswer();
        if (!TextUtils.isEmpty(userAnswer)) {
            // Only answers containing "!!!" are parsed. Parts without it add nothing, and only as
            // many parts as there are options are read.
            if (userAnswer.contains("!!!")) {
                String[] nu = userAnswer.split(";");
                for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
                    if (i < nu.length) {
                        String nuu = nu[i];
                        if (!TextUtils.isEmpty(nuu)) {
                            if (nuu.contains("!!!")) {
                                String[] nuuArray = nuu.split("!!!");
                                answerScores.add(nuuArray[0]);
                                doubleScore += Double.parseDouble(nuuArray[0]);
                                if (nuuArray.length > 1) {
                                    answerRecords.add(nuuArray[1]);
                                } else {
                                    answerRecords.add("");
                                }
                            }
                        }
                    }
                }
            }
        }

        // The total-score banner is shown only for a finished question with mTf set. It is hidden
        // for non-teacher/VIP users when the item hides scores.
        if (isFinish && !TextUtils.isEmpty(mTf)) {
            layoutHeader.setVisibility(View.VISIBLE);
            View createView = createViewById(R.layout.new_question_caption_time_item);
            View video = createView.findViewById(R.id.fl_video_explain); //查看视频解析
            String analyzeFile = mQuestionItem.getAnalyzeFile();
            // The video-analysis entry appears only when the analyze file ends in ".mp4", the item
            // is not from a stats test and the user is not teacher/VIP.
            video.setVisibility((TextUtils.isEmpty(analyzeFile) || !analyzeFile.endsWith(".mp4")
                    || mQuestionItem.isFromStaTest() || Common.isTeacherOrVip()) ? View.GONE : View.VISIBLE);
            TextView textView = (TextView) createView.findViewById(R.id.tv_read_time);
            textView.setVisibility(View.VISIBLE);
            if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                textView.setVisibility(View.GONE);
            }
            textView.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
            textView.setBackgroundResource(R.drawable.new_question_caption_score_bg);

            // The total is rounded to one decimal, e.g. 3.44 becomes 3.4. Utils.isContainDecimal
            // then decides whether it is shown with its decimal or as an integer.
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            Double doubleScor = Double.parseDouble(df.format(doubleScore));
            if (Utils.isContainDecimal(doubleScor)) {
                textView.setText("得分  " + doubleScor + "分");
            } else {
                textView.setText("得分  " + doubleScor.intValue() + "分");
            }
            layoutHeader.addView(createView);
        }

        for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
            QuestionOptionItem item = mQuestionItem.getOptionList().get(i);

            // Options without a child item get no row, so options can be shorter than the option
            // list; the row tag keeps the option-list index.
            if (item.getQuestionOptionChildItem() == null) {
                continue;
            }
            String answerScoreValue = "";
            String answerRecordValue = "";
            if (i < answerScores.size()) {
                answerScoreValue = answerScores.get(i);
            }
            if (i < answerRecords.size() && !TextUtils.isEmpty(answerRecords.get(i))) {
                answerRecordValue = Common.getOssUrl(answerRecords.get(i));
            }

            // The sort label is "n/" plus the total option count, e.g. "2/5"; the recorded path is
            // turned into a full URL by Common.getOssUrl.
            View addSpokenView = addSpokenView(item, (i + 1) + "/", mQuestionItem.getOptionList().size(), answerScoreValue, answerRecordValue);
            addSpokenView.setTag(i);
            options.add(new OptionViewItem().setItem(item).setView(addSpokenView));
        }
    }

    /**
     * 选择子项 开始作答
     *
     * @param position
     */
    private void startNext(int position) {
        // Switches the open sentence to position. It ignores -1, the already open row, an
        // out-of-range index and any switch while a recording is being evaluated.
        if (position == -1 || mCurrentPosition == position) {
            return;
        }
        OptionViewItem item = null;

        if (TextTools.isEmpty(options)) {
            item = null;
        } else if (options.size() <= position) {
            item = null;
        } else {
            item = options.get(position);
        }

        if (item == null) {
            return;
        }
        if (isEvaluatoring) {
            showToast("正在答题，请稍后...");
            return;
        }
        // The previous row loses its controls and highlight before the new one is opened, so only
        // one row ever holds a record button.
        if (mCurrentPosition != -1) {
            OptionViewItem currentItem = options.get(mCurrentPosition);
            if (currentItem != null) {
                ((LinearLayout) (currentItem.getView().findViewById(R.id.function_box))).removeAllViews();
                currentItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                TextView speechContent = ((TextView) (currentItem.getView().findViewById(R.id.speech_content)));
                speechContent.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                speechContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mCurrentPosition = -1;

            }
        }
        addFunctionView(item);
        mCurrentPosition = position;
    }


    private View addSpokenView(QuestionOptionItem item, String sort, int count, String answerScore, String answerRecord) {
        // Builds one sentence row and adds it full-width to optionFlexBox. Result marks, score,
        // replay and stars are filled in only when the question is already finished.
        View createView = createViewById(R.layout.new_question_spoken_cloud_item);
        if (isFinish) {
            TextView tvIsRead = (TextView) createView.findViewById(R.id.tv_isRead);//是否作答标记
            TextView tvScore = (TextView) createView.findViewById(R.id.tv_score);
            // The numeric score text appears only with mTf set, and only when answerScore passes
            // Utils.isAnyNumeric2.
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(answerScore) && Utils.isAnyNumeric2(answerScore)) {
                    double _score = Double.parseDouble(answerScore);
                    if (Utils.isContainDecimal(_score)) {
                        tvScore.setText(_score + "分");
                    } else {
                        tvScore.setText((int) _score + "分");
                    }
                }
            }
            // A row with a score gets a replay button when mTf is set, or an "已作答" mark otherwise.
            // A row without a score shows "0分" and "未作答".
            if(!TextUtils.isEmpty(answerScore)) {
                if (!TextUtils.isEmpty(mTf)  ) {
                    createView.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    ivReplay = (ImageView) createView.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    // Tapping replay pauses other audio, stops the earlier replay animation,
                    // starts a new one on the tapped view and plays this row's recording. A row
                    // with no recording shows a toast.
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(answerRecord)) {
                                //播放内容
                                pause();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity,
                                       (ImageView) view,
                                        R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(answerRecord);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                }else {
                    tvIsRead.setVisibility(View.VISIBLE);
                    tvIsRead.setTextColor(ContextCompat.getColor(mActivity, R.color.yybColorPrimary));
                    tvIsRead.setText("已作答");
                }

            }else{
                tvScore.setText("0分");
                tvIsRead.setVisibility(View.VISIBLE);
                tvIsRead.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                tvIsRead.setText("未作答");

            }

            // With hidden scores, non-teacher/VIP users see stars instead of the number. The rate
            // is the row score over its equal share of the question score, times 100.
            if (mQuestionItem.isHideScore()  ) {//隐藏分数

                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.GONE);
                }
                // The cast avoids integer division: score value 10 over 5 rows gives 2.0. A row
                // score of 1.4 then gives a rate of 70, which falls in the half-second-star
                // branch.
                double queScore = (double) mQuestionItem.getScoreVal() / count;
                if (!TextUtils.isEmpty(answerScore) && Utils.isAnyNumeric2(answerScore)) {
                    double ScoreRate = Double.parseDouble(answerScore) / queScore * 100;
                    ImageView iv_star_3 = (ImageView) createView.findViewById(R.id.iv_star_3);
                    ImageView iv_star_2 = (ImageView) createView.findViewById(R.id.iv_star_2);
                    ImageView iv_star_3_ = (ImageView) createView.findViewById(R.id.iv_star_3);
                    createView.findViewById(R.id.ll_star).setVisibility(View.VISIBLE);
                    // Bands: up to 50 leaves both upper stars empty, up to 70 half-fills the
                    // second, up to 85 fills the second, up to 90 adds a half third, above that
                    // fills both.
                    if (ScoreRate <= 50) {
                        iv_star_2.setImageResource(R.drawable.newspeech_empty_star1);
                        iv_star_3_.setImageResource(R.drawable.newspeech_empty_star1);
                    } else if (ScoreRate <= 70) {
                        iv_star_2.setImageResource(R.drawable.question_spoke_score_half_star);
                        iv_star_3_.setImageResource(R.drawable.newspeech_empty_star1);
                    } else if (ScoreRate <= 85) {
                        iv_star_2.setImageResource(R.drawable.newicon_full_star);
                        iv_star_3_.setImageResource(R.drawable.newspeech_empty_star1);
                    } else if (ScoreRate <= 90) {
                        iv_star_2.setImageResource(R.drawable.newicon_full_star);
                        iv_star_3_.setImageResource(R.drawable.question_spoke_score_half_star);
                    } else {
                        iv_star_2.setImageResource(R.drawable.newicon_full_star);
                        iv_star_3_.setImageResource(R.drawable.newicon_full_star);
                    }
                }
            }
        }
        ((TextView) (createView.findViewById(R.id.tv_sort))).setText(sort + count);
        // "recite" rows show a 30-high icon in place of the sentence text; other types show the
        // sentence content.
        if (mQuestionItem.getQuestionChildType().equals("recite")) {
            FitUtils.setHeight(createView.findViewById(R.id.speech_recite_iv), 30.0);
            createView.findViewById(R.id.speech_recite_iv).setVisibility(View.VISIBLE);
        } else {
            ((TextView) createView.findViewById(R.id.speech_content)).setText((item.getQuestionOptionChildItem().getContent()));
        }
        ((TextView) createView.findViewById(R.id.speech_translation)).setText(Utils.fromHtml(item.getQuestionOptionChildItem().getTranslation()));
        // Translation is rendered from HTML and made visible only when it is non-empty.
        if (!TextUtils.isEmpty(item.getQuestionOptionChildItem().getTranslation())) {
            createView.findViewById(R.id.speech_translation).setVisibility(View.VISIBLE);
        }
        FlexboxLayout.LayoutParams f = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(createView, f);
        return createView;
    }

    private void addFunctionView(OptionViewItem item) {
        // Highlights the row and attaches the record controls. Clicking record while idle starts
        // evaluation of the row's sentence; clicking while recording stops it, and the result
        // arrives in speechListener.
        item.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.white);

        TextView tvSpeechContent = ((TextView) item.getView().findViewById(R.id.speech_content));
        tvSpeechContent.setTextColor(ContextCompat.getColor(mActivity, R.color.textPrimary));
        tvSpeechContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        View createView = createViewById(R.layout.new_question_spoken_function_aloud_item);
        mRecordBtn = (RecordButton) createView.findViewById(R.id.record_btn);
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network, microphone permission and remaining answer time are checked before
                // anything else; any failure leaves the evaluator untouched.
                if (!Utils.isNetworkAvailable(mActivity)) {
                    showToast("网络连接失败，请检查后重新再试。");
                    return;
                }
                if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    return;
                }
                if (answerTime == 0) {
                    showToast("时间结束，不能继续答题！");
                    return;
                }
                // isEvaluatoring makes the button a toggle: the same click either stops the
                // running evaluation or starts a new one.
                if (isEvaluatoring) {
                    mySpeech.stopEvaluator();
                } else {
                    if (mRecordBtn != null) {
                        mRecordBtn.onToggleRecordingAnim(true);
                    }
                    if (isSubmit) return;
                    pause();

                    hideCheckBtn();
                    hideAgainBtn();
                    //实例化空判断
                    if (mTitleAudioPlayer != null) {
                        mTitleAudioPlayer.pause();
                    }

                    OptionViewItem item = options.get(mCurrentPosition);
                    if (item == null) {
                        return;
                    }
                    if (mySpeech == null) {
                        mySpeech = new MySpeech(mActivity);
                        mySpeech.setEvaluatorPath(speechSavePath);
                        mySpeech.setSpeechListener(speechListener);
                    }

                    if (!isEvaluatoring) {
                        try {
                            item.setSpeechResult(null);
                            // The old result is cleared and the flag raised before startEvaluator,
                            // so a second tap stops this recording instead of starting another; an
                            // exception resets the flag.
                            isEvaluatoring = true;
                            mySpeech.startEvaluator(
                                    2,
                                    item.getItem().getId(),
                                    item.getItem().getQuestionOptionChildItem().getContent(),
                                    item.getItem().getQuestionOptionChildItem().getAnswerTime());

                        } catch (Exception e) {
                            isEvaluatoring = false;
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });

        LinearLayout.LayoutParams f = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) item.getView().findViewById(R.id.function_box)).addView(createView, f);
        Rect scrollBounds = new Rect();
        mScrollView.getHitRect(scrollBounds);
        View llContainer = item.getView().findViewById(R.id.ll_container);
        // Only the automatically opened first sentence scrolls into view. getLocalVisibleRect
        // returns false when none of the row is visible, and the target y is clamped at 0.
        if (startFirstQuestion && !llContainer.getLocalVisibleRect(scrollBounds)) {
            int[] outLocation = new int[2];
            ((LinearLayout) item.getView().findViewById(R.id.function_box)).getLocationInWindow(outLocation); // 获取在窗口内的坐标
            int y = outLocation[1]; // 功能区的纵坐标
            if (y < 0) {
                y = 0;
            }
            mScrollView.smoothScrollTo(0, y);
        }
        startFirstQuestion = false;

        // Once submitted, the speech box is hidden, so opening a row shows no recording controls.
        if (isSubmit) {
            createView.findViewById(R.id.speech_box).setVisibility(View.GONE);
        }
        functionView = createView;
    }


    @Override
    protected void onSaveQuestion(OnUploadListener onUploadListener) {

    }

    @Override
    protected void onResetUserAnswer() {

    }

    @Override
    protected void onCheckQuestion(boolean isSave, OnUploadListener onUploadListener) {
        // Marks the question as answered and copies the collected scores onto the item. With no
        // rows built it does nothing.
        if (options == null) {
            return;
        }
        isSubmit = true;
        if (functionView != null) {
            functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
        }
        mQuestionItem.setAnswer(true);
        // Sums the per-row scores, e.g. 1.4 + 2.0 = 3.4 becomes the question score; it is left
        // unchanged when no row was scored.
        if (qsScoreMap.size() > 0) {
            Double qsScore = 0d;
            for (Integer qs : qsScoreMap.keySet()) {
                qsScore += qsScoreMap.get(qs);
            }
            mQuestionItem.setQsScore(qsScore);
        }

        if (qaAnswerScoresMap.size() > 0) {
            StringBuilder qaAnswerScores = new StringBuilder();
            for (Integer sco : qaAnswerScoresMap.keySet()) {
                qaAnswerScores.append(qaAnswerScoresMap.get(sco));
            }
            mQuestionItem.setQaAnswerScores(qaAnswerScores.toString());
        }

        // Rows without a result still count in the divisor: overalls 80, 50 and none give 130/3 ≈
        // 43.3, not right. With no rows the float division is NaN, which also counts as not right.
        float score = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getSpeechResult() != null) {
                score += options.get(i).getSpeechResult().getOverall();
            }
        }
        mQuestionItem.setRight((score / options.size() >= 60));


        if (iQuestionView != null) {
            iQuestionView.checkQuestion(mPosition);
        }
        if (onUploadListener != null) {
            onUploadListener.onUploadEnd();
        }
        showCheckBtn();
        showNextBottom();
        showAnswerCard();
    }

    /**
     * Only results and errors are handled; both clear isEvaluatoring and stop the record
     * animation.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onVolumeChanged(int i) {

        }

        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onUpdate(int i) {

        }

        @Override
        public void onResult(SpeechResult speechResult) {
            isEvaluatoring = false;
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            if (mCurrentPosition != -1) {
                OptionViewItem item = options.get(mCurrentPosition);
                ((TextView) (item.getView().findViewById(R.id.tv_isRead))).setVisibility(View.VISIBLE);
                // A result for a row that was not yet uploaded is stored and uploaded. A repeat
                // result for the already uploaded row only moves on to the next sentence while the
                // answering phase is still running.
                if (uploadPosition != mCurrentPosition) {
                    item.setSpeechResult(speechResult);
                }
            }
            if (uploadPosition != mCurrentPosition) {
                uploadOss();
            } else {
                if (!isFinish && answerTime != 0) {
                    startNext(mCurrentPosition + 1);
                }

            }
        }

        @Override
        public void onError(int i, String s) {
            // On error the row keeps no new result and stays open, so the user can record again
            // while time remains.
            isEvaluatoring = false;
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            showToast(s);
            if (timeIsOver) {
                showAllResult();
            }
        }
    };
    private AudioPlayer audioPlayer;
    /**
     * Maps player events to the replay animation: type 2 restarts it, types 3 and 4 pause it, and
     * type 5 pauses and releases it so the next replay creates a new one.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int type, Object... value) {
            switch (type) {
                case 2://start
                    if (replayAnimation != null) {
                        replayAnimation.restartAnimation();
                    }
                    break;
                case 3:
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    break;
                case 4://complete
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    break;
                case 5:
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                        replayAnimation.release();
                        replayAnimation = null;
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerError(int type, int width, Object... value) {
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... value) {

        }
    };

    /**
     * Plays a recorded answer. The player is created once; with no network it shows a toast and
     * stops the animation.
     */
    public void playReplayAudio(String Url) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        }
        if (!Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            return;
        }

        // On first use, or a different URL, play() runs 200 ms after setPath via a one-shot timer;
        // tapping the same URL again toggles pause and play.
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(Url);
            CountDownTimer countDownTimer = new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (audioPlayer != null) audioPlayer.play();
                }
            };
            countDownTimer.start();

        } else {
            if (audioPlayer.getPlayPath().equals(Url)) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            } else {
                audioPlayer.pause();
                audioPlayer.setPath(Url);

                CountDownTimer countDownTimer = new CountDownTimer(200, 200) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (audioPlayer != null) audioPlayer.play();
                    }
                };
                countDownTimer.start();

            }
        }
    }

    private void uploadOss() {
        // Scores the current row, stores the score and uploads its recording. uploadPosition is
        // set first, so a repeat result for this row skips upload.
        uploadPosition = mCurrentPosition;
        mUserAnswerId = "";
        ArrayList<String> paths = new ArrayList<>();

        if (mySpeech == null) {
            return;
        }
        String answerAuido = mySpeech.getEvaluatorPath(options.get(mCurrentPosition).getItem().getId());
        SpeechResult speechResult = options.get(mCurrentPosition).getSpeechResult();
        double score = 0;


        if (speechResult != null) {
            int overall = (int) options.get(mCurrentPosition).getSpeechResult().getOverall();
            // Each row is worth an equal share of the question score. Overall ≤30 gives 0, under
            // 60 half, under 80 0.7, under 85 0.85, under 90 0.9, under 95 0.95, otherwise full.
            // For example, value 10 over 5 rows with overall 72 gives 2 × 0.7 = 1.4.
            double v = (double) mQuestionItem.getScoreVal() / options.size();
            if (overall <= 30) {
                score = 0;
            } else if (overall < 60) {
                score = v * 0.5;
            } else if (overall < 80) {
                score = v * 0.7;
            } else if (overall < 85) {
                score = v * 0.85;
            } else if (overall < 90) {
                score = v * 0.9;
            } else if (overall < 95) {
                score = v * 0.95;
            } else {
                score = v;
            }
        }

        // A missing or empty recording file ends here, before any score is stored or upload
        // starts.
        if (FileHelper.getFileSize(new File(answerAuido)) == 0) {
            uploadPosition = -1;
            options.get(mCurrentPosition).setSpeechResult(null);
            if (timeIsOver) {
                showAllResult();
            }
            return;
        }
        paths.add(answerAuido);

        // One decimal place: 1.4 stays 1.4, and 0 formats as ".0", which parses back to 0.0.
        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        double answerScore = Double.valueOf(df.format(score));
        qsScoreMap.put(mCurrentPosition, answerScore);
        qaAnswerScoresMap.put(mCurrentPosition, answerScore + "#@");

        // 上传评测结果和音频
        uploadAnswer(paths, 2, new UpLoadProgressDialog.OnUploadComplete() {
            @Override
            public void onComplete(boolean isSuccess,
                                   LinkedHashMap<String, String> submitPath,
                                   List<String> errorPath) {
                // Each uploaded path is saved as "score!!!path". If any path failed, only
                // "score!!!" is saved, so initOptions later finds the score but no record.
                if (errorPath == null || errorPath.size() == 0) {
                    for (String key : submitPath.keySet()) {
                        addUserAnswer(answerScore + "!!!" + submitPath.get(key),
                                answerScore + "!!!" + submitPath.get(key));
                    }
                } else {
                    // 有上传失败的路径时只记录分数
                    addUserAnswer(answerScore + "!!!", answerScore + "!!!");
                }

                // The rebuilt answer string is what initOptions splits on ";" and "!!!" when the
                // question is shown again.
                mQuestionItem.setUserAnswer(getUserAnswerStr());

                // Only the last row's upload finishes the question: the buttons appear, the timer
                // label hides and the row is closed.
                isFinish = isFinish || (mCurrentPosition == options.size() - 1);
                if (isFinish && mCurrentPosition != -1) {
                    showCheckBtn();
                    showNextBottom();
                    showAnswerCard();
                    //隐藏标题时间
                    timeView.setVisibility(View.GONE);
                    OptionViewItem item = options.get(mCurrentPosition);
                    if (item != null) {
                        ((LinearLayout) item.getView().findViewById(R.id.function_box)).removeAllViews();
                        item.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                        TextView speechContent = ((TextView) item.getView().findViewById(R.id.speech_content));
                        speechContent.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                        speechContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        mCurrentPosition = -1;

                    }
                }
                // Auto-advance runs only while the answering phase is active; startNext ignores an
                // index past the last row.
                if (!isFinish && answerTime != 0) {
                    startNext(mCurrentPosition + 1);
                }
                if (timeIsOver) {
                    showAllResult();
                }

            }
        });
    }


    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        // Hiding the page cancels any running evaluation and both timers. onUserVisible restarts
        // the countdown from the full reading time.
        if (mySpeech != null) {
            mySpeech.cancel();
            isEvaluatoring = false;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (readCountDownTimer != null) {
            readCountDownTimer.cancel();
            readCountDownTimer = null;
        }
        if (isFinish && timeView != null) {
            timeView.setVisibility(View.GONE);
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Coming back to an unfinished page rebuilds the timer label if missing and restarts the
        // whole sequence from the 3 s wait. It also replays the caption audio when there is one.
        if (!isFinish && mQuestionItem != null && mQuestionItem.getReadTime() != 0&&isTeacherAnswer) {
            if (readView == null) {
                readView = createViewById(R.layout.new_question_caption_time_item);
                layoutHeader.setVisibility(View.VISIBLE);
                layoutHeader.addView(readView);
            }
            if (timeView == null) {
                timeView = (TextView) readView.findViewById(R.id.tv_read_time);
                timeView.setVisibility(View.VISIBLE);
            }
            timeView.setText("请阅读题目" + mQuestionItem.getReadTime() + "S");
            delayedTime();
        }
        if (!isFinish && mQuestionItem != null && !TextUtils.isEmpty(mQuestionItem.getCaptionMp3())) {
            playAudio(mQuestionItem.getCaptionMp3());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    protected void detoryViewAndThing() {
        super.detoryViewAndThing();
        // Releases the evaluator, the replay animation, both timers and the player, nulling each
        // so later calls see no stale instance.
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        if (replayAnimation != null) {
            replayAnimation.pauseAnimation();
            replayAnimation.release();
            replayAnimation = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (readCountDownTimer != null) {
            readCountDownTimer.cancel();
            readCountDownTimer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_new_fragment;
    }
}
