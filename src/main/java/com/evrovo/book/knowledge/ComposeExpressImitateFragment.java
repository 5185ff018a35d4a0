/*
 * Shows a composite spoken-answer question: a parent QuestionItem whose child questions each
 * become one row in optionFlexBox, answered by recording speech that MySpeech scores.
 * onFirstUserVisible leads to initQuestion, which builds the header, a read-time countdown and,
 * through initOptions, the rows along with the parallel keywords and answers lists. Tapping a row,
 * or the end of the countdown, calls addFunctionView to attach the record and replay controls to
 * that row. A recording runs startAnswerCountDown and startEvaluator; speechListener.onResult
 * stores the result and calls uploadOss, which turns percentages into points and writes the
 * "points!!!mp3;..." user answer. The state shared across all of this is mCurrentPosition (-1 when
 * no row is open), isEvaluatoring, isSubmit, isFinish, mResult and mTf.
 */
package com.evrovo.book.knowledge;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.exercises.model.ListenExerciseViewItem;
import com.evrovo.book.questionbank.bean.OptionViewItem;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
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
import com.evrovo.framework.widget.RecordButton;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Question page for the composite spoken question. It is built through newFragment and driven by
 * the visibility callbacks of NewBaseQuestionFragment rather than by initViewsAndEvents.
 */
public class ComposeExpressImitateFragment extends NewBaseQuestionFragment {
    /**
     * Set only when the read countdown opens the first row by itself. addFunctionView reads it
     * once to decide whether to scroll that row into view, then clears it, so rows the user taps
     * never trigger the scroll.
     */
    private boolean startFirstQuestion;
    /**
     * Header row that holds the read-time text. It is created in initQuestion, or in onUserVisible
     * if it is still null, so a later visit reuses the same view instead of adding a second one.
     */
    private View readView;
    /**
     * Timer for the 3-second pause before the visible read countdown starts. It is cancelled and
     * nulled in onUserInvisible and in detoryViewAndThing.
     */
    private CountDownTimer readCountDownTimer;
    /**
     * True when the user is not a teacher or VIP, or when the question is flagged for teacher
     * answering. It gates caption autoplay and the read countdown, both here and in onUserVisible.
     */
    private boolean isTeacherAnswer;
    /**
     * Replay icon of the most recently built answered row. Each load* method reassigns it, so
     * after initOptions it points at the last such row.
     */
    private ImageView ivReplay;

    /**
     * One field shared by the read countdown (startCountDown) and the answer countdown
     * (startAnswerCountDown); starting either one replaces the reference. onResult, uploadOss,
     * onUserInvisible and detoryViewAndThing cancel whichever timer it currently holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * 是否提交完成
     */
    private boolean isFinish;

    /**
     * Record button of the function view currently attached; every call to addFunctionView
     * replaces it.
     */
    private RecordButton mRecordBtn;
    /**
     * True from the moment a recording starts until onResult, onError, onUserInvisible or a thrown
     * exception clears it. While it is set, row switching and prompt playback are refused, and a
     * tap on the record button stops the evaluation instead of starting a new one.
     */
    private boolean isEvaluatoring = false;
    /**
     * Progress bar of the open row, in milliseconds of answer time. It is set to null when that
     * row is closed by a row tap or by startNext.
     */
    private SeekBar seekBar;

    /**
     * Speech evaluator. It is recreated in onFirstUserVisible and initQuestion, recreated lazily
     * by the record button if it is null, and deleted in detoryViewAndThing.
     */
    MySpeech mySpeech;
    /**
     * TextView inside readView that shows the read countdown; onUserInvisible hides it once the
     * question is finished.
     */
    private TextView timeView;
    /**
     * 回放按钮 是否播放
     */
    private boolean isPlayReply = false;
    /**
     * Frame animation on whichever replay icon is playing a user recording. audioPlayerListener
     * restarts, pauses or releases it as the playback state changes.
     */
    private FrameAnimation replayAnimation;
    /**
     * Player for a row's prompt audio, paired with sysPlayAnimation and audioSysPlayerListener. It
     * is created on first use in playSysAudio.
     */
    private AudioPlayer sysAudioPlayer;
    /**
     * Player for user recordings, both local files and uploaded URLs. It is created on first use
     * in playReplayAudio, and the base playAudio may also use a player of its own.
     */
    private AudioPlayer audioPlayer;
    /**
     * Animation on the play icon of the row whose prompt audio is playing; audioSysPlayerListener
     * releases it when playback reports type 5.
     */
    private FrameAnimation sysPlayAnimation;
    /**
     * Row taps are ignored until this is true. It becomes true when the read countdown ends, or
     * straight away in initOptions when the question is flagged to continue answering.
     */
    private boolean isStartAnswer;

    /**
     * One entry per child that has options. Each entry holds one list per option: the option's
     * keyword tags if the option is right, an empty list if it is wrong, and nothing at all if its
     * tags are null. The lists are passed to the analysis views.
     */
    private List<List<List<String>>> keywords;
    /**
     * One entry per child that has options, with one string per option: the option content when it
     * is right, "" otherwise. Children without options add nothing, so these indices can lag
     * behind the row indices in options.
     */
    private List<List<String>> answers;

    /**
     * Creates the page for one question, storing the list position and the QuestionItem in the
     * arguments under the keys "position" and "question".
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem item) {
        NewBaseQuestionFragment fragment = new ComposeExpressImitateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("question", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only delegates to the base class; all question-specific setup waits for onFirstUserVisible.
     */
    @Override
    protected void initViewsAndEvents(View view) {
        super.initViewsAndEvents(view);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_new_fragment;
    }

    /**
     * First-visibility setup. It resets the recording and replay flags, recreates the evaluator on
     * a freshly emptied save directory, adjusts the option margins and builds the question once
     * layout is known.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        isEvaluatoring = false;
        isPlayReply = false;

        // An earlier evaluator is deleted before a new one is made, so two instances never write
        // into the same path.
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        // The directory is wiped so that the replay button's local-file check can only find
        // recordings made in this session. Without a local file, replay falls back to the URLs
        // stored in mResult.
        FileHelper.deleteDirAllFile(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        // Gives the option container 10 dp of space above and below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionFlexBox.getLayoutParams();
        layoutParams.setMargins(0, Utils.dip2px(mActivity, 10), 0, Utils.dip2px(mActivity, 10));
        optionFlexBox.setLayoutParams(layoutParams);
        // A measured width of 0 means layout has not run yet. Posting the call to the view queue
        // delays initQuestion until after that pass, so the flex boxes it fills have real sizes.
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
        // Turns off pull-to-refresh for this page.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Builds the whole question: works out whether it is already finished, sets up the header
     * media and read countdown, fills the rows, and then shows either the stored answer or the
     * analysis. It does nothing when no question is bound.
     */
    private void initQuestion() {
        if (mQuestionItem == null) {
            return;
        }
        // The question counts as finished if any of three things is present: a stored user answer,
        // mTf, or stored per-row score text.
        isFinish = !TextUtils.isEmpty(mQuestionItem.getUserAnswer()) || !TextUtils.isEmpty(mTf) || !TextUtils.isEmpty(mQuestionItem.getQaAnswerScores());
        // When mResult is still empty, it takes the stored user answer, so that showUserAnswer and
        // the replay button can parse the ";"-separated entries.
        if (TextUtils.isEmpty(mResult) && !TextUtils.isEmpty(mQuestionItem.getUserAnswer())) {
            mResult = mQuestionItem.getUserAnswer();
        }
        isTeacherAnswer = !Common.isTeacherOrVip() || mQuestionItem.isTeacherAnswer();
        // The caption audio plays automatically only on a fresh attempt by a user who is expected
        // to answer.
        mQuestionItem.setAutoPlayCaptionMp3(!isFinish && isTeacherAnswer);
        // Pausing the caption also pauses the prompt player, so the two audio sources never play
        // over each other.
        addCaptionView(layoutHeader, mQuestionItem.getCaption(), mQuestionItem.getScoreVal(), mQuestionItem.getCaptionMp3(), new OnPlayListener() {
            @Override
            public void onPause() {
                if (sysAudioPlayer != null) {
                    sysAudioPlayer.pause();
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // A read time of 0 becomes 5 seconds. This also keeps the readTime != 0 check in
        // onUserVisible true for questions that were loaded here.
        if (mQuestionItem.getReadTime() == 0) {
            mQuestionItem.setReadTime(5);
        }
        // Fresh attempt: a countdown row is added to the header. delayedTime waits 3 s, then
        // startCountDown counts down from getReadTime seconds.
        if (!isFinish && isTeacherAnswer) {
            layoutHeader.setVisibility(View.VISIBLE);
            readView = createViewById(R.layout.new_question_caption_time_item);
            timeView = readView.findViewById(R.id.tv_read_time);
            timeView.setVisibility(View.VISIBLE);
            timeView.setText("请阅读题目" + mQuestionItem.getReadTime() + "S");
            layoutHeader.addView(readView);
            delayedTime();
        } else {
            // Path without a countdown. If there is no mTf and no user answer and this is not a
            // teacher check, the question is flagged to continue, and initOptions then opens the
            // first row's recorder at once.
            if (TextUtils.isEmpty(mTf) && TextUtils.isEmpty(mQuestionItem.getUserAnswer()) && !mQuestionItem.isTeacherCheck()) {
                mQuestionItem.setContinueAnswer(true);
            }
        }

        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp4())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayVideoView(layoutHeader, mQuestionItem.getTitleMp4());
        }

        // The title is made of typed view items. Type 0 items are counted as lineSize, and the
        // flex box stays hidden until its justification is chosen, so the text never visibly
        // jumps.
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            questionFlexBox.setVisibility(View.INVISIBLE);
            int lineSize = 0;
            for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
                if (((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType() == 0) {
                    ++lineSize;
                }
                addChildView(questionFlexBox, ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType(), ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getDefaultValue());
            }
            final int finalLineSize = lineSize;
            // Waits 500 ms for the flex layout to settle, then centres the title when it spans at
            // most one more flex line than the type-0 count. For example, 3 lines with 2 type-0
            // items gives 1, so CENTER; 4 lines with 2 items gives 2, so FLEX_START.
            new CountDownTimer(500, 500) {
                @Override
                public void onFinish() {
                    if (questionFlexBox.getFlexLines() != null && questionFlexBox.getFlexLines().size() - finalLineSize <= 1) {
                        questionFlexBox.setJustifyContent(JustifyContent.CENTER);
                    } else {
                        questionFlexBox.setJustifyContent(JustifyContent.FLEX_START);
                    }
                    questionFlexBox.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            }.start();
            // Runs straight away, before the 500 ms timer has picked a justification.
            onRemoveLineSpace(questionFlexBox);
        }

        // Title audio gets a play control, and a title image is shown on its own, both inside the
        // header, which becomes visible only when one of them exists.
        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());
        }
        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
        }

        // A fresh evaluator with the same save path and listener is assigned here, just before the
        // rows that use it are built.
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        // initOptions must run before initQuestionFinish and showUserAnswer, because both depend
        // on the options list it fills.
        initOptions();
        initQuestionFinish();
        // Without mTf and outside teacher preview, a stored user answer gives each row a
        // SpeechResult, and a teacher check with no answer shows the teacher analysis. In every
        // other case the page is marked submitted and the analysis is shown through
        // onCheckQuestion with no upload.
        if (TextUtils.isEmpty(mTf) && !mQuestionItem.isTeacherLookQuestion()) {
            if (!TextUtils.isEmpty(mQuestionItem.getUserAnswer())) {
                showUserAnswer();
            } else {
                if (mQuestionItem.isTeacherCheck()) {
                    addTecCheckAnalysisView(false, keywords, answers,null);
                }
            }
        } else {
            isSubmit = true;
            onCheckQuestion(false, null);
            showAnalysisBtn();
        }
    }

    /**
     * Rebuilds a SpeechResult for every row from mResult. Each ";" entry is "points!!!mp3"; the
     * points are converted back into a percentage of the row's share of the question score.
     */
    private void showUserAnswer() {
        List<String> score = new ArrayList<>();
        List<String> mp3 = new ArrayList<>();
        if (!TextUtils.isEmpty(mResult)) {
            // Entries that have no "!!!" still add their points, but they add no mp3, so the mp3
            // list only counts entries that do have a second part.
            String[] split = mResult.split(";");
            for (String s : split) {
                String[] s1 = s.split("!!!");
                score.add(s1[0]);
                if (s1.length > 1) {
                    mp3.add(s1[1]);
                }
            }
        }
        // Each row's share of the question score. For example, a score of 10 over 2 rows gives 5,
        // and an entry "4.5!!!a.mp3" becomes overall (int)(4.5 * 100 / 5) = 90.
        double average = mQuestionItem.getScoreVal() / options.size();
        for (int i = 0; i < options.size(); i++) {
            OptionViewItem viewItem = options.get(i);
            SpeechResult speechResult = new SpeechResult();
            // Point values that are not numeric leave overall at its default and do not stop the
            // loop.
            if (i < score.size() && Utils.isAnyNumeric2(score.get(i))) {
                speechResult.setOverall((int) (Double.parseDouble(score.get(i)) * 100 / average));
            }
            if (i < mp3.size()) {
                speechResult.setUserMp3(mp3.get(i));
            }
            viewItem.setSpeechResult(speechResult);
        }
    }

    /**
     * Pauses 3 seconds, ignoring the ticks, before the visible read countdown begins.
     */
    private void delayedTime() {
        readCountDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startCountDown(mQuestionItem.getReadTime(), timeView);
            }
        }.start();
    }

    /**
     * Read countdown that updates tvTime every second and then opens answering.
     */
    private void startCountDown(int readTime, TextView tvTime) {
        // The extra 500 ms keeps integer division from showing one second too few. With readTime
        // 5, ticks arrive near 5500, 4500, 3500, 2500 and 1500 ms and show 5, 4, 3, 2, 1.
        countDownTimer = new CountDownTimer(readTime * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int timeS = (int) (millisUntilFinished / 1000);
                tvTime.setText("请阅读题目" + timeS + "S");
            }

            @Override
            public void onFinish() {
                // At the end of the countdown, rows accept taps, the timer text and the check and
                // next buttons are hidden, and the first row opens if no row is open yet.
                isStartAnswer = true;
                tvTime.setVisibility(View.GONE);
                hideCheckBtn();
                hideNextBtn();
                // Only opens a row when none is open. startFirstQuestion is set first so that
                // addFunctionView scrolls the row into view; mCurrentPosition is set after
                // addFunctionView, matching the row click handler.
                if (mCurrentPosition == -1) {
                    startFirstQuestion = true;
                    hideAnswerCard();
                    addFunctionView(options.get(0));
                    mCurrentPosition = 0;
                }
            }
        }.start();
    }

    /**
     * Rebuilds options, keywords and answers from the child questions and adds one row view per
     * child. Stored points and recording URLs are matched to rows by index.
     */
    private void initOptions() {
        options = new ArrayList<>();
        List<String> scoreList = new ArrayList<>();
        List<String> mp3List = new ArrayList<>();
        double totalScore = 0;
        String userAnswer = mQuestionItem.getUserAnswer();
        // The stored answer is split on ";" and at most one entry per child is read; extra entries
        // are ignored. An empty entry, or one without "!!!", adds "" to both lists so the
        // positions stay aligned. totalScore adds up the point parts.
        if (!TextUtils.isEmpty(userAnswer)) {
            String[] split = userAnswer.split(";");
            for (int i = 0; i < mQuestionItem.getQuestionChildList().size(); i++) {
                if (i < split.length) {
                    String s = split[i];
                    if (!TextUtils.isEmpty(s) && s.contains("!!!")) {
                        String[] split1 = s.split("!!!");
                        scoreList.add(split1[0]);
                        totalScore += Double.parseDouble(split1[0]);
                        if (split1.length > 1) {
                            mp3List.add(split1[1]);
                        }
                    } else {
                        scoreList.add("");
                        mp3List.add("");
                    }
                }
            }
        }
        // A graded, finished question gets a header row with the total. The total is rounded to
        // one decimal place by "#.0", and Utils.isContainDecimal chooses between printing it as a
        // decimal and as an integer.
        if (isFinish && !TextUtils.isEmpty(mTf)) {
            layoutHeader.setVisibility(View.VISIBLE);
            View addView = createViewById(R.layout.new_question_caption_time_item);
            TextView tvScore = addView.findViewById(R.id.tv_read_time);
            tvScore.setVisibility(View.VISIBLE);
            View videoExplainView = addView.findViewById(R.id.fl_video_explain);
            // The video explanation button appears only when the analysis file ends in ".mp4" and
            // the question is not from a sta test.
            videoExplainView.setVisibility(!TextUtils.isEmpty(mQuestionItem.getAnalyzeFile()) && mQuestionItem.getAnalyzeFile().endsWith(".mp4") && !mQuestionItem.isFromStaTest() ? View.VISIBLE : View.GONE);
            // When scores are hidden, users who are neither teachers nor VIP do not see the total.
            if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                tvScore.setVisibility(View.GONE);
            }
            tvScore.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
            tvScore.setBackgroundResource(R.drawable.new_question_caption_score_bg);
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            double format = Double.parseDouble(df.format(totalScore));
            if (Utils.isContainDecimal(format)) {
                tvScore.setText("得分  " + format + "分");
            } else {
                tvScore.setText("得分  " + ((int) (format)) + "分");
            }
            layoutHeader.addView(addView);
        }
        // Rebuilt in step with options; getKey and getLm on each row item feed the evaluator in
        // addFunctionView.
        keywords=new ArrayList<>();
        answers=new ArrayList<>();
        for (int i = 0; i < mQuestionItem.getQuestionChildList().size(); i++) {
            QuestionItem questionItem = (QuestionItem) mQuestionItem.getQuestionChildList().get(i);
            List<QuestionOptionItem> questionOptionList = questionItem.getQuestionOptionList();
            // Collects every option's tags into key, from right and wrong options alike, and every
            // option's content into lm. A child without options leaves both unset on its row item.
            QuestionOptionItem optionItem = new QuestionOptionItem();
            if (questionOptionList != null && questionOptionList.size() > 0) {
                List<String> list = new ArrayList<>();
                List<String> answerList = new ArrayList<>();
                List<String> key = new ArrayList<>();
                List<List<String>> keys = new ArrayList<>();
                for (int j = 0; j < questionOptionList.size(); j++) {
                    list.add(questionOptionList.get(j).getContent());
                    if (questionOptionList.get(j).isRight()) {
                        answerList.add(questionOptionList.get(j).getContent());
                    } else {
                        answerList.add("");
                    }
                    if (questionOptionList.get(j).getKeyWordTags() != null) {
                        key.addAll(questionOptionList.get(j).getKeyWordTags());
                        if (questionOptionList.get(j).isRight()) {
                            keys.add(questionOptionList.get(j).getKeyWordTags());
                        } else {
                            keys.add(new ArrayList<String>());
                        }
                    }
                }
                keywords.add(keys);
                answers.add(answerList);
                optionItem.setKey(key);
                optionItem.setLm(list);
            }
            // The child's title, image, audio, answer time, score and id are copied onto the row
            // item. The id also names the row's local recording file.
            optionItem.setContent(questionItem.getTitle());
            optionItem.setContentImage(questionItem.getTitleImage());
            optionItem.setContentAudio(questionItem.getTitleMp3());
            optionItem.setAnswerTime(questionItem.getAnswerTime());
            optionItem.setScoreVal(questionItem.getScoreVal());
            optionItem.setId(questionItem.getId());
            String scoreStr = "";
            String mp3 = "";
            // Missing entries leave the points and mp3 empty. The mp3 is resolved through
            // Common.getOssUrl before the row is built.
            if (i < scoreList.size()) {
                scoreStr = scoreList.get(i);
            }
            if (i < mp3List.size()) {
                mp3 = Common.getOssUrl(mp3List.get(i));
            }
            // The label is the 1-based position followed by a dot, such as "1.". The row index is
            // stored as the view's tag.
            View spokenItemView = addSpokenView(optionItem, (i + 1) + ".", scoreStr, mp3);
            spokenItemView.setTag(i);
            // Row tap: ignored before answering starts, on the row already open, and while
            // recording (a toast is shown). Otherwise the current row's controls are removed and
            // its highlight cleared, then the tapped row opens.
            spokenItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isStartAnswer) {
                        return;
                    }
                    int index = getViewIndex(v);
                    if (index == -1) {
                        return;
                    }
                    if (mCurrentPosition == index) {
                        return;
                    }
                    OptionViewItem item = options.get(index);
                    if (item == null) {
                        return;
                    }
                    // A recording that is playing is paused before the recording check and stopped
                    // after it.
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                    if (isEvaluatoring) {
                        showToast("正在答题，请稍后...");
                        return;
                    }
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    }
                    if (mCurrentPosition != -1) {
                        OptionViewItem optionViewItem = options.get(mCurrentPosition);
                        if (optionViewItem != null) {
                            LinearLayout functionBox = (LinearLayout) optionViewItem.getView().findViewById(R.id.function_box);
                            functionBox.removeAllViews();
                            optionViewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                            seekBar = null;
                            functionPlayCb = null;
                            mCurrentPosition = -1;
                        }
                    }
                    addFunctionView(item);
                    mCurrentPosition = index;
                }
            });
            // The listener above reads options only when clicked, so adding the row after creating
            // the listener is fine.
            options.add(new OptionViewItem().setItem(optionItem).setView(spokenItemView));

            // Continue mode opens the row just added. Because mCurrentPosition becomes 0 after the
            // first pass, only the first row (size - 1 == 0) is opened.
            if (mCurrentPosition == -1 && mQuestionItem.isContinueAnswer()) {
                isStartAnswer = true;
                addFunctionView(options.get(options.size() - 1));
                mCurrentPosition = 0;
            }
        }

    }


    /**
     * Moves the controls to another row, with the same rules as a row tap but with a bounds check
     * and no isStartAnswer or audio handling. Out-of-range, same-row and -1 positions are ignored.
     */
    private void startNext(int position) {
        if (position == -1) {
            return;
        }
        if (mCurrentPosition == position) {
            return;
        }
        if (position >= options.size()) {
            return;
        }
        OptionViewItem item = options.get(position);
        if (item == null) {
            return;
        }
        if (isEvaluatoring) {
            showToast("正在答题，请稍后...");
            return;
        }
        if (mCurrentPosition != -1) {
            OptionViewItem optionViewItem = options.get(mCurrentPosition);
            if (optionViewItem != null) {
                LinearLayout functionBox = (LinearLayout) optionViewItem.getView().findViewById(R.id.function_box);
                functionBox.removeAllViews();
                optionViewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                seekBar = null;
                mCurrentPosition = -1;
            }
        }
        addFunctionView(item);
        mCurrentPosition = position;
    }


    /**
     * Chooses a row layout from which of text, image and audio the child has. The combinations are
     * checked from most to least specific, so the three-way case must stay first. Rows with text
     * only, or with nothing, use the text-and-image builder, which hides an empty image.
     */
    private View addSpokenView(QuestionOptionItem optionItem, String sort, String score, String mp3) {
        String content = optionItem.getContent();
        String contentImage = optionItem.getContentImage();
        String contentAudio = optionItem.getContentAudio();
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentImage) && !TextUtils.isEmpty(contentAudio)) {
            return loadContentAndAudioAndImageInfo(optionItem, sort, score, mp3);
        }
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentImage)) {
            return loadContentAndImageInfo(optionItem, sort, score, mp3);
        }
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentAudio)) {
            return loadContentAndAudioInfo(optionItem, sort, score, mp3);
        }
        if (!TextUtils.isEmpty(contentImage) && !TextUtils.isEmpty(contentAudio)) {
            return loadContentAudioAndImageInfo(optionItem, sort, score, mp3);
        }
        if (!TextUtils.isEmpty(content)) {
            return loadContentAndImageInfo(optionItem, sort, score, mp3);
        } else if (!TextUtils.isEmpty(contentImage)) {
            return loadContentImageInfo(optionItem, sort, score, mp3);
        } else if (!TextUtils.isEmpty(contentAudio)) {
            return loadContentAudioInfo(optionItem, sort, score, mp3);
        } else {
            return loadContentAndImageInfo(optionItem, sort, score, mp3);
        }

    }

    /**
     * Builds a row with an image and prompt audio and adds it to optionFlexBox at full width. The
     * image is fitted to 234 by 125 through FitUtils.
     */
    private View loadContentAudioAndImageInfo(final QuestionOptionItem item, String sort, String score, String mp3) {
        View addView;
        addView = createViewById(R.layout.compose_express_qa_audio_image_item);
        ImageView contentImage = addView.findViewById(R.id.pic_iv);
        FitUtils.setWidthAndHeight(contentImage, 234d, 125d);
        ImageLoaderUtil.getBitmap(mActivity, contentImage, item.getContentImage());

        TextView tvAnswerStatus = addView.findViewById(R.id.tv_answer_status);
        final TextView optionNum = addView.findViewById(R.id.tv_sort);
        optionNum.setText(sort);
        TextView tvTitle = addView.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitle.setVisibility(View.INVISIBLE);
        }
        // The row's maximum score is shown in brackets, as a decimal only when
        // Utils.isContainDecimal says it has a fraction.
        tvTitle.setText(Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ");
        ImageView ivPlay = addView.findViewById(R.id.iv_play);
        // Prompt playback needs audio and refuses while recording. It pauses the caption and
        // replay audio and stops any earlier play animation before starting a new one on the
        // tapped icon.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(item.getContentAudio())) {
                    showToast("音频不存在！");
                    return;
                }
                if (isEvaluatoring) {
                    showToast("正在录音!");
                    return;
                }
                pause();
                pauseReplay();
                if (sysPlayAnimation != null) {
                    sysPlayAnimation.pauseAnimation();
                }
                sysPlayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.compose_green_play_anim, true);
                playSysAudio(item.getContentAudio());
            }
        });

        // Finished question. When graded (mTf set), the row's points are shown, and an answered
        // row gets a replay button for its uploaded mp3. When ungraded, a status label is shown
        // instead. An unanswered graded row shows 0 points.
        if (isFinish) {
            TextView tvScore = addView.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
                    double parseDouble = Double.parseDouble(score);
                    if (Utils.isContainDecimal(parseDouble)) {
                        tvScore.setText(parseDouble + "分");
                    } else {
                        tvScore.setText(((int) parseDouble) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(score)) {
                if (!TextUtils.isEmpty(mTf)) {
                    addView.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = addView.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(mp3)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(mp3);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("已作答");
                }
            } else {
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    addView.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("未作答");
                    tvAnswerStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                }
            }
            // With hidden scores, the points text is hidden from non-teacher, non-VIP users, and
            // stars stand in for it.
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(score, addView, item);
            }
        }

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(addView, params);
        return addView;
    }

    /**
     * Builds a row with prompt audio but no image or text body, using the same play and
     * finished-state handling as the image-and-audio row.
     */
    private View loadContentAudioInfo(final QuestionOptionItem item, String sort, String score, String mp3) {
        View addView;
        addView = createViewById(R.layout.compose_express_qa_audio_item);

        TextView tvAnswerStatus = addView.findViewById(R.id.tv_answer_status);
        final TextView optionNum = addView.findViewById(R.id.tv_sort);
        optionNum.setText(sort);
        TextView tvTitle = addView.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitle.setVisibility(View.INVISIBLE);
        }
        tvTitle.setText(Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ");
        ImageView ivPlay = addView.findViewById(R.id.iv_play);
        // Same playback rules as the other rows: it needs audio, it refuses while recording, and
        // any other audio and animation are paused first.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(item.getContentAudio())) {
                    showToast("音频不存在！");
                    return;
                }
                if (isEvaluatoring) {
                    showToast("正在录音!");
                    return;
                }
                pause();
                pauseReplay();
                if (sysPlayAnimation != null) {
                    sysPlayAnimation.pauseAnimation();
                }
                sysPlayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.compose_green_play_anim, true);
                playSysAudio(item.getContentAudio());
            }
        });

        // Same finished-state cases as the image-and-audio row: graded or ungraded, answered or
        // not.
        if (isFinish) {
            TextView tvScore = addView.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
                    double parseDouble = Double.parseDouble(score);
                    if (Utils.isContainDecimal(parseDouble)) {
                        tvScore.setText(parseDouble + "分");
                    } else {
                        tvScore.setText(((int) parseDouble) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(score)) {
                if (!TextUtils.isEmpty(mTf)) {
                    addView.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = addView.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(mp3)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(mp3);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("已作答");
                }
            } else {
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    addView.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("未作答");
                    tvAnswerStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                }
            }
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(score, addView, item);
            }
        }

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(addView, params);
        return addView;
    }

    /**
     * Pauses the prompt player only while a prompt animation exists, so it leaves the player alone
     * when no prompt has been started through a row.
     */
    private void pauseSysPlay() {
        if (sysPlayAnimation != null) {
            sysPlayAnimation.pauseAnimation();
            if (sysAudioPlayer != null) {
                sysAudioPlayer.pause();
            }
        }
    }

    /**
     * Pauses the recording player only while a replay animation exists.
     */
    private void pauseReplay() {
        if (replayAnimation != null) {
            replayAnimation.pauseAnimation();
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        }
    }

    /**
     * Toggles a row's prompt audio. The player is created lazily and needs a network connection. A
     * first path, or a different path, is set and then played after a 200 ms timer; tapping the
     * same path switches between play and pause.
     */
    private void playSysAudio(String url) {
        if (sysAudioPlayer == null) {
            sysAudioPlayer = new AudioPlayer(mActivity, audioSysPlayerListener);
        }
        // Offline: the animation that was just started is paused, so the icon does not keep moving
        // without sound.
        if (!Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            if (sysPlayAnimation != null) {
                sysPlayAnimation.pauseAnimation();
            }
            return;
        }
        if (TextUtils.isEmpty(sysAudioPlayer.getPlayPath())) {
            sysAudioPlayer.setPath(url);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    sysAudioPlayer.play();
                }
            }.start();
        } else if (sysAudioPlayer.getPlayPath().equals(url)) {
            if (sysAudioPlayer.isPlaying()) {
                sysAudioPlayer.pause();
            } else {
                sysAudioPlayer.play();
            }
        } else {
            sysAudioPlayer.pause();
            sysAudioPlayer.setPath(url);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    sysAudioPlayer.play();
                }
            }.start();
        }
    }

    /**
     * Builds a row with an image only: the image at 234 by 125, the label, and the bracketed
     * score, with the same finished-state cases as the other rows.
     */
    private View loadContentImageInfo(final QuestionOptionItem item, String sort, String score, String mp3) {
        View addView;
        addView = createViewById(R.layout.compose_express_qa_image_item);
        ImageView contentImage = addView.findViewById(R.id.pic_iv);
        final TextView optionNum = addView.findViewById(R.id.tv_sort);
        TextView tvTitle = addView.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitle.setVisibility(View.INVISIBLE);
        }
        tvTitle.setText(Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ");
        TextView tvAnswerStatus = addView.findViewById(R.id.tv_answer_status);
        optionNum.setText(sort);
        FitUtils.setWidthAndHeight(contentImage, 234d, 125d);
        ImageLoaderUtil.getBitmap(mActivity, contentImage, item.getContentImage());
        // Same finished-state branches as the audio rows; only the layout differs.
        if (isFinish) {
            TextView tvScore = addView.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
                    double parseDouble = Double.parseDouble(score);
                    if (Utils.isContainDecimal(parseDouble)) {
                        tvScore.setText(parseDouble + "分");
                    } else {
                        tvScore.setText(((int) parseDouble) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(score)) {
                if (!TextUtils.isEmpty(mTf)) {
                    tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    addView.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    ivReplay = addView.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(mp3)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(mp3);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("已作答");
                }
            } else {
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    addView.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("未作答");
                    tvAnswerStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                }
            }
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(score, addView, item);
            }
        }

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(addView, params);
        return addView;
    }

    /**
     * Shows stars for a row from its points as a percentage of the row's maximum. Only the exact
     * values 50, 80, 90 and 100 get their own patterns, matching the 0.5, 0.8, 0.9 and 1.0 tiers
     * in uploadOss; any other value sets every star to empty.
     */
    private void showStarInfo(String score, View addView, QuestionOptionItem item) {
        double fullScore = item.getScoreVal();
        if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
            double v = Double.parseDouble(score);
            // For example, a maximum of 5 with points "4.5" gives 90, so the second star is full
            // and the first is half.
            double v1 = v / fullScore * 100;
            ImageView star3 = addView.findViewById(R.id.iv_star_1);
            ImageView star2 = addView.findViewById(R.id.iv_star_2);
            ImageView star1 = addView.findViewById(R.id.iv_star_3);
            LinearLayout llStar = addView.findViewById(R.id.ll_star);
            llStar.setVisibility(View.VISIBLE);
            if (v1 == 50) {
                star1.setImageResource(R.drawable.newspeech_empty_star1);
                star2.setImageResource(R.drawable.newspeech_empty_star1);
            } else if (v1 == 80) {
                star2.setImageResource(R.drawable.newicon_full_star);
                star1.setImageResource(R.drawable.newspeech_empty_star1);
            } else if (v1 == 90) {
                star2.setImageResource(R.drawable.newicon_full_star);
                star1.setImageResource(R.drawable.question_spoke_score_half_star);
            } else if (v1 == 100) {
                star2.setImageResource(R.drawable.newicon_full_star);
                star1.setImageResource(R.drawable.newicon_full_star);
            } else {
                star3.setImageResource(R.drawable.newspeech_empty_star1);
                star2.setImageResource(R.drawable.newspeech_empty_star1);
                star1.setImageResource(R.drawable.newspeech_empty_star1);
            }
        }
    }

    /**
     * Builds a text row with an optional image. It is used for text only, text with an image, and
     * rows with no media. In a finished question the label, score and status are combined into one
     * styled string.
     */
    private View loadContentAndImageInfo(final QuestionOptionItem item, String sort, String score, String mp3) {
        View addView;
        addView = createViewById(R.layout.compose_express_qa_item);
        ImageView contentImage = addView.findViewById(R.id.pic_iv);
        // The image is shown and fitted only when the child has one; otherwise it is hidden.
        if (!TextUtils.isEmpty(item.getContentImage())) {
            contentImage.setVisibility(View.VISIBLE);
            FitUtils.setWidthAndHeight(contentImage, 234d, 125d);
            ImageLoaderUtil.getBitmap(mActivity, contentImage, item.getContentImage());
        } else {
            contentImage.setVisibility(View.GONE);
        }
        TextView tvContent = addView.findViewById(R.id.speech_content);
        if (isFinish) {
            TextView tvScore = addView.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
                    double parseDouble = Double.parseDouble(score);
                    if (Utils.isContainDecimal(parseDouble)) {
                        tvScore.setText(parseDouble + "分");
                    } else {
                        tvScore.setText(((int) parseDouble) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(score)) {
                if (!TextUtils.isEmpty(mTf)) {
                    // Graded and answered: the label and text are drawn at 22 dp in #333333, and
                    // the bracketed score at 18 dp in #999999. The score part is empty when
                    // hidden, which leaves the spans over an empty range.
                    String s = sort + Utils.fromHtml(item.getContent());
                    String s1 = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ";
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        s1 = "";
                    }
                    SpannableString spannableString = new SpannableString(s + s1);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Utils.dp2px(22f));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
                    AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(Utils.dp2px(18f));
                    spannableString.setSpan(foregroundColorSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan1, s.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan1, s.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannableString);
                    addView.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    ivReplay = addView.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(mp3)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(mp3);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                } else {
                    // Ungraded and answered: three spans, label at 22 dp, score at 18 dp, and the
                    // status text at 16 dp. The span boundaries come from the lengths of s and s1,
                    // so any change to those strings must keep the offsets in step.
                    String s = sort + Utils.fromHtml(item.getContent());
                    String s1 = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ";
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        s1 = "";
                    }
                    SpannableString spannableString = new SpannableString(s + s1 + "已作答");
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Utils.dp2px(22f));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#FE6D50"));
                    AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(Utils.dp2px(18f));
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#37CE8D"));
                    AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(Utils.dp2px(16f));
                    spannableString.setSpan(foregroundColorSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan1, s.length(), s.length() + s1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan1, s.length(), s.length() + s1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan2, s.length() + s1.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan2, s.length() + s1.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannableString);
                }
            } else {
                // Graded but unanswered: 0 points, the not-answered marker shown, and the label
                // plus score styled as in the answered graded case.
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    addView.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                    String s = sort + Utils.fromHtml(item.getContent());
                    String s1 = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ";
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        s1 = "";
                    }
                    SpannableString spannableString = new SpannableString(s + s1);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Utils.dp2px(22f));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
                    AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(Utils.dp2px(18f));
                    spannableString.setSpan(foregroundColorSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan1, s.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan1, s.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannableString);
                } else {
                    String s = sort + Utils.fromHtml(item.getContent());
                    String s1 = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ";
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        s1 = "";
                    }
                    SpannableString spannableString = new SpannableString(s + s1 + "未作答");
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Utils.dp2px(22f));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#FE6D50"));
                    AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(Utils.dp2px(18f));
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#37CE8D"));
                    AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(Utils.dp2px(16f));
                    spannableString.setSpan(foregroundColorSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan1, s.length(), s.length() + s1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan1, s.length(), s.length() + s1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan2, s.length() + s1.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan2, s.length() + s1.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannableString);
                }
            }
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(score, addView, item);
            }
        } else {
            // Unfinished: the label with the score in brackets, or just the label when scores are
            // hidden. The result is passed through Utils.fromHtml before it is set.
            String content1 = sort + item.getContent();
            if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                tvContent.setText(content1);
            } else {
                SpannableString spannableString = Utils.isContainDecimal(item.getScoreVal()) ? new SpannableString(content1 + " (" + item.getScoreVal() + "分)") : new SpannableString(content1 + " (" + ((int) (item.getScoreVal())) + "分)");

                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#EF9073")), content1.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(Utils.fromHtml(spannableString.toString()));
            }
        }
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(addView, params);
        return addView;
    }

    /**
     * Builds a text-and-audio row, where the label and content share tv_sort through
     * Utils.fromHtml. It uses the same play and finished-state handling as the audio rows.
     */
    private View loadContentAndAudioInfo(final QuestionOptionItem item, String sort, String score, String mp3) {
        View addView;
        addView = createViewById(R.layout.compose_express_qa_text_audio_item);

        TextView optionNum = addView.findViewById(R.id.tv_sort);
        optionNum.setText(Utils.fromHtml(sort + item.getContent()));

        TextView tvAnswerStatus = addView.findViewById(R.id.tv_answer_status);
        TextView tvTitle = addView.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitle.setVisibility(View.INVISIBLE);
        }
        tvTitle.setText(Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ");
        ImageView ivPlay = addView.findViewById(R.id.iv_play);
        // Same prompt-playback rules as the other audio rows.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(item.getContentAudio())) {
                    showToast("音频不存在！");
                    return;
                }
                if (isEvaluatoring) {
                    showToast("正在录音!");
                    return;
                }
                pause();
                pauseReplay();
                if (sysPlayAnimation != null) {
                    sysPlayAnimation.pauseAnimation();
                }
                sysPlayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.compose_green_play_anim, true);
                playSysAudio(item.getContentAudio());
            }
        });

        if (isFinish) {
            TextView tvScore = addView.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
                    double parseDouble = Double.parseDouble(score);
                    if (Utils.isContainDecimal(parseDouble)) {
                        tvScore.setText(parseDouble + "分");
                    } else {
                        tvScore.setText(((int) parseDouble) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(score)) {
                if (!TextUtils.isEmpty(mTf)) {
                    addView.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = addView.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(mp3)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(mp3);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("已作答");
                }
            } else {
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    addView.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("未作答");
                    tvAnswerStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                }
            }
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(score, addView, item);
            }
        }

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(addView, params);
        return addView;
    }

    /**
     * Builds a row with text, image and audio: the image at 234 by 125, the label with content in
     * tv_sort, and the same play and finished-state handling.
     */
    private View loadContentAndAudioAndImageInfo(final QuestionOptionItem item, String sort, String score, String mp3) {
        View addView;
        addView = createViewById(R.layout.compose_exqa_text_audio_image_item);
        ImageView contentImage = addView.findViewById(R.id.pic_iv);
        FitUtils.setWidthAndHeight(contentImage, 234d, 125d);
        ImageLoaderUtil.getBitmap(mActivity, contentImage, item.getContentImage());

        TextView optionNum = addView.findViewById(R.id.tv_sort);
        optionNum.setText(Utils.fromHtml(sort + item.getContent()));

        TextView tvAnswerStatus = addView.findViewById(R.id.tv_answer_status);
        TextView tvTitle = addView.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitle.setVisibility(View.INVISIBLE);
        }
        tvTitle.setText(Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + (int) (item.getScoreVal()) + "分) ");
        ImageView ivPlay = addView.findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(item.getContentAudio())) {
                    showToast("音频不存在！");
                    return;
                }
                if (isEvaluatoring) {
                    showToast("正在录音!");
                    return;
                }
                pause();
                pauseReplay();
                if (sysPlayAnimation != null) {
                    sysPlayAnimation.pauseAnimation();
                }
                sysPlayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.compose_green_play_anim, true);
                playSysAudio(item.getContentAudio());
            }
        });

        if (isFinish) {
            TextView tvScore = addView.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
                    double parseDouble = Double.parseDouble(score);
                    if (Utils.isContainDecimal(parseDouble)) {
                        tvScore.setText(parseDouble + "分");
                    } else {
                        tvScore.setText(((int) parseDouble) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(score)) {
                if (!TextUtils.isEmpty(mTf)) {
                    addView.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = addView.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(mp3)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(mp3);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("已作答");
                }
            } else {
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    addView.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("未作答");
                    tvAnswerStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                }
            }
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(score, addView, item);
            }
        }

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(addView, params);
        return addView;
    }

    /**
     * Attaches the record, progress and replay controls to a row and highlights it in white.
     * Callers set mCurrentPosition right after this, and the record handler depends on that. A row
     * with an answer time of 0 gets a toast and no controls.
     */
    private void addFunctionView(OptionViewItem item) {
        if (item.getItem().getAnswerTime() == 0) {
            showToast("缺少答题时间！");
            return;
        }
        item.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.white);
        View functionView = createViewById(R.layout.compose_express_imitate_function_item);
        mRecordBtn = functionView.findViewById(R.id.record_btn);
        // From a report, the progress bar and replay box are hidden.
        functionView.findViewById(R.id.ll_seek).setVisibility(mQuestionItem.isFromReport() ? View.GONE : View.VISIBLE);
        functionView.findViewById(R.id.speech_play_box).setVisibility(mQuestionItem.isFromReport() ? View.GONE : View.VISIBLE);
        // The progress bar is for display only; its maximum is the answer time in milliseconds,
        // for example 30000 for a 30 s answer.
        seekBar = functionView.findViewById(R.id.seekbar);
        seekBar.setClickable(false);
        seekBar.setEnabled(false);
        TextView tvTime = functionView.findViewById(R.id.tv_time);
        tvTime.setText(item.getItem().getAnswerTime() + "S");
        seekBar.setMax(item.getItem().getAnswerTime() * 1000);
        // Record button. The checks run in order: network, microphone permission, then an active
        // recording, which is stopped and not restarted. After that it starts the animation,
        // refuses once submitted, pauses all audio, hides the check and again buttons, and starts
        // a timed evaluation.
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNetworkAvailable(mActivity)) {
                    showToast("网络连接失败，请检查后重新再试。");
                    return;
                }
                if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    return;
                }
                if (isEvaluatoring) {
                    //停止录音
                    mySpeech.stopEvaluator();
                    return;
                }
                if (mRecordBtn != null) {
                    mRecordBtn.onToggleRecordingAnim(true);
                }
                if (isSubmit) {
                    return;
                }
                pause();
                pauseSysPlay();
                hideCheckBtn();
                hideAgainBtn();
                if (mTitleAudioPlayer != null) {
                    mTitleAudioPlayer.pause();
                }
                // Reads the open row through mCurrentPosition, so this only works after a caller
                // has set it following addFunctionView.
                final OptionViewItem item = options.get(mCurrentPosition);
                if (item == null) {
                    return;
                }
                // The evaluator is recreated if it was released, using the same save path and
                // listener.
                if (mySpeech == null) {
                    mySpeech = new MySpeech(mActivity);
                    mySpeech.setEvaluatorPath(speechSavePath);
                    mySpeech.setSpeechListener(speechListener);
                }
                if (!isEvaluatoring) {
                    // The answer timer starts before the evaluator. When it runs out it calls
                    // stopEvaluator, which ends the recording through onResult.
                    startAnswerCountDown(item.getItem().getAnswerTime());
                    try {
                        ((ImageView) item.getView().findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_un_reply);
                        // The replay button is disabled and the row's old result cleared, so a
                        // failed attempt cannot replay or score a previous one.
                        item.getView().findViewById(R.id.speech_cb_play).setClickable(false);
                        item.setSpeechResult(null);
                        isEvaluatoring = true;
                        // The row's keywords go to the evaluator as a JSON array of {"text": tag}
                        // objects; a row without keywords is refused with a toast.
                        JSONArray keywordJsonArray = new JSONArray();
                        if (item.getItem().getKey().size() == 0) {
                            isEvaluatoring = false;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            if (mRecordBtn != null) {
                                mRecordBtn.onToggleRecordingAnim(false);
                            }
                            showToast("题目未设置关键字信息！");
                            return;
                        }
                        for (int i = 0; i < item.getItem().getKey().size(); i++) {
                            JSONObject keywordJSONObject = new JSONObject();
                            keywordJSONObject.put("text", item.getItem().getKey().get(i));
                            keywordJsonArray.put(keywordJSONObject);
                        }


                        // Every option's content is sent in the same {"text": ...} shape, and the
                        // answer time in milliseconds caps the evaluation.
                        JSONArray paramJsonArray = new JSONArray();
                        for (int i = 0; i < item.getItem().getLm().size(); i++) {
                            JSONObject excQusRefJsonObject = new JSONObject();
                            excQusRefJsonObject.put("text", item.getItem().getLm().get(i));
                            paramJsonArray.put(excQusRefJsonObject);
                        }


                        mySpeech.startEvaluator(2, item.getItem().getId(), keywordJsonArray, paramJsonArray, item.getItem().getAnswerTime() * 1000);
                    } catch (Exception e) {
                        isEvaluatoring = false;
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                }
            }
        });
        // Replay button. It prefers this session's local recording for the row id. Otherwise it
        // takes the row's entry in mResult, using the part after "!!!" or the entry itself,
        // resolved through Common.getOssUrl. Only URLs ending in ".mp3" or ".wav" are played.
        functionView.findViewById(R.id.speech_cb_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition == -1) {
                    return;
                }
                OptionViewItem item = options.get(mCurrentPosition);
                if (item == null) {
                    return;
                }
                if (mTitleAudioPlayer != null) {
                    mTitleAudioPlayer.pause();
                }
                // isPlayReply lets audioPlayerListener animate and reset this button; any earlier
                // replay animation is released first.
                isPlayReply = true;
                functionPlayCb = (ImageView) v;
                if (replayAnimation != null) {
                    replayAnimation.pauseAnimation();
                    replayAnimation.release();
                    replayAnimation = null;
                }
                if (mySpeech != null && FileHelper.fileIsExists(mySpeech.getEvaluatorPath(item.getItem().getId()))) {
                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                    playAudio(mySpeech.getEvaluatorPath(item.getItem().getId()));

                } else {
                    if (!TextUtils.isEmpty(mResult)) {
                        String[] split = mResult.split(";");
                        if (mCurrentPosition < split.length) {
                            String s = split[mCurrentPosition];
                            if (!TextUtils.isEmpty(s)) {
                                String[] split1 = s.split("!!!");
                                if (split1.length > 1) {
                                    String ossUrl = Common.getOssUrl(split1[1]);
                                    if (TextUtils.isEmpty(ossUrl) || (!ossUrl.endsWith(".mp3") && !ossUrl.endsWith(".wav"))) {
                                        showToast("由于网络异常，音频上传失败，无法播放！");
                                        return;
                                    }
                                } else {
                                    String ossUrl = Common.getOssUrl(split1[0]);
                                    if (TextUtils.isEmpty(ossUrl) || (!ossUrl.endsWith(".mp3") && !ossUrl.endsWith(".wav"))) {
                                        showToast("由于网络异常，音频上传失败，无法播放！");
                                        return;
                                    }
                                }
                                replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                                String[] split2 = s.split("!!!");
                                if (split2.length > 1) {
                                    playAudio(Common.getOssUrl(split2[1]));
                                } else {
                                    playAudio(Common.getOssUrl(split2[0]));
                                }
                            }
                        }
                    } else {
                        // With no local file and no stored result, there is nothing to play, so
                        // the user is asked to record first.
                        showToast("请先评测~");
                    }
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout functionBox = item.getView().findViewById(R.id.function_box);
        functionBox.addView(functionView, params);
        // Scrolls only for the row opened automatically at the end of the read countdown, and only
        // when its container is not visible. The target is the window y of the function box,
        // clamped to 0.
        Rect scrollBounds = new Rect();
        mScrollView.getHitRect(scrollBounds);
        View answerView = item.getView().findViewById(R.id.ll_container);
        if (startFirstQuestion && !answerView.getLocalVisibleRect(scrollBounds)) {
            int[] location = new int[2];
            functionBox.getLocationInWindow(location);
            int scrollLocation = location[1];
            if (scrollLocation < 0) {
                scrollLocation = 0;
            }
            mScrollView.smoothScrollTo(0, scrollLocation);
        }
        startFirstQuestion = false;
        // The replay button starts disabled and is enabled only when the row already has a result
        // or a stored answer exists.
        functionPlayCb = functionView.findViewById(R.id.speech_cb_play);
        functionPlayCb.setClickable(false);
        FitUtils.setWidthAndHeight(functionPlayCb, 48d, 48d);
        if (item.getSpeechResult() != null || !TextUtils.isEmpty(mResult)) {
            ((ImageView) functionView.findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_reply);
            functionView.findViewById(R.id.speech_cb_play).setClickable(true);
        }
        // Once submitted, the recording controls and progress bar are hidden, leaving only replay.
        if (isSubmit) {
            functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
            functionView.findViewById(R.id.ll_seek).setVisibility(View.GONE);
        }
        // Kept so that onResult can re-enable replay and onCheckQuestion can hide the recording
        // box.
        this.functionView = functionView;

    }

    /**
     * Answer timer. It moves the progress bar every second and stops the evaluator when time is
     * up.
     */
    private void startAnswerCountDown(final int time) {
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed milliseconds. For example, with time 10 and 7000 ms
                // left, it shows 3000 of 10000.
                seekBar.setProgress(time * 1000 - (int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (mySpeech != null) {
                    mySpeech.stopEvaluator();
                }
            }
        }.start();
    }

    /**
     * Builds a pulse that scales from 1 to 1.5 around the centre while fading from opaque to
     * clear, over 2 s and repeating forever.
     */
    private void setAnim(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        Animation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.setDuration(2000);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        v.setAnimation(animationSet);
    }

    /**
     * Submits or shows the question. It marks the page submitted and hides the recording box. With
     * mTf set and mResult empty, or in teacher preview, it only shows the analysis. Otherwise it
     * marks the question answered, grades it and notifies the listener. Empty options mean nothing
     * happens.
     */
    @Override
    protected void onCheckQuestion(boolean isUpload, OnUploadListener listener) {
        if (options == null) {
            return;
        }
        isSubmit = true;
        if (functionView != null) {
            functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
        }
        if ((!TextUtils.isEmpty(mTf) && TextUtils.isEmpty(mResult)) || mQuestionItem.isTeacherLookQuestion()) {
            isSubmit = true;
            addExpressAnalysisView(false, answers, keywords);
        } else {
            mQuestionItem.setAnswer(true);
            // Right means the average percentage over all rows, with rows lacking a result
            // counting 0, is at least 60. For example, 90, 70 and none over 3 rows gives 53.3, so
            // it is not right.
            float sun = 0;
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getSpeechResult() != null) {
                    sun += options.get(i).getSpeechResult().getOverall();
                }
            }
            mQuestionItem.setRight((sun / options.size()) >= 60);
            if (listener != null) {
                listener.onUploadEnd();
            }
            addExpressAnalysisView(listener != null, answers, keywords);
        }
        showCheckBtn();
        showNextBottom();
        showAnswerCard();
    }

    /**
     * Function view of the open row, or of the last one opened; it is not cleared when a row
     * closes.
     */
    private View functionView;

    /**
     * Replay button of the open row, which audioPlayerListener resets after playback. It is
     * cleared by a row tap and replaced by a replay tap.
     */
    private ImageView functionPlayCb;

    /**
     * Toggles playback of a user recording, with the same rules as playSysAudio but using
     * audioPlayer and replayAnimation. It needs a network connection and plays a new path after a
     * 200 ms timer.
     */
    public void playReplayAudio(String url) {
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
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(url);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (audioPlayer != null) audioPlayer.play();
                }
            }.start();
        } else if (audioPlayer.getPlayPath().equals(url)) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            } else {
                audioPlayer.play();
            }
        } else {
            audioPlayer.pause();
            audioPlayer.setPath(url);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (audioPlayer != null) audioPlayer.play();
                }
            }.start();
        }
    }

    /**
     * Sum of the rows' overall percentages, built inside the uploadOss callback and reset before
     * each upload. It feeds the right-or-wrong decision there.
     */
    private float totalScore = 0;

    /**
     * Drives the replay animation from the recording player. Type 2 restarts it only during a
     * replay started from the function view. Types 3 and 4 pause it and clear isPlayReply. Type 5
     * releases it and, 200 ms later, restores the replay icon.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerError(int what, int extra, Object... args) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {

        }

        @Override
        public void audioPlayerUpdate(int type, Object... args) {
            switch (type) {
                case 2:
                    if (replayAnimation != null && isPlayReply) {
                        replayAnimation.restartAnimation();
                    }
                    break;
                case 3:
                case 4:
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    isPlayReply = false;
                    break;
                case 5:
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                        replayAnimation.release();
                        replayAnimation = null;
                    }
                    // The delayed reset runs only for function-view replays; replays from finished
                    // rows never set isPlayReply, so their icon is not swapped.
                    if (isPlayReply) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (functionPlayCb != null) {
                                    functionPlayCb.setImageResource(R.drawable.question_spoke_reply);
                                }

                                isPlayReply = false;
                            }
                        }, 200);
                    }
                    break;
            }
        }
    };
    /**
     * Drives the prompt play animation: type 2 restarts it, types 3 and 4 pause it, and type 5
     * pauses, releases and clears it.
     */
    AudioPlayerListener audioSysPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerError(int what, int extra, Object... args) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {

        }

        @Override
        public void audioPlayerUpdate(int type, Object... args) {
            switch (type) {
                case 2:
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.restartAnimation();
                    }
                    break;
                case 3:
                case 4:
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                    }
                    break;
                case 5:
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                        sysPlayAnimation.release();
                        sysPlayAnimation = null;
                    }
                    break;
            }
        }
    };

    /**
     * Uploads local recordings and rebuilds the user answer. It collects each row's recording when
     * the row has a result and a non-empty file. If any row's file is empty and no earlier mResult
     * exists, it stops, so a first attempt uploads only after every row has been recorded.
     */
    private void uploadOss() {
        mUserAnswerId = "";
        String evaluatorPath;
        List<String> list = new ArrayList<>();
        if (mySpeech == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            evaluatorPath = mySpeech.getEvaluatorPath(options.get(i).getItem().getId());
            SpeechResult result = options.get(i).getSpeechResult();
            if (result != null && FileHelper.getFileSize(new File(evaluatorPath)) != 0) {
                result.setUserMp3(evaluatorPath);
                list.add(evaluatorPath);
            }
            if (FileHelper.getFileSize(new File(evaluatorPath)) == 0) {
                if (TextUtils.isEmpty(mResult)) {
                    return;
                }
            }
        }
        totalScore = 0;
        // The callback receives the upload outcome, a map from local path to stored value, and a
        // list of errors. The answer string is rebuilt only when there are no errors, but the
        // score fields below are written either way.
        uploadAnswer(list,2, (success, maps, errors) -> {
            double total = 0;
            StringBuilder scores = new StringBuilder();
            if (errors == null || errors.size() == 0) {
                // Each row result whose user mp3 matches an uploaded local path gets the mapped
                // value in place of the path.
                for (String key : maps.keySet()) {
                    for (int i = 0; i < options.size(); i++) {
                        SpeechResult result = options.get(i).getSpeechResult();
                        if (result != null && key.equals(result.getUserMp3())) {
                            result.setUserMp3(maps.get(key));
                            break;
                        }
                    }
                }
                StringBuilder userMp3 = new StringBuilder();
                // Each row's points are its share of the question score, tiered by its percentage.
                // With a score of 10 over 4 rows (2.5 each): overall 20 gives 0, 45 gives 1.25, 75
                // gives 2.0, 85 gives 2.25, and 95 gives 2.5.
                double average = mQuestionItem.getScoreVal() / options.size();
                for (int i = 0; i < options.size(); i++) {
                    SpeechResult result = options.get(i).getSpeechResult();
                    if (result != null) {
                        totalScore += result.getOverall();
                        double answerScore = 0;
                        if (result.getOverall() > 30) {
                            if (result.getOverall() < 60) {
                                answerScore = average * 0.5;
                            } else if (result.getOverall() < 80) {
                                answerScore = average * 0.8;
                            } else if (result.getOverall() < 90) {
                                answerScore = average * 0.9;
                            } else {
                                answerScore = average;
                            }
                        }
                        // Points are rounded to one decimal place with "#.0" before they are added
                        // to the total and written out.
                        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                        double format = Double.parseDouble(df.format(answerScore));
                        total += format;
                        // scores becomes "p#@p#@..." and userMp3 becomes "p!!!url;p!!!url" with no
                        // trailing ";". Rows without a result add nothing, so later entries move
                        // up a position.
                        scores.append(format).append("#@");
                        if (i == options.size() - 1) {
                            userMp3.append(format).append("!!!").append(result.getUserMp3());
                        } else {
                            userMp3.append(format).append("!!!").append(result.getUserMp3()).append(";");
                        }
                    }
                }
                // mUserAnswerStr is cleared before addUserAnswer, and getUserAnswerStr below
                // supplies the stored user answer.
                mUserAnswerStr = "";
                addUserAnswer(userMp3.toString(), userMp3.toString());
            }
            mQuestionItem.setUserAnswer(getUserAnswerStr());
            // Right when the average overall percentage across all rows is at least 60, with rows
            // that have no result counting 0.
            mQuestionItem.setRight((totalScore / options.size()) >= 60);
            DecimalFormat df2 = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            double format2 = Double.parseDouble(df2.format(total));
            mQuestionItem.setQsScore(format2);
            mQuestionItem.setQaAnswerScores(scores.toString());
            // The question counts as finished only when the row just scored is the last row.
            isFinish = (mCurrentPosition == options.size() - 1);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The scored row's controls are removed and its highlight cleared, leaving no row
            // open; the user then taps the next row. The check and next buttons and the answer
            // card come back.
            OptionViewItem optionViewItem = null;
            if (!TextTools.isEmpty(options) && mCurrentPosition >= 0 && options.size() > mCurrentPosition) {
                optionViewItem = options.get(mCurrentPosition);
            }
            if (optionViewItem != null) {
                LinearLayout functionBox = (LinearLayout) optionViewItem.getView().findViewById(R.id.function_box);
                functionBox.removeAllViews();
                optionViewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                mCurrentPosition = -1;
            }
            showCheckBtn();
            showNextBottom();
            showAnswerCard();
        });
    }

    /**
     * Evaluator callbacks. Only onResult and onError act; the rest are empty.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onResult(SpeechResult result) {
            // Results that arrive after a cancel or error, when no recording is active, are
            // dropped.
            if (!isEvaluatoring) {
                return;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            isEvaluatoring = false;
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            if (mCurrentPosition != -1) {
                OptionViewItem viewItem = options.get(mCurrentPosition);
                TextView tvContent = (TextView) viewItem.getView().findViewById(R.id.speech_content);
                TextView tvAnswerStatus = (TextView) viewItem.getView().findViewById(R.id.tv_answer_status);
                // Rows with a status label: an overall of 0 marks the row as not answered and
                // returns before the result is stored or uploaded, so a silent attempt is not
                // kept.
                if (tvAnswerStatus != null) {
                    if (result.getOverall() == 0) {
                        tvAnswerStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                        tvAnswerStatus.setText("未作答");
                        return;
                    }
                    tvAnswerStatus.setText("已作答");
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                } else {
                    // Text rows have no status label, so the label, score and answered text are
                    // rebuilt as one styled string with the same 22, 18 and 16 dp spans as the
                    // finished layout.
                    if (tvContent == null) {
                        tvContent = new TextView(mActivity);
                    }
                    tvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    // The label is computed from mCurrentPosition; for example, position 0 gives
                    // "1.".
                    String content = mCurrentPosition + 1 + "." + Utils.fromHtml(viewItem.getItem().getContent());
                    double scoreVal = viewItem.getItem().getScoreVal();
                    String score = mQuestionItem.isHideScore() && !Common.isTeacherOrVip() ? "" : (Utils.isContainDecimal(scoreVal) ? " (" + scoreVal + "分) " : " (" + ((int) scoreVal) + "分) ");
                    SpannableString spannableString = new SpannableString(content + score + "已作答");
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(Utils.dp2px(22f));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#FE6D50"));
                    AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(Utils.dp2px(18f));
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#37CE8D"));
                    AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(Utils.dp2px(16f));
                    spannableString.setSpan(foregroundColorSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(absoluteSizeSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan1, content.length(), content.length() + score.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(absoluteSizeSpan1, content.length(), content.length() + score.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundColorSpan2, (content.length() + score.length()), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(absoluteSizeSpan2, (content.length() + score.length()), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannableString);
                }
                // Storing the result on the row is what later lets uploadOss pick up this row's
                // recording and score.
                viewItem.setSpeechResult(result);

            }
            if (functionView != null) {
                ((ImageView) functionView.findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_reply);
                functionView.findViewById(R.id.speech_cb_play).setClickable(true);
            }
            // Every accepted result starts an upload. uploadOss itself waits until every row has a
            // recording when there is no earlier answer.
            uploadOss();
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onUpdate(int type) {
        }

        // A failed evaluation clears the recording flag, answer timer and animation and asks the
        // user to record again; the row's earlier result was already cleared when recording began.
        @Override
        public void onError(int errorCode, String description) {
            isEvaluatoring = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            Utils.showCenterToast(mActivity, "网络异常，请重新录音！");
        }


        @Override
        public void onProgress(int position, int duration) {
        }
    };

    /**
     * Saving is a no-op for this question; answers are stored through uploadOss.
     */
    @Override
    protected void onSaveQuestion(OnUploadListener listener) {

    }

    /**
     * Resetting the answer is a no-op for this question.
     */
    @Override
    protected void onResetUserAnswer() {

    }

    /**
     * Leaving the page cancels any evaluation, resets the progress bar, cancels both timers, hides
     * the read time once finished, and pauses both players.
     */
    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (mySpeech != null) {
            mySpeech.cancel();
            isEvaluatoring = false;
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (readCountDownTimer != null) {
            readCountDownTimer.cancel();
            readCountDownTimer = null;
        }
        if (isFinish) {
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (sysAudioPlayer != null) {
            sysAudioPlayer.pause();
        }
    }

    /**
     * Returning to an unfinished page restarts the read countdown for users expected to answer,
     * recreating the header row if needed, and replays the caption audio.
     */
    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        if (!isFinish && mQuestionItem != null && mQuestionItem.getReadTime() != 0) {
            if (isTeacherAnswer) {
                if (readView == null) {
                    readView = createViewById(R.layout.new_question_caption_time_item);
                    layoutHeader.setVisibility(View.VISIBLE);
                    layoutHeader.addView(readView);
                }
                if (timeView == null) {
                    timeView = readView.findViewById(R.id.tv_read_time);
                    timeView.setVisibility(View.VISIBLE);
                }
                // The countdown restarts from the full read time each time the page becomes
                // visible again.
                timeView.setText("请阅读题目" + mQuestionItem.getReadTime() + "S");
                delayedTime();
            }
        }
        if (!isFinish && mQuestionItem != null && !TextUtils.isEmpty(mQuestionItem.getCaptionMp3())) {
            playAudio(mQuestionItem.getCaptionMp3());
        }
    }

    /**
     * Pauses both audio players when the host pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (sysAudioPlayer != null) {
            sysAudioPlayer.pause();
        }
    }

    /**
     * Teardown releases the evaluator, both animations and both players, and cancels both timers,
     * nulling each so a late callback finds nothing to use.
     */
    @Override
    protected void detoryViewAndThing() {
        super.detoryViewAndThing();
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        if (replayAnimation != null) {
            replayAnimation.pauseAnimation();
            replayAnimation.release();
            replayAnimation = null;
        }
        if (sysPlayAnimation != null) {
            sysPlayAnimation.pauseAnimation();
            sysPlayAnimation.release();
            sysPlayAnimation = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (sysAudioPlayer != null) {
            sysAudioPlayer.release();
            sysAudioPlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (readCountDownTimer != null) {
            readCountDownTimer.cancel();
            readCountDownTimer = null;
        }
    }
}
