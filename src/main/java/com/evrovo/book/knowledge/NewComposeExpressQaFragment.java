/*
 * Shows a spoken-answer question made of several child questions, records the learner's answer to
 * each through MySpeech keyword evaluation, and turns the scores into stars, stored history and an
 * uploaded answer. onFirstUserVisible sets up the speech instance and then calls initQuestion.
 * initQuestion loads saved results through checkHistoryData before initOptions builds one
 * OptionViewItem per child, so those results show as scores. Only one child at a time holds the
 * recording panel built by addFunctionView: mCurrentPosition names that child, and isEvaluatoring
 * blocks switching, playing and re-recording until speechListener reports. Two AudioPlayers, one
 * for question audio and one for recordings, each drive a FrameAnimation through their listeners,
 * and onCheckQuestion ends the flow by uploading or showing the analysis.
 */
package com.evrovo.book.knowledge;

import android.Manifest;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.exercises.model.ListenExerciseViewItem;
import com.evrovo.book.questionbank.bean.OptionViewItem;
import com.evrovo.book.questionbank.model.IQuestionView;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.framework.database.bean.SpeechResultInfo;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * options, mCurrentPosition, mQuestionItem, mTf, mResult, the flexboxes, isSubmit and the upload
 * helpers are not declared here; they come from NewBaseQuestionFragment and are shared with it.
 */
public class NewComposeExpressQaFragment extends NewBaseQuestionFragment {

    /**
     * Set true when a recording starts. It is cleared by onResult, onError, the no-keyword abort,
     * a thrown exception or onUserInvisible. While it is true, taps that switch child or play
     * question audio are refused, and the record button stops the evaluator instead of starting
     * one.
     */
    private boolean isEvaluatoring = false;
    /**
     * Record button, progress bar and playback icon belong to the panel most recently attached by
     * addFunctionView; each new panel replaces them, and the child tap handler clears seekBar and
     * functionPlayCb when it removes a panel.
     */
    private RecordButton mRecordBtn;
    /**
     * Answer timer from startAnswerCountDown; onResult cancels it on a result, and its onFinish
     * stops the evaluator when time runs out.
     */
    private CountDownTimer countDownTimer;
    private CountDownTimer readCountDownTimer;
    private SeekBar seekBar;
    private View functionView;
    /**
     * 回放录音的播放器
     */
    private AudioPlayer audioPlayer;
    /**
     * 播放系统声音的播放器
     */
    private AudioPlayer sysAudioPlayer;
    /**
     * Each animation is bound to the icon that started its playback, is recreated on every tap,
     * and is released and nulled when its player reports type 5.
     */
    private FrameAnimation replayAnimation;
    private FrameAnimation sysPlayAnimation;
    /**
     * Created lazily by checkHistoryData or saveSpeechInfo, whichever needs it first.
     */
    private SQLSpeechResultInfo sqlResultInfo;

    private TextView timeView;
    private ImageView ivReplay;
    /**
     * Read from HomeworkListenerUtils in initQuestion; when null, no history is loaded and
     * saveSpeechInfo stores nothing.
     */
    private HomeworkSubmitItem homeworkSubmitItem;
    /**
     * Gate for the tap handler on each child view; initQuestion sets it true only when the
     * question is not finished.
     */
    private boolean isCanAnswer;
    private List<List<List<String>>> keywords; // 三层：1.小题 2.选项 3.选项对应的关键字
    /**
     * Holds one entry per child that has options, each a list aligned with those options: the
     * content of a right option, or an empty string for a wrong one.
     */
    private List<List<String>> answers;
    /**
     * True when mTf is non-empty; a finished question gets replay icons instead of a recording
     * panel, and its caption audio does not auto-play.
     */
    private boolean isFinish; // 是否完成
    private ImageView functionPlayCb;
    private View readView;

    /**
     * 添加作答区域时，若其不可见则滚动到该位置
     */
    private boolean startFirstQuestion;

    /**
     * Packs the position and the question into the fragment arguments under the keys "position"
     * and "question".
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem item) {
        NewComposeExpressQaFragment fragment = new NewComposeExpressQaFragment();
        final Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("question", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View mRootView) {
        super.initViewsAndEvents(mRootView);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        // Any earlier session is discarded: the flag is cleared and the old MySpeech deleted
        // before a new one is bound to speechSavePath and speechListener, so results from the old
        // instance cannot reach this page.
        isEvaluatoring = false;
        // 清除之前的评测实例
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        // Adds 10 dp above and below the option area; dip2px converts that to pixels for the
        // screen density.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) optionFlexBox.getLayoutParams();
        lp.setMargins(0, Utils.dip2px(mActivity, 10), 0, Utils.dip2px(mActivity, 10));
        optionFlexBox.setLayoutParams(lp);
        // A measured width of zero means the flexbox has not been laid out yet, so initQuestion is
        // posted to run later on the UI queue instead of building rows into an unmeasured box.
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
     * Builds the whole question in order: history, header media, stem, child questions, finish
     * state. It then chooses which child gets the recording panel. It returns at once when there
     * is no question item.
     */
    private void initQuestion() {
        if (mQuestionItem == null) {
            return;
        }

        // History has to be loaded before initOptions, which reads resultMap to restore scores and
        // to move mCurrentPosition past saved children.
        homeworkSubmitItem = HomeworkListenerUtils.getInstance().getmSubmitItem();
        if (homeworkSubmitItem != null) {
            checkHistoryData();
        }

        isFinish = !TextUtils.isEmpty(mTf);
        // Scores are hidden on every child; each load method reads isHideScore when it builds its
        // view.
        mQuestionItem.setHideScore(true);
        mQuestionItem.setAutoPlayCaptionMp3(!isFinish);
        // When the caption's player reports onPause, both players of this fragment are paused too,
        // so caption audio never plays over question audio or a recording.
        addCaptionView(layoutHeader, mQuestionItem.getCaption(), 0, mQuestionItem.getCaptionMp3(), new OnPlayListener() {
            @Override
            public void onPause() {
                if (sysAudioPlayer != null) {
                    sysAudioPlayer.pause();
                }
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }
            }

            @Override
            public void onComplete() {

            }
        });

        // Each media kind that is present makes the header visible and adds its own view; the
        // checks run in a fixed order, so the header shows image, video, title audio, then title
        // image.
        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp4())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayVideoView(layoutHeader, mQuestionItem.getTitleMp4());
        }

        // Stem view items are added to questionFlexBox by type. Items of type 0 are counted into
        // nullCount, which the timer below subtracts from the flex line count.
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            questionFlexBox.setVisibility(View.INVISIBLE);
            int nullCount = 0;
            for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
                ListenExerciseViewItem viewItem = (ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i);
                if (viewItem.getViewType() == 0) {
                    ++nullCount;
                }
                addChildView(questionFlexBox, viewItem.getViewType(), viewItem.getDefaultValue());
            }
            final int nullLine = nullCount;
            // The stem stays INVISIBLE for 500 ms, and then the line count minus nullLine picks
            // the alignment. For example, 3 lines with 2 type-0 items gives 1, so the content is
            // centered, while 3 lines with none gives 3, so it starts at the left. The box is
            // shown only after that choice.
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

        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());
        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
        }


        // initOptions fills options, answers and keywords, which onCheckQuestion below reads.
        initOptions();
        initQuestionFinish();
        // An answer already exists, or a teacher opened the question to check or view it. Marking
        // it submitted makes onCheckQuestion show the analysis instead of uploading.
        if (!TextUtils.isEmpty(mTf) || mQuestionItem.isTeacherCheck() || mQuestionItem.isTeacherLookQuestion()) {
            isSubmit = true;
            onCheckQuestion(false, null);
            showAnalysisBtn();
        }
        // A finished question gets no recording panel, and isCanAnswer stays false, so taps on
        // children are ignored.
        isCanAnswer = false;
        if (isFinish) {
            return;
        }

        // With history, initOptions has moved mCurrentPosition to the child after the last saved
        // one, and the panel opens there if that index is within options. A resultMap that is
        // empty but not null takes the second branch, where the first child gets the panel when
        // mCurrentPosition is -1.
        if (resultMap != null && resultMap.size() > 0) {
            isCanAnswer = true;
            if (mCurrentPosition != -1 && mCurrentPosition < options.size()) {
                startFirstQuestion = true;
                addFunctionView(options.get(mCurrentPosition));
            }
        } else {
            isCanAnswer = true;
            if (mCurrentPosition == -1) {
                startFirstQuestion = true;
                addFunctionView(options.get(0));
                mCurrentPosition = 0;
            }
        }
    }

    /**
     * Saved results keyed by sentence id, which is the child question id. checkHistoryData fills
     * it from the database and saveSpeechInfo updates it. It stays null outside homework or after
     * isClearData deleted the rows.
     */
    Map<String, SpeechResultInfo> resultMap = null;

    /**
     * Row list behind resultMap; saveSpeechInfo replaces the row for a sentence id already
     * present, or appends a new one.
     */
    List<SpeechResultInfo> saveResultList;

    /**
     * Loads or deletes this user's saved results for this question in this homework. The key
     * infoId is the homework id, question id and current user id joined as text, the same key
     * saveSpeechInfo writes. When isClearData is set, the rows are deleted and resultMap stays
     * null.
     */
    private void checkHistoryData() {
        if (sqlResultInfo == null) {
            sqlResultInfo = new SQLSpeechResultInfo();
        }
        String infoId = homeworkSubmitItem.getHomeworkId() + mQuestionItem.getId() + GloableParams.getCurrUserId();
        if (mQuestionItem.isClearData()) {
            sqlResultInfo.delete(infoId);
        } else {
            saveResultList = sqlResultInfo.find("infoId =?", new String[]{infoId});
            if (saveResultList != null) {
                // 同一句有多条记录时保留最后一条
                resultMap = new LinkedHashMap<>(saveResultList.size());
                // Rows A(s1, 40) then B(s1, 85) leave s1 mapped to B, and the LinkedHashMap keeps
                // ids in the order they first appeared.
                for (int i = 0; i < saveResultList.size(); i++) {
                    resultMap.put(saveResultList.get(i).getSentenceId(), saveResultList.get(i));
                }
            }
        }
    }

    /**
     * Turns each child question into an OptionViewItem holding its view, its restored SpeechResult
     * and its evaluation keywords, and fills answers and keywords for the analysis. It also
     * decides whether the bottom bar offers only next or the add-answer action.
     */
    private void initOptions() {
        options = new ArrayList<>();

        List<String> scores = new ArrayList<>();
        List<String> resultUrls = new ArrayList<>();
        // mResult holds one entry per child, separated by ";", each shaped score!!!url as
        // uploadOss writes them. "85!!!a.mp3;;70!!!b.mp3" gives scores 85, empty, 70 and urls
        // a.mp3, empty, b.mp3. Parsing stops at whichever is shorter, the entries or the child
        // count.
        if (!TextUtils.isEmpty(mResult)) {
            String[] split = mResult.split(";");
            for (int j = 0; j < mQuestionItem.getQuestionChildList().size(); j++) {
                if (j >= split.length) {
                    break;
                }
                String s1 = split[j];
                if (TextUtils.isEmpty(s1) || !s1.contains("!!!")) {
                    scores.add("");
                    resultUrls.add("");
                } else {
                    String[] j1 = s1.split("!!!");
                    scores.add(j1[0]);
                    if (j1.length > 1) {
                        resultUrls.add(j1[1]);
                    } else {
                        resultUrls.add("");
                    }
                }
            }
        }

        keywords = new ArrayList<>();
        answers = new ArrayList<>();

        for (int i = 0; i < mQuestionItem.getQuestionChildList().size(); i++) {
            QuestionItem questionItem = (QuestionItem) mQuestionItem.getQuestionChildList().get(i);
            SpeechResult result = null;
            String score = "";
            // A saved result rebuilds a SpeechResult from the stored score and recording path, so
            // the child counts as answered. Each saved child moves mCurrentPosition to the next
            // one: with 3 children and saved results for the first two, it ends at 2, while a
            // saved last child leaves it unchanged.
            if (resultMap != null && resultMap.containsKey(questionItem.getId())) {
                SpeechResultInfo resultInfo = resultMap.get(questionItem.getId());
                if (resultInfo != null) {
                    result = new SpeechResult();
                    result.setOverall(resultInfo.getScore());
                    result.setAudioUrl(resultInfo.getEvaluationPath());
                    score = "" + resultInfo.getScore();

                    if (i + 1 < mQuestionItem.getQuestionChildList().size()) {
                        mCurrentPosition = i + 1;
                    }
                }
            }

            List<QuestionOptionItem> questionOptionItemList = questionItem.getQuestionOptionList();
            QuestionOptionItem itemQuestionItem = new QuestionOptionItem();
            itemQuestionItem.setId(questionItem.getId());
            // Every option's content goes into Lm and every option's keyword tags, right or wrong,
            // go into Key, and both are sent to the evaluator. Only right options keep their tags
            // in perAllKeys for the analysis. An option whose tag list is null adds nothing to
            // perAllKeys, so that list can be shorter than the options.
            if (questionOptionItemList != null && questionOptionItemList.size() > 0) {
                List<String> keyStr = new ArrayList<>();
                List<String> keyRight = new ArrayList<>();
                List<String> totalAllKeys = new ArrayList<>();
                List<List<String>> perAllKeys = new ArrayList<>();
                for (int j = 0; j < questionOptionItemList.size(); j++) {
                    keyStr.add(questionOptionItemList.get(j).getContent());
                    if (questionOptionItemList.get(j).isRight()) {
                        keyRight.add(questionOptionItemList.get(j).getContent());
                    } else {
                        keyRight.add("");
                    }
                    if (questionOptionItemList.get(j).getKeyWordTags() != null) {
                        totalAllKeys.addAll(questionOptionItemList.get(j).getKeyWordTags());
                        if (questionOptionItemList.get(j).isRight()) {
                            perAllKeys.add(questionOptionItemList.get(j).getKeyWordTags());
                        } else {
                            perAllKeys.add(new ArrayList<String>());
                        }
                    }
                }
                // A child with no options adds nothing here, so answers and keywords hold entries
                // only for children that have options.
                keywords.add(perAllKeys);
                answers.add(keyRight);
                // 这里传递的是关键字
                itemQuestionItem.setKey(totalAllKeys);
                itemQuestionItem.setLm(keyStr);

            }
            itemQuestionItem.setContent(questionItem.getTitle());
            itemQuestionItem.setContentImage(questionItem.getTitleImage());
            itemQuestionItem.setContentAudio(questionItem.getTitleMp3());
            itemQuestionItem.setAnswerTime(questionItem.getAnswerTime());
            itemQuestionItem.setScoreVal(questionItem.getScoreVal());
            // A score parsed from mResult replaces one taken from history for the same index, and
            // the stored url is passed through Common.getOssUrl before it becomes the replay
            // source.
            if (i < scores.size()) {
                score = scores.get(i);
            }

            String playR = "";
            if (i < resultUrls.size() && !TextUtils.isEmpty(resultUrls.get(i))) {
                playR = Common.getOssUrl(resultUrls.get(i));
            }
            // The label is the 1-based number and a dot, so index 0 shows "1."; the index is also
            // kept as the view's tag.
            View view = addSpokenView(itemQuestionItem, "" + (i + 1) + ".", score, playR);
            view.setTag(i);
            // Tapping a child moves the recording panel to it. The tap is ignored before answering
            // is allowed, on the child already active, and while recording, which shows a toast. A
            // playing recording is paused first, and the old panel is removed with its background
            // reset before addFunctionView builds the new one.
            view.setOnClickListener(v -> {
                if (!isCanAnswer) {
                    return;
                }

                int p = getViewIndex(v);
                if (p == -1 || mCurrentPosition == p) {
                    return;
                }
                OptionViewItem optionViewItem = options.get(p);
                if (optionViewItem == null) {
                    return;
                }

                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }

                if (isEvaluatoring) {
                    showToast("正在答题，请稍后...");
                    return;
                }

                // Clearing seekBar and functionPlayCb drops the references into the panel just
                // removed; addFunctionView assigns new ones.
                if (mCurrentPosition != -1) {
                    OptionViewItem viewItem = options.get(mCurrentPosition);
                    if (viewItem != null) {
                        LinearLayout ll = (LinearLayout) viewItem.getView().findViewById(R.id.function_box);
                        ll.removeAllViews();
                        viewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.transparent);
                        functionPlayCb = null;
                        seekBar = null;
                        mCurrentPosition = -1;
                    }
                }

                addFunctionView(optionViewItem);
                mCurrentPosition = p;
            });
            OptionViewItem optionViewItem = new OptionViewItem();
            optionViewItem.setSpeechResult(result);
            options.add(optionViewItem.setItem(itemQuestionItem).setView(view));
        }

        // With several children, the bottom bar first offers only the next action; onResult
        // switches it once every child has a result.
        if (mQuestionItem.getQuestionChildList().size() > 1) {
            mQuestionItem.setOnlyShowNext(true);
            showNextBottom();
        }

        // When resuming with a saved result for every child, for example 3 children and 3 saved
        // sentence ids, the add-answer action is enabled at once, just as onResult does after the
        // last recording.
        if (!isFinish && resultMap != null && resultMap.size() == mQuestionItem.getQuestionChildList().size()) {
            if (mQuestionItem.isOnlyShowNext()) {
                mQuestionItem.setOnlyShowNext(false);
            }
            mQuestionItem.setAddAnswer(true);
            showNextBottom();
        }
    }

    /**
     * 按内容类型创建口语题的小题视图
     */
    private View addSpokenView(QuestionOptionItem item, String no, String score, String resultUrl) {
        // The checks run from most media to least: all three, text with image, text with audio,
        // image with audio, then single kinds. Text alone and an empty item both fall to
        // loadContentAndImageInfo, which hides the picture when no image is set.
        String content = item.getContent();
        String contentImage = item.getContentImage();
        String contentAudio = item.getContentAudio();

        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentImage) && !TextUtils.isEmpty(contentAudio)) {  // 文本、音频、图片都存在
            return loadContentAndAudioAndImageInfo(item, no, score, resultUrl);
        } else if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentImage)) {  // 文本、图片都存在
            return loadContentAndImageInfo(item, no, score, resultUrl);
        } else if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentAudio)) {  // 文本、音频
            return loadContentAndAudioInfo(item, no, score, resultUrl);
        } else if (!TextUtils.isEmpty(contentImage) && !TextUtils.isEmpty(contentAudio)) {  // 音频、图片
            return loadContentAudioAndImageInfo(item, no, score, resultUrl);
        } else if (!TextUtils.isEmpty(content)) {  // 文本
            return loadContentAndImageInfo(item, no, score, resultUrl);
        } else if (!TextUtils.isEmpty(contentImage)) {  // 图片
            return loadContentImageInfo(item, no, score, resultUrl);
        } else if (!TextUtils.isEmpty(contentAudio)) {  // 音频
            return loadContentAudioInfo(item, no, score, resultUrl);
        }

        return loadContentAndImageInfo(item, no, score, resultUrl);
    }

    /**
     * 仅有音频和图片
     */
    private View loadContentAudioAndImageInfo(QuestionOptionItem item, String no, String score, String resultUrl) {
        // Image and audio without text: the picture at the fixed size shared by every image
        // layout, the number label, and a play button for the child's audio. Like every load
        // method, it adds the view to optionFlexBox at full width and returns it so initOptions
        // can attach the tap handler.
        View view = createViewById(R.layout.compose_express_qa_audio_image_item);
        ImageView pic_iv = view.findViewById(R.id.pic_iv);
        FitUtils.setWidthAndHeight(pic_iv, 234, 125);
        ImageLoaderUtil.getBitmap(mActivity, pic_iv, item.getContentImage());
        TextView titleScore =  view.findViewById(R.id.tv_sort);
        titleScore.setText(no);
        TextView tvScore =  view.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore()) {
            tvScore.setVisibility(View.INVISIBLE);
        }
        // Playing is refused while recording. Otherwise the recording player is paused and the old
        // play animation stopped, a new animation is bound to this icon, and playSysAudio plays
        // the audio. A second tap on the same audio toggles pause inside playSysAudio.
        view.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getContentAudio())) {
                    if (isEvaluatoring) {
                        showToast("正在录音!");
                        return;
                    }
                    pause();
                    pauseReplay();
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                    }
                    sysPlayAnimation = new FrameAnimation(mActivity, (ImageView)v, R.drawable.compose_green_play_anim, true);
                    playSysAudio(item.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        // Students reopening a finished question get a replay icon for their stored recording at
        // resultUrl. ivReplay is overwritten by each child built this way, so it ends up on the
        // last one.
        if (isFinish && !Common.isTeacherOrVip()) {
            view.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
            ivReplay = view.findViewById(R.id.iv_replay);
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(resultUrl)) {
                        pause();
                        pauseSysPlay();
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                        playReplayAudio(resultUrl);
                    } else {
                        showToast("音频不存在！");
                    }
                }
            });
        }
        // Stars appear only when a score came from history or mResult.
        if (!TextUtils.isEmpty(score)) {
            showStarInfo(score, view);
        }
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, lp);
        return view;
    }

    /**
     * 仅有音频
     */
    private View loadContentAudioInfo(QuestionOptionItem item, String no, String score, String resultUrl) {
        // Audio-only child: number label and play button, with no picture.
        View view = createViewById(R.layout.compose_express_qa_audio_item);
        TextView titleScore =  view.findViewById(R.id.tv_sort);
        titleScore.setText(no);
        TextView tvScore =  view.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore()) {
            tvScore.setVisibility(View.INVISIBLE);
        }
        // The play tap is handled the same way as in the image-and-audio layout, including the
        // refusal while recording.
        view.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getContentAudio())) {
                    if (isEvaluatoring) {
                        showToast("正在录音!");
                        return;
                    }
                    pause();
                    pauseReplay();
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                    }
                    sysPlayAnimation = new FrameAnimation(mActivity, (ImageView)v, R.drawable.compose_green_play_anim, true);
                    playSysAudio(item.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        // Replaying the stored recording pauses question audio first, so the two players do not
        // sound together.
        if (isFinish && !Common.isTeacherOrVip()) {
            view.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
            ivReplay = view.findViewById(R.id.iv_replay);
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(resultUrl)) {
                        pause();
                        pauseSysPlay();
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                        playReplayAudio(resultUrl);
                    } else {
                        showToast("音频不存在！");
                    }
                }
            });
        }
        // An empty score leaves the star row in its layout state.
        if (!TextUtils.isEmpty(score)) {
            showStarInfo(score, view);
        }
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, lp);
        return view;
    }

    /**
     * The question-audio player is paused only when a play animation exists. After the player has
     * reported type 5, the animation is null and the player is left alone.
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
     * Same rule for recordings: audioPlayer is paused only while replayAnimation exists.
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
     * Plays question audio on sysAudioPlayer, creating it on first use. For the url already
     * loaded, it toggles between pause and play. For a new url, it pauses, loads the url and
     * starts playback 200 ms later from a one-shot timer. With no network, it stops the animation
     * the caller just created and returns without touching the player.
     */
    private void playSysAudio(final String url) {
        if (sysAudioPlayer == null) {
            sysAudioPlayer = new AudioPlayer(mActivity, audioSysPlayerListener);
        }
        // 判断网络
        if (!Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            if (sysPlayAnimation != null) {
                sysPlayAnimation.pauseAnimation();
            }
            return;
        }
        // 播放
        if (TextUtils.isEmpty(sysAudioPlayer.getPlayPath())) {
            sysAudioPlayer.setPath(url);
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
            if (sysAudioPlayer.getPlayPath().equals(url)) {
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
     * 仅有图片
     */
    private View loadContentImageInfo(QuestionOptionItem item, String no, String score, String resultUrl) {
        // Image-only child: with no audio there is nothing to play, so it shows only the number,
        // the picture, the optional replay icon and stars.
        View view = createViewById(R.layout.compose_express_qa_image_item);
        ImageView pic_iv = view.findViewById(R.id.pic_iv);
        TextView titleScore =  view.findViewById(R.id.tv_sort);
        TextView tvScore =  view.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore()) {
            tvScore.setVisibility(View.INVISIBLE);
        }
        titleScore.setText(no);
        FitUtils.setWidthAndHeight(pic_iv, 234, 125);
        ImageLoaderUtil.getBitmap(mActivity, pic_iv, item.getContentImage());
        // A finished question still offers a replay of the stored recording here, even though the
        // child has no audio of its own.
        if (isFinish && !Common.isTeacherOrVip()) {
            view.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
            ivReplay = view.findViewById(R.id.iv_replay);
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(resultUrl)) {
                        pause();
                        pauseSysPlay();
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                        playReplayAudio(resultUrl);
                    } else {
                        showToast("音频不存在！");
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(score)) {
            showStarInfo(score, view);
        }
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, lp);
        return view;
    }

    /**
     * Turns score text into three stars on the view's ll_star row. Text that is not numeric counts
     * as 0 and shows the lowest tier, and empty text shows nothing. Star 1 is changed only below
     * 20; otherwise it keeps the layout's image.
     */
    private void showStarInfo(String score, View view) {
        double val = 0;
        if (!TextUtils.isEmpty(score) && Utils.isAnyNumeric2(score)) {
            val = Double.parseDouble(score);
        }
        if (!TextUtils.isEmpty(score)) {
            ImageView iv1 = view.findViewById(R.id.iv_star_1);
            ImageView iv2 = view.findViewById(R.id.iv_star_2);
            ImageView iv3 = view.findViewById(R.id.iv_star_3);
            view.findViewById(R.id.ll_star).setVisibility(View.VISIBLE);
            // For example, "75" falls in the 70 to 80 tier, so iv2 gets star1 and iv3 star2, while
            // "85" gives iv2 star1 and iv3 half_star, and "95" gives star1 on both.
            if (val < 20) {
                iv1.setImageResource(R.drawable.question_spoke_score_star2);
                iv2.setImageResource(R.drawable.question_spoke_score_star2);
                iv3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (val < 60) {
                iv2.setImageResource(R.drawable.question_spoke_score_star2);
                iv3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (val < 70) {
                iv2.setImageResource(R.drawable.question_spoke_score_half_star);
                iv3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (val < 80) {
                iv2.setImageResource(R.drawable.question_spoke_score_star1);
                iv3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (val < 90) {
                iv2.setImageResource(R.drawable.question_spoke_score_star1);
                iv3.setImageResource(R.drawable.question_spoke_score_half_star);
            } else {
                iv2.setImageResource(R.drawable.question_spoke_score_star1);
                iv3.setImageResource(R.drawable.question_spoke_score_star1);
            }
        }
    }

    /**
     * 文本，可带图片
     */
    private View loadContentAndImageInfo(QuestionOptionItem item, String no, String score, String resultUrl) {
        // Text child, with the picture shown only when an image is set. The number and text are
        // rendered as HTML in one line, separated by a space. This layout has no score label and
        // no play button.
        View view = createViewById(R.layout.compose_express_qa_item);
        ImageView pic_iv = view.findViewById(R.id.pic_iv);
        if (!TextUtils.isEmpty(item.getContentImage())) {
            pic_iv.setVisibility(View.VISIBLE);
            FitUtils.setWidthAndHeight(pic_iv, 234, 125);
            ImageLoaderUtil.getBitmap(mActivity, pic_iv, item.getContentImage());
        } else {
            pic_iv.setVisibility(View.GONE);
        }
        TextView titleScore =  view.findViewById(R.id.speech_content);
        titleScore.setText(Utils.fromHtml(no + " " +item.getContent()));
        // Here the replay icon is the only audio control the child has.
        if (isFinish && !Common.isTeacherOrVip()) {
            view.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
            ivReplay = view.findViewById(R.id.iv_replay);
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(resultUrl)) {
                        pause();
                        pauseSysPlay();
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                        playReplayAudio(resultUrl);
                    } else {
                        showToast("音频不存在！");
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(score)) {
            showStarInfo(score, view);
        }
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, lp);
        return view;
    }

    /**
     * 文本、音频，左文右音。
     */
    private View loadContentAndAudioInfo(QuestionOptionItem item, String no, String score, String resultUrl) {
        // Text and audio child. The number and text are joined without a space, so "1." and
        // "Hello" render as "1.Hello".
        View view = createViewById(R.layout.compose_express_qa_text_audio_item);
        TextView titleScore =  view.findViewById(R.id.tv_sort);
        titleScore.setText(Utils.fromHtml(no + item.getContent()));
        TextView tvScore =  view.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore()) {
            tvScore.setVisibility(View.INVISIBLE);
        }
        // Play follows the same rules as the other audio layouts: refused while recording, other
        // audio paused, and a new animation on this icon.
        view.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getContentAudio())) {
                    if (isEvaluatoring) {
                        showToast("正在录音!");
                        return;
                    }
                    pause();
                    pauseReplay();
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                    }
                    sysPlayAnimation = new FrameAnimation(mActivity, (ImageView)v, R.drawable.compose_green_play_anim, true);
                    playSysAudio(item.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        // The replay icon and its label appear only for students on finished questions; teachers
        // and VIP users do not get them.
        if (isFinish && !Common.isTeacherOrVip()) {
            view.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
            ivReplay = view.findViewById(R.id.iv_replay);
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(resultUrl)) {
                        pause();
                        pauseSysPlay();
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                        playReplayAudio(resultUrl);
                    } else {
                        showToast("音频不存在！");
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(score)) {
            showStarInfo(score, view);
        }
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, lp);
        return view;
    }

    /**
     * 文字音频图片
     */
    private View loadContentAndAudioAndImageInfo(QuestionOptionItem item, String no, String score, String resultUrl) {
        // All three kinds: a picture at the shared fixed size, HTML text after the number, and a
        // play button for the child's audio.
        View view = createViewById(R.layout.compose_exqa_text_audio_image_item);
        ImageView pic_iv = view.findViewById(R.id.pic_iv);
        FitUtils.setWidthAndHeight(pic_iv, 234, 125);
        ImageLoaderUtil.getBitmap(mActivity, pic_iv, item.getContentImage());
        TextView titleScore =  view.findViewById(R.id.tv_sort);
        titleScore.setText(Utils.fromHtml(no + item.getContent()));
        TextView tvScore =  view.findViewById(R.id.tv_title_score);
        if (mQuestionItem.isHideScore()) {
            tvScore.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getContentAudio())) {
                    if (isEvaluatoring) {
                        showToast("正在录音!");
                        return;
                    }
                    pause();
                    pauseReplay();
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                    }
                    sysPlayAnimation = new FrameAnimation(mActivity, (ImageView)v, R.drawable.compose_green_play_anim, true);
                    playSysAudio(item.getContentAudio());
                } else {
                    showToast("音频不存在！");
                }
            }
        });
        // Replay here pauses question audio and stops any earlier replay animation before starting
        // the stored recording.
        if (isFinish && !Common.isTeacherOrVip()) {
            view.findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
            ivReplay = view.findViewById(R.id.iv_replay);
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(resultUrl)) {
                        pause();
                        pauseSysPlay();
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        replayAnimation = new FrameAnimation(mActivity, (ImageView) v, R.drawable.chinese_recita_replay_anim, true);
                        playReplayAudio(resultUrl);
                    } else {
                        showToast("音频不存在！");
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(score)) {
            showStarInfo(score, view);
        }
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, lp);
        return view;
    }

    /**
     * Builds the recording panel inside the given child's function_box: record button, time label,
     * progress bar and playback icon. It wires recording through mySpeech and scrolls to the panel
     * on first display. The caller removes any earlier panel and sets mCurrentPosition.
     */
    private void addFunctionView(OptionViewItem optionViewItem) {
        // A missing answer time becomes 20 seconds and is written back into the item, so the
        // label, timer, progress bar and evaluator all use the same value.
        if (optionViewItem.getItem().getAnswerTime() == 0) {
            optionViewItem.getItem().setAnswerTime(20);
        }
        optionViewItem.getView().findViewById(R.id.ll_container).setBackgroundResource(R.color.white);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = createViewById(R.layout.compose_express_qa_function_item);
        mRecordBtn = view.findViewById(R.id.record_btn);
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setClickable(false);
        seekBar.setEnabled(false);
        TextView timeView = view.findViewById(R.id.tv_time);
        timeView.setText("" + optionViewItem.getItem().getAnswerTime() + "S");
        // The maximum is in milliseconds to match the timer: 20 s gives 20000, and each one-second
        // tick moves the bar by about 1000.
        seekBar.setMax(optionViewItem.getItem().getAnswerTime() * 1000);                 // 进度条最大进度
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Record tap: a network check and a record-permission check come first. While
                // recording, the tap ends the evaluation. Otherwise it silences every player and
                // starts a timed keyword evaluation for the child at mCurrentPosition.
                if (!Utils.isNetworkAvailable(mActivity)) {
                    showToast("网络连接失败，请检查后重新再试。");
                    return;
                }
                if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    return;
                }
                if (isEvaluatoring) {
                    mySpeech.stopEvaluator();
                } else {
                    if (mRecordBtn != null) {
                        mRecordBtn.onToggleRecordingAnim(true);
                    }
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                    pause();
                    pauseSysPlay();
                    hideCheckBtn();
                    hideAgainBtn();
                    if (mTitleAudioPlayer != null) {
                        mTitleAudioPlayer.pause();
                    }
                    // The item is read again from options at mCurrentPosition instead of using the
                    // method parameter.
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
                        // 未在评测时才开始录音评测
                        if (functionView != null) {
                            // The playback box is hidden during recording and shown again by
                            // onResult.
                            functionView.findViewById(R.id.speech_play_box).setVisibility(View.GONE);
                        }
                        // The timer starts before the request is built; the no-keyword path below
                        // cancels it again.
                        startAnswerCountDown(optionViewItem.getItem().getAnswerTime());
                        try {
                            // Clearing the old result makes this child count as unanswered until a
                            // new non-zero score arrives, which keeps the add-answer check in
                            // onResult honest.
                            optionViewItem.setSpeechResult(null);
                            // 开始评测
                            isEvaluatoring = true;

                            //  评测内容
                            JSONArray content = new JSONArray();
                            // 关键字
                            if (optionViewItem.getItem().getKey().size() == 0) {
                                // With no keywords to score against, the toast is shown and the
                                // flag, timer and button animation are all rolled back before
                                // returning.
                                showToast("题目未设置关键字信息！");
                                isEvaluatoring = false;
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                if (mRecordBtn != null) {
                                    mRecordBtn.onToggleRecordingAnim(false);
                                }
                                return;
                            }
                            // Keywords are sent as a JSON array of objects with one "text" field
                            // each, so apple and pear become [{"text":"apple"},{"text":"pear"}].
                            // The option contents go out the same way as the second array.
                            for (int i = 0; i < optionViewItem.getItem().getKey().size(); i++) {
                                JSONObject itemKey = new JSONObject();
                                itemKey.put("text", optionViewItem.getItem().getKey().get(i));
                                content.put(itemKey);
                            }

                            JSONArray otherContent = new JSONArray();
                            for (int i = 0; i < optionViewItem.getItem().getLm().size(); i++) {
                                JSONObject itemKey = new JSONObject();
                                itemKey.put("text", optionViewItem.getItem().getLm().get(i));
                                otherContent.put(itemKey);
                            }

                            // Evaluation runs under the child id with the limit in milliseconds.
                            // The same id later names the recording file through getEvaluatorPath,
                            // which saveSpeechInfo and playback both read.
                            mySpeech.startEvaluator(2, optionViewItem.getItem().getId(), content, otherContent, optionViewItem.getItem().getAnswerTime() * 1000);
                        } catch (Exception e) {
                            isEvaluatoring = false;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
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

        // The playback box is shown from the start only when the child already has a result,
        // whether restored or new.
        if (optionViewItem.getSpeechResult() != null) {
            view.findViewById(R.id.speech_play_box).setVisibility(View.VISIBLE);
        }

        functionPlayCb = view.findViewById(R.id.speech_cb_play);
        // Playback first tries the local recording file for this child. If that file is missing,
        // it plays the result's audio url, and otherwise it asks for a recording first. A fast
        // second tap is ignored, and question audio is paused before playing.
        functionPlayCb.setOnClickListener(v -> {
            if (BtnClickUtils.isFastDoubleClick()) {
                return;
            }
            if (mCurrentPosition == -1) return;
            OptionViewItem optionViewItemLi = options.get(mCurrentPosition);
            if (optionViewItemLi == null) {
                return;
            }
            pause();
            pauseSysPlay();
            functionPlayCb = (ImageView) v;

            // The previous replay animation is released so that the new one binds to this icon.
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
                replayAnimation.release();
                replayAnimation = null;
            }
            if (mySpeech != null && FileHelper.fileIsExists(mySpeech.getEvaluatorPath(optionViewItemLi.getItem().getId()))) {
                replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                playReplayAudio(mySpeech.getEvaluatorPath(optionViewItemLi.getItem().getId()));
            } else if (optionViewItemLi.getSpeechResult() != null) {
                replayAnimation = new FrameAnimation(mActivity, functionPlayCb, R.drawable.chinese_recita_replay_anim, true);
                playReplayAudio(optionViewItemLi.getSpeechResult().getAudioUrl());
            } else {
                showToast("请先评测~");
            }
        });
        LinearLayout ll = (LinearLayout) optionViewItem.getView().findViewById(R.id.function_box);
        ll.addView(view, layoutParams);
        // Only for the first panel: if no part of the child's container is visible inside the
        // scroll view, it scrolls to the panel's y position in the window, clamped at 0.
        Rect mRect = new Rect();
        mScrollView.getHitRect(mRect);
        View childView = optionViewItem.getView().findViewById(R.id.ll_container);
        if (startFirstQuestion && !childView.getLocalVisibleRect(mRect)) {
            int location[] = new int[2];
            ll.getLocationInWindow(location);
            int y = location[1];
            if (y < 0) {
                y = 0;
            }
            mScrollView.smoothScrollTo(0, y);
        }
        // Cleared so that panels opened later by taps do not scroll the page.
        startFirstQuestion = false;
        functionView = view;
    }

    /**
     * Counts the answer time down in one-second ticks and drives the progress bar with elapsed
     * milliseconds. With 20 s, a tick at 15000 ms left sets progress to 5000. When time runs out,
     * the evaluator is stopped.
     */
    private void startAnswerCountDown(int times) {
        countDownTimer = new CountDownTimer(times * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seekBar.setProgress(times * 1000 - (int) millisUntilFinished);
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
     * Builds a 2-second set that scales the view up to 1.5 times around its centre while fading it
     * out, both repeating without end, and sets it on the view.
     */
    private void setAnim(View view) {
        AnimationSet set = new AnimationSet(true);
        Animation toBig = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation toSmall = new AlphaAnimation(1f, 0f);
        toBig.setDuration(2000);
        toBig.setRepeatCount(-1);
        toSmall.setRepeatCount(-1);
        set.setDuration(2000);
        set.addAnimation(toBig);
        set.addAnimation(toSmall);
        view.setAnimation(set);
    }

    /**
     * Checks the answer, and does nothing before initOptions has created options. Teachers and VIP
     * users get the bottom bar without the close and analysis views. Recording is hidden, then an
     * unsubmitted answer is uploaded, or a submitted one shows the analysis built from answers and
     * keywords.
     */
    @Override
    protected void onCheckQuestion(boolean needUpload, OnUploadListener onUploadListener) {
        if (options == null) {
            return;
        }

        if (Common.isTeacherOrVip()) {
            if (ivClose != null) {
                ivClose.setVisibility(View.GONE);
            }
            if (analysisView != null) {
                analysisView.setVisibility(View.GONE);
            }
            $(R.id.bottom_view).setVisibility(View.VISIBLE);
        }

        if (functionView != null) {
            functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
        }
        if (!isSubmit) {
            uploadOss(onUploadListener, answers);
        } else {
            if (!Common.isTeacherOrVip()) {
                addExpressAnalysisView(false, answers,  keywords);
            }
        }
    }

    /**
     * Plays recordings on audioPlayer with the same toggle and 200 ms deferred start as
     * playSysAudio. Switching to a new url loads it without calling pause first.
     */
    public void playReplayAudio(final String url) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        }
        // 判断网络
        if (!Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            return;
        }

        // 播放
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(url);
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

    /**
     * 播放器监听 --- 回放录音的播放器
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int type, Object... args) {
            // Drives replayAnimation from player events: types 3 and 4 pause it, type 2 restarts
            // it, and type 5 pauses, releases and clears it, so the next replay tap builds a new
            // one.
            switch (type) {
                case 3:
                case 4:
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    break;
                case 2:
                    if (replayAnimation != null) {
                        replayAnimation.restartAnimation();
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
        public void audioPlayerBufferingUpdate(int type, Object... args) {

        }

        @Override
        public void audioPlayerError(int type, int what, Object... args) {

        }
    };

    /**
     * 播放器监听 --- 播放系统声音的播放器
     */
    AudioPlayerListener audioSysPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int type, Object... args) {
            // Same mapping for question audio: types 3 and 4 pause sysPlayAnimation, type 2
            // restarts it, and type 5 releases it and sets it to null.
            switch (type) {
                case 3:
                case 4:
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.pauseAnimation();
                    }
                    break;
                case 2:
                    if (sysPlayAnimation != null) {
                        sysPlayAnimation.restartAnimation();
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
        public void audioPlayerBufferingUpdate(int type, Object... args) {

        }

        @Override
        public void audioPlayerError(int type, int what, Object... args) {

        }
    };

    // 作答语音评测监听
    MySpeech mySpeech;
    /**
     * Handles evaluation results for the child at mCurrentPosition when the callback arrives.
     * Results that come while isEvaluatoring is false, such as after onUserInvisible cancelled the
     * session, are dropped.
     */
    private SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onResult(SpeechResult result) {
            if (!isEvaluatoring) {
                return;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            if (functionView != null) {
                functionView.findViewById(R.id.speech_play_box).setVisibility(View.VISIBLE);
            }

            // A score of 90 or more is raised to 100 before it is stored or shown, so 92 becomes
            // 100, and such a child never clears needCheck in uploadOss.
            if (result.getOverall() >= 90) {
                result.setOverall(100);
            }

            isEvaluatoring = false;
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }

            // A zero score is not saved. The stars are hidden, the child keeps the null result set
            // when recording started, and the bottom bar goes back to offering only next.
            if (result.getOverall() == 0) {
                if (mCurrentPosition != -1) {
                    options.get(mCurrentPosition).getView().findViewById(R.id.ll_star).setVisibility(View.GONE);
                }
                mQuestionItem.setOnlyShowNext(true);
                showNextBottom();
                Utils.showLongToast("此句录音得分较低，请重新录制!");
            } else {
                // A non-zero score is stored in the database and in resultMap, and the result's
                // audio url is then pointed at the local recording that uploadOss reads. It is
                // shown as stars: 65 gives newicon_full_star, question_spoke_score_half_star and
                // newspeech_empty_star1.
                if (mCurrentPosition != -1) {
                    OptionViewItem optionViewItem = options.get(mCurrentPosition);
                    String id = optionViewItem.getItem().getId();
                    saveSpeechInfo(result, id);
                    result.setAudioUrl(mySpeech.getEvaluatorPath(id));
                    optionViewItem.getView().findViewById(R.id.ll_star).setVisibility(View.VISIBLE);
                    ImageView iv1 = optionViewItem.getView().findViewById(R.id.iv_star_1);
                    iv1.setImageResource(R.drawable.newicon_full_star);
                    ImageView iv2 = optionViewItem.getView().findViewById(R.id.iv_star_2);
                    ImageView iv3 = optionViewItem.getView().findViewById(R.id.iv_star_3);
                    float val = result.getOverall();
                    if (val < 20) {
                        iv1.setImageResource(R.drawable.newspeech_empty_star1);
                        iv2.setImageResource(R.drawable.newspeech_empty_star1);
                        iv3.setImageResource(R.drawable.newspeech_empty_star1);
                    } else if (val < 60) {
                        iv2.setImageResource(R.drawable.newspeech_empty_star1);
                        iv3.setImageResource(R.drawable.newspeech_empty_star1);
                    } else if (val < 70) {
                        iv2.setImageResource(R.drawable.question_spoke_score_half_star);
                        iv3.setImageResource(R.drawable.newspeech_empty_star1);
                    } else if (val < 80) {
                        iv2.setImageResource(R.drawable.newicon_full_star);
                        iv3.setImageResource(R.drawable.newspeech_empty_star1);
                    } else if (val < 90) {
                        iv2.setImageResource(R.drawable.newicon_full_star);
                        iv3.setImageResource(R.drawable.question_spoke_score_half_star);
                    } else {
                        iv2.setImageResource(R.drawable.newicon_full_star);
                        iv3.setImageResource(R.drawable.newicon_full_star);
                    }
                    optionViewItem.setSpeechResult(result);
                }
                // Add-answer is offered only once every child holds a result; the first child
                // without one ends the callback here.
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getSpeechResult() == null) {
                        return;
                    }
                }

                if (mQuestionItem.isOnlyShowNext()) {
                    mQuestionItem.setOnlyShowNext(false);

                }
                mQuestionItem.setAddAnswer(true);

                showNextBottom();
            }
        }

        @Override
        public void onError(int i, String s) {
            // Ends the recording state and shows the evaluator's message as a toast.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mRecordBtn != null) {
                mRecordBtn.onToggleRecordingAnim(false);
            }
            isEvaluatoring = false;
            showToast(s);
        }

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
        public void onUpdate(int pointHit) {

        }

        @Override
        public void onProgress(int i, int i1) {

        }
    };

    /**
     * Persists one result under the same infoId key that checkHistoryData reads, and mirrors it in
     * memory; it does nothing outside homework. Every call adds a database row, and only the last
     * row per sentence survives on reload. In memory the existing entry is replaced instead, so
     * re-recording s1 at 80 after 40 leaves one s1 entry at 80.
     */
    private void saveSpeechInfo(SpeechResult result, String sentenceId) {
        if (homeworkSubmitItem == null) {
            return;
        }
        SpeechResultInfo resultInfo = new SpeechResultInfo();
        resultInfo.setScore((int) result.getOverall());
        resultInfo.setEvaluationPath(mySpeech.getEvaluatorPath(sentenceId));
        resultInfo.setSentenceId(sentenceId);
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
        if (resultMap.containsKey(resultInfo.getSentenceId())) {
            int resultIndex = -1;
            for (int j = 0; j < saveResultList.size(); j++) {
                if (resultInfo.getSentenceId().equals(saveResultList.get(j).getSentenceId())) {
                    resultIndex = j;
                    break;
                }
            }
            if (resultIndex >= 0) {
                saveResultList.set(resultIndex, resultInfo);
            }
        } else {
            saveResultList.add(resultInfo);
        }
        resultMap.put(resultInfo.getSentenceId(), resultInfo);
    }

    /**
     * Gathers each answered child's score and recording path, uploads the files that are not
     * empty, then writes the answer string, right flag, rate and score and shows the analysis.
     * Children without a result add no score, file or total, but still count in options.size(), so
     * they weigh as zero.
     */
    private void uploadOss(OnUploadListener onUploadListener, List<List<String>> answers) {
        mUserAnswerId = "";
        final List<String> files = new ArrayList<>();
        List<Integer> scoreList = new ArrayList<>();
        int totalScore = 0;
        if (mySpeech != null && !TextTools.isEmpty(options)) {
            boolean needCheck = true;
            for (OptionViewItem item : options) {
                SpeechResult result = null;
                if (item != null) {
                    result = item.getSpeechResult();
                }
                if (result == null) {
                    continue;
                }
                final String filePath = result.getAudioUrl();
                scoreList.add((int) result.getOverall());
                totalScore += (int) result.getOverall();
                // A single score under 90 turns needCheck off. Only when every answered child
                // scored 90 or more, stored as 100, does the question get its full scoreVal.
                if (result.getOverall() < 90) {
                    needCheck = false;
                }

                if (FileHelper.getFileSize(new File(filePath)) > 0) {
                    files.add(filePath);
                }
            }

            mUserAnswerStr = "";
            final int finalTotalScore = totalScore;
            final boolean finalNeedCheck = needCheck;
            // If the upload fails, each score is saved as score!!! with no url, and the first call
            // passes true as its third argument. On success, the n-th key of urlMap is paired with
            // the n-th score, and any key beyond scoreList gets score 0.
            uploadAnswer(files, 2, (success, urlMap, error) -> {
                if (!TextTools.isEmpty(error)) { // 上传失败
                    int n = 0;
                    for (int i = 0; i < scoreList.size(); i++) {
                        addUserAnswer(scoreList.get(i) + "!!!", scoreList.get(i) + "!!!", n == 0);
                        n++;
                    }

                } else {
                    int n = 0;
                    for (String key : urlMap.keySet()) {
                        int score = 0;
                        if (n < scoreList.size()) {
                            score = scoreList.get(n);
                        }
                        addUserAnswer(score + "!!!" + urlMap.get(key), score + "!!!" + urlMap.get(key));
                        n++;
                    }
                }

                mQuestionItem.setUserAnswer(getUserAnswerStr());
                // With two children at 100 and 80, the total is 180, and 180 / 2 = 90 is at least
                // 60, so the answer is right and tfRate is 90.0. needCheck is false, so a scoreVal
                // of 10 gives qsScore 9.0, and a scoreVal of 0 gives 90.0. The right check uses
                // integer division, so 119 / 2 counts as 59.
                mQuestionItem.setRight(finalTotalScore / options.size() >= 60);
                mQuestionItem.setTfRate(finalTotalScore / (double) options.size());

                if (mQuestionItem.getScoreVal() > 0) {
                    if (finalNeedCheck) {
                        mQuestionItem.setQsScore(mQuestionItem.getScoreVal());
                    } else {
                        mQuestionItem.setQsScore(mQuestionItem.getTfRate() / 100 * mQuestionItem.getScoreVal());
                    }
                } else {
                    mQuestionItem.setQsScore(mQuestionItem.getTfRate());
                }
                // The question is marked submitted before the analysis is shown and before the
                // host view and the caller are notified.
                isSubmit = true;
                addExpressAnalysisView(false, answers,  keywords);
                if (iQuestionView != null) {
                    iQuestionView.checkQuestion(mPosition);
                }
                if (onUploadListener != null) {
                    onUploadListener.onUploadEnd();
                }

            });
        }
    }

    @Override
    protected void onResetUserAnswer() {

    }

    @Override
    protected void onSaveQuestion(OnUploadListener onUploadListener) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_new_fragment;
    }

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
        if (timeView != null) {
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
    public void onPause() {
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
