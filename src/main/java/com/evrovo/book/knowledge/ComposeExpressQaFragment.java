/*
 * Runs a spoken open-answer question made of several numbered sub-questions. The learner reads the
 * prompt during a countdown, then records an answer to each sub-question in turn. Each recording
 * is scored by the speech evaluator against keywords and uploaded, and its score and upload path
 * are appended to the user answer before the next row opens. initQuestion builds the header and
 * one row per sub-question through initOptions and the addSpokenView builders. startCountDown,
 * startNext and addFunctionView move a single recording panel between rows, tracked by
 * mCurrentPosition, where -1 means no row is open. speechListener hands each result to uploadOss,
 * which fills the score maps that onCheckQuestion sums.
 */
package com.evrovo.book.knowledge;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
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
import com.evrovo.framework.dialog.ConfirmDialog;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComposeExpressQaFragment extends NewBaseQuestionFragment {

    /**
     * Speech evaluator bound to speechSavePath and speechListener. It is recreated on first
     * visibility and again in initQuestion, and uploadOss asks it for the recording file of the
     * open row by the row's item id.
     */
    MySpeech mySpeech;
    /**
     * True from the moment a recording starts until speechListener delivers a result or an error,
     * or the fragment is hidden. While it is set, the record button stops the evaluator instead of
     * starting one, startNext refuses to move, and the prompt play buttons refuse to play.
     */
    private boolean isEvaluatoring = false;

    /**
     * Recording panel last attached to a row; onCheckQuestion hides its speech box once the
     * question is submitted.
     */
    private View functionView;
    /**
     * Video explanation container inside the header caption. After submission it is shown when
     * isShowVideo holds and the answer was judged wrong, or whenever an already-marked question is
     * opened.
     */
    private View llVideoExplain;
    /**
     * Record button of the panel that is open now; its recording animation is switched on when a
     * recording starts and off on a result or an error.
     */
    private RecordButton mRecordBtn;
    /**
     * Progress bar of the open panel, with its max set to answerTime * 1000 ms and advanced by
     * startAnswerCountDown. It is set to null when startNext removes the panel from its row.
     */
    private SeekBar seekBar;
    /**
     * Set only when the read countdown opens the first row, so addFunctionView scrolls that row
     * into view once and then clears the flag.
     */
    private boolean startFirstQuestion;
    /**
     * Shared by the read countdown and the answer countdown. startCountDown and
     * startAnswerCountDown both overwrite it, and the result, upload and lifecycle paths cancel
     * whichever one is running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Banded score per sub-question index, written by uploadOss and summed by onCheckQuestion into
     * the question's qs score. A LinkedHashMap keeps insertion order, and a re-recorded row
     * replaces its entry.
     */
    private final HashMap<Integer, Double> qsScoreMap = new LinkedHashMap<>();//录音回答的分数

    /**
     * The same scores as text, keyed by sub-question index, plus "0" for each row left without a
     * result when the last row finishes. onCheckQuestion joins them with "#@" in index order.
     */
    private final LinkedHashMap<Integer, String> qaAnswerScoresMaps = new LinkedHashMap<>();//开放问答录音回答的分数

    /**
     * Index of the sub-question whose recording was last sent to upload. onResult compares it with
     * mCurrentPosition, so a second result for an already uploaded row neither replaces its stored
     * result nor uploads again.
     */
    private int uploadPosition = -1;

    /**
     * For each sub-question, and each option that has keyword tags, the tags of right options or
     * an empty list for wrong ones. It is handed to the analysis views.
     */
    private List<List<List<String>>> keywords;
    /**
     * For each sub-question, the option text of right options and "" for the others, index-aligned
     * with that sub-question's option list.
     */
    private List<List<String>> answers;
    /**
     * Header row that holds the read countdown; it is built in initQuestion, or lazily in
     * onUserVisible when missing.
     */
    private View readView;
    private TextView timeView;
    /**
     * Replay icon of the most recently built row that offers a replay; each row keeps its own
     * click listener, so only the latest view is held here.
     */
    private ImageView ivReplay;
    /**
     * Three-second delay timer that runs before the visible read countdown; it is cancelled when
     * the fragment is hidden or destroyed.
     */
    private CountDownTimer readCountDownTimer;
    /**
     * True only when the analysis file is non-empty, ends in ".mp4", and the user is neither
     * teacher nor VIP.
     */
    private boolean isShowVideo;
    /**
     * True when the question already has a saved answer, mTf or QA answer scores, and set again by
     * uploadOss once the last row uploads. Finished questions skip the read countdown, and their
     * rows show a score, a replay button or an answered status.
     */
    private boolean isFinish;
    /**
     * True for users who are not teacher or VIP, and for teacher or VIP users when the item is
     * marked as a teacher answer. Only then do the read countdown and the caption audio auto-play
     * run.
     */
    private boolean isTeacherAnswer;

    /**
     * Creates the fragment with its list position and question stored in the argument bundle under
     * the keys "position" and "question".
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem item) {
        NewBaseQuestionFragment fragment = new ComposeExpressQaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("question", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        super.initViewsAndEvents(view);
    }

    /**
     * Runs on first visibility. It replaces any old evaluator, clears earlier recordings from
     * speechSavePath, gives the option box 10dp top and bottom margins, builds the question and
     * disables pull-to-refresh for this page.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        isEvaluatoring = false;
        if (mySpeech != null) {
            // The previous evaluator is deleted before a new one is made, so only one is bound to
            // speechListener from here.
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);

        // Clears earlier recordings so the file-size check in uploadOss reads files made in this
        // session.
        FileHelper.deleteDirAllFile(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionFlexBox.getLayoutParams();
        layoutParams.setMargins(0, Utils.dip2px(mActivity, 10), 0, Utils.dip2px(mActivity, 10));
        optionFlexBox.setLayoutParams(layoutParams);
        // A measured width of 0 means the box has not been laid out yet; posting to optionFlexBox
        // runs initQuestion after the next layout pass, so the flex box measurements it uses are
        // real.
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
        // Pull-to-refresh is turned off so a vertical swipe scrolls the question instead of
        // refreshing.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Builds the page from mQuestionItem in a fixed order: caption, read countdown, image, video,
     * inline question text, title audio and image, then the sub-question rows and the finish
     * state. isFinish is decided first because every row builder reads it. At the end, a question
     * with mTf, or one a teacher is only viewing, goes straight to checked mode; otherwise a
     * teacher-check item gets its analysis view with no answer.
     */
    private void initQuestion() {
        // Without a question item nothing is built; onFirstUserVisible may still have posted this
        // call.
        if (mQuestionItem == null) return;
        // Any one of a saved answer, mTf or QA answer scores counts as finished, so a saved
        // userAnswer alone marks the question done even when mTf is empty.
        isFinish = !TextUtils.isEmpty(mQuestionItem.getUserAnswer()) || !TextUtils.isEmpty(mTf) || !TextUtils.isEmpty(mQuestionItem.getQaAnswerScores());
        // mResult is filled from the saved answer only when it is still empty, so a value set
        // elsewhere wins.
        if (TextUtils.isEmpty(mResult) && !TextUtils.isEmpty(mQuestionItem.getUserAnswer()))
            mResult = mQuestionItem.getUserAnswer();
        isTeacherAnswer = (Common.isTeacherOrVip() && mQuestionItem.isTeacherAnswer()) || !Common.isTeacherOrVip();
        //原题标题
        mQuestionItem.setAutoPlayCaptionMp3(!isFinish && isTeacherAnswer);
        // Pausing the caption also pauses prompt audio from sysAudioPlayer, so the two never play
        // together; the completion callback does nothing.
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
        // A read time of 0 is treated as unset and becomes 5 seconds, which the countdown text and
        // startCountDown then use.
        if (mQuestionItem.getReadTime() == 0)
            mQuestionItem.setReadTime(5);
        // The reading prompt appears only before answering and only for users expected to answer;
        // delayedTime starts the countdown that later opens the first row.
        if (!isFinish && isTeacherAnswer) {
            layoutHeader.setVisibility(View.VISIBLE);
            readView = createViewById(R.layout.new_question_caption_time_item);
            timeView = readView.findViewById(R.id.tv_read_time);
            timeView.setVisibility(View.VISIBLE);
            timeView.setText("请阅读题目" + mQuestionItem.getReadTime() + "S");
            layoutHeader.addView(readView);
            delayedTime();
        }
        // Each optional header part makes the header visible before it is added, since the header
        // may start hidden.
        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
        }
        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp4())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayVideoView(layoutHeader, mQuestionItem.getTitleMp4());
        }
        // The inline question text is laid out hidden; after 500 ms the flex lines are counted
        // minus the number of items of view type 0. A result of at most 1 centres the text, e.g. 3
        // flex lines with 2 type-0 items gives 1 and centres it, while 4 lines give 2 and
        // start-align it.
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            questionFlexBox.setVisibility(View.INVISIBLE);
            final int nullLine;
            int line = 0;
            for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
                if (((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType() == 0) {
                    line += 1;
                }
                addChildView(questionFlexBox, ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType(),
                        ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getDefaultValue());
            }
            nullLine = line;
            // The 500 ms timer only uses onFinish; it gives the flex box time to lay out so
            // getFlexLines reflects the real wrapping before the box is shown again.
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
            NewBaseQuestionFragment.onRemoveLineSpace(questionFlexBox);

        }
        // Title audio gets a play view that also carries the title image, and the image is then
        // added again on its own when present.
        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());
        }
        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
        }

        // Rebinds the evaluator to speechSavePath and speechListener before the rows are built.
        if (mySpeech != null) {
            mySpeech.delete();
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        mySpeech.setSpeechListener(speechListener);

        // initOptions must run before onCheckQuestion, which returns at once while options is
        // still null, and it fills keywords and answers for the analysis views used below.
        initOptions();
        initQuestionFinish();

        // A marked question, or one a teacher is only viewing, is set submitted and shows results
        // without recording; the record button then only toggles its animation.
        if (!TextUtils.isEmpty(mTf) || mQuestionItem.isTeacherLookQuestion()) {
            isSubmit = true;
            onCheckQuestion(false, null);
            showAnalysisBtn();
        } else if (mQuestionItem.isTeacherCheck()) {
            addTecCheckAnalysisView(false, keywords, answers, null);
        }

    }

    /**
     * Waits 3 s, with ticks unused, before starting the visible read countdown, so the prompt
     * first shows the full read time unchanged.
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
     * Counts the read time down on tvTime. The extra 500 ms makes the first tick show the full
     * value: for 5 s the first tick sees about 5500 ms left, 5500 / 1000 = 5, later ticks show 4
     * to 1, and the last 500 ms end in onFinish. On finish it hides the prompt and the check and
     * next buttons and opens the first row.
     */
    private void startCountDown(int time, final TextView tvTime) {
        countDownTimer = new CountDownTimer(time * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int second = (int) (millisUntilFinished / 1000);
                tvTime.setText("请阅读题目" + second + "S");
            }

            @Override
            public void onFinish() {
                tvTime.setVisibility(View.GONE);
                hideCheckBtn();
                hideNextBtn();

                // The first row opens only when no row is open yet, so a countdown restarted by
                // onUserVisible does not replace an open panel.
                if (mCurrentPosition == -1) {
                    startFirstQuestion = true;
                    hideAnswerCard();
                    // Expects options to hold at least one row; mCurrentPosition is set to 0 even
                    // when addFunctionView refuses a row with no answer time.
                    addFunctionView(options.get(0));
                    mCurrentPosition = 0;

                }
            }
        }.start();

    }

    /**
     * Parses the saved answer into per-row scores and recording paths, adds a header caption with
     * the total score and the video box, then builds one row per sub-question. Each row carries
     * the keyword and language-model lists the evaluator needs. Rows are wrapped in OptionViewItem
     * in sub-question order, so options index i matches child i.
     */
    private void initOptions() {
        options = new ArrayList<>();
        List<String> soudList = new ArrayList<>();
        List<String> tfList = new ArrayList<>();
        double tScoreVal = 0;
        // The saved answer is a ";"-separated list with one "score!!!path" entry per sub-question.
        // E.g. "4.0!!!a.mp3;;2.5!!!b.mp3" gives scores 4.0, "" and 2.5 and a total of 6.5.
        String qaAnswerScores = mQuestionItem.getUserAnswer();

        if (!TextUtils.isEmpty(qaAnswerScores)) {
            String[] tempHak = qaAnswerScores.split(";");
            for (int o = 0; o < mQuestionItem.getQuestionChildList().size(); o++) {
                // Entries past the end of the saved list are skipped, so soudList can be shorter
                // than the child list; the lookups below treat a missing index as empty.
                if (o < tempHak.length) {
                    if (!TextUtils.isEmpty(tempHak[o]) && tempHak[o].contains("!!!")) {
                        String[] temp = tempHak[o].split("!!!");
                        soudList.add(temp[0]);
                        // Parses the part before "!!!" as a number; the total tScoreVal feeds the
                        // header score.
                        tScoreVal += Double.parseDouble(temp[0]);
                        // An entry like "4.0!!!" splits to a single element, so an empty path is
                        // added for it.
                        if (temp.length > 1) {
                            tfList.add(temp[1]);
                        } else {
                            tfList.add("");
                        }
                    } else {
                        soudList.add("");
                        tfList.add("");
                    }
                }
            }
        }

        // The caption row built here is reused for the total score and the video box; its time
        // view serves as the score label.
        View caption = createViewById(R.layout.new_question_caption_time_item);
        View videoBox = caption.findViewById(R.id.fl_video_explain);
        llVideoExplain = caption.findViewById(R.id.ll_video_explain_container);
        llVideoExplain.setVisibility(View.GONE);
        String analyzeFile = mQuestionItem.getAnalyzeFile();
        isShowVideo = !TextUtils.isEmpty(analyzeFile) && analyzeFile.endsWith(".mp4") && !Common.isTeacherOrVip();
        videoBox.setVisibility(isShowVideo ? View.VISIBLE : View.GONE);
        // The total appears only for marked questions, formatted with "#.0"; e.g. 6.54 becomes
        // 6.5. Utils.isContainDecimal decides whether it is shown with or without the decimal
        // part.
        if (isFinish && !TextUtils.isEmpty(mTf)) {
            llVideoExplain.setVisibility(View.VISIBLE);
            TextView tvScore = caption.findViewById(R.id.tv_read_time);
            tvScore.setVisibility(View.VISIBLE);
            // Hide-score mode hides the total from users who are not teacher or VIP, after it was
            // made visible above.
            if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                tvScore.setVisibility(View.GONE);
            }
            tvScore.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
            tvScore.setBackgroundResource(R.drawable.new_question_caption_score_bg);
            DecimalFormat myformat = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            double score = Double.parseDouble(myformat.format(tScoreVal));
            if (Utils.isContainDecimal(score)) {
                tvScore.setText("得分  " + score + "分");
            } else
                tvScore.setText("得分  " + ((int) score) + "分");
        }
        layoutHeader.setVisibility(View.VISIBLE);
        layoutHeader.addView(caption);

        // keywords and answers are rebuilt on every call and stay index-aligned with the
        // sub-questions that have options.
        keywords = new ArrayList<>();
        answers = new ArrayList<>();
        for (int i = 0; i < mQuestionItem.getQuestionChildList().size(); i++) {
            final QuestionItem questionItem = mQuestionItem.getQuestionChildList().get(i);
            List<QuestionOptionItem> questionOptionList = questionItem.getQuestionOptionList();
            QuestionOptionItem questionOptionItem = new QuestionOptionItem();
            // A sub-question without options gets no key or lm and adds nothing to keywords or
            // answers.
            if (questionOptionList != null && questionOptionList.size() > 0) {
                List<String> lm = new ArrayList<>();
                List<String> answer = new ArrayList<>();
                List<String> key = new ArrayList<>();
                List<List<String>> keyWordTagsList = new ArrayList<>();
                for (int k = 0; k < questionOptionList.size(); k++) {
                    lm.add(questionOptionList.get(k).getContent());
                    // Every option's text goes into lm for the evaluator; right options also go
                    // into answers, others into a blank placeholder that keeps positions aligned.
                    if (questionOptionList.get(k).isRight()) {
                        answer.add(questionOptionList.get(k).getContent());
                    } else {
                        answer.add("");
                    }
                    // Tags of every option, right or wrong, go into key, which the evaluator
                    // receives as keywords; only right options' tags feed the keywords list shown
                    // in the analysis view.
                    if (questionOptionList.get(k).getKeyWordTags() != null) {
                        key.addAll(questionOptionList.get(k).getKeyWordTags());
                        if (questionOptionList.get(k).isRight()) {
                            keyWordTagsList.add(questionOptionList.get(k).getKeyWordTags());
                        } else {
                            keyWordTagsList.add(new ArrayList<String>());
                        }
                    }
                }
                keywords.add(keyWordTagsList);
                answers.add(answer);
                questionOptionItem.setKey(key);
                questionOptionItem.setLm(lm);
            }
            questionOptionItem.setContent(questionItem.getTitle());
            questionOptionItem.setContentImage(questionItem.getTitleImage());
            questionOptionItem.setContentAudio(questionItem.getTitleMp3());
            questionOptionItem.setAnswerTime(questionItem.getAnswerTime());
            questionOptionItem.setScoreVal(questionItem.getScoreVal());
            questionOptionItem.setId(questionItem.getId());
            // Missing saved data leaves sound and tf empty. tf is turned into a full URL by
            // Common.getOssUrl so the replay button can fetch the learner's recording.
            String sound = "";
            String tf = "";
            if (i < soudList.size()) {
                sound = soudList.get(i);
            }
            if (i < tfList.size() && !TextUtils.isEmpty(tfList.get(i))) {
                tf = Common.getOssUrl(tfList.get(i));
            }
            // The label number is 1-based, while the view tag holds the 0-based index used by
            // options and the score maps.
            View view = addSpokenView(questionOptionItem, (i + 1) + ".", sound, tf);
            view.setTag(i);
            OptionViewItem viewItem = new OptionViewItem();
            viewItem.setItem(questionOptionItem).setView(view);
            options.add(viewItem);

        }

    }

    /**
     * Moves the recording panel to the row at position. It ignores -1, the row already open,
     * indexes past the end and any request while recording. The old panel is removed and its
     * background cleared before the new one is added, so at most one row has a panel and seekBar
     * always belongs to the open row.
     */
    private void startNext(int position) {
        if (position == -1) return;
        if (mCurrentPosition == position) return;
        if (position >= options.size()) return;
        final OptionViewItem viewItem = options.get(position);
        if (viewItem == null) return;
        // Switching rows mid-recording would leave the evaluator writing for the wrong row, so the
        // move is refused with a toast.
        if (isEvaluatoring) {
            showToast("正在答题，请稍后...");
            return;
        }
        if (mCurrentPosition != -1) {
            OptionViewItem item = options.get(mCurrentPosition);
            if (item != null) {
                LinearLayout ll = item.getView().findViewById(R.id.function_box);
                ll.removeAllViews();
                item.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                seekBar = null;
                mCurrentPosition = -1;
            }
        }
        addFunctionView(viewItem);
        mCurrentPosition = position;
    }

    /**
     * Picks a row layout from which of text, image and audio the sub-question has. The order is:
     * all three, text with image, text with audio, image with audio, then text, image or audio
     * alone. Text alone and an item with none of them both use the text layout, which hides its
     * picture when there is none. Every builder adds the row to optionFlexBox itself and returns
     * it.
     */
    private View addSpokenView(final QuestionOptionItem item, String numberStr, String sound, final String tf) {
        String content = item.getContent();
        String contentImage = item.getContentImage();
        String contentAudio = item.getContentAudio();
        if (!TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(contentImage)
                && !TextUtils.isEmpty(contentAudio)) {

            return loadContentAndAudioAndImageInfo(item, numberStr, sound, tf);

        } else if (!TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(contentImage)) {

            return loadContentAndImageInfo(item, numberStr, sound, tf);

        } else if (!TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(contentAudio)) {

            return loadContentAndAudioInfo(item, numberStr, sound, tf);

        } else if (!TextUtils.isEmpty(contentImage)
                && !TextUtils.isEmpty(contentAudio)) {

            return loadContentAudioAndImageInfo(item, numberStr, sound, tf);

        }
        if (!TextUtils.isEmpty(content)) {
            return loadContentAndImageInfo(item, numberStr, sound, tf);
        } else if (!TextUtils.isEmpty(contentImage)) {
            return loadContentImageInfo(item, numberStr, sound, tf);
        } else if (!TextUtils.isEmpty(contentAudio)) {
            return loadContentAudioInfo(item, numberStr, sound, tf);
        }
        return loadContentAndImageInfo(item, numberStr, sound, tf);
    }

    /**
     * Builds a row with a picture and prompt audio but no text. Its play button plays the prompt
     * through sysAudioPlayer and is refused while recording. For finished questions the row shows
     * the score and a replay of the learner's recording when marked, or an answered or unanswered
     * status when not.
     */
    private View loadContentAudioAndImageInfo(final QuestionOptionItem optionItem, String layoutIdTag, String sound, final String tf) {

        View inflate = createViewById(R.layout.compose_express_qa_audio_image_item);
        ImageView imageView = inflate.findViewById(R.id.pic_iv);
        // Sizes the picture through FitUtils with 234 by 125 before the image loads into it.
        FitUtils.setWidthAndHeight(imageView, 234.0, 125.0);
        ImageLoaderUtil.getBitmap(mActivity, imageView, optionItem.getContentImage());
        TextView tvAnswerStatus = inflate.findViewById(R.id.tv_answer_status);
        TextView tvTxt = inflate.findViewById(R.id.tv_sort);
        tvTxt.setText(layoutIdTag);

        TextView tvTitleScore = inflate.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitleScore.setVisibility(View.INVISIBLE);
        }
        // Scores without a decimal part drop it: 5.0 shows " (5分) ", while 2.5 shows " (2.5分) ".
        tvTitleScore.setText(Utils.isContainDecimal(optionItem.getScoreVal()) ? " (" + optionItem.getScoreVal() + "分) " : " (" + ((int) optionItem.getScoreVal()) + "分) ");

        ImageView imageViewPlay = inflate.findViewById(R.id.iv_play);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(optionItem.getContentAudio())) {
                    if (isEvaluatoring) {
                        showToast("正在录音!");
                        return;
                    }
                    // Stops title audio and any replay first, and the old prompt animation is
                    // paused before a new one is bound to the tapped button.
                    pause();
                    pauseReplay();
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                    }
                    sysPlayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.compose_green_play_anim, true);
                    playSysAudio(optionItem.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        if (isFinish) {
            TextView tvScore = inflate.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                // A score that fails Utils.isAnyNumeric2 leaves the score text as the layout has
                // it.
                if (!TextUtils.isEmpty(sound) && Utils.isAnyNumeric2(sound)) {
                    double systemScore = Double.parseDouble(sound);
                    if (Utils.isContainDecimal(systemScore)) {
                        tvScore.setText(systemScore + "分");
                    } else
                        tvScore.setText(((int) systemScore) + "分");
                }
            }
            // A non-empty sound means the row was answered; marked rows then get a replay button
            // and a grey title score.
            if (!TextUtils.isEmpty(sound)) {
                if (!TextUtils.isEmpty(mTf)) {
                    inflate.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitleScore.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = inflate.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(tf)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(tf);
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
                // An unanswered row shows "0分" plus the not-answered marker when marked, and an
                // orange unanswered status otherwise.
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    inflate.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                } else {
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                    tvAnswerStatus.setText("未作答");
                    tvAnswerStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
                }
            }
            // In hide-score mode, users who are not teacher or VIP see stars in place of the
            // number; teacher or VIP users see both.
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(sound, inflate, optionItem);
            }
        }

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams
                (FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // Rows fill the full width of the flex box, one per line.
        optionFlexBox.addView(inflate, layoutParams);
        return inflate;
    }

    /**
     * Builds a row with prompt audio only, using the same play, replay, score and status rules as
     * the picture-and-audio row without the picture.
     */
    private View loadContentAudioInfo(final QuestionOptionItem optionItem, String layoutIdTag, String sound, final String tf) {

        View inflate = createViewById(R.layout.compose_express_qa_audio_item);
        TextView tvAnswerStatus = inflate.findViewById(R.id.tv_answer_status);
        TextView tvTxt = inflate.findViewById(R.id.tv_sort);
        tvTxt.setText(layoutIdTag);
        TextView tvTitleScore = inflate.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitleScore.setVisibility(View.INVISIBLE);
        }
        tvTitleScore.setText(Utils.isContainDecimal(optionItem.getScoreVal()) ? " (" + optionItem.getScoreVal() + "分) " : " (" + ((int) optionItem.getScoreVal()) + "分) ");

        ImageView imageViewPlay = inflate.findViewById(R.id.iv_play);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(optionItem.getContentAudio())) {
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
                    playSysAudio(optionItem.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        // Finished rows only: the score label is read from the row layout, and unfinished rows
        // keep their layout defaults.
        if (isFinish) {
            TextView tvScore = inflate.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(sound) && Utils.isAnyNumeric2(sound)) {
                    double systemScore = Double.parseDouble(sound);
                    if (Utils.isContainDecimal(systemScore)) {
                        tvScore.setText(systemScore + "分");
                    } else
                        tvScore.setText(((int) systemScore) + "分");
                }
            }
            if (!TextUtils.isEmpty(sound)) {
                if (!TextUtils.isEmpty(mTf)) {
                    inflate.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitleScore.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = inflate.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(tf)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(tf);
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
                    inflate.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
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
                showStarInfo(sound, inflate, optionItem);
            }
        }

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams
                (FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(inflate, layoutParams);
        return inflate;
    }

    /**
     * Pauses prompt audio only when a prompt animation exists, so a player without an animation is
     * left as it is.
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
     * Same rule for the replay player: it is paused only when a replay animation exists.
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
     * Plays, toggles or switches prompt audio. With no path yet, or a different path, it sets the
     * path and starts play from a 200 ms timer; the same path toggles play and pause. Without
     * network it shows a toast and pauses the animation instead of playing.
     */
    private void playSysAudio(String path) {
        if (sysAudioPlayer == null) {
            sysAudioPlayer = new AudioPlayer(mActivity, audioSysPlayerListener);
        }
        // The player is created even when offline, so later taps reuse it.
        if (!Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            if (sysPlayAnimation != null) {
                sysPlayAnimation.pauseAnimation();
            }
            return;
        }
        if (TextUtils.isEmpty(sysAudioPlayer.getPlayPath())) {
            sysAudioPlayer.setPath(path);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    sysAudioPlayer.play();
                }
            }.start();

        } else {
            // Tapping the same prompt again pauses it if it is playing and resumes it otherwise.
            if (sysAudioPlayer.getPlayPath().equals(path)) {
                if (sysAudioPlayer.isPlaying()) {
                    sysAudioPlayer.pause();
                } else {
                    sysAudioPlayer.play();
                }
            } else {
                // A different prompt pauses the current one before the path changes, so the two
                // never overlap.
                sysAudioPlayer.pause();
                sysAudioPlayer.setPath(path);
                new CountDownTimer(200, 200) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        sysAudioPlayer.play();
                    }
                }.start();
            }
        }
    }

    /**
     * Builds a picture-only row with no play button; scores, replay and status follow the same
     * rules as the audio rows.
     */
    private View loadContentImageInfo(final QuestionOptionItem item, String layoutIdTag, String sound, final String tf) {
        View inflate = createViewById(R.layout.compose_express_qa_image_item);
        ImageView imageView = inflate.findViewById(R.id.pic_iv);
        TextView textView = inflate.findViewById(R.id.tv_sort);
        TextView tvTitleScore = inflate.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitleScore.setVisibility(View.INVISIBLE);
        }
        tvTitleScore.setText(Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + ((int) item.getScoreVal()) + "分) ");
        TextView tvAnswerStatus = inflate.findViewById(R.id.tv_answer_status);
        textView.setText(layoutIdTag);
        FitUtils.setWidthAndHeight(imageView, 234.0, 125.0);
        ImageLoaderUtil.getBitmap(mActivity, imageView, item.getContentImage());

        if (isFinish) {
            TextView tvScore = inflate.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(sound) && Utils.isAnyNumeric2(sound)) {
                    double systemScore = Double.parseDouble(sound);
                    if (Utils.isContainDecimal(systemScore)) {
                        tvScore.setText(systemScore + "分");
                    } else
                        tvScore.setText(((int) systemScore) + "分");
                }
            }
            if (!TextUtils.isEmpty(sound)) {
                if (!TextUtils.isEmpty(mTf)) {
                    tvTitleScore.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    inflate.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    ivReplay = inflate.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(tf)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(tf);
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
                    inflate.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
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
                showStarInfo(sound, inflate, item);
            }
        }
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams
                (FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(inflate, layoutParams);
        return inflate;
    }

    /**
     * Turns the row score into a percentage of its full value and picks star images. uploadOss
     * stores 0, 50, 80, 90 or 100 percent of the full value, rounded to one decimal, and the
     * equality checks look for those values. E.g. 4.0 of 5 gives 80, so star 2 is full and star 3
     * empty. Any other value, including 0, and the NaN or infinity from a full value of 0, empties
     * all stars.
     */
    private void showStarInfo(String sound, View inflate, QuestionOptionItem item) {
        double pS = item.getScoreVal();
        // Non-numeric or empty scores leave the star row hidden.
        if (!TextUtils.isEmpty(sound) && Utils.isAnyNumeric2(sound)) {
            double score = (Double.parseDouble(sound) / pS) * 100;
            ImageView iv_star = (ImageView) inflate.findViewById(R.id.iv_star_1);
            ImageView iv_star_2 = (ImageView) inflate.findViewById(R.id.iv_star_2);
            ImageView iv_star_3 = (ImageView) inflate.findViewById(R.id.iv_star_3);
            inflate.findViewById(R.id.ll_star).setVisibility(View.VISIBLE);
            // In the matched cases only stars 2 and 3 are changed, and the first keeps its layout
            // image.
            if (score == 50) {
                iv_star_2.setImageResource(R.drawable.newspeech_empty_star1);
                iv_star_3.setImageResource(R.drawable.newspeech_empty_star1);
            } else if (score == 80) {
                iv_star_2.setImageResource(R.drawable.newicon_full_star);
                iv_star_3.setImageResource(R.drawable.newspeech_empty_star1);
            } else if (score == 90) {
                iv_star_2.setImageResource(R.drawable.newicon_full_star);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_half_star);
            } else if (score == 100) {
                iv_star_2.setImageResource(R.drawable.newicon_full_star);
                iv_star_3.setImageResource(R.drawable.newicon_full_star);
            } else {
                iv_star.setImageResource(R.drawable.newspeech_empty_star1);
                iv_star_2.setImageResource(R.drawable.newspeech_empty_star1);
                iv_star_3.setImageResource(R.drawable.newspeech_empty_star1);
            }
        }
    }

    /**
     * Builds a text row with an optional picture. The label is the number, the HTML-decoded
     * content and the score, styled with spans. Marked rows get a dark 22dp name and a grey 18dp
     * score; unmarked finished rows add a green 16dp answered or unanswered part after an orange
     * score. Unfinished questions show the name with its score, or the name alone in hide-score
     * mode.
     */
    private View loadContentAndImageInfo(final QuestionOptionItem item, String layoutIdTag, String ss, final String tf) {
        View inflate = createViewById(R.layout.compose_express_qa_item);
        ImageView imageView = inflate.findViewById(R.id.pic_iv);
        // The picture is shown and sized only when the item has one; otherwise it is removed from
        // layout.
        if (!TextUtils.isEmpty(item.getContentImage())) {
            imageView.setVisibility(View.VISIBLE);
            FitUtils.setWidthAndHeight(imageView, 234.0, 125.0);
            ImageLoaderUtil.getBitmap(mActivity, imageView, item.getContentImage());
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView textView = inflate.findViewById(R.id.speech_content);

        if (isFinish) {
            TextView tvScore = inflate.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(ss) && Utils.isAnyNumeric2(ss)) {
                    double systemScore = Double.parseDouble(ss);
                    if (Utils.isContainDecimal(systemScore)) {
                        tvScore.setText(systemScore + "分");
                    } else
                        tvScore.setText(((int) systemScore) + "分");
                }
            }
            if (!TextUtils.isEmpty(ss)) {
                if (!TextUtils.isEmpty(mTf)) {
                    // Span ranges come from the name length; e.g. name "1.Hi" (4 chars) and score
                    // " (5分) " (6 chars) style 0 to 4 as the name and 4 to 10 as the score.
                    String name = layoutIdTag + Utils.fromHtml(item.getContent());
                    String score = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + ((int) item.getScoreVal()) + "分) ";
                    // In hide-score mode the score part is empty, so its spans cover a zero-length
                    // range.
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        score = "";
                    }
                    SpannableString spannableString = new SpannableString(name + score);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(22)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), name.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(18)), name.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(spannableString);
                    inflate.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    ivReplay = inflate.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(tf)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(tf);
                            } else {
                                showToast("音频不存在！");
                            }
                        }
                    });
                } else {
                    String name = layoutIdTag + Utils.fromHtml(item.getContent());
                    String score = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + ((int) item.getScoreVal()) + "分) ";
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        score = "";
                    }
                    // Three parts: name, score, then the answered status; the status span starts
                    // at name length plus score length.
                    SpannableString spannableString = new SpannableString(name + score + "已作答");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(22)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6D50")), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(18)), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#37CE8D")), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(16)), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(spannableString);
                }
            } else {
                if (!TextUtils.isEmpty(mTf)) {
                    tvScore.setText("0分");
                    inflate.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
                    String name = layoutIdTag + Utils.fromHtml(item.getContent());
                    String score = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + ((int) item.getScoreVal()) + "分) ";
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        score = "";
                    }
                    SpannableString spannableString = new SpannableString(name + score);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(22)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), name.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(18)), name.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(spannableString);
                } else {
                    String name = layoutIdTag + Utils.fromHtml(item.getContent());
                    String score = Utils.isContainDecimal(item.getScoreVal()) ? " (" + item.getScoreVal() + "分) " : " (" + ((int) item.getScoreVal()) + "分) ";
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        score = "";
                    }
                    SpannableString spannableString = new SpannableString(name + score + "未作答");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(22)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6D50")), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(18)), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#37CE8D")), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(16)), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(spannableString);
                }
            }
            if (mQuestionItem.isHideScore()) {
                if (!Common.isTeacherOrVip()) {
                    tvScore.setVisibility(View.INVISIBLE);
                }
                showStarInfo(ss, inflate, item);
            }
        } else {
            // Before the question is finished the raw content is used for the name, and no
            // answered status is shown.
            String name = layoutIdTag + item.getContent();
            if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                textView.setText(name);
            } else {
                SpannableString spannableString;
                if (Utils.isContainDecimal(item.getScoreVal())) {
                    spannableString = new SpannableString(name + " (" + item.getScoreVal() + "分)");
                } else {
                    spannableString = new SpannableString(name + " (" + ((int) item.getScoreVal()) + "分)");
                }
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#EF9073")), name.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(Utils.fromHtml(spannableString.toString()));
            }
        }

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams
                (FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(inflate, layoutParams);
        return inflate;
    }

    /**
     * Builds a row with text and prompt audio; the numbered text goes into tv_sort through
     * fromHtml, and play, replay, score and status follow the audio-row rules.
     */
    private View loadContentAndAudioInfo(final QuestionOptionItem optionItem, String layoutIdTag, String sound, final String tf) {

        View inflate = createViewById(R.layout.compose_express_qa_text_audio_item);

        TextView textView = inflate.findViewById(R.id.tv_sort);
        textView.setText(Utils.fromHtml(layoutIdTag + optionItem.getContent()));
        TextView tvAnswerStatus = inflate.findViewById(R.id.tv_answer_status);
        TextView tvTitleScore = inflate.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitleScore.setVisibility(View.INVISIBLE);
        }
        tvTitleScore.setText(Utils.isContainDecimal(optionItem.getScoreVal()) ? " (" + optionItem.getScoreVal() + "分) " : " (" + ((int) optionItem.getScoreVal()) + "分) ");
        ImageView imageViewPlay = inflate.findViewById(R.id.iv_play);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(optionItem.getContentAudio())) {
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
                    playSysAudio(optionItem.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        if (isFinish) {
            TextView tvScore = inflate.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(sound) && Utils.isAnyNumeric2(sound)) {
                    double systemScore = Double.parseDouble(sound);
                    if (Utils.isContainDecimal(systemScore)) {
                        tvScore.setText(systemScore + "分");
                    } else {
                        tvScore.setText(((int) systemScore) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(sound)) {
                if (!TextUtils.isEmpty(mTf)) {
                    inflate.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitleScore.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = inflate.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(tf)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(tf);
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
                    inflate.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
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
                showStarInfo(sound, inflate, optionItem);
            }
        }

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams
                (FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(inflate, layoutParams);
        return inflate;
    }

    /**
     * Builds a row with text, prompt audio and a picture, combining the text-and-audio row with a
     * 234 by 125 picture; all other rules match the audio rows.
     */
    private View loadContentAndAudioAndImageInfo(final QuestionOptionItem optionItem, String layoutIdTag, String sound, final String tf) {

        View inflate = createViewById(R.layout.compose_exqa_text_audio_image_item);
        ImageView imageView = inflate.findViewById(R.id.pic_iv);
        FitUtils.setWidthAndHeight(imageView, 234.0, 125.0);
        ImageLoaderUtil.getBitmap(mActivity, imageView, optionItem.getContentImage());
        TextView textView = inflate.findViewById(R.id.tv_sort);
        textView.setText(Utils.fromHtml(layoutIdTag + optionItem.getContent()));
        TextView tvAnswerStatus = inflate.findViewById(R.id.tv_answer_status);
        TextView tvTitleScore = inflate.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
            tvTitleScore.setVisibility(View.INVISIBLE);
        }
        tvTitleScore.setText(Utils.isContainDecimal(optionItem.getScoreVal()) ? " (" + optionItem.getScoreVal() + "分) " : " (" + ((int) optionItem.getScoreVal()) + "分) ");
        ImageView imageViewPlay = inflate.findViewById(R.id.iv_play);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(optionItem.getContentAudio())) {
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
                    playSysAudio(optionItem.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        if (isFinish) {
            TextView tvScore = inflate.findViewById(R.id.tv_score);
            if (!TextUtils.isEmpty(mTf)) {
                tvScore.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(sound) && Utils.isAnyNumeric2(sound)) {
                    double systemScore = Double.parseDouble(sound);
                    if (Utils.isContainDecimal(systemScore)) {
                        tvScore.setText(systemScore + "分");
                    } else {
                        tvScore.setText(((int) systemScore) + "分");
                    }
                }
            }
            if (!TextUtils.isEmpty(sound)) {
                if (!TextUtils.isEmpty(mTf)) {
                    inflate.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
                    tvTitleScore.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray));
                    ivReplay = inflate.findViewById(R.id.iv_replay);
                    ivReplay.setVisibility(View.VISIBLE);
                    ivReplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(tf)) {
                                pause();
                                pauseSysPlay();
                                if (replayAnimation != null) {
                                    replayAnimation.pauseAnimation();
                                }
                                replayAnimation = new FrameAnimation(mActivity, (ImageView) view, R.drawable.chinese_recita_replay_anim, true);
                                playReplayAudio(tf);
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
                    inflate.findViewById(R.id.tv_isAnswer).setVisibility(View.VISIBLE);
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
                showStarInfo(sound, inflate, optionItem);
            }
        }

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams
                (FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(inflate, layoutParams);
        return inflate;
    }

    /**
     * Attaches a recording panel to a row. It highlights the row, sets the progress bar max to the
     * answer time in ms and wires the record button. A row with answer time 0 gets a toast and no
     * panel, while callers still set mCurrentPosition. The first row opened by the read countdown
     * is scrolled into view if hidden, and after submission the speech and progress parts are
     * hidden.
     */
    private void addFunctionView(final OptionViewItem viewItem) {

        if (viewItem.getItem().getAnswerTime() == 0) {
            showToast("缺少答题时间！");
            return;
        }
        viewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.white);
        View fucView = createViewById(R.layout.compose_express_qa_function_item);
        mRecordBtn = fucView.findViewById(R.id.record_btn);
        seekBar = fucView.findViewById(R.id.seekbar);
        // The progress bar only shows elapsed time, so user dragging is disabled.
        seekBar.setClickable(false);
        seekBar.setEnabled(false);
        TextView tvTime = fucView.findViewById(R.id.tv_time);
        tvTime.setText(viewItem.getItem().getAnswerTime() + "S");
        seekBar.setMax(viewItem.getItem().getAnswerTime() * 1000);
        // The first tap starts recording and a tap while recording stops the evaluator early.
        // Checks run in order: network, microphone permission, then recording state. A submitted
        // question only switches the button animation on and returns.
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isNetworkAvailable(mActivity)) {
                    showToast("网络连接失败，请检查后重新再试。");
                    return;
                }
                if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO))
                    return;
                if (isEvaluatoring) {
                    mySpeech.stopEvaluator();
                } else {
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
                    if (mTitleAudioPlayer != null)
                        mTitleAudioPlayer.pause();
                    // The row recorded is the one at mCurrentPosition when the button is tapped,
                    // not the viewItem this panel was built for.
                    final OptionViewItem item = options.get(mCurrentPosition);
                    if (item == null) return;
                    if (mySpeech == null) {
                        mySpeech = new MySpeech(mActivity);
                        mySpeech.setEvaluatorPath(speechSavePath);
                        mySpeech.setSpeechListener(speechListener);
                    }
                    if (!isEvaluatoring) {
                        // The countdown starts first; its finish calls stopEvaluator, so recording
                        // ends at the answer time even without a second tap.
                        startAnswerCountDown(item.getItem().getAnswerTime());
                        try {
                            // Clears the previous result, so until a new one arrives
                            // onCheckQuestion counts this row as 0 and the last-row fill-in treats
                            // it as unanswered.
                            item.setSpeechResult(null);
                            isEvaluatoring = true;
                            // Keywords and lm become JSON arrays of objects with a "text" field;
                            // e.g. keys ["apple","red"] give [{"text":"apple"},{"text":"red"}].
                            JSONArray objectKeys = new JSONArray();
                            if (item.getItem().getKey().size() == 0) {
                                showToast("题目未设置关键字信息！");
                                isEvaluatoring = false;
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                if (mRecordBtn != null) {
                                    mRecordBtn.onToggleRecordingAnim(false);
                                }
                                return;
                            }
                            for (int i = 0; i < item.getItem().getKey().size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("text", item.getItem().getKey().get(i));
                                objectKeys.put(jsonObject);
                            }
                            JSONArray lmKeys = new JSONArray();
                            for (int i = 0; i < item.getItem().getLm().size(); i++) {
                                JSONObject partKey = new JSONObject();
                                partKey.put("text", item.getItem().getLm().get(i));
                                lmKeys.put(partKey);
                            }
                            // Mode 2, the item id, both arrays and the answer time in ms go to the
                            // evaluator; uploadOss later finds the recording by the same id.
                            mySpeech.startEvaluator(2, item.getItem().getId(), objectKeys, lmKeys, item.getItem().getAnswerTime() * 1000);

                        } catch (Exception e) {
                            isEvaluatoring = false;
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout functionBox = (LinearLayout) viewItem.getView().findViewById(R.id.function_box);
        functionBox.addView(fucView, layoutParams);

        // getLocalVisibleRect returns false when the container is wholly off screen. The scroll
        // target is the panel's window y, clamped to 0.
        Rect scrollBounds = new Rect();
        mScrollView.getHitRect(scrollBounds);
        View container = viewItem.getView().findViewById(R.id.ll_container);
        if (startFirstQuestion) {
            if (!container.getLocalVisibleRect(scrollBounds)) {
                int[] location = new int[2];
                functionBox.getLocationInWindow(location);
                int y = location[1];
                if (y < 0) {
                    y = 0;
                }
                mScrollView.smoothScrollTo(0, y);
            }
        }
        // Cleared after every call, so only the first row opened by the countdown can cause a
        // scroll.
        startFirstQuestion = false;

        // A submitted question still gets the panel, but without its recording and progress parts.
        if (isSubmit) {
            fucView.findViewById(R.id.speech_box).setVisibility(View.GONE);
            fucView.findViewById(R.id.ll_seek).setVisibility(View.GONE);
        }
        functionView = fucView;
    }

    /**
     * Drives the progress bar by setting elapsed ms on each tick; e.g. time 30 with 27,000 ms left
     * shows 3,000 of 30,000. On finish it stops the evaluator.
     */
    private void startAnswerCountDown(final int time) {
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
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
     * Builds a pulsing effect: a 1.0 to 1.5 scale around the centre and a fade from 1 to 0, both
     * over 2 s and repeating without end, attached to the view with setAnimation.
     */
    private void setAnim(View view) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f
        );
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(2000);
        scaleAnimation.setDuration(2000);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        view.setAnimation(animationSet);
    }


    /**
     * Marks the question submitted and hides recording. Marked questions with no mResult, or
     * teacher viewing, only show the analysis and video. Otherwise it sums row scores into the qs
     * score, joins the text scores with "#@", sets isRight from the mean evaluator overall,
     * notifies the upload listener and shows the analysis, with video for wrong answers.
     */
    @Override
    protected void onCheckQuestion(boolean isUploadDialog, OnUploadListener mOnUploadListener) {
        if (options == null) return;
        isSubmit = true;
        if (functionView != null) {
            functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
        }
        // && binds tighter than ||, so this reads (mTf set and mResult empty) or teacher viewing.
        if (!TextUtils.isEmpty(mTf) && TextUtils.isEmpty(mResult) || mQuestionItem.isTeacherLookQuestion()) {
            isSubmit = true;
            addExpressAnalysisView(false, answers, keywords);
            if (isShowVideo) {
                llVideoExplain.setVisibility(View.VISIBLE);
            }
        } else {
            mQuestionItem.setAnswer(true);
            if (qsScoreMap.size() > 0) {

                // Sums the banded scores; e.g. rows scored 4.0 and 2.5 give 6.5.
                Double score = 0d;
                for (Integer integer : qsScoreMap.keySet()
                ) {
                    score += qsScoreMap.get(integer);
                }
                mQuestionItem.setQsScore(score);
            }
            if (qaAnswerScoresMaps.size() > 0) {
                Set<Integer> keys = qaAnswerScoresMaps.keySet();
                StringBuilder answerScore = new StringBuilder();
                // Looks up keys 0 to size - 1, so the string follows row order; e.g. {0:"4.0",
                // 1:"0"} gives "4.0#@0#@". An index missing from the map appends "null".
                for (int i = 0; i < keys.size(); i++) {
                    answerScore.append(qaAnswerScoresMaps.get(i)).append("#@");
                }
                mQuestionItem.setQaAnswerScores(answerScore.toString());
            }
            // Rows without a result add nothing but still count in the divisor: two rows at 80 and
            // one unanswered give 160 / 3, about 53.3, so the question is not right.
            float percent = 0;
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getSpeechResult() == null) continue;
                percent += options.get(i).getSpeechResult().getOverall();
            }
            mQuestionItem.setRight(percent / options.size() >= 60f ? true : false);
            if (mOnUploadListener != null) {
                //数据同步
                mOnUploadListener.onUploadEnd();
            }
            if (!mQuestionItem.isRight() && isShowVideo) {
                llVideoExplain.setVisibility(View.VISIBLE);
            }
            // The analysis view gets true only when an upload listener was passed in.
            addExpressAnalysisView(mOnUploadListener == null ? false : true, answers, keywords);
        }
        showCheckBtn();
        showNextBottom();
        showAnswerCard();
    }

    /**
     * Scores the open row, stores its score and uploads its recording. The overall is cut to an
     * int and banded: up to 30 gives 0, under 60 half, under 80 80%, under 90 90%, else full; e.g.
     * 72 on a 5-point row gives 4.0. After upload it appends "score!!!path" to the answer and then
     * opens the next row, or on the last row fills unanswered rows with 0 and shows the results
     * buttons.
     */
    private void uploadOss() {
        mUserAnswerId = "";
        ArrayList<String> uploads = new ArrayList<>();
        // Without an evaluator there is no recording path, so nothing is stored or uploaded.
        if (mySpeech == null) return;
        String answerPath = mySpeech.getEvaluatorPath(options.get(mCurrentPosition).getItem().getId());
        double scorePercent = 0;
        SpeechResult result = options.get(mCurrentPosition).getSpeechResult();
        if (result != null) {
            int overall = (int) options.get(mCurrentPosition).getSpeechResult().getOverall();
            double totalScore = options.get(mCurrentPosition).getItem().getScoreVal();
            if (overall <= 30) {
                scorePercent = 0;
            } else if (overall < 60) {
                scorePercent = (totalScore * 0.5);
            } else if (overall < 80) {
                scorePercent = (totalScore * 0.8);
            } else if (overall < 90) {
                scorePercent = (totalScore * 0.9);
            } else {
                scorePercent = totalScore;
            }
        }

        // Returning here stores no score and leaves the open row in place, so the learner can
        // record again.
        long size = FileHelper.getFileSize(new File(answerPath));
        //防止录音出错
        if (size == 0) return;

        // Recorded once the recording is usable, so a repeated result for this row in onResult
        // skips a second upload.
        uploadPosition = mCurrentPosition;

        uploads.add(answerPath);
        // Rounded to one decimal; e.g. 0.8 * 3 = 2.4000000000000004 becomes 2.4, and 0 formats as
        // ".0", which still parses to 0.0.
        final double answerScore = Double.valueOf(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(scorePercent));
        // Both maps are keyed by row index, so recording a row again replaces its score rather
        // than adding one.
        qsScoreMap.put(mCurrentPosition, answerScore);
        qaAnswerScoresMaps.put(mCurrentPosition, answerScore + "");

        uploadAnswer(uploads, 2, new UpLoadProgressDialog.OnUploadComplete() {
            @Override
            public void onComplete(boolean isCancel, LinkedHashMap<String, String> uploadPaths, List<String> upladLists) {
                //是否取消
                if (isCancel) {
                    // On cancel the dialog offers a retry that reruns uploadOss for the row still
                    // open; the score already put in the maps stays either way.
                    ConfirmDialog.showDialog(mActivity, "用户取消上传", "是否重新上传？", "取消", "重新上传",
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public boolean doRightBtn() {
                                    uploadOss();
                                    return true;
                                }

                                @Override
                                public boolean doLeftBtn() {
                                    return true;
                                }
                            });
                } else {
                    // An empty failure list means every path uploaded, so one "score!!!path" entry
                    // is added per uploaded path.
                    if (upladLists == null || upladLists.size() == 0) {
                        for (String key : uploadPaths.keySet()
                        ) {
                            addUserAnswer(answerScore + "!!!" + uploadPaths.get(key), answerScore + "!!!" + uploadPaths.get(key));
                        }
                    } else {
                        //录音上传失败问题，继续下一题
                        addUserAnswer(answerScore + "!!!", answerScore + "!!!");
                    }
                    // The saved answer is refreshed after every row, not only after the last.
                    mQuestionItem.setUserAnswer(getUserAnswerStr());
                    // Only the last row finishes the question; earlier rows move on to the next.
                    isFinish = mCurrentPosition == options.size() - 1;
                    if (isFinish) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        final OptionViewItem viewItem = options.get(mCurrentPosition);
                        if (viewItem != null) {
                            LinearLayout ll = (LinearLayout) viewItem.getView().findViewById(R.id.function_box);
                            ll.removeAllViews();
                            viewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                            mCurrentPosition = -1;
                        }
                        // Every row without a speech result gets a "0" answer entry, a "0" score
                        // text and an unanswered label; rows with a tv_answer_status view use it,
                        // others restyle their speech_content text.
                        for (int k = 0; k < options.size(); k++) {
                            final OptionViewItem optionViewItem = options.get(k);
                            if (optionViewItem == null) continue;
                            if (optionViewItem.getSpeechResult() == null) {
                                addUserAnswer("0", "0");
                                mQuestionItem.setUserAnswer(getUserAnswerStr());
                                qaAnswerScoresMaps.put(k, "0");
                                TextView textView = optionViewItem.getView().findViewById(R.id.speech_content);
                                TextView tvAnswerStatus = optionViewItem.getView().findViewById(R.id.tv_answer_status);
                                if (tvAnswerStatus != null) {
                                    tvAnswerStatus.setText("未作答");
                                    tvAnswerStatus.setVisibility(View.VISIBLE);
                                } else {
                                    if (textView == null) {
                                        // A row with neither view gets a detached TextView, so the
                                        // styling below never works on null.
                                        textView = new TextView(mActivity);
                                    }
                                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    // The label is rebuilt from k + 1 and the HTML-decoded
                                    // content, matching the numbering set in initOptions.
                                    String name = k + 1 + "." + Utils.fromHtml(optionViewItem.getItem().getContent());
                                    double t = optionViewItem.getItem().getScoreVal();
                                    String score = Utils.isContainDecimal(t) ? " (" + t + "分) " : " (" + ((int) t) + "分) ";
                                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                                        score = "";
                                    }
                                    SpannableString spannableString = new SpannableString(name + score + "未作答");
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(22)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6D50")), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(18)), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#37CE8D")), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(16)), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    textView.setText(spannableString);
                                }
                                LinearLayout ll = (LinearLayout) optionViewItem.getView().findViewById(R.id.function_box);
                                ll.removeAllViews();
                                optionViewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                                mCurrentPosition = -1;
                            }
                        }
                        showCheckBtn();
                        showNextBottom();
                        showAnswerCard();
                    }
                    // Not the last row: the answer timer is cancelled before the next row opens,
                    // so it cannot stop the new recording.
                    if (!isFinish) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        startNext(mCurrentPosition + 1);
                    }
                }
            }

        });
    }

    /**
     * Drives the replay animation from player status codes: 2 restarts it, 3 and 4 pause it, and 5
     * pauses and releases it so the next replay tap builds a new one. Errors and buffering updates
     * are ignored.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int code, Object... objects) {
            switch (code) {
                case 2:
                    if (replayAnimation != null) {
                        replayAnimation.restartAnimation();
                    }
                    break;
                case 3:
                case 4:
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
        public void audioPlayerError(int code, int extra, Object... objects) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int i, Object... objects) {

        }
    };
    /**
     * Same mapping for the prompt animation: 2 restarts it, 3 and 4 pause it, and 5 releases it
     * and clears the field.
     */
    AudioPlayerListener audioSysPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int code, Object... objects) {

            switch (code) {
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

        @Override
        public void audioPlayerError(int i, int i1, Object... objects) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int i, Object... objects) {

        }
    };
    /**
     * audioPlayer replays the learner's uploaded recordings and sysAudioPlayer plays the prompt
     * audio; both are created on first use and released in detoryViewAndThing.
     */
    private AudioPlayer audioPlayer, sysAudioPlayer;
    private FrameAnimation replayAnimation, sysPlayAnimation;

    /**
     * Plays, toggles or switches replay of a recording, with the same rules as playSysAudio: a new
     * path starts from a 200 ms timer, the same path toggles, and offline it shows a toast and
     * pauses the animation.
     */
    public void playReplayAudio(String path) {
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
            audioPlayer.setPath(path);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if (audioPlayer != null) audioPlayer.play();
                }
            }.start();

        } else {
            // Replaying the same recording pauses it if playing and resumes it otherwise; a
            // different recording pauses the current one first.
            if (audioPlayer.getPlayPath().equals(path)) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            } else {
                audioPlayer.pause();
                audioPlayer.setPath(path);
                new CountDownTimer(200, 200) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        if (audioPlayer != null) audioPlayer.play();
                    }
                }.start();
            }
        }
    }

    //录音监听
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {

        }

        // Handles an evaluator result only while recording. It stops the answer timer, labels the
        // open row as answered, stores the result unless the row was already uploaded, and then
        // uploads. For a row already uploaded it opens the next row instead.
        @Override
        public void onResult(SpeechResult result) {
            // Results arriving after the fragment was hidden, or after an error cleared the flag,
            // are dropped.
            if (!isEvaluatoring) return;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            isEvaluatoring = false;

            if (mRecordBtn != null)
                mRecordBtn.onToggleRecordingAnim(false);

            if (mCurrentPosition != -1) {
                final OptionViewItem item = options.get(mCurrentPosition);
                TextView text = item.getView().findViewById(R.id.speech_content);
                TextView tvAnswerStatus = item.getView().findViewById(R.id.tv_answer_status);
                // When the row has a tv_answer_status view it shows the answered status there;
                // otherwise the speech_content label is rebuilt with name, score and an answered
                // part.
                if (tvAnswerStatus != null) {
                    tvAnswerStatus.setText("已作答");
                    tvAnswerStatus.setVisibility(View.VISIBLE);
                } else {
                    if (text == null) {
                        text = new TextView(mActivity);
                    }
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    // The row number is mCurrentPosition + 1, matching the 1-based labels from
                    // initOptions.
                    String name = mCurrentPosition + 1 + "." + Utils.fromHtml(item.getItem().getContent());
                    double t = item.getItem().getScoreVal();
                    String score;
                    if (mQuestionItem.isHideScore() && !Common.isTeacherOrVip()) {
                        score = "";
                    } else {
                        score = Utils.isContainDecimal(t) ? " (" + t + "分) " : " (" + ((int) t) + "分) ";
                    }
                    SpannableString spannableString = new SpannableString(name + score + "已作答");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(22)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6D50")), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(18)), name.length(), name.length() + score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#37CE8D")), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(16)), name.length() + score.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.setText(spannableString);
                }
                // The result is stored only for a row not yet uploaded, so a second result for the
                // same row keeps the first one.
                if (uploadPosition != mCurrentPosition) {
                    item.setSpeechResult(result);
                }
            }
            // A new row is uploaded; a row already uploaded skips straight to the next row unless
            // the question is finished.
            if (uploadPosition != mCurrentPosition)
                uploadOss();
            else {
                if (!isFinish) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    startNext(mCurrentPosition + 1);
                }
            }
        }

        @Override
        public void onUpdate(int i) {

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

        // Releases the recording state, cancels the answer timer and shows the evaluator's message;
        // the row stays open.
        @Override
        public void onError(int i, String s) {
            isEvaluatoring = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (mRecordBtn != null)
                mRecordBtn.onToggleRecordingAnim(false);

            showToast(s);

        }
    };

    //切换界面停止播放
    @Override
    protected void onUserInvisible() {
        // Cancels any recording without a result and resets progress, stops both timers and pauses
        // both players. For a finished question the read prompt is hidden too.
        super.onUserInvisible();

        if (mySpeech != null) {
            mySpeech.cancel();
            isEvaluatoring = false;
            if (seekBar != null)
                seekBar.setProgress(0);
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
        if (sysAudioPlayer != null) {
            sysAudioPlayer.pause();
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // On later visits to an unfinished question the read prompt is reused or rebuilt and the 3
        // s delay plus read countdown restart. startCountDown opens the first row only when
        // mCurrentPosition is -1, so a row left open keeps its place.
        if (!isFinish && mQuestionItem != null && mQuestionItem.getReadTime() != 0 && isTeacherAnswer) {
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
        // Caption audio plays again on every return to an unfinished question.
        if (!isFinish && mQuestionItem != null && !TextUtils.isEmpty(mQuestionItem.getCaptionMp3())) {
            playAudio(mQuestionItem.getCaptionMp3());
        }
    }

    @Override
    public void onPause() {
        // Pauses both players without releasing them, so playback can resume after the pause.
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (sysAudioPlayer != null) {
            sysAudioPlayer.pause();
        }
    }

    @Override
    protected void detoryViewAndThing() {
        // Releases the evaluator, animations, players and timers and clears each field, so
        // playSysAudio and playReplayAudio would create fresh players on their next call.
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

    @Override
    protected int getContentViewLayoutID() {
        // Layout shared by the base question fragment; the header, flex boxes and scroll view used
        // here come from it.
        return R.layout.question_bank_base_new_fragment;
    }

    /**
     * Left empty, so a reset request leaves the saved answer and both score maps as they are.
     */
    @Override
    protected void onResetUserAnswer() {

    }


    /**
     * Does nothing for this question type; answers are written row by row in uploadOss and marked
     * in onCheckQuestion.
     */
    @Override
    protected void onSaveQuestion(OnUploadListener mOnUploadListener) {

    }
}
