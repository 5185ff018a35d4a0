/*
 * Runs a read-aloud question page: the header shows the caption, an optional reading countdown,
 * the score and images, and each sentence to read becomes a row in optionFlexBox.
 * onFirstUserVisible defers initQuestion until layout, and initQuestion calls initOptions and then
 * chooses a view mode from the stored answer state. Timers lead to startAnswer, which attaches one
 * shared panel (original audio, record, replay) to the selected row; mCurrentPosition records
 * which row owns it. Recording goes through mySpeech, whose listener stores each result and calls
 * uploadOss to turn percentages into points and an answer string. The flags isEvaluatoring,
 * isPlaySysAudio and isPlayReply keep recording, original audio and replay from running at the
 * same time.
 */
package com.evrovo.book.knowledge;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.evrovo.book.questionbank.model.IQuestionView;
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
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.RecordButton;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 跟读Fragment
 */
public class NewSpokenImitateFragment extends NewBaseQuestionFragment {

    /**
     * Set true just before the evaluator starts. It is cleared by onResult, onError, a failed
     * start, or the page becoming invisible. While it is set, switching rows and playing the
     * original audio are refused, and a second tap on record stops the evaluator.
     */
    private boolean isEvaluatoring = false;//是否正在评测

    /**
     * The panel attached to the selected row. onResult and onCheckQuestion reach its replay button
     * and speech_box through this reference.
     */
    private View functionView;//功能区域View

    /**
     * The replay button of the current panel. Playback completion resets its image, so it is
     * cleared on a row switch to keep the listener away from a detached view.
     */
    ImageView functionPlayCb;//播放按钮
    /**
     * The circular progress ring around the original-audio checkbox; addFunctionView sets its
     * colour, stroke width and background.
     */
    CircleProgressView functionSpeechCpw;
    /**
     * The record layout of the current panel; it is nulled together with the other panel
     * references when the row changes.
     */
    View functionEvaluationCb;


    /**
     * Recording progress bar. It cannot be touched by the user, starts with a max equal to the
     * answer time in seconds, and onProgress may replace that max with the evaluator's total.
     */
    private SeekBar seekBar;//进度条

    /**
     * One player shared by the original audio and the replay of recordings; playImAudio decides
     * whether to toggle it or load a new path.
     */
    AudioPlayer audioPlayer;//播放原声

    /**
     * Blocks replay while the original audio plays; it is cleared on pause or completion.
     */
    boolean isPlaySysAudio;//是否正在播放原音

    /**
     * Makes the player listener run the replay animation, and makes playSysAudio refuse to start.
     */
    boolean isPlayReply;//是否正在播放回放

    /**
     * Checkbox that starts the original audio. It is unchecked when playback finishes, when
     * recording starts, or when playback is refused.
     */
    CheckBox functionSpeechCb;//播放原音按钮

    /**
     * Evaluator whose recordings are stored under speechSavePath, keyed by option id.
     * getEvaluatorPath(id) locates the file for replay and upload.
     */
    MySpeech mySpeech;//语音相关

    private CountDownTimer countDownTimer;//题目阅读倒计时

    private CountDownTimer readCountDownTimer;//3S倒计时

    private View readView;//请阅读题目view

    private TextView timeView;//请阅读题目时间

    /**
     * True once a user answer or mTf exists, or after a successful upload. When true, caption
     * autoplay and the reading countdown are skipped.
     */
    private boolean isFinish;//是否做完了

    /**
     * Row taps are ignored until this is set, either by startAnswer or, in continuous mode, by
     * initOptions.
     */
    private boolean isStartAnswer;//是否开始做题

    /**
     * Copied from onCheckQuestion. After submission, recording is still allowed only while this is
     * true.
     */
    private boolean isOnlySaveAnswer;//是否为仅保存答案

    private RecordButton mRecordBtn;//录音按钮

    /**
     * Frame animation on the replay button. A new one is created for each replay and released on
     * completion, on the next replay, or on destroy.
     */
    private FrameAnimation replayAnimation;

    /**
     * 获取fragment
     *
     * @param position
     * @param questionItem
     * @return
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem questionItem) {
        // Builds the fragment and passes the position and the question through the arguments
        // bundle, which Android keeps when it re-creates fragments.
        NewBaseQuestionFragment newBaseQuestionFragment = new NewSpokenImitateFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("question", questionItem);
        newBaseQuestionFragment.setArguments(bundle);
        return newBaseQuestionFragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        // Uses the shared question layout that provides layoutHeader, questionFlexBox and
        // optionFlexBox.
        return R.layout.question_bank_base_new_fragment;

    }

    @Override
    protected void initViewsAndEvents(View view) {
        // Only the base setup runs; all content is built later, in onFirstUserVisible.
        super.initViewsAndEvents(view);

    }

    @Override
    protected void onFirstUserVisible() {
        // Resets the playback flags and releases any earlier player and evaluator before making
        // new ones. Clearing speechSavePath removes old recordings, so that replay (which checks
        // whether a file exists) and uploadOss (which checks file size) do not pick up stale
        // audio.
        super.onFirstUserVisible();

        isPlaySysAudio = false;
        isEvaluatoring = false;
        isPlayReply = false;

        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }

        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        FileHelper.deleteDirAllFile(speechSavePath);
        mySpeech.setSpeechListener(speechListener);

        // Adds 10dp of space above and below the sentence rows.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) optionFlexBox.getLayoutParams();
        linearParams.setMargins(0, Utils.dip2px(mActivity, 10), 0, Utils.dip2px(mActivity, 10));
        optionFlexBox.setLayoutParams(linearParams);

        // A width of 0 means the container has not been measured yet, so building waits for the
        // next layout pass; otherwise it builds at once.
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


    }

    /**
     * Returns early without a question. Otherwise it fills the header, builds the question text
     * and the sentence rows, and then picks graded, answered or teacher-check display.
     */
    private void initQuestion() {
        if (mQuestionItem == null) {
            return;
        }
        //是否是做完了（未提交但是答过题或已提交）
        isFinish = !TextUtils.isEmpty(mQuestionItem.getUserAnswer()) || !TextUtils.isEmpty(mTf);

        // Falls back to the stored user answer so that showUserAnswer and replay can parse mResult
        // in the form points!!!audio;points!!!audio.
        if (TextUtils.isEmpty(mResult) && !TextUtils.isEmpty(mQuestionItem.getUserAnswer())) {
            mResult = mQuestionItem.getUserAnswer();
        }
        //做完了则不自动播放原音
        mQuestionItem.setAutoPlayCaptionMp3(!isFinish);

        // Continuous mode skips both timers, because initOptions attaches the panel at once.
        addCaptionView(layoutHeader, mQuestionItem.getCaption(), mQuestionItem.getScoreVal(), mQuestionItem.getCaptionMp3());
        //是否连续答题
        if (!mQuestionItem.isContinueAnswer()) {
            //当没做题且时长大于0时
            if (!isFinish && mQuestionItem.getReadTime() != 0) {
                layoutHeader.setVisibility(View.VISIBLE);
                readView = createViewById(R.layout.new_question_caption_time_item);
                timeView = readView.findViewById(R.id.tv_read_time);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText("请阅读题目" + mQuestionItem.getReadTime() + "S");
                layoutHeader.addView(readView);
                delayedTime();
            } else if (mQuestionItem.getReadTime() == 0) {//当时长为0时
                readCountDownTimer = new CountDownTimer(3000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        startAnswer(null);
                    }
                }.start();
            }
        }
        //是否显示得分
        if (isShowUserScore()) {
            layoutHeader.setVisibility(View.VISIBLE);
            View scoreView = createViewById(R.layout.new_question_caption_time_item);
            View fl_video_explain = scoreView.findViewById(R.id.fl_video_explain);
            String mInflectionPointFile = mQuestionItem.getAnalyzeFile();
            fl_video_explain.setVisibility((!TextUtils.isEmpty(mInflectionPointFile) && mInflectionPointFile.endsWith(".mp4")
                    && !mQuestionItem.isFromStaTest() && !Common.isTeacherOrVip()) ? View.VISIBLE : View.GONE);
            TextView scoreTv = scoreView.findViewById(R.id.tv_read_time);
            scoreTv.setVisibility(View.VISIBLE);
            // A hidden score stays visible to teachers and VIPs.
            if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                scoreTv.setVisibility(View.GONE);
            }
            scoreTv.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
            scoreTv.setBackgroundResource(R.drawable.new_question_caption_score_bg);
            String answer = mQuestionItem.getAnswerScore();
            // Whole numbers drop the decimal: "8.0" shows 得分  8分, while "7.5" shows 得分  7.5分.
            // Empty or non-numeric scores show 0分.
            if (!TextUtils.isEmpty(answer) && Utils.isAnyNumeric2(answer)) {
                double scoreVal = Double.parseDouble(answer);
                if (Utils.isContainDecimal(scoreVal)) {
                    scoreTv.setText("得分  " + scoreVal + "分");
                } else {
                    scoreTv.setText("得分  " + (int) scoreVal + "分");
                }
            } else {
                scoreTv.setText("得分  0分");
            }
            layoutHeader.addView(scoreView);
        }

        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(this.layoutHeader, mQuestionItem.getImageFile());
        }

        // The question text is hidden while child views are added. Items of viewType 0 are counted
        // as nullLine, and addChildView builds each item from its default value.
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            questionFlexBox.setVisibility(View.INVISIBLE);
            int questionBox = 0;
            for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
                if(((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType()==0){
                    questionBox++;
                }
                addChildView(questionFlexBox, ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType(), ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getDefaultValue());
            }
            final int nullLine = questionBox;
            // After 500ms the flex lines have been laid out. If the line count minus nullLine is
            // at most 1, the text is centred; otherwise it is start-aligned, and then shown. For
            // example, 3 lines with 2 items of viewType 0 gives 1, which is centred.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                    if (questionFlexBox.getFlexLines() != null && questionFlexBox.getFlexLines().size() - nullLine <= 1) {
                        questionFlexBox.setJustifyContent(JustifyContent.CENTER);
                    } else {
                        questionFlexBox.setJustifyContent(JustifyContent.FLEX_START);
                    }
                    questionFlexBox.setVisibility(View.VISIBLE);
                }
            }.start();
			onRemoveLineSpace(questionFlexBox);

        }

        // Title audio gets a play view that uses the title image, and the title image is then also
        // added as its own image view.
        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());

        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(this.layoutHeader, mQuestionItem.getTitleImage());
        }

        // Creates the player and evaluator that the row panels use; both are also re-created
        // lazily elsewhere if they were released.
        audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        if (mySpeech != null) {
            mySpeech.delete();
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        mySpeech.setSpeechListener(speechListener);

        // The rows must exist before initQuestionFinish and the mode choice below, which read
        // options.
        initOptions();

        initQuestionFinish();

        // Submitted questions, and teachers viewing one, go straight to graded display. An
        // unsubmitted saved answer only marks each row as answered or not. A teacher-check
        // question shows the analysis view.
        if (!TextUtils.isEmpty(mTf) || mQuestionItem.isTeacherLookQuestion()) {
            isSubmit = true;
            onCheckQuestion(false, null);
            showAnalysisBtn();
        } else if (!TextUtils.isEmpty(mQuestionItem.getUserAnswer())) {
            showUserAnswer();
        } else if (mQuestionItem.isTeacherCheck()) {
            addTecCheckAnalysisView(false, null, null, null);
        }


    }

    /**
     * 展示用户答案
     */
    private void showUserAnswer() {
        // Parses mResult into points and audio paths by position, converts the points back to
        // percentages, and labels each row.
        List<String> userAnswer = new ArrayList<>();
        List<String> mp3s = new ArrayList<>();
        //判断是否做过题
        if (!TextUtils.isEmpty(mResult)) {
            // For "1.6!!!a.mp3;0.0!!!b.mp3", userAnswer becomes [1.6, 0.0] and mp3s becomes
            // [a.mp3, b.mp3]. An entry without !!! adds its points and an empty audio slot.
            String[] split = mResult.split(";");
            for (String s : split) {
                //解析mResult,数据结构如：0.9!!!xxx.mp3;0.2!!!xxx.mp3
                String[] split1 = s.split("!!!");
                userAnswer.add(split1[0]);
                if (split1.length > 1) {
                    mp3s.add(split1[1]);
                } else {
                    mp3s.add(null);
                }
            }
        }

        //题分数
        double itemScore = mQuestionItem.getScoreVal() / options.size();

        for (int i = 0; i < options.size(); i++) {
            OptionViewItem optionViewItem = options.get(i);

            SpeechResult speechResult = new SpeechResult();
            if (i < userAnswer.size() && Utils.isAnyNumeric2(userAnswer.get(i))) {
                // This inverts the points computed in uploadOss. With a score of 10 over 5 rows,
                // itemScore is 2, so 1.6 points gives an overall of 1.6*100/2 = 80.
                speechResult.setOverall((int) (Double.parseDouble(userAnswer.get(i)) * 100d / itemScore));
            }
            if (i < mp3s.size()) {
                speechResult.setUserMp3(mp3s.get(i));
            }
            optionViewItem.setSpeechResult(speechResult);


            ((TextView) options.get(i).getView().findViewById(R.id.speech_content)).setText(options.get(i).getItem().getQuestionOptionChildItem().getContent());
            options.get(i).getView().findViewById(R.id.speech_content).setBackgroundResource(R.color.transparent);
            options.get(i).getView().findViewById(R.id.speech_recite_iv).setVisibility(View.GONE);

            // Any overall of 0, including a stored 0.0, shows 未作答; any positive value shows 已作答.
            int score = 0;

            if (optionViewItem.getSpeechResult() != null) {
                score = (int) optionViewItem.getSpeechResult().getOverall();
            }

            TextView tvIsRead = options.get(i).getView().findViewById(R.id.tv_isRead);
            tvIsRead.setVisibility(View.VISIBLE);
            if (score == 0) {
                tvIsRead.setText("未作答");
                tvIsRead.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
            } else {
                tvIsRead.setText("已作答");
                tvIsRead.setTextColor(ContextCompat.getColor(mActivity, R.color.yybColorPrimary));
            }


        }

    }

    /**
     * 3S倒计时
     */
    private void delayedTime() {
        // Waits 3 seconds, then starts the per-second reading countdown. The timer is kept in
        // readCountDownTimer so that onUserInvisible can cancel it.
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


    @Override
    protected void onUserVisible() {
        // When the page returns unfinished, the reading prompt is recreated if needed and the
        // countdown restarts from the full read time. The caption audio plays again.
        super.onUserVisible();

        if (!isFinish && mQuestionItem != null && mQuestionItem.getReadTime() != 0) {
            if (readView == null) {
                readView = createViewById(R.layout.new_question_caption_time_item);
                layoutHeader.setVisibility(View.VISIBLE);
                layoutHeader.addView(readView);
            }
            if (timeView == null) {
                timeView = readView.findViewById(R.id.tv_read_time);
                timeView.setVisibility(View.VISIBLE);
            }

            timeView.setText("请阅读题目" + mQuestionItem.getReadTime() + "S");
            delayedTime();

        }

        if (!isFinish && mQuestionItem != null && !TextUtils.isEmpty(mQuestionItem.getCaptionMp3())) {
            super.playAudio(mQuestionItem.getCaptionMp3());
        }

    }

    /**
     * 总倒计时
     */
    private void startCountDown(int time, final TextView tv_read_time) {
        // The extra 500ms makes the first tick show the full time. With a read time of 10, the
        // timer runs 10500ms, the first tick computes 10500/1000 = 10 and shows 10S, and later
        // ticks show 9, 8 and so on.
        countDownTimer = new CountDownTimer(time * 1000 + 500, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int totalSecond = (int) (millisUntilFinished / 1000);
                tv_read_time.setText("请阅读题目" + totalSecond + "S");
            }

            @Override
            public void onFinish() {
                // Passes the label so that startAnswer can hide it.
                startAnswer(tv_read_time);
            }
        }.start();
    }

    /**
     * 开始答题
     *
     * @param tv_read_time
     */
    private void startAnswer(TextView tv_read_time) {
        // Allows row taps, switches the bottom bar to next-only, and attaches the panel to the
        // first row when none is selected. In continuous mode, initOptions has already set
        // mCurrentPosition to 0, so nothing is attached twice.
        isStartAnswer = true;
        if (tv_read_time != null) {
            tv_read_time.setVisibility(View.GONE);
        }
        hideCheckBtn();
        hideAgainBtn();
        hideAnswerCard();
        mQuestionItem.setOnlyShowNext(true);
        showNextBottom();
        if (mCurrentPosition == -1) {
            hideAnswerCard();
            addFunctionView(options.get(0));
            mCurrentPosition = 0;
        }
    }

    /**
     * 初始化选项
     * 选项增加点击事件
     */
    private void initOptions() {
        // Options without a child item get no row. Each row is tagged with its index in the option
        // list.
        options = new ArrayList<>();
        for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
            final QuestionOptionItem item = (QuestionOptionItem) mQuestionItem.getOptionList().get(i);
            if (item.getQuestionOptionChildItem() != null) {
                View view = addSpokenView(item, (i + 1) + "/", mQuestionItem.getOptionList().size());
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps before answering starts, and taps on the already selected row, do
                        // nothing.
                        if (!isStartAnswer) {
                            return;
                        }

                        int position = getViewIndex(v);//选项位置
                        if (position != -1 && mCurrentPosition != position) {

                            OptionViewItem optionViewItem = options.get(position);
                            if (optionViewItem == null) {
                                return;
                            }

                            // Playback is paused before the evaluating check, so a refused switch
                            // still stops audio.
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

                            // Detaches the panel from the previous row, restores its style, and
                            // clears the panel references so that callbacks cannot touch detached
                            // widgets.
                            if (mCurrentPosition != -1) {
                                OptionViewItem lastItem = options.get(mCurrentPosition);
                                if (lastItem != null) {
                                    ((LinearLayout) lastItem.getView().findViewById(R.id.function_box)).removeAllViews();
                                    lastItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                                    TextView tvTitle = (TextView) lastItem.getView().findViewById(R.id.speech_content);
                                    tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                                    tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                                    functionSpeechCpw = null;
                                    seekBar = null;
                                    functionSpeechCb = null;
                                    functionEvaluationCb = null;
                                    functionPlayCb = null;
                                    mCurrentPosition = -1;
                                }
                            }

                            addFunctionView(optionViewItem);

                            mCurrentPosition = position;
                        }
                    }
                });
                options.add(new OptionViewItem().setItem(item).setView(view));
                // In continuous mode the first row added (index 0) gets the panel immediately, and
                // mCurrentPosition becomes 0 so later iterations skip this.
                if (mCurrentPosition == -1 && mQuestionItem.isContinueAnswer()) {
                    isStartAnswer = true;
                    addFunctionView(options.get(options.size() - 1));
                    mCurrentPosition = 0;
                }
            }

        }

    }

    /**
     * 添加文本框布局
     * 并设置布局属性
     *
     * @param item
     * @param start
     * @param length
     * @return
     */
    private View addSpokenView(QuestionOptionItem item, String start, int length) {
        // tv_sort shows the position over the total, for example "2/5". The translation is
        // rendered as HTML and shown only when non-empty. score_box stays hidden until
        // onCheckQuestion grades the row.
        View view = createViewById(R.layout.new_question_spoken_item);
        ((TextView) view.findViewById(R.id.tv_sort)).setText(start + length);
        ((TextView) view.findViewById(R.id.speech_content)).setText(item.getQuestionOptionChildItem().getContent());
        ((TextView) view.findViewById(R.id.speech_translation)).setText(Utils.fromHtml(item.getQuestionOptionChildItem().getTranslation()));
        if (!TextUtils.isEmpty(item.getQuestionOptionChildItem().getTranslation())) {
            view.findViewById(R.id.speech_translation).setVisibility(View.VISIBLE);
        }


        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.score_box).setVisibility(View.GONE);

        optionFlexBox.addView(view, params);
        return view;
    }


    /**
     * 添加录音组件并设置属性
     *
     * @param item
     * @return
     */
    private View addFunctionView(OptionViewItem item) {

        // Highlights the selected row in bold on white, then inflates the control panel into that
        // row's function_box.
        item.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.white);
        TextView tvTitle = (TextView) item.getView().findViewById(R.id.speech_content);
        tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textPrimary));
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        View view = createViewById(R.layout.new_question_spoken_function_item);//new_question_spoken_function_item.xml布局
        mRecordBtn = view.findViewById(R.id.record_btn);//录音按钮
        if (!TextUtils.isEmpty(item.getItem().getQuestionOptionChildItem().getContentAudio())) {
            // The original-audio control needs content audio and is hidden when isFromAloud is
            // set. Report mode hides the seek bar and the play box.
            view.findViewById(R.id.ll_sys_audio).setVisibility(isFromAloud ? View.GONE : View.VISIBLE);//控制播放原音是否显示
        } else {
            view.findViewById(R.id.ll_sys_audio).setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_seek).setVisibility(mQuestionItem.isFromReport() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.speech_play_box).setVisibility(mQuestionItem.isFromReport() ? View.GONE : View.VISIBLE);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setClickable(false);
        seekBar.setEnabled(false);
        ((TextView) view.findViewById(R.id.tv_time)).setText(item.getItem().getQuestionOptionChildItem().getAnswerTime() / 1000 + "S");
        seekBar.setMax(item.getItem().getQuestionOptionChildItem().getAnswerTime() / 1000);

        view.findViewById(R.id.speech_cb_speech).setOnClickListener(new View.OnClickListener() {//点击开始播放原声
            @Override
            public void onClick(View v) {
                // Remembers the tapped checkbox so playSysAudio and the listener can uncheck it.
                functionSpeechCb = (CheckBox) v;
                playSysAudio();
            }
        });//End - 点击开始播放原声

        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks microphone permission and the network first. A tap while evaluating stops
                // the evaluator, and the result then arrives through speechListener.
                if (!Utils.checkPermission(mActivity, "android.permission.RECORD_AUDIO")) {
                    showToast("请打开麦克风录音权限！");
                    return;
                }
                if (!Utils.isNetworkAvailable(mActivity)) {
                    showToast("网络连接失败，请检查后重新再试。");
                    return;
                }
                if (isEvaluatoring) {//正在评测
                    mySpeech.stopEvaluator();
                    return;
                }

                // Recording after submission is allowed only during a save-only check.
                if (isSubmit && !isOnlySaveAnswer) {
                    return;
                }

                if (mRecordBtn != null) {
                    mRecordBtn.onToggleRecordingAnim(true);
                }
                hideCheckBtn();
                hideAgainBtn();
                hideAnswerCard();
                // Every playback source (base audio, title audio and the shared player) is paused,
                // and the original-audio box is unchecked, before recording.
                pause();
                mQuestionItem.setOnlyShowNext(true);
                showNextBottom();
                if (mTitleAudioPlayer != null) {
                    mTitleAudioPlayer.pause();
                }
                if (functionSpeechCb != null) {
                    functionSpeechCb.setChecked(false);
                }
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }

                OptionViewItem optionViewItem = options.get(mCurrentPosition);
                if (optionViewItem == null) {
                    return;
                }
                if (mySpeech == null) {
                    mySpeech = new MySpeech(mActivity);
                    mySpeech.setEvaluatorPath(speechSavePath);
                    mySpeech.setSpeechListener(speechListener);
                }
                if (!isEvaluatoring) {
                    try {
                        // Disables replay and drops any previous result, so a failed or zero-score
                        // attempt leaves no old score behind.
                        optionViewItem.getView().findViewById(R.id.speech_cb_play).setClickable(false);
                        ((ImageView) optionViewItem.getView().findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_un_reply);
                        optionViewItem.setSpeechResult(null);

                        isEvaluatoring = true;
                        // 音频时长
                        int times = optionViewItem.getItem().getQuestionOptionChildItem().getAnswerTime();

                        // 超过50秒按段落评测
                        if (times > 1000 * 50) {
                            mySpeech.startEvaluator("en.pred.score", optionViewItem.getItem().getId(), optionViewItem.getItem().getQuestionOptionChildItem().getContent(), times);
                        } else {
                            String content = optionViewItem.getItem().getQuestionOptionChildItem().getContent();
                            mySpeech.startEvaluator(2, optionViewItem.getItem().getId(), content, times);
                        }
                    } catch (Exception e) {
                        // If starting fails, the flag is reset so the record button works again,
                        // and the recording animation is switched off.
                        isEvaluatoring = false;
                        if (mRecordBtn != null) {
                            mRecordBtn.onToggleRecordingAnim(false);
                        }
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                }
            }
        });//End - 录音按钮点击事件

        ((ImageView) view.findViewById(R.id.speech_cb_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the local recording for this row if the file exists. Otherwise it uses
                // entry mCurrentPosition of mResult: the part after !!! if there is one, else the
                // whole entry, resolved through Common.getOssUrl. Only .mp3 or .wav is played.
                if (mCurrentPosition == -1) {
                    return;
                }
                OptionViewItem optionViewItem = options.get(mCurrentPosition);
                if (optionViewItem == null) {
                    return;
                }
                if (isPlaySysAudio) {
                    showToast("正在播放原音，请稍后...");
                    return;
                }
                // isPlayReply is set before playback so the listener animates the replay button
                // and resets it when playback completes.
                isPlaySysAudio = false;
                isPlayReply = true;
                functionPlayCb = (ImageView) v;

                // Releases the previous animation so only one animation drives the button.
                if (replayAnimation != null) {
                    replayAnimation.pauseAnimation();
                    replayAnimation.release();
                    replayAnimation = null;
                }
                if (mySpeech != null && FileHelper.fileIsExists(mySpeech.getEvaluatorPath(optionViewItem.getItem().getId()))) {
                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                    playImAudio(mySpeech.getEvaluatorPath(optionViewItem.getItem().getId()));
                } else if (!TextUtils.isEmpty(mResult)) {
                    String[] split = mResult.split(";");
                    if (mCurrentPosition < split.length) {
                        String url = split[mCurrentPosition];
                        if (!TextUtils.isEmpty(url)) {
                            String[] split1 = url.split("!!!");
                            if (split1.length > 1) {
                                String string = Common.getOssUrl(split1[1]);
                                if (!TextUtils.isEmpty(string) && (string.endsWith(".mp3") || string.endsWith(".wav"))) {
                                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                                    playImAudio(Common.getOssUrl(split1[1]));
                                } else {
                                    showToast("由于网络异常，音频上传失败，无法播放！");
                                }
                            } else {
                                String string = Common.getOssUrl(split1[0]);
                                if (!TextUtils.isEmpty(string) && (string.endsWith(".mp3") || string.endsWith(".wav"))) {
                                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                                    playImAudio(Common.getOssUrl(split1[0]));
                                } else {
                                    showToast("由于网络异常，音频上传失败，无法播放！");
                                }
                            }

                        }
                    }
                } else {
                    // With no recording and no stored answer there is nothing to replay.
                    showToast("请先评测~");
                }

            }
        });//End - 回放按钮点击事件


        // The panel fills the width of the row's function_box.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) item.getView().findViewById(R.id.function_box)).addView(view, params);

        functionSpeechCpw = (CircleProgressView) view.findViewById(R.id.speech_btn_speech);
        functionSpeechCb = (CheckBox) view.findViewById(R.id.speech_cb_speech);
        // Styles the progress ring and sizes the original-audio and replay boxes to 60, and their
        // buttons to 48, through FitUtils.
        functionSpeechCpw.setProgressColor(ContextCompat.getColor(mActivity,R.color.colorPrimary));
        functionSpeechCpw.setmCircleLineStrokeWidth(10);
        functionSpeechCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));

        FitUtils.setWidthAndHeight(view.findViewById(R.id.play_sys_box), 60, 60);
        FitUtils.setWidthAndHeight(functionSpeechCb, 48, 48);

        functionEvaluationCb = view.findViewById(R.id.record_layout);

        FitUtils.setWidthAndHeight(view.findViewById(R.id.fl_replay_box), 60, 60);
        functionPlayCb = (ImageView) view.findViewById(R.id.speech_cb_play);
        functionPlayCb.setClickable(false);
        FitUtils.setWidthAndHeight(functionPlayCb, 48, 48);

        // Replay becomes usable when this row has a result or when any stored answer exists.
        if (item.getSpeechResult() != null || !TextUtils.isEmpty(mResult)) {
            ((ImageView) view.findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_reply);
            view.findViewById(R.id.speech_cb_play).setClickable(true);
        }

        // After submission the record box and the seek bar are hidden; only playback remains.
        if (isSubmit) {
            view.findViewById(R.id.speech_box).setVisibility(View.GONE);
            view.findViewById(R.id.ll_seek).setVisibility(View.GONE);
        }

        functionView = view;

        return functionView;
    }


    /**
     * Player events: in states 0 and 2, playback pauses while the evaluator is running, so
     * recording takes priority. State 2 also restarts the replay animation, but only during a
     * replay.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {


        @Override
        public void audioPlayerUpdate(int status, Object... objects) {
            switch (status) {
                case 0://正在缓冲
                    if (mySpeech != null && mySpeech.isEvaluator()) {
                        audioPlayer.pause();
                    }
                    break;
                case 1:
                    break;
                case 2:
                    if (replayAnimation != null && isPlayReply) {
                        replayAnimation.restartAnimation();
                    }
                    if (mySpeech != null && mySpeech.isEvaluator()) {
                        audioPlayer.pause();
                    }
                    break;
                // A pause clears both playback flags, so the other control can start.
                case 3://暂停播放
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }

                    isPlaySysAudio = false;
                    isPlayReply = false;
                    break;
                // A stop pauses the animation but keeps the flags.
                case 4://正常停止播放
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    break;
                // Completion releases the animation, unchecks the original-audio box, and after
                // 200ms restores the replay image and clears isPlayReply.
                case 5://播放完毕

                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                        replayAnimation.release();
                        replayAnimation = null;
                    }
                    isPlaySysAudio = false;
                    if (functionSpeechCb != null) {
                        functionSpeechCb.setChecked(false);
                    }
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

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... objects) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... objects) {

        }
    };

    /**
     * 播放原音
     */
    private void playSysAudio() {
        // Pauses the title audio, then refuses while recording or replaying and unchecks the box.
        // A row must be selected and have content audio.
        if (mTitleAudioPlayer != null && mTitleAudioPlayer.isPlaying()) {
            mTitleAudioPlayer.pause();
        }
        if (isEvaluatoring) {
            showToast("正在答题，请稍后...");
            functionSpeechCb.setChecked(false);
            return;
        }
        if (isPlayReply) {
            showToast("正在播放回放，请稍后...");
            functionSpeechCb.setChecked(false);
            return;
        }
        if (mCurrentPosition == -1) {
            return;
        }
        OptionViewItem optionViewItem = options.get(mCurrentPosition);
        if (optionViewItem == null) {
            return;
        }

        if (TextUtils.isEmpty(optionViewItem.getItem().getQuestionOptionChildItem().getContentAudio())) {
            showToast("未找到音频");
            return;
        }
        // Setting isPlaySysAudio makes the replay button refuse until playback pauses or ends.
        isPlaySysAudio = true;
        isPlayReply = false;

        playImAudio(optionViewItem.getItem().getQuestionOptionChildItem().getContentAudio());
    }

    /**
     * Sum of percentage scores across rows. uploadOss resets it before each upload, and its
     * callback adds to it.
     */
    private float totalScore = 0;
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(SpeechResult speechResult) {
            // Clears the recording state. An overall of 0 marks the row unanswered and keeps its
            // result null, because recording cleared it, so nothing is uploaded. Any other overall
            // stores the result, enables replay and calls uploadOss.
            isEvaluatoring = false;
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            if (!mActivity.isFinishing()) {
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
            }
            if (mCurrentPosition != -1) {
                OptionViewItem optionViewItem = options.get(mCurrentPosition);
                TextView tvIsRead = optionViewItem.getView().findViewById(R.id.tv_isRead);
                tvIsRead.setVisibility(View.VISIBLE);
                if (speechResult.getOverall() == 0) {

                    mQuestionItem.setOnlyShowNext(true);
                    showNextBottom();

                    tvIsRead.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                    tvIsRead.setText("未作答");
                } else {
                    if (functionPlayCb != null) {
                        functionPlayCb.setEnabled(true);
                    }

                    optionViewItem.setSpeechResult(speechResult);
                    tvIsRead.setTextColor(ContextCompat.getColor(mActivity, R.color.yybColorPrimary));
                    tvIsRead.setText("已作答");
                    if (functionView != null) {
                        ((ImageView) functionView.findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_reply);
                        functionView.findViewById(R.id.speech_cb_play).setClickable(true);
                    }
                    uploadOss();
                }
            }


        }

        @Override
        public void onError(int i, String s) {
            // An error re-enables replay, stops the animation, clears the flag, and shows the
            // evaluator's message.
            if (functionPlayCb != null) {
                functionPlayCb.setEnabled(true);
            }
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            isEvaluatoring = false;
            showToast(s);
        }

        @Override
        public void onUpdate(int i) {

        }

        @Override
        public void onProgress(int progress, int totalTime) {
            // Keeps the bar max equal to totalTime and sets progress to totalTime minus progress:
            // a total of 12 and a progress of 9 set the bar to 3 of 12.
            if (!mActivity.isFinishing()) {
                if (seekBar != null) {
                    if (seekBar.getMax() != totalTime) {
                        seekBar.setMax(totalTime);
                    }
                    seekBar.setProgress(totalTime - progress);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }
    };


    /**
     * 播放AUDIO
     *
     * @param url
     */
    public void playImAudio(String url) {
        // Refuses while the evaluator runs, creates the player on demand, and requires the network
        // even for local files, stopping the replay animation if it is offline.
        if (mySpeech != null && mySpeech.isEvaluator()) {
            showToast("答题中，请稍后...");
            return;
        }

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

        // A first path is loaded and played after 200ms. The same path toggles between pause and
        // play. A new path pauses the current audio, loads, and plays after 200ms. Replaying the
        // same recording therefore pauses it.
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {//之前没有播放过

            audioPlayer.setPath(url);
            new CountDownTimer(200, 200) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    audioPlayer.play();
                }
            }.start();

        } else if (audioPlayer.getPlayPath().equals(url)) {//播放的音频跟之前播放的音频是同一首

            if (audioPlayer.isPlaying()) {//正在播放
                audioPlayer.pause();
            } else {//没有播放
                audioPlayer.play();
            }

        } else {//需要播放新的音频

            audioPlayer.pause();
            audioPlayer.setPath(url);

            new CountDownTimer(200, 200) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    audioPlayer.play();
                }
            }.start();
        }
    }


    /**
     * 上传录音并计算得分
     */
    private void uploadOss() {
        // Collects the non-empty recordings of the rows that have results and points each result
        // at its local file.
        mUserAnswerId = "";
        final List<String> path = new ArrayList<>();

        if (mySpeech == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            String answerPath = mySpeech.getEvaluatorPath(options.get(i).getItem().getId());
            SpeechResult speechResult = options.get(i).getSpeechResult();

            if (speechResult != null && (FileHelper.getFileSize(new File(answerPath)) != 0)) {//录音文件存在
                speechResult.setUserMp3(answerPath);
                path.add(answerPath);//多条
            }

            // With no stored answer, one empty recording aborts, so a first attempt uploads only
            // once every sentence has been recorded.
            if (FileHelper.getFileSize(new File(answerPath)) == 0 && TextUtils.isEmpty(mResult)) {
                return;
            }
        }

        if (path.size() == 0) {
            return;
        }

        totalScore = 0;
        // When the upload callback returns no urlList, urlMap maps each local path to its uploaded
        // one, and each result's audio is re-pointed to it.
        uploadAnswer(path, 2, (isSingle, urlMap, urlList) -> {

            StringBuilder scores = new StringBuilder();

            double qsScore = 0;
            if (urlList == null || urlList.size() == 0) {

                for (String oldPath : urlMap.keySet()) {
                    for (int i = 0; i < options.size(); i++) {
                        SpeechResult speechResult = options.get(i).getSpeechResult();
                        if (speechResult != null && oldPath.equals(speechResult.getUserMp3())) {
                            speechResult.setUserMp3(urlMap.get(oldPath));
                            break;
                        }
                    }
                }
                StringBuilder qaAnswerStr1 = new StringBuilder();
                // Each percentage is turned into points for one sentence. For example, with
                // itemScore 2 an overall of 87 gives 2*0.9 = 1.8, 30 gives 0, and 95 gives the
                // full 2.
                double itemScore = mQuestionItem.getScoreVal() / options.size();//单句分数
                for (int i = 0; i < options.size(); i++) {
                    SpeechResult speechResult = options.get(i).getSpeechResult();
                    if (speechResult != null) {
                        totalScore += speechResult.getOverall();
                        double val = 0;
                        if (speechResult.getOverall() <= 30) {//<=30分，0分；
                            val = 0;
                        } else if (speechResult.getOverall() < 60) {
                            // 30-60分，得半分；
                            val = itemScore * 0.5;
                        } else if (speechResult.getOverall() < 80) {
                            //60-80分，得70%；
                            val = itemScore * 0.7;
                        } else if (speechResult.getOverall() < 85) {
                            //80-85分，得85%；
                            val = itemScore * 0.85;
                        } else if (speechResult.getOverall() < 90) {
                            //85-90分，得90%；
                            val = itemScore * 0.9;
                        } else if (speechResult.getOverall() < 95) {
                            //90-95分，得95%；
                            val = itemScore * 0.95;
                        } else {
                            //>=95分，得满分
                            val = itemScore;
                        }
                        // Rounds to one decimal. A 0 formats as ".0", which parses back to 0.0.
                        val = Double.valueOf(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(val));
                        qsScore += val;
                        // scores collects "1.8#@2.0#@". qaAnswerStr1 collects
                        // "1.8!!!url;2.0!!!url", the same form that showUserAnswer and
                        // onCheckQuestion parse.
                        scores.append(val).append("#@");
                        if (i == options.size() - 1) {
                            qaAnswerStr1.append(val).append("!!!").append(speechResult.getUserMp3());
                        } else {
                            qaAnswerStr1.append(val).append("!!!").append(speechResult.getUserMp3()).append(";");
                        }
                    } else {
                        qaAnswerStr1.append(0.0);
                        if (i != options.size() - 1) {
                            qaAnswerStr1.append(";");
                        }
                    }
                }

                mUserAnswerStr = "";
                addUserAnswer(qaAnswerStr1.toString(), qaAnswerStr1.toString());
            }

            if (mQuestionItem.isShowCheckBtn()) {
                showCheckBtn();
            }
            mQuestionItem.setUserAnswer(getUserAnswerStr());

            // Correct when the average percentage over all rows is at least 60. Rows without a
            // result add nothing: 80, 70 and one missing over 3 rows gives 50, which is wrong.
            userAnswerRight = isRight(totalScore / options.size());

            mQuestionItem.setRight(userAnswerRight);
            mQuestionItem.setQsScore(Double.valueOf(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(qsScore)));
            mQuestionItem.setQaAnswerScores(scores.toString());
            isFinish = true;
            // Undoes the next-only state set when answering started, before the answer card and
            // bottom bar are shown.
            if (mQuestionItem.isOnlyShowNext()) {
                mQuestionItem.setOnlyShowNext(false);
            }
            showAnswerCard();
            showNextBottom();

        });
    }

    /**
     * Saving needs no work here; the upload in uploadOss stores the answer.
     */
    @Override
    protected void onSaveQuestion(OnUploadListener listener) {

    }

    /**
     * No reset work is done for this question type.
     */
    @Override
    protected void onResetUserAnswer() {

    }

    @Override
    protected void onCheckQuestion(boolean onlySaveAnswer, OnUploadListener listener) {
        // The save-only flag is kept before any early return, so the record button sees it.
        this.isOnlySaveAnswer = onlySaveAnswer;
        if (options == null || mQuestionItem == null) {
            return;
        }
        if (Common.isTeacherOrVip()) {
            if (ivClose != null) {
                ivClose.setVisibility(View.GONE);
            }
        }

        // When already submitted with no stored points, only isSubmit is set. A save-only call
        // just notifies the listener. Otherwise every row is graded and the question result is
        // reported.
        if (!TextUtils.isEmpty(mTf) && TextUtils.isEmpty(mResult)) {
            isSubmit = true;
        } else {
            if (onlySaveAnswer) {
                if (listener != null) {
                    listener.onUploadEnd();
                }
                return;
            }
            isSubmit = true;
            float tf = 0;

            List<String> result = new ArrayList<>();
            if (!TextUtils.isEmpty(mResult)) {
                // Keeps only the points part of each points!!!audio entry.
                String[] split = mResult.split(";");
                for (String s : split) {
                    String[] split1 = s.split("!!!");
                    result.add(split1[0]);
                }
            }
            double itemScore = mQuestionItem.getScoreVal() / options.size();//每题分数
            for (int i = 0; i < options.size(); i++) {
                OptionViewItem optionViewItem = options.get(i);

                // A row is graded when it has a live result or when any stored points exist.
                // Stored points are converted back to a percentage, with the same itemScore
                // inverse as showUserAnswer.
                if (optionViewItem.getSpeechResult() != null || result.size() != 0) {
                    if (i < result.size()) {
                        SpeechResult speechResult = new SpeechResult();
                        if (Utils.isAnyNumeric2(result.get(i))) {
                            speechResult.setOverall((int) (Double.parseDouble(result.get(i)) * 100d / itemScore));
                        }
                        optionViewItem.setSpeechResult(speechResult);
                    }
                    if (optionViewItem.getSpeechResult() != null) {
                        tf += optionViewItem.getSpeechResult().getOverall();
                    }

                    // Without stored points the sentence is coloured from the live result;
                    // newlines become <br> for HTML. With stored points the plain text is shown.
                    if (TextUtils.isEmpty(mResult)) {
                        String sConf = options.get(i).getItem().getQuestionOptionChildItem().getContent();
                        sConf = sConf.replace("\n", "<br>");
                        sConf = MySpeech.createColorText(mActivity, sConf, options.get(i).getSpeechResult());
                        ((TextView) options.get(i).getView().findViewById(R.id.speech_content)).setText(Utils.fromHtml(sConf));
                    } else {
                        ((TextView) options.get(i).getView().findViewById(R.id.speech_content)).setText(options.get(i).getItem().getQuestionOptionChildItem().getContent());
                    }

                    options.get(i).getView().findViewById(R.id.speech_content).setBackgroundResource(R.color.transparent);
                    options.get(i).getView().findViewById(R.id.speech_recite_iv).setVisibility(View.GONE);

                    int score = 0;

                    if (optionViewItem.getSpeechResult() != null) {
                        score = (int) optionViewItem.getSpeechResult().getOverall();
                    }

                    ImageView star2 = (ImageView) options.get(i).getView().findViewById(R.id.iv_star_2);
                    ImageView star3 = (ImageView) options.get(i).getView().findViewById(R.id.iv_star_3);

                    // The percentage picks the star images: below 60, 60 to 69, 70 to 79, 80 to
                    // 89, and 90 or more. At 85, star2 gets star1 and star3 gets half_star.
                    if (score < 60) {
                        star2.setImageResource(R.drawable.question_spoke_score_star2);
                        star3.setImageResource(R.drawable.question_spoke_score_star2);
                    } else if (score < 70) {
                        star2.setImageResource(R.drawable.question_spoke_score_half_star);
                        star3.setImageResource(R.drawable.question_spoke_score_star2);
                    } else if (score < 80) {
                        star2.setImageResource(R.drawable.question_spoke_score_star1);
                        star3.setImageResource(R.drawable.question_spoke_score_star2);
                    } else if (score < 90) {
                        star2.setImageResource(R.drawable.question_spoke_score_star1);
                        star3.setImageResource(R.drawable.question_spoke_score_half_star);
                    } else {
                        star2.setImageResource(R.drawable.question_spoke_score_star1);
                        star3.setImageResource(R.drawable.question_spoke_score_star1);
                    }

                    options.get(i).getView().findViewById(R.id.score_box).setVisibility(View.VISIBLE);
                    options.get(i).getView().findViewById(R.id.score_box).setTag(i);
                }

            }

            // The average over all rows decides correctness and is truncated into the rate: 240
            // over 3 rows is 80.
            userAnswerRight = isRight(tf / options.size());
            mQuestionItem.setTfRate((int) (tf / options.size()));

            if (functionView != null) {
                functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
            }

            mQuestionItem.setRightAnswer(mRightAnswerStr);
            mQuestionItem.setAnswer(true);
            mQuestionItem.setRight(userAnswerRight);
            if (iQuestionView != null) {
                iQuestionView.checkQuestion(mPosition);
            }
            if (listener != null) {
                listener.onUploadEnd();
            }
            showAnswerCard();
            showNextBottom();
            hideCheckBtn();
        }

    }


    @Override
    protected void onUserInvisible() {
        // Pauses audio, cancels any recording, and cancels both timers so startAnswer cannot fire
        // off-screen; onUserVisible restarts the reading countdown. A finished question also hides
        // the countdown label.
        super.onUserInvisible();

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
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

    }

    @Override
    protected void detoryViewAndThing() {
        // Releases the player, evaluator, animation and timers when the view is destroyed.
        super.detoryViewAndThing();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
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

    }

    /**
     * Passes at an average of 60 or more: 60 passes and 59.9 fails.
     */
    private boolean isRight(float score) {
        return score >= 60;
    }
}
