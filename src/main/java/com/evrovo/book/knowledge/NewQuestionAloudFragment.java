/*
 * Runs a read-aloud question in which each option is one sentence the learner records, gets a
 * score for, and can play back. Once the question is first visible, the rows and header are built.
 * One row at a time gets a record-and-replay panel, and mCurrentPosition tracks which row that is.
 * Each MySpeech result is stored on the option's OptionViewItem and in a local SQL table keyed by
 * homework, question and user, so partial progress is restored later. When every option has a
 * result, uploadOss averages the scores, uploads the audio files and writes "score!!!path" answers
 * back into the question item. When mTf is non-empty, saved answers from mResult are shown
 * read-only instead.
 */
package com.evrovo.book.knowledge;

import android.Manifest;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.framework.database.bean.SpeechResultInfo;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.RecordButton;
import com.evrovo.homework.HomeworkListenerUtils;
import com.evrovo.homework.bean.HomeworkSubmitItem;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewQuestionAloudFragment extends NewBaseQuestionFragment {
    /**
     * Record-panel view references for the current row; cleared to null whenever the panel is
     * removed, so later callbacks skip them.
     */
    View functionEvaluationCb;
    ImageView functionPlayCb;
    CircleProgressView functionSpeechCpw;
    private RecordButton mRecordBtn;
    private SeekBar seekBar;
    private View functionView;
    /**
     * True from the moment an evaluation starts until onResult, onError or onUserInvisible; it
     * blocks switching rows and starting playback while recording.
     */
    private boolean isEvaluatoring = false;
    /**
     * Speech evaluator shared by all rows; each row's recording is kept under
     * getEvaluatorPath(option id), so one instance serves every sentence.
     */
    MySpeech mySpeech;
    AudioPlayer audioPlayer;
    /**
     * Drives the replay frame animation from player events: case 2 restarts it, cases 3 and 4
     * pause it and end the replay state, and case 5 releases it entirely.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int what, Object... object) {
            switch (what) {
                case 2:
                    //播放开始
                    if (replayAnimation != null) {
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
                    // Only when a replay was running is the replay icon reset, 200 ms later, so
                    // the released animation does not leave the last frame showing.
                    if (isPlayReply) {
                        new Handler().postDelayed(() -> {
                            if (functionPlayCb != null) {
                                functionPlayCb.setImageResource(R.drawable.question_spoke_reply);
                            }
                            isPlayReply = false;
                        }, 200);
                    }
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int what, Object... object) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... object) {

        }
    };
    /**
     * Frame animation on whichever replay button was pressed last; a new instance is created for
     * every replay and released on player event 5 or on destroy.
     */
    private FrameAnimation replayAnimation;

    /**
     * 录制是否结束
     */
    private boolean isFinish;
    /**
     * readView and readCountDownTimer are only hidden or cancelled in this class; startCountDown
     * assigns countDownTimer.
     */
    private View readView;
    private CountDownTimer countDownTimer;
    /**
     * Gate for row clicks; a click on a row does nothing until initQuestion or the read countdown
     * sets this to true.
     */
    private boolean isCanAnswer;
    /**
     * Present only inside a homework flow; without it neither local history is restored nor
     * saveSpeechInfo writes anything.
     */
    private HomeworkSubmitItem homeworkSubmitItem;
    private SQLSpeechResultInfo sqlResultInfo;
    /**
     * Rows loaded from and added to the local table, kept in step with resultMap by saveSpeechInfo
     * so each sentence id appears once.
     */
    List<SpeechResultInfo> saveResultList;
    private CountDownTimer readCountDownTimer;
    /**
     * Set by onCheckQuestion; while it is false after a submit, the record button will not start a
     * new evaluation.
     */
    private boolean isOnlySaveAnswer;

    /**
     * Builds the fragment with its position and question in the arguments bundle, which the base
     * class reads back into mPosition and mQuestionItem.
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem questionItem) {
        NewQuestionAloudFragment f = new NewQuestionAloudFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putParcelable("question", questionItem);
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_new_fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        super.initViewsAndEvents(rootView);
    }

    /**
     * Resets playback and evaluation state and creates a fresh MySpeech before building the
     * question, so a revisited page never reuses a stale evaluator or player.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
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
        mySpeech.setSpeechListener(speechListener);

        // Gives the option list 10 dp above and below; the cast assumes the flexbox sits inside a
        // LinearLayout.
        ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) optionFlexBox.getLayoutParams();
        lp.setMargins(0, Utils.dip2px(mActivity, 10), 0, Utils.dip2px(mActivity, 10));
        optionFlexBox.setLayoutParams(lp);
        // A zero measured width means layout has not happened yet, so initQuestion is posted to
        // run after the flexbox is laid out and its line breaks can be measured.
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
     * Saved results by sentence (option) id, filled from the local table or by saveSpeechInfo;
     * null when nothing was loaded or recorded yet.
     */
    Map<String, SpeechResultInfo> resultMap = null;

    /**
     * Builds header, question text, images and option rows, then decides the answering state; it
     * returns early when no question item is set.
     */
    private void initQuestion() {
        if (mQuestionItem == null) {
            return;
        }

        // History is restored before initOptions so rows can show saved scores and
        // mCurrentPosition can move past sentences already recorded.
        homeworkSubmitItem = HomeworkListenerUtils.getInstance().getmSubmitItem();
        if (homeworkSubmitItem != null) {
            checkHistoryData();
        }

        // A non-empty mTf puts the page into finished mode: the caption audio does not auto-play
        // and rows are built from mResult instead of the local table.
        isFinish = !TextUtils.isEmpty(mTf);
        mQuestionItem.setAutoPlayCaptionMp3(!isFinish);
        addCaptionView(layoutHeader, mQuestionItem.getCaption(), 0, mQuestionItem.getCaptionMp3(), new OnPlayListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onPause() {

            }
        });

        // The score badge shows the stored answer score; for example "85.5" shows with its
        // decimal, "85.0" shows as 85, and a missing or non-numeric value shows 0.
        if (isShowUserScore()) {
            layoutHeader.setVisibility(View.VISIBLE);
            View v = createViewById(R.layout.new_question_caption_time_item);
            View fl_video_explain = v.findViewById(R.id.fl_video_explain);
            String analyzeFile = mQuestionItem.getAnalyzeFile();
            // The video-explanation entry shows only for an mp4 analysis file, outside the
            // statistics test, for users who are neither teacher nor VIP.
            boolean b = !TextUtils.isEmpty(analyzeFile) && analyzeFile.endsWith(".mp4") && !mQuestionItem.isFromStaTest() && !Common.isTeacherOrVip();
            fl_video_explain.setVisibility(b ? View.VISIBLE : View.GONE);
            TextView tv_read_time = v.findViewById(R.id.tv_read_time);
            tv_read_time.setVisibility(View.VISIBLE);
            if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                tv_read_time.setVisibility(View.GONE);
            }
            tv_read_time.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
            tv_read_time.setBackgroundResource(R.drawable.new_question_caption_score_bg);
            String answerScore = mQuestionItem.getAnswerScore();
            if (!TextUtils.isEmpty(answerScore) && Utils.isAnyNumeric2(answerScore)) {
                double score = Double.parseDouble(answerScore);
                if (Utils.isContainDecimal(score)) {
                    tv_read_time.setText("得分  " + score + "分");
                } else {
                    tv_read_time.setText("得分  " + (int)score + "分");
                }
            } else {
                tv_read_time.setText("得分  " + 0 + "分");
            }
            layoutHeader.addView(v);

        }
        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
        }
        // The flexbox is kept invisible while its children are added, so the layout can be
        // measured before the alignment is chosen.
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            questionFlexBox.setVisibility(View.INVISIBLE);
            int nullLine = 0;
            for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
                // Items of view type 0 are counted as line breaks so they are not counted as text
                // lines below.
                if (((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType() == 0) {
                    nullLine++;
                }
                addChildView(questionFlexBox, ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType(), ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getDefaultValue());
            }
            int finalNullLine = nullLine;
            // Waits 500 ms for the flexbox to lay out, then centres the text when it fills at most
            // one real line; for example, 3 flex lines with 2 break items leaves 1, which is
            // centred.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (questionFlexBox.getFlexLines() != null && questionFlexBox.getFlexLines().size() - finalNullLine <= 1) {
                        questionFlexBox.setJustifyContent(JustifyContent.CENTER);
                    } else {
                        questionFlexBox.setJustifyContent(JustifyContent.FLEX_START);
                    }
                    questionFlexBox.setVisibility(View.VISIBLE);
                }
            }.start();
            onRemoveLineSpace(questionFlexBox);
        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());
        }
        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
        }

        // The player is created only after the rows exist; playUserAudio also creates it lazily if
        // this has not run.
        audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        initOptions();
        // initOptions must run before this step, because the code below indexes options by
        // mCurrentPosition.
        initQuestionFinish();

        // In normal answering mode, a previous user answer is copied into mResult so replay can
        // fall back to it; otherwise the question is marked submitted and checked without
        // uploading.
        if (TextUtils.isEmpty(mTf) && !mQuestionItem.isTeacherLookQuestion()) {
            if (!TextUtils.isEmpty(mQuestionItem.getUserAnswer())) {
                mResult = mQuestionItem.getUserAnswer();
            }
        } else {
            isSubmit = true;
            onCheckQuestion(false,null);
            showAnalysisBtn();
        }
        // Answering is closed while the state is settled; in finished mode it stays closed, so row
        // clicks are ignored.
        isCanAnswer = false;
        if (isFinish) {
            return;
        }
        // With restored history, the panel opens on the row initOptions chose, the one after the
        // last saved sentence, as long as that index is valid.
        if (resultMap != null && resultMap.size() > 0) {
            isCanAnswer = true;
            if (mCurrentPosition != -1 && mCurrentPosition < options.size()) {
                addFunctionView(options.get(mCurrentPosition));
            }
        } else {
            // Without history, the first row gets the panel only when no row is selected yet; this
            // assumes at least one option exists.
            isCanAnswer = true;
            if (mCurrentPosition == -1) {
                addFunctionView(options.get(0));
                mCurrentPosition = 0;
            }
        }
    }

    /**
     * Shows a read-time countdown and opens answering when it ends. The extra 500 ms makes the
     * first tick show the full time: readSec 5 gives 5500 ms, so the ticks show 5, 4, 3 and so on.
     */
    private void startCountDown(int readSec, TextView tv_time) {
        countDownTimer = new CountDownTimer(readSec * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int s = (int) (millisUntilFinished / 1000);
                tv_time.setText("请阅读题目" + s + "S");
            }

            @Override
            public void onFinish() {
                isCanAnswer = true;
                if (readView != null) {
                    readView.setVisibility(View.GONE);
                }
                if (mCurrentPosition == -1) {
                    addFunctionView(options.get(0));
                    mCurrentPosition = 0;
                }
            }
        }.start();
    }

    /**
     * 初始化选项
     */
    private void initOptions() {
        // In finished mode, mResult holds ";"-separated entries of the form in the comment below.
        // For example, "80!!!a.mp3;65!!!b.mp3" yields scores [80, 65] and paths [a.mp3, b.mp3].
        options = new ArrayList<>();
        // {录音分数}!!!{录音路径}
        List<String> scores = new ArrayList<>();
        List<String> saveUrlList = new ArrayList<>();
        // Only the first getOptionList().size() entries are read, and entries without "!!!" are
        // skipped.
        if (!TextUtils.isEmpty(mResult) && mResult.contains("!!!")) {
            String[] ary = mResult.split(";");
            for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
                if (i < ary.length) {
                    String s = ary[i];
                    if (!TextUtils.isEmpty(s) && s.contains("!!!")) {
                        String[] ary1 = s.split("!!!");
                        scores.add(ary1[0]);
                        if (ary1.length > 1) {
                            saveUrlList.add(ary1[1]);
                        } else {
                            saveUrlList.add("");
                        }
                    }
                }
            }
        }
        // Options without a child item get no row and no OptionViewItem, so options can be shorter
        // than getOptionList().
        for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
            QuestionOptionItem item = (QuestionOptionItem) mQuestionItem.getOptionList().get(i);
            if (item.getQuestionOptionChildItem() != null) {
                int score = -1;
                View view;
                SpeechResult result = null;
                // Finished rows get a SpeechResult rebuilt from the stored score and remote URL; a
                // missing or non-numeric score leaves the overall at its default.
                if (isFinish) {
                    String scoreStr = "";
                    String replyUrl = "";
                    if (i < scores.size()) {
                        scoreStr = scores.get(i);
                    }
                    if (i < saveUrlList.size() && !TextUtils.isEmpty(saveUrlList.get(i))) {
                        replyUrl = Common.getOssUrl(saveUrlList.get(i));
                    }
                    result = new SpeechResult();
                    if (!TextUtils.isEmpty(scoreStr) && Utils.isAnyNumeric2(scoreStr)) {
                        result.setOverall(Float.parseFloat(scoreStr));
                    }
                    result.setAudioUrl(replyUrl);
                    score = (int) result.getOverall();
                    view = addSpokenView(item, i + 1 + "/" + mQuestionItem.getOptionList().size(), score, replyUrl);
                } else {
                    // A saved row gets its score and local recording path. mCurrentPosition
                    // advances past it, so with 3 options and rows 0 and 1 saved it ends at 2;
                    // saving the last row does not move it.
                    if (resultMap != null && resultMap.containsKey(item.getId())) {
                        SpeechResultInfo info = resultMap.get(item.getId());
                        if (info != null) {
                            result = new SpeechResult();
                            result.setOverall(info.getScore());
                            result.setAudioUrl(info.getEvaluationPath());
                            score = info.getScore();
                            if (i + 1 < mQuestionItem.getOptionList().size()) {
                                mCurrentPosition = options.size() + 1;
                            }
                        }
                    }
                    view = addSpokenView(item, i + 1 + "/" + mQuestionItem.getOptionList().size(), score, "");
                }
                // The row index is stored in the view tag, and the click handler maps the view
                // back to its option through getViewIndex.
                view.setTag(options.size());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on the current row, or while answering is closed, do nothing; a
                        // click on another row moves the record panel there.
                        if (!isCanAnswer) {
                            return;
                        }
                        int index = getViewIndex(v);
                        if (index != -1 && mCurrentPosition != index) {
                            OptionViewItem optionViewItem = options.get(index);
                            if (optionViewItem == null) {
                                return;
                            }
                            if (audioPlayer != null && audioPlayer.isPlaying()) {
                                audioPlayer.pause();
                            }
                            // Switching rows is refused while an evaluation is running, because
                            // onResult stores its result on the row at mCurrentPosition.
                            if (isEvaluatoring) {
                                showToast("正在答题，请稍后...");
                                return;
                            }

                            if (audioPlayer != null && audioPlayer.isPlaying()) {
                                audioPlayer.stop();
                            }

                            // 删除上一次的答题布局
                            if (mCurrentPosition != -1) {
                                // Tears down the old panel and drops references to its views, so
                                // progress updates and result handling never touch the removed
                                // panel.
                                OptionViewItem optionViewItem1 = options.get(mCurrentPosition);
                                if (optionViewItem1 != null) {
                                    LinearLayout functionBox = optionViewItem1.getView().findViewById(R.id.function_box);
                                    functionBox.removeAllViews();
                                    optionViewItem1.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                                    TextView speechContent = optionViewItem1.getView().findViewById(R.id.speech_content);
                                    speechContent.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                                    speechContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    functionSpeechCpw = null;
                                    seekBar = null;
                                    functionEvaluationCb = null;
                                    functionPlayCb = null;
                                    mCurrentPosition = -1;
                                }
                            }

                            addFunctionView(optionViewItem);
                            mCurrentPosition = index;
                        }
                    }
                });
                OptionViewItem optionViewItem = new OptionViewItem();
                optionViewItem.setSpeechResult(result);
                options.add(optionViewItem.setItem(item).setView(view));
            }

        }
        // A saved last row keeps the cursor on it.
        if (mCurrentPosition >= options.size()) {
            mCurrentPosition = options.size() - 1;
        }

        // With several sentences only the "next" bottom control is shown while answering.
        if (mQuestionItem.getOptionList().size() > 1) {
            mQuestionItem.setOnlyShowNext(true);
            showNextBottom();
        }
        // When every sentence already has a saved result, the normal bottom controls are restored,
        // since the question is complete.
        if (!isFinish && resultMap != null && resultMap.size() == mQuestionItem.getOptionList().size()) {
            if (mQuestionItem.isOnlyShowNext()) {
                mQuestionItem.setOnlyShowNext(false);
            }
            showNextBottom();
        }
    }

    /**
     * With clearData set, the stored rows for this homework, question and user are deleted;
     * otherwise they are loaded into resultMap in table order. A later duplicate sentence id
     * overwrites the earlier entry.
     */
    private void checkHistoryData() {
        if (sqlResultInfo == null) {
            sqlResultInfo = new SQLSpeechResultInfo();
        }
        // The key is a plain concatenation with no separator; saveSpeechInfo must build it the
        // same way or restored rows will not be found.
        String infoId = homeworkSubmitItem.getHomeworkId() + mQuestionItem.getId() + GloableParams.getCurrUserId();
        if (mQuestionItem.isClearData()) {
            sqlResultInfo.delete(infoId);
        } else {
            saveResultList = sqlResultInfo.find("infoId =?", new String[]{infoId});
            if (saveResultList != null) {
                resultMap = new LinkedHashMap<>(saveResultList.size());
                for (int i = 0; i < saveResultList.size(); i++) {
                    resultMap.put(saveResultList.get(i).getSentenceId(), saveResultList.get(i));
                }
            }
        }
    }

    /**
     * Inflates one sentence row with its "n/total" label, text or recite image, translation,
     * optional replay button and score stars, and appends it to optionFlexBox.
     */
    private View addSpokenView(QuestionOptionItem item, String position, int score, String audioPath) {
        View v = createViewById(R.layout.new_question_spoken_item);
        TextView tv_sort = v.findViewById(R.id.tv_sort);
        tv_sort.setVisibility(View.VISIBLE);
        tv_sort.setText(position);
        // Recite questions show an image in place of the sentence text; this assumes the child
        // type is never null.
        if (mQuestionItem.getQuestionChildType().equals("recite")) {
            FitUtils.setHeight(v.findViewById(R.id.speech_recite_iv), 30);
            v.findViewById(R.id.speech_recite_iv).setVisibility(View.VISIBLE);
        } else {
            TextView speechContent = v.findViewById(R.id.speech_content);
            speechContent.setText(Utils.fromHtml(item.getQuestionOptionChildItem().getContent()));
        }

        TextView speechTranslation = v.findViewById(R.id.speech_translation);
        speechTranslation.setText(Utils.fromHtml(item.getQuestionOptionChildItem().getTranslation()));
        if (!TextUtils.isEmpty(item.getQuestionOptionChildItem().getTranslation())) {
            speechTranslation.setVisibility(View.VISIBLE);
        }
        View scoreBox = v.findViewById(R.id.score_box);
        View tv_replay = v.findViewById(R.id.tv_replay);
        ImageView iv_replay = v.findViewById(R.id.iv_replay);

        // Replay from the row itself is offered only when a stored audio path was passed in, which
        // happens only in finished mode.
        if (!TextUtils.isEmpty(audioPath)) {
            tv_replay.setVisibility(View.VISIBLE);
            iv_replay.setVisibility(View.VISIBLE);
            iv_replay.setOnClickListener(v1 -> {
                functionPlayCb = (ImageView) v1;
                if (replayAnimation != null) {
                    replayAnimation.pauseAnimation();
                }
                isPlayReply = true;
                replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                playUserAudio(Common.getOssUrl(audioPath));
            });
        }
        // A score of -1 means nothing recorded; stars are also hidden for teachers and VIP users.
        if (score == -1 || Common.isTeacherOrVip()) {
            scoreBox.setVisibility(View.GONE);
        } else {
            scoreBox.setVisibility(View.VISIBLE);
            ImageView iv_star_1 = v.findViewById(R.id.iv_star_1);
            ImageView iv_star_2 = v.findViewById(R.id.iv_star_2);
            ImageView iv_star_3 = v.findViewById(R.id.iv_star_3);
            iv_star_1.setImageResource(R.drawable.question_spoke_score_star1);
            // Star bands: under 20, from 20, 60, 70 and 80, and from 90 up. For example, 65 gives
            // star1, then the half star, then star2; 85 gives star1, star1, then the half star.
            if (score < 20) {
                iv_star_1.setImageResource(R.drawable.question_spoke_score_star2);
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star2);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (score < 60) {
                iv_star_1.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star2);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (score < 70) {
                iv_star_1.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_2.setImageResource(R.drawable.question_spoke_score_half_star);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (score < 80) {
                iv_star_1.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (score < 90) {
                iv_star_1.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_half_star);
            } else {
                iv_star_1.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star1);
            }
        }

        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(v, lp);
        return v;
    }

    /**
     * Highlights the row and inflates its record panel with timer, seek bar, record button and
     * replay button; the caller sets mCurrentPosition afterwards.
     */
    private View addFunctionView(OptionViewItem optionViewItem) {
        optionViewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.white);
        TextView speechContent = optionViewItem.getView().findViewById(R.id.speech_content);
        speechContent.setTextColor(ContextCompat.getColor(mActivity, R.color.textPrimary));
        speechContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        View functionView = createViewById(R.layout.new_question_spoken_function_item);
        mRecordBtn = functionView.findViewById(R.id.record_btn);
        // Report mode hides the seek bar and playback area.
        functionView.findViewById(R.id.ll_seek).setVisibility(mQuestionItem.isFromReport() ? View.GONE : View.VISIBLE);
        functionView.findViewById(R.id.speech_play_box).setVisibility(mQuestionItem.isFromReport() ? View.GONE : View.VISIBLE);

        // The seek bar is display-only; onProgress drives it during recording.
        seekBar = functionView.findViewById(R.id.seekbar);
        seekBar.setClickable(false);
        seekBar.setEnabled(false);
        TextView tv_time = functionView.findViewById(R.id.tv_time);
        // Answer time is in milliseconds, so 15000 shows "15S" and sets the bar maximum to 15
        // until onProgress sends the real total.
        tv_time.setText(optionViewItem.getItem().getQuestionOptionChildItem().getAnswerTime() / 1000 + "S");
        seekBar.setMax(optionViewItem.getItem().getQuestionOptionChildItem().getAnswerTime() / 1000);
        functionView.findViewById(R.id.ll_sys_audio).setVisibility(View.GONE);
        // The record button toggles: during an evaluation it stops the evaluator, which still ends
        // in onResult; otherwise it starts one for the current row after permission and network
        // checks.
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    showToast("请打开麦克风录音权限！");
                    return;
                }
                if (!Utils.isNetworkAvailable(mActivity)) {
                    showToast("网络连接失败，请检查后重新再试。");
                    return;
                }
                if (isEvaluatoring) {
                    mySpeech.stopEvaluator();
                } else {
                    // After a submit, recording is allowed only in save-only mode; the recording
                    // animation is switched on only after this check.
                    if (isSubmit && !isOnlySaveAnswer) {
                        return;
                    }
                    if (mRecordBtn != null) {
                        mRecordBtn.onToggleRecordingAnim(true);
                    }

                    // Every other audio source is paused first, so the microphone does not pick up
                    // playback.
                    pause();
                    hideCheckBtn();
                    hideAgainBtn();
                    if (mTitleAudioPlayer != null) {
                        mTitleAudioPlayer.pause();
                    }
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                    // This assumes mCurrentPosition is valid; the panel only exists for the
                    // selected row.
                    OptionViewItem optionViewItem = options.get(mCurrentPosition);
                    if (optionViewItem == null) {
                        return;
                    }

                    // The evaluator may have been deleted by detoryViewAndThing, so it is
                    // recreated with the same path and listener.
                    if (mySpeech == null) {
                        mySpeech = new MySpeech(mActivity);
                        mySpeech.setEvaluatorPath(speechSavePath);
                        mySpeech.setSpeechListener(speechListener);
                    }
                    // The row's old result is cleared and its replay disabled before starting, so
                    // a failed attempt leaves the row without a stale score.
                    if (!isEvaluatoring) {
                        try {
                            ((ImageView) optionViewItem.getView().findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_un_reply);
                            optionViewItem.getView().findViewById(R.id.speech_cb_play).setClickable(false);
                            optionViewItem.setSpeechResult(null);

                            isEvaluatoring = true;
                            int time = optionViewItem.getItem().getQuestionOptionChildItem().getAnswerTime();
                            // Answer times above 50000 ms use the string-keyed startEvaluator
                            // overload and the rest use the int-keyed one; both receive the option
                            // id, text and time.
                            if (time > 50000) {
                                mySpeech.startEvaluator("en.pred.score", optionViewItem.getItem().getId(), optionViewItem.getItem().getQuestionOptionChildItem().getContent(), time);
                            } else {
                                String content = optionViewItem.getItem().getQuestionOptionChildItem().getContent();
                                mySpeech.startEvaluator(2, optionViewItem.getItem().getId(), content, time);
                            }
                        } catch (Exception e) {
                            // If starting throws, the busy flag is cleared so the button can be
                            // pressed again, and the recording animation is switched off.
                            isEvaluatoring = false;
                            if (mRecordBtn != null) {
                                mRecordBtn.onToggleRecordingAnim(false);
                            }
                            showToast("评测启动失败，请重试");
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });
        // Replays the current row's recording, looking first for a local evaluator file, then the
        // saved mResult entry, then the row's SpeechResult; only if none exists is the user told
        // to record first.
        functionView.findViewById(R.id.speech_cb_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid double taps are dropped so playUserAudio does not toggle play and pause
                // twice.
                if (BtnClickUtils.isFastDoubleClick()) {
                    return;
                }

                if (mCurrentPosition == -1) {
                    return;
                }
                OptionViewItem optionViewItem = options.get(mCurrentPosition);
                if (optionViewItem == null) {
                    return;
                }
                pause();

                if (replayAnimation != null) {
                    replayAnimation.pauseAnimation();
                }
                isPlayReply = true;
                functionPlayCb = (ImageView) v;

                // A local file from this session wins, because it is newer than any uploaded
                // answer.
                if (mySpeech != null && FileHelper.fileIsExists(mySpeech.getEvaluatorPath(optionViewItem.getItem().getId()))) {
                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                    playUserAudio(mySpeech.getEvaluatorPath(optionViewItem.getItem().getId()));
                } else if (!TextUtils.isEmpty(mResult)) {
                    // The entry at the current index is used; a path after "!!!" is preferred,
                    // otherwise the whole entry is tried as a path, and only .mp3 or .wav URLs are
                    // played.
                    String[] ary = mResult.split(";");
                    if (mCurrentPosition < ary.length) {
                        String s = ary[mCurrentPosition];
                        if (!TextUtils.isEmpty(s)) {
                            String[] ary1 = s.split("!!!");
                            if (ary1.length > 1) {
                                String url = Common.getOssUrl(ary1[1]);
                                if (!TextUtils.isEmpty(url) && (url.endsWith(".mp3") || url.endsWith(".wav"))) {
                                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                                    playUserAudio(Common.getOssUrl(ary1[1]));
                                } else {
                                    showToast("由于网络异常，音频上传失败，无法播放！");
                                }
                            } else {
                                String url = Common.getOssUrl(ary1[0]);
                                if (!TextUtils.isEmpty(url) && (url.endsWith(".mp3") || url.endsWith(".wav"))) {
                                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                                    playUserAudio(Common.getOssUrl(ary1[0]));
                                } else {
                                    showToast("由于网络异常，音频上传失败，无法播放！");
                                }
                            }
                        }
                    }
                } else if (optionViewItem.getSpeechResult() != null) {
                    // The result's audio URL is a local evaluator path or, in finished mode, the
                    // remote URL.
                    replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                    playUserAudio(optionViewItem.getSpeechResult().getAudioUrl());
                } else {
                    showToast("请先评测~");
                }
            }
        });
        // The panel goes into the row's function_box, which is what the row-switching code clears.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) optionViewItem.getView().findViewById(R.id.function_box)).addView(functionView, lp);


        // The circular progress view is styled here and left in functionSpeechCpw.
        functionSpeechCpw = functionView.findViewById(R.id.speech_btn_speech);
        functionSpeechCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        functionSpeechCpw.setmCircleLineStrokeWidth(10);
        functionSpeechCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));

        functionEvaluationCb = functionView.findViewById(R.id.record_layout);

        FitUtils.setWidthAndHeight(functionView.findViewById(R.id.fl_replay_box), 60, 60);
        // Replay starts disabled and is enabled only when the row has a result or a saved answer
        // exists.
        functionPlayCb = functionView.findViewById(R.id.speech_cb_play);
        functionPlayCb.setClickable(false);
        FitUtils.setWidthAndHeight(functionPlayCb, 48, 48);
        if (optionViewItem.getSpeechResult() != null || !TextUtils.isEmpty(mResult)) {
            ((ImageView) functionView.findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_reply);
            functionView.findViewById(R.id.speech_cb_play).setClickable(true);
        }
        // After a submit the recording area and seek bar are hidden, leaving only replay.
        if (isSubmit) {
            functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
            functionView.findViewById(R.id.ll_seek).setVisibility(View.GONE);
        }

        // Kept so onResult can enable replay on the newest panel.
        this.functionView = functionView;
        return functionView;
    }

    @Override
    protected void onResetUserAnswer() {

    }

    @Override
    protected void onSaveQuestion(OnUploadListener listener) {

    }

    /**
     * Persists one scored recording for homework sessions and mirrors it in memory. A re-recorded
     * sentence replaces its entry in saveResultList and resultMap, so restore shows the latest
     * score.
     */
    private void saveSpeechInfo(SpeechResult result, String sentenceId) {
        if (homeworkSubmitItem == null) {
            return;
        }
        SpeechResultInfo resultInfo = new SpeechResultInfo();
        resultInfo.setScore((int) result.getOverall());
        resultInfo.setEvaluationPath(mySpeech.getEvaluatorPath(sentenceId));
        resultInfo.setSentenceId(sentenceId);
        // Same key format as checkHistoryData, so these rows are found on restore.
        resultInfo.setInfoId(homeworkSubmitItem.getHomeworkId() + mQuestionItem.getId() + GloableParams.getCurrUserId());

        if (sqlResultInfo == null) {
            sqlResultInfo = new SQLSpeechResultInfo();
        }
        sqlResultInfo.add(resultInfo);
        if (saveResultList == null) {
            saveResultList = new ArrayList<>();
        }
        if (resultMap == null) {
            resultMap = new HashMap<>();
        }

        // The list is scanned by sentence id because it holds the same objects as the map, in
        // display order.
        if (resultMap.containsKey(resultInfo.getSentenceId())) {
            int index = -1;
            for (int i = 0; i < saveResultList.size(); i++) {
                if (resultInfo.getSentenceId().equals(saveResultList.get(i).getSentenceId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                saveResultList.set(index, resultInfo);
            }
        } else {
            saveResultList.add(resultInfo);
        }
        resultMap.put(resultInfo.getSentenceId(), resultInfo);
    }

    /**
     * Records the save-only flag before anything else, so the record button's check sees it.
     * Save-only calls finish the listener at once; otherwise an unsubmitted question is uploaded.
     */
    @Override
    protected void onCheckQuestion(boolean isOnlySaveAnswer, OnUploadListener listener) {
        this.isOnlySaveAnswer = isOnlySaveAnswer;
        if (options == null || mQuestionItem == null) {
            return;
        }

        // Teachers and VIP users get the bottom bar in place of the close button.
        if (Common.isTeacherOrVip()) {
            if (ivClose != null) {
                ivClose.setVisibility(View.GONE);
                $(R.id.bottom_view).setVisibility(View.VISIBLE);
            }
        }
        // 只保存
        if (isOnlySaveAnswer) {
            if (listener != null) {
                listener.onUploadEnd();
            }
        } else if (!isSubmit){
            uploadOss(listener);
        }
    }

    /**
     * True while a user-triggered replay is running; the player listener uses it to reset the
     * replay icon.
     */
    boolean isPlayReply;
    /**
     * Plays a recording, or toggles pause and resume when the same URL is already loaded; it is
     * refused during evaluation or for an empty URL.
     */
    public void playUserAudio(String url) {
        if (isEvaluatoring) {
            showToast("答题中，请稍后...");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            showToast("播放音频为空！");
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        }

        // A network connection is required here even for local files; without one the replay
        // animation is paused and nothing plays.
        if (Utils.isNetworkAvailable(mActivity)) {
            // A new path is played after a 200 ms timer instead of at once, giving setPath time
            // before play is called.
            if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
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
            } else {
                if (audioPlayer.getPlayPath().equals(url)) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    } else {
                        audioPlayer.play();
                    }
                } else {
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
        } else {
            showToast("请连接网络");
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
        }

    }

    /**
     * Per-option integer scores from the last uploadOss call, read by the upload callback to build
     * the answer entries.
     */
    private List<Integer> scores;

    private float totalScore = 0;
    /**
     * Collects each option's audio path and score, requiring a non-empty file for every option,
     * then marks the question right when the average is at least 60. For example, 80 and 50
     * average 65, which gives right and a rate of 65.
     */
    private void uploadOss(OnUploadListener listener) {
        mUserAnswerId = "";
        ArrayList<String> pathList = new ArrayList<>();
        scores = new ArrayList<>();
        // Nothing is uploaded without an evaluator; the answer id and score list are already reset
        // by this point.
        if (mySpeech == null) {
            return;
        }
        totalScore = 0;

        for (int i = 0; i < options.size(); i++) {
            String path = "";
            if (options.get(i).getSpeechResult() != null) {
                path = options.get(i).getSpeechResult().getAudioUrl();
                scores.add((int) options.get(i).getSpeechResult().getOverall());
                totalScore += options.get(i).getSpeechResult().getOverall();
            }
            // An option with no result gets path "", so its size is 0 and the method returns
            // without submitting.
            File audioFile = new File(path);
            if (FileHelper.getFileSize(audioFile) == 0L) {
                return;
            }
            pathList.add(path);
        }

        mUserAnswerStr = "";
        // Revision mode skips the upload and sets the answer, rate and check state locally.
        if (mQuestionItem.isFromRevision()) {
            if (mQuestionItem.isShowCheckBtn()) {
                showCheckBtn();
            }
            mQuestionItem.setUserAnswer(getUserAnswerStr());
            mQuestionItem.setRight(isRight(totalScore / options.size()));
            mQuestionItem.setTfRate((int) (totalScore / options.size()));
            if (iQuestionView != null) {
                iQuestionView.checkQuestion(mPosition);
            }
            if (listener != null) {
                listener.onUploadEnd();
            }
            isSubmit = true;
        } else {
            if (pathList.size() == 0) {
                return;
            }
            // The callback builds one "score!!!url" entry per uploaded file, pairing map keys in
            // iteration order with scores; when ary is non-empty only "score!!!" entries are
            // added. The first entry is passed true.
            uploadAnswer(pathList, 2, (success, map1, ary) -> {
                if (ary == null || ary.size() == 0) {
                    int i = 0;
                    for (Object key : map1.keySet()) {
                        int score = 0;
                        if (i < scores.size()) {
                            score = scores.get(i);
                        }
                        addUserAnswer(score + "!!!" + map1.get(key), score + "!!!" + map1.get(key), i == 0);
                        i++;
                    }
                } else {
                    for (int i = 0; i < scores.size(); i++) {
                        addUserAnswer(scores.get(i) + "!!!", scores.get(i) + "!!!", i == 0);
                    }
                }
                if (mQuestionItem.isShowCheckBtn()) {
                    showCheckBtn();
                }
                mQuestionItem.setUserAnswer(getUserAnswerStr());
                mQuestionItem.setRight(isRight(totalScore / options.size()));
                mQuestionItem.setTfRate((int) (totalScore / options.size()));
                if (iQuestionView != null) {
                    iQuestionView.checkQuestion(mPosition);
                }
                if (listener != null) {
                    listener.onUploadEnd();
                }
                isSubmit = true;
            });
        }
    }

    /**
     * The pass threshold is an average of 60; 59.9 fails.
     */
    private boolean isRight(float score) {
        return score >= 60;

    }
    /**
     * Handles evaluator callbacks for the row at mCurrentPosition; only onResult, onError and
     * onProgress change state.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onUpdate(int volume) {
        }

        @Override
        public void onResult(SpeechResult result) {
            // The busy flag and animation are reset first, so the user can record again even when
            // the score is rejected below.
            isEvaluatoring = false;
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            if (!mActivity.isFinishing() && seekBar != null) {
                seekBar.setProgress(0);
            }
            // A zero score is not saved: the row's stars are hidden, the question is held at "next
            // only", and the user is asked to record again. Any previous result on the row was
            // already cleared when recording started.
            if (result.getOverall() == 0) {
                if (mCurrentPosition != -1) {
                    options.get(mCurrentPosition).getView().findViewById(R.id.score_box).setVisibility(View.GONE);
                }

                mQuestionItem.setOnlyShowNext(true);
                showNextBottom();
                Utils.showLongToast("此句录音得分较低，请重新录制!");
                return;
            }
            if (functionPlayCb != null) {
                functionPlayCb.setEnabled(true);
            }
            if (mCurrentPosition != -1) {
                OptionViewItem optionViewItem = options.get(mCurrentPosition);
                String id = optionViewItem.getItem().getId();
                // The local path is stored as the audio URL, so uploadOss can find the file and
                // replay can play it.
                saveSpeechInfo(result, id);
                result.setAudioUrl(mySpeech.getEvaluatorPath(id));
                optionViewItem.setSpeechResult(result);
                optionViewItem.getView().findViewById(R.id.score_box).setVisibility(View.VISIBLE);
                ImageView iv_star_1 = optionViewItem.getView().findViewById(R.id.iv_star_1);
                ImageView iv_star_2 = optionViewItem.getView().findViewById(R.id.iv_star_2);
                ImageView iv_star_3 = optionViewItem.getView().findViewById(R.id.iv_star_3);
                iv_star_1.setImageResource(R.drawable.question_spoke_score_star1);
                // Same star bands as addSpokenView; star1 on the first star is set beforehand and
                // stays for every score from 20 up.
                if (result.getOverall() < 20) {
                    iv_star_1.setImageResource(R.drawable.question_spoke_score_star2);
                    iv_star_2.setImageResource(R.drawable.question_spoke_score_star2);
                    iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
                } else if (result.getOverall() < 60) {
                    iv_star_2.setImageResource(R.drawable.question_spoke_score_star2);
                    iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
                } else if (result.getOverall() < 70) {
                    iv_star_2.setImageResource(R.drawable.question_spoke_score_half_star);
                    iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
                } else if (result.getOverall() < 80) {
                    iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                    iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
                } else if (result.getOverall() < 90) {
                    iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                    iv_star_3.setImageResource(R.drawable.question_spoke_score_half_star);
                } else {
                    iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                    iv_star_3.setImageResource(R.drawable.question_spoke_score_star1);
                }
            }
            if (functionView != null) {
                ((ImageView) functionView.findViewById(R.id.speech_cb_play)).setImageResource(R.drawable.question_spoke_reply);
                functionView.findViewById(R.id.speech_cb_play).setClickable(true);
            }
            // Upload waits until every option has a result; the first missing one ends the
            // handler.
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getSpeechResult() == null) {
                    return;
                }
            }

            if (mQuestionItem.isOnlyShowNext()) {
                mQuestionItem.setOnlyShowNext(false);
            }
            showNextBottom();
            // Uploads automatically without a listener once the last sentence is scored.
            uploadOss(null);
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        // Re-enables the controls and clears the busy flag, then shows the evaluator's message;
        // the row keeps no result.
        @Override
        public void onError(int code, String message) {
            if (functionPlayCb != null) {
                functionPlayCb.setEnabled(true);
            }
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            isEvaluatoring = false;
            showToast(message);
        }

        // Progress is shown as elapsed time; with time 10 and sec 7 the bar shows 3 of 10, and the
        // maximum follows the evaluator's total.
        @Override
        public void onProgress(int sec, int time) {
            if (!mActivity.isFinishing() && seekBar != null) {
                if (seekBar.getMax() != time) {
                    seekBar.setMax(time);
                }
                seekBar.setProgress(time - sec);
            }

        }
    };

    /**
     * Leaving the page pauses playback, cancels any running evaluation with no result, and stops
     * both timers, so no callback changes this page while it is hidden.
     */
    @Override
    protected void onUserInvisible() {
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

        if (readCountDownTimer != null) {
            readCountDownTimer.cancel();
            readCountDownTimer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Releases the player, deletes the evaluator and releases the replay animation and timers;
     * onFirstUserVisible and the record button recreate the evaluator if it is needed again.
     */
    @Override
    protected void detoryViewAndThing() {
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

        if (readCountDownTimer != null) {
            readCountDownTimer.cancel();
            readCountDownTimer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
