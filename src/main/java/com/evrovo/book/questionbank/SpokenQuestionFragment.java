/*
 * Runs one spoken-answer question page. Each option row shows an avatar, its text (or a recite
 * image) and a translation, and a single function bar is attached to whichever row is selected,
 * with three buttons: reference audio, record-and-evaluate, and playback of the recording.
 * MySpeech records and scores the current row and reports back through speechListener. One
 * AudioPlayer plays both reference audio and recordings; its listener drives the progress rings
 * through refreshSpokenView, and isPlaySysAudio decides which ring moves. Once every row holds a
 * result the check button appears, and onCheckQuestion uploads the recordings, stores
 * "score!!!url" answers, averages the scores and switches the page into its submitted state.
 */
package com.evrovo.book.questionbank;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.questionbank.bean.OptionViewItem;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.dialog.MyResultMsgDialog;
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
import com.evrovo.framework.widget.CircleProgressView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SpokenQuestionFragment extends BaseQuestionFragment {

    //语音cpw
    CircleProgressView functionSpeechCpw;
    //评测cpw
    CircleProgressView functionEvaluationCpw;
    //播放cpw
    CircleProgressView functionPlayCpw;
    //语音cb
    CheckBox functionSpeechCb;
    //评测cb
    CheckBox functionEvaluationCb;
    //播放cb
    CheckBox functionPlayCb;

    //子view包含所有功能区
    private View functionView;
    //是否正在评测
    private boolean isEvaluatoring = false;
    //是否正在播放系统语音
    boolean isPlaySysAudio;

    //播放语音
    AudioPlayer audioPlayer;
    //音频播放事件
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... args) {
            // The status codes are grouped without naming them: 0 and 2 mark the active ring as
            // playing, 3 to 5 reset it to idle, and 6 marks it playing again.
            switch (status) {
                case 0:
                case 2:
                    // Audio must not overlap a running evaluation, so playback that starts during
                    // recording is paused instead of being shown on a ring.
                    if (mySpeech != null && mySpeech.isEvaluator()) {
                        audioPlayer.pause();
                    } else {
                        refreshSpokenView(isPlaySysAudio ? 0 : 1, true);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    refreshSpokenView(isPlaySysAudio ? 0 : 1, false);
                    break;
                case 6:
                    refreshSpokenView(isPlaySysAudio ? 0 : 1, true);
                    break;
            }
        }

        // Any player error resets the ring currently in use (reference or recording) to its idle
        // state.
        @Override
        public void audioPlayerError(int status, int arg1, Object... args) {
            refreshSpokenView(isPlaySysAudio ? 0 : 1, false);
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {

        }
    };

    //语音
    MySpeech mySpeech;
    //存放分数
    private List<Integer> scores;

    /**
     * The "dialog" child type is handed to a different fragment. Every other type gets this
     * fragment, with its position and question passed through the arguments Bundle.
     */
    public static BaseQuestionFragment newFragment(int mPosition, QuestionItem mQuestionItem) {
        if (mQuestionItem.getQuestionChildType().equals("dialog")) {
            return DialogueQuestionFragment.newFragment(mPosition, mQuestionItem);
        } else {
            SpokenQuestionFragment spokenQuestionFragment = new SpokenQuestionFragment();
            Bundle args = new Bundle();
            args.putInt("position", mPosition);
            args.putParcelable("question", mQuestionItem);
            spokenQuestionFragment.setArguments(args);
            return spokenQuestionFragment;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        super.initViewsAndEvents(view);
    }

    /**
     * Work happens on first visibility rather than at view creation. Any player or recognizer left
     * from an earlier pass is torn down before a fresh MySpeech is bound to speechSavePath and
     * speechListener.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        isPlaySysAudio = false;
        isEvaluatoring = false;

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

        // A measured width of 0 means layout has not run yet, so initQuestion is posted to run
        // after the next layout pass instead of running now.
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
     * Builds the header (caption, image, title audio), the question flexbox, the option rows and
     * the function bar. Returns early when there is no question item.
     */
    private void initQuestion() {

        if (mQuestionItem == null)
            return;

        if (!TextUtils.isEmpty(mQuestionItem.getCaption())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addCaptionView(layoutHeader, mQuestionItem.getCaption());
        }

        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
        }

        // Items with view type 0 are counted in nullLine because they are expected to take flex
        // lines of their own without being real content lines.
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            questionFlexBox.setVisibility(View.INVISIBLE);
            int nullLine = 0;

            for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
                if (mQuestionItem.getViewItemList().get(i).getViewType() == 0) {
                    nullLine = nullLine + 1;
                }
                addChildView(questionFlexBox, mQuestionItem.getViewItemList().get(i).getViewType(), mQuestionItem.getViewItemList().get(i).getDefaultValue());
            }
            //判断是否居中
            int finalNullLine = nullLine;
            // The 500 ms timer gives the flexbox time to lay out its children before flex lines
            // are counted, and the box stays invisible until then so it never visibly jumps.
            // Example: 3 flex lines with 2 type-0 items leaves 1 real line, so the content is
            // centered.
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
        }

        //判断是否有音频，有的话就显示音频，没有音频就显示图片
        //添加音频
        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());
        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage()) && TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
        }

        // The player is created here. MySpeech is rebuilt only if onUserInvisible cleared it
        // between the start of onFirstUserVisible and this posted call.
        audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        if (mySpeech == null) {
            mySpeech = new MySpeech(mActivity);
            mySpeech.setEvaluatorPath(speechSavePath);
            mySpeech.setSpeechListener(speechListener);
        }

        initOptions();

        initQuestionFinish();

        // A non-empty mTf is treated as an answer already given, so the page is put into the
        // submitted state.
        if (!TextUtils.isEmpty(mTf)) {
            isSubmit = true;
            onCheckQuestion(null);
        }

    }

    //初始化
    private void initOptions() {
        // Only options that have a child item get a row. Each row view is tagged with its loop
        // index, and getViewIndex reads that tag back when the row is clicked.
        options = new ArrayList<>();
        for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
            QuestionOptionItem item = mQuestionItem.getOptionList().get(i);
            if (item.getQuestionOptionChildItem() != null) {
                View v = addSpokenView(item);
                v.setTag(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clicks on the already-selected row are ignored. Switching rows is
                        // refused while an evaluation is running, because onResult stores its
                        // result on whatever row is current at that moment.
                        int index = getViewIndex(view);

                        if (index == -1) return;
                        if (mCurrentPosition == index) return;

                        final OptionViewItem optionViewItem = options.get(index);

                        if (optionViewItem == null) return;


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

                        // Before the bar moves, it is removed from the previous row.
                        if (mCurrentPosition != -1) {
                            OptionViewItem op = options.get(mCurrentPosition);
                            if (op != null) {
                                ((LinearLayout) op.getView().findViewById(R.id.function_box)).removeAllViews();
                                // The ring and checkbox fields are cleared with the detached bar.
                                // Player and speech callbacks null-check them, so updates stop
                                // until addFunctionView sets them again.
                                functionSpeechCpw = null;
                                functionEvaluationCpw = null;
                                functionPlayCpw = null;

                                functionSpeechCb = null;
                                functionEvaluationCb = null;
                                functionPlayCb = null;

                                mCurrentPosition = -1;
                            }
                        }
                        addFunctionView(optionViewItem);
                        mCurrentPosition = index;
                    }
                });
                options.add(new OptionViewItem().setItem(item).setView(v));
                // The first row to be added receives the function bar automatically, and only
                // while nothing is selected yet.
                if (mCurrentPosition == -1) {
                    addFunctionView(options.get(options.size() - 1));
                    mCurrentPosition = 0;
                }
            }
        }

    }

    /**
     * Inflates one option row and appends it full width to optionFlexBox.
     */
    private View addSpokenView(QuestionOptionItem questionOptionItem) {
        View view = createViewById(R.layout.question_spoken_item);

        // The avatar comes from rowType: "rowA" gets the boy icon, any other non-empty value gets
        // the girl icon, and an empty value falls back to the boy icon.
        if (!TextUtils.isEmpty(questionOptionItem.getQuestionOptionChildItem().getRowType())) {
            if (TextUtils.equals(questionOptionItem.getQuestionOptionChildItem().getRowType(), "rowA"))
                ImageLoaderUtil.getBitmap(mActivity, view.findViewById(R.id.speech_headimage), R.drawable.icon_boy);
            else
                ImageLoaderUtil.getBitmap(mActivity, view.findViewById(R.id.speech_headimage), R.drawable.icon_girl);
        } else {
            ImageLoaderUtil.getBitmap(mActivity, view.findViewById(R.id.speech_headimage), R.drawable.icon_boy);
        }

        // For "recite" questions the sentence text is hidden behind a recite image 30 units high.
        // It is revealed as colored text only after submission.
        if (mQuestionItem.getQuestionChildType().equals("recite")) {
            FitUtils.setHeight(view.findViewById(R.id.speech_recite_iv), 30);
            view.findViewById(R.id.speech_recite_iv).setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.speech_content)).setText(Utils.fromHtml(questionOptionItem.getQuestionOptionChildItem().getContent()));
        }

        ((TextView) view.findViewById(R.id.speech_translation)).setText(Utils.fromHtml(questionOptionItem.getQuestionOptionChildItem().getTranslation()));
        // The translation view is shown only when a translation exists. The score box stays hidden
        // until a result arrives.
        if (!TextUtils.isEmpty(questionOptionItem.getQuestionOptionChildItem().getTranslation()))
            view.findViewById(R.id.speech_translation).setVisibility(View.VISIBLE);
        view.findViewById(R.id.score_box).setVisibility(View.GONE);

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, params);
        return view;
    }

    /**
     * Inflates the three-button bar into the given row's function_box and wires each button. Views
     * inside a row are looked up through item.getView(), so the row must already be inflated.
     */
    private View addFunctionView(final OptionViewItem item) {
        View view = createViewById(R.layout.question_spoken_function_item);
        //语音
        view.findViewById(R.id.speech_btn_speech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSysAudio();
            }
        });

        //评测
        view.findViewById(R.id.speech_btn_evaluation).setOnClickListener(new View.OnClickListener() {
            // Hiding the check and try-again buttons first keeps submission out of reach while
            // this row is being re-recorded.
            @Override
            public void onClick(View v) {
                //隐藏提交按钮
                hideCheckBtn();
                //隐藏再试一次按钮
                hideAgainBtn();

                if (mTitleAudioPlayer != null && mTitleAudioPlayer.isPlaying()) {
                    mTitleAudioPlayer.pause();
                }

                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
                if (isEvaluatoring) {
                    showToast("正在答题，请稍后...");
                    return;
                }

                // The selected row is read again here because the bar belongs to mCurrentPosition,
                // not to the item passed into addFunctionView.
                final OptionViewItem optionViewItem = options.get(mCurrentPosition);
                if (optionViewItem == null) return;

                if (mySpeech == null) {
                    mySpeech = new MySpeech(mActivity);
                    mySpeech.setEvaluatorPath(speechSavePath);
                    mySpeech.setSpeechListener(speechListener);
                }

                // Evaluation needs a network connection. Without one, a toast is shown and nothing
                // is recorded.
                if (!Utils.isNetworkAvailable(BaseApp.getInstance())) {
                    showToast("请连接网络");
                    return;
                }
                if (!isEvaluatoring) {
                    try {
                        // The old playback box and result are cleared first, so until onResult
                        // fires this row counts as unanswered in the completeness check.
                        // isEvaluatoring is set before recording starts so repeated taps are
                        // refused.
                        optionViewItem.getView().findViewById(R.id.speech_play_box).setVisibility(View.GONE);
                        optionViewItem.setSpeechResult(null);
                        isEvaluatoring = true;
                        mySpeech.startEvaluator(2, optionViewItem.getItem().getId(), optionViewItem.getItem().getQuestionOptionChildItem().getContent(), optionViewItem.getItem().getQuestionOptionChildItem().getAnswerTime());
                    } catch (Exception e) {
                        // If startEvaluator throws, the flag is reset so the user can try again.
                        isEvaluatoring = false;
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                }
            }
        });

        //播放
        view.findViewById(R.id.speech_btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback prefers the local recording for this option's id. If that file does not
                // exist, it falls back to the saved answer string.
                if (mCurrentPosition == -1)
                    return;
                final OptionViewItem optionViewItem = options.get(mCurrentPosition);
                if (optionViewItem == null) return;
                isPlaySysAudio = false;

                if (mySpeech != null && FileHelper.fileIsExists(mySpeech.getEvaluatorPath(optionViewItem.getItem().getId()))) {
                    playAudio(mySpeech.getEvaluatorPath(optionViewItem.getItem().getId()));
                } else if (!TextUtils.isEmpty(mResult)) {
                    // mResult holds one entry per row separated by ";", and each entry is
                    // "score!!!url". Example: "85!!!a.mp3;70!!!b.mp3" at position 1 gives
                    // "70!!!b.mp3", so getOssUrl("b.mp3") is played. An entry with no "!!!" is
                    // played as it stands.
                    String[] split = mResult.split(";");
                    if (mCurrentPosition < split.length) {
                        String str = split[mCurrentPosition];
                        if (!TextUtils.isEmpty(str)) {
                            String[] values = str.split("!!!");
                            if (values.length > 1)
                                playAudio(Common.getOssUrl(values[1]));
                            else {
                                playAudio(Common.getOssUrl(values[0]));
                            }
                        }
                    }
                } else {
                    showToast("请先评测~");
                }
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ((LinearLayout) item.getView().findViewById(R.id.function_box)).addView(view, params);

        // The ring and checkbox references are kept in fields so refreshSpokenView and
        // speechListener update this bar. Each ring gets its own color, a stroke of 10 and a
        // transparent background, with 50-unit boxes around 48-unit checkboxes.
        functionSpeechCpw = view.findViewById(R.id.speech_btn_speech);
        functionSpeechCb = view.findViewById(R.id.speech_cb_speech);
        functionSpeechCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        functionSpeechCpw.setmCircleLineStrokeWidth(10);
        functionSpeechCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        FitUtils.setWidthAndHeight(view.findViewById(R.id.play_sys_box), 50, 50);
        FitUtils.setWidthAndHeight(functionSpeechCb, 48, 48);

        functionEvaluationCpw = view.findViewById(R.id.speech_btn_evaluation);
        functionEvaluationCb = view.findViewById(R.id.speech_cb_evaluation);
        functionEvaluationCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.subRed));
        functionEvaluationCpw.setmCircleLineStrokeWidth(10);
        functionEvaluationCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        FitUtils.setWidthAndHeight(view.findViewById(R.id.evaluation_box), 50, 50);
        FitUtils.setWidthAndHeight(functionEvaluationCb, 48, 48);

        functionPlayCpw = view.findViewById(R.id.speech_btn_play);
        functionPlayCb = view.findViewById(R.id.speech_cb_play);
        functionPlayCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.subOrange));
        functionPlayCpw.setmCircleLineStrokeWidth(10);
        functionPlayCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        FitUtils.setWidthAndHeight(view.findViewById(R.id.play_box), 50, 50);
        FitUtils.setWidthAndHeight(functionPlayCb, 48, 48);

        functionPlayCpw.setEnabled(true);

        // The evaluation ring's maximum starts at the option's answer time. onProgress replaces it
        // with the recognizer's timeLen if the two differ.
        functionEvaluationCpw.setMaxProgress(item.getItem().getQuestionOptionChildItem().getAnswerTime());

        //如果评测过
        if (item.getSpeechResult() != null || !TextUtils.isEmpty(mResult)) {
            view.findViewById(R.id.speech_play_box).setVisibility(View.VISIBLE);
        }
        // Once submitted, speech_box is hidden so no new recording can start.
        if (isSubmit)
            view.findViewById(R.id.speech_box).setVisibility(View.GONE);

        // functionView is kept so onResult and the submit path can reach the bar currently
        // attached.
        functionView = view;
        return view;
    }

    //播放系统语音
    private void playSysAudio() {

        //先暂停音乐，再判断是否正在答题
        if (mTitleAudioPlayer != null && mTitleAudioPlayer.isPlaying()) {
            mTitleAudioPlayer.pause();
        }

        // Title audio is paused even when the request is then refused for an evaluation in
        // progress.
        if (isEvaluatoring) {
            showToast("正在答题，请稍后...");
            return;
        }
        if (mCurrentPosition == -1)
            return;
        final OptionViewItem optionViewItem = options.get(mCurrentPosition);
        if (optionViewItem == null) return;
        if (TextUtils.isEmpty(optionViewItem.getItem().getQuestionOptionChildItem().getContentAudio())) {
            showToast("未找到音频");
            return;
        }
        // Setting isPlaySysAudio routes player updates to the reference-audio ring (type 0)
        // instead of the recording ring.
        isPlaySysAudio = true;
        playAudio(optionViewItem.getItem().getQuestionOptionChildItem().getContentAudio());
    }

    //评测回调
    private SpeechListener speechListener = new SpeechListener() {
        // Ends an evaluation: the play ring is re-enabled, the flag is cleared, and the evaluation
        // ring returns to 0.
        @Override
        public void onResult(SpeechResult result) {
            if (functionPlayCpw != null) {
                functionPlayCpw.setEnabled(true);
            }
            isEvaluatoring = false;
            if (!mActivity.isFinishing() && functionEvaluationCpw != null) {
                functionEvaluationCpw.setProgress(0);
            }
            // The result is stored on the row selected right now. Row switching is blocked while
            // isEvaluatoring is set, so this is the row that was recorded.
            if (mCurrentPosition != -1) {
                final OptionViewItem optionViewItem = options.get(mCurrentPosition);
                optionViewItem.setSpeechResult(result);
                optionViewItem.getView().findViewById(R.id.score_box).setVisibility(View.VISIBLE);
                ((TextView) optionViewItem.getView().findViewById(R.id.score_tv)).setText(result.getOverall() + "分");
            }

            if (functionView != null)
                functionView.findViewById(R.id.speech_play_box).setVisibility(View.VISIBLE);
            // The check button appears only when every row holds a result. One row still missing
            // hides it again.
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getSpeechResult() == null) {
                    //检测练习是否完成, 完成显示检查按钮
                    hideCheckBtn();
                    return;
                }
            }
            showCheckBtn();
        }

        // On error only the flag and play ring are restored. The row's result stays null, so the
        // check button stays hidden.
        @Override
        public void onError(int errId, String errMsg) {
            if (functionPlayCpw != null) {
                functionPlayCpw.setEnabled(true);
            }
            isEvaluatoring = false;
            showToast(errMsg);
        }

        @Override
        public void onUpdate(int timeLen) {
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onVolumeChanged(int volumu) {

        }

        // The ring's maximum is synced to the reported timeLen before progress is set, and nothing
        // is drawn once the activity is finishing.
        @Override
        public void onProgress(int position, int timeLen) {
            if (!mActivity.isFinishing() && functionEvaluationCpw != null) {
                if (functionEvaluationCpw.getMaxProgress() != timeLen)
                    functionEvaluationCpw.setMaxProgress(timeLen);
                functionEvaluationCpw.setProgress(position);
            }
        }
    };

    /**
     * Does nothing once the page is submitted. Otherwise it gathers scores and recording paths,
     * uploads them, then turns every row into its result view.
     */
    @Override
    protected void onCheckQuestion(OnUploadListener listener) {
        if (isSubmit)
            return;

        mUserAnswerId = "";
        ArrayList<String> uploadUrls = new ArrayList<>();
        scores = new ArrayList<>();

        if (mySpeech == null) {
            mySpeech = new MySpeech(mActivity);
            mySpeech.setEvaluatorPath(speechSavePath);
            mySpeech.setSpeechListener(speechListener);
        }

        if ((options == null || options.size() <= 0))
            return;

        // Scores come from rows that have a result, in row order. If any row's recording file
        // reports size 0, the method returns silently without uploading.
        for (int i = 0; i < options.size(); i++) {
            String fileName = mySpeech.getEvaluatorPath(options.get(i).getItem().getId());
            if (options.get(i).getSpeechResult() != null)
                scores.add((int) options.get(i).getSpeechResult().getOverall());
            if (FileHelper.getFileSize(new File(fileName)) == 0) {
                return;
            }
            uploadUrls.add(fileName);
        }

        // When offline, the confirm dialog's retry button calls this method again with the same
        // listener, and cancel just closes the dialog.
        if (!Utils.isNetworkAvailable(mActivity)) {
            ConfirmDialog.showDialog(mActivity, "", "网络异常，请检查网络情况后重试！", "取消", "重试", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doRightBtn() {
                    onCheckQuestion(listener);
                    return true;
                }

                @Override
                public boolean doLeftBtn() {
                    return true;
                }
            });
            return;
        }
        uploadAnswer(uploadUrls, 2, new UpLoadProgressDialog.OnUploadComplete() {

            @Override
            public void onComplete(boolean isSuccess, LinkedHashMap<String, String> result, List<String> uncompleteFiles) {

                // If any file failed to upload, each score is stored as "score!!!" with no URL.
                // The third argument of addUserAnswer is true only for the first entry.
                if (uncompleteFiles != null && uncompleteFiles.size() != 0) {
                    for (int i = 0, j = 0; j < scores.size(); j++, i++) {
                        addUserAnswer(scores.get(j) + "!!!", scores.get(j) + "!!!", i == 0);
                    }
                } else {
                    // Otherwise scores are paired with the upload result entries in the map's
                    // insertion order, and a missing score becomes 0. Example: scores [85, 70]
                    // with entries k1→u1 and k2→u2 give "85!!!u1" and "70!!!u2".
                    int i = 0;
                    for (String key : result.keySet()) {
                        int score = 0;
                        if (i < scores.size())
                            score = scores.get(i);
                        addUserAnswer(score + "!!!" + result.get(key), score + "!!!" + result.get(key), i == 0);
                        i++;
                    }
                }

                // Both branches leave the page submitted. scoreTotal adds up the overall score of
                // every row that has a result.
                isSubmit = true;
                float scoreTotal = 0;
                //更新界面
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getSpeechResult() != null) {
                        scoreTotal += options.get(i).getSpeechResult().getOverall();
                        ((TextView) options.get(i).getView().findViewById(R.id.speech_content)).setText(Utils.fromHtml(MySpeech.createColorText(mActivity, options.get(i).getItem().getQuestionOptionChildItem().getContent(), options.get(i).getSpeechResult())));
                        options.get(i).getView().findViewById(R.id.speech_recite_iv).setVisibility(View.GONE);
                        options.get(i).getView().findViewById(R.id.speech_content).setBackgroundResource(R.color.transparent);
                        // A score of 0 or less is shown as "无" instead of a number.
                        int score = (int) options.get(i).getSpeechResult().getOverall();
                        ((TextView) options.get(i).getView().findViewById(R.id.score_tv)).setText((score > 0) ? score + "" + "分" : "无");
                        options.get(i).getView().findViewById(R.id.score_box).setVisibility(View.VISIBLE);
                        FitUtils.setWidthAndHeight(options.get(i).getView().findViewById(R.id.speech_score_box), 44, 49);
                        // The row index is stored in the score box's tag so that tapping it opens
                        // the full result text of that row in a dialog.
                        options.get(i).getView().findViewById(R.id.score_box).setTag(i);
                        options.get(i).getView().findViewById(R.id.score_box).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int i = getViewIndex(view);
                                if (i == -1)
                                    return;
                                if (options == null || options.isEmpty())
                                    return;
                                OptionViewItem optionViewItem = options.get(i);
                                if (optionViewItem == null)
                                    return;

                                MyResultMsgDialog.ShowDialog(mActivity, optionViewItem.getSpeechResult().toString());

                            }
                        });
                    }
                }

                // The average divides by every row, so a row without a result counts as 0.
                // Example: 90 and 70 over two rows gives 80, which passes the 80 threshold.
                userAnswerRight = isRight(scoreTotal / options.size());
                if (iQuestionView != null) {
                    iQuestionView.checkQuestion(mPosition);
                }
                //隐藏语音选择
                if (functionView != null)
                    functionView.findViewById(R.id.speech_box).setVisibility(View.GONE);
                if (listener != null) {
                    listener.onUploadEnd();
                }
                hideCheckBtn();
                showNextBottom();
                addAnalysisView();
            }
        });
    }

    //正确标准
    private boolean isRight(float score) {
        // The pass mark is 60 when word-read mode is on and 80 otherwise. Both comparisons include
        // the boundary.
        if (GloableParams.isIsWordRead()) {
            return score >= 60;
        } else {
            return score >= 80;
        }
    }

    //播放录音
    private void playAudio(String path) {

        // No audio is played while the recognizer is recording.
        if (mySpeech != null && mySpeech.isEvaluator()) {
            showToast("答题中，请稍后...");
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        }
        // Any playback, including a local recording, requires a network connection.
        if (Utils.isNetworkAvailable(mActivity)) {
            // A new path is set and the ring is marked as playing at once, and the actual play
            // call waits 200 ms on a timer.
            if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
                audioPlayer.setPath(path);
                refreshSpokenView(isPlaySysAudio ? 0 : 1, true);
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
                // Tapping the same source again toggles between pause and play.
                if (audioPlayer.getPlayPath().equals(path)) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    } else {
                        audioPlayer.play();
                    }
                } else {
                    // Switching to a different source pauses the current one, swaps the path and
                    // starts the new one after the same 200 ms delay.
                    audioPlayer.pause();
                    audioPlayer.setPath(path);
                    refreshSpokenView(isPlaySysAudio ? 0 : 1, true);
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
        }

    }

    /**
     * Type 0 updates the reference-audio ring and type 1 the recording ring. Each ring's maximum
     * is synced to the player's duration and its progress to the player's position.
     */
    private void refreshSpokenView(int type, boolean isPlay) {

        switch (type) {
            case 0:
                if (functionSpeechCpw != null && functionSpeechCb != null && audioPlayer != null) {
                    if (functionSpeechCpw.getMaxProgress() != audioPlayer.getDuration())
                        functionSpeechCpw.setMaxProgress((int) audioPlayer.getDuration());
                    functionSpeechCpw.setProgress((int) audioPlayer.getProgress());
                    // When playback is not active the ring is reset to 0, and the checkbox mirrors
                    // isPlay. Nothing is drawn while the bar's views are detached (null).
                    if (!isPlay)
                        functionSpeechCpw.setProgress(0);
                    functionSpeechCb.setChecked(isPlay);
                }
                break;
            case 1:
                if (functionPlayCpw != null && functionPlayCb != null && audioPlayer != null) {
                    if (functionPlayCpw.getMaxProgress() != audioPlayer.getDuration())
                        functionPlayCpw.setMaxProgress((int) audioPlayer.getDuration());
                    functionPlayCpw.setProgress((int) audioPlayer.getProgress());
                    if (!isPlay)
                        functionPlayCpw.setProgress(0);
                    functionPlayCb.setChecked(isPlay);
                }
                break;
        }

    }

    /**
     * Leaving the page pauses audio and deletes the recognizer. initQuestion, the evaluate button
     * or onCheckQuestion create a new one when it is needed.
     */
    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
    }

    /**
     * Final teardown releases the player and deletes the recognizer.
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
    }

    /**
     * Intentionally empty: this question type keeps its answers when a reset is requested.
     */
    @Override
    protected void onResetUserAnswer() {

    }
}
