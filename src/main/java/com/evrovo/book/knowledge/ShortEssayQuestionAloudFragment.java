/*
 * Runs a timed read-aloud exercise for one question. It plays an instruction audio, runs a
 * preparation countdown, plays a second audio, and then records and scores the user's speech
 * through MySpeech. currentStatus (0, 1, 2) holds the phase. The audio listener, the next button
 * and the screen-off receiver all read it, so each one advances or pauses the right stage. When a
 * speech result arrives, the overall score is reshaped, the recording is uploaded, and the answer
 * string and a SubmitPracticeInfoBean are stored on the question before the next page opens.
 * Hiding the page cancels recording, audio and the countdown; teardown also releases the player
 * and unregisters the screen-off receiver.
 */
package com.evrovo.book.knowledge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.knowledge.bean.SubmitPracticeInfoBean;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.CircleProgressView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 短文朗读
 */
public class ShortEssayQuestionAloudFragment extends NewBaseQuestionFragment {

    /**
     * Controls the caption toggle. Because it starts true, the first tap on the down arrow shows
     * the caption and the next tap hides it again.
     */
    private boolean isExpand = true;

    private ImageView ivDownArrow;
    private TextView tvCaption, tvContent;

    private ImageView ivPlay;
    private TextView ivNext, tvTime;
    private CircleProgressView circleProgress;//音频播放
    private String currentPlayPath;
    private AudioPlayer audioPlayer;

    private CountDownTimer countDownTimer;

    private ImageView ivSpeech;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Written on every countdown tick in milliseconds, so a paused preparation countdown can be
     * rebuilt from where it stopped.
     */
    private long surplusTime;//剩余时间
    /**
     * True while the preparation countdown runs. Tapping ivTime flips it, and both screen-off and
     * onUserInvisible clear it so the next tap resumes.
     */
    private boolean isStartDownTime;
    private ImageView ivTime;

    MySpeech mySpeech;//评测

    /**
     * Set to 0 in initBottomView, 1 in startCountDown and 2 in startPrepareEvaluation; the shown
     * code only moves it forward.
     */
    private int currentStatus;//听指令0  答题准备倒计时1  准备录音2
    private CircleProgressView evaluationProgress;//评测时间
    /**
     * Passed as the first argument to every startEvaluator call.
     */
    private String speechTypes = "en.pred.score";
    private boolean isEvaluatoring = false;//是否开启评测语音
    /**
     * Becomes true soundRecordMin seconds after startEvaluation. Until then, tapping ivSpeech only
     * shows a toast instead of stopping the recording.
     */
    private boolean timeIsComplete;//录音是否已达最短时长
    private int soundRecordMin;//最短录音时间
    private Handler minRecordHandler;

    /**
     * Turns player state codes into UI changes and phase changes. Only states 2, 3, 4, 5 and 6 are
     * handled; buffering and error callbacks do nothing.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void audioPlayerUpdate(int state, Object... other) {
            // State 5 moves the flow on: in phase 0 it starts the preparation countdown, otherwise
            // it starts recording. This is how the second audio in phase 2 leads into evaluation.
            switch (state) {
                case 5:
                    ivPlay.setImageResource(R.drawable.btn_green_pause_icon);
                    if (currentStatus == 0) {
                        startCountDown();
                    } else {
                        startEvaluation();
                    }
                    break;
                case 3:
                case 4:
                    ivPlay.setImageResource(R.drawable.btn_green_pause_icon);
                    tvTime.setText("暂停");
                    break;
                case 6: //进度
                    if (audioPlayer != null) {
                        // The progress value is divided by 1000 before formatting, so it is
                        // handled as milliseconds, e.g. 65000 is shown as 65 seconds.
                        int now = (int) audioPlayer.getProgress();
                        circleProgress.setProgress(now);
                        tvTime.setText("听指令   " + Utils.secToTime(now / 1000));
                    }
                    break;
                case 2:
                    if (audioPlayer != null) {
                        // Sets the ring maximum to the audio duration so the state-6 progress
                        // values fill it proportionally.
                        if (circleProgress != null)
                            circleProgress.setMaxProgress((int) audioPlayer.getDuration());
                    }
                    ivPlay.setImageResource(R.drawable.btn_un_evaluation_icon);
                    break;

            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int what, Object... other) {
        }

        @Override
        public void audioPlayerError(int what, int more, Object... other) {
        }

    };

    /**
     * Packs the position and the question into the argument bundle under the keys "position" and
     * "question".
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem questionItem) {

        ShortEssayQuestionAloudFragment fragment = new ShortEssayQuestionAloudFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("question", questionItem);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Set when the page first becomes visible; getPracticeInfo subtracts it from the current time
     * to get the time spent in seconds.
     */
    private long startTime;

    @Override
    protected void initViewsAndEvents(View view) {
        super.initViewsAndEvents(view);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        isEvaluatoring = false;
        if(mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        FileHelper.deleteDirAllFile(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        initQuestion();
        swipeRefreshLayout.setEnabled(false);
        startTime = Calendar.getInstance().getTimeInMillis();


    }

    private void initQuestion() {
        if (mQuestionItem == null)
            return;
        TextView tvTitle = getTextView(R.id.tv_title);
        if (mQuestionItem.isMDTest()) {
            tvTitle.setText("第一节 短文朗读");
        } else {
            tvTitle.setText("短文朗读");
        }
        TextView tvScore = getTextView(R.id.tv_score);
        // Adds up the comma-separated point values, e.g. "5,5" gives 10. A value that is not
        // numeric makes Double.parseDouble throw.
        BigDecimal fullScore = BigDecimal.ZERO;
        String point = mQuestionItem.getTotalPoint();
        if(!TextUtils.isEmpty(point)) {
            String points[] = point.split(",");
            for(String s: points) {
                fullScore = fullScore.add(BigDecimal.valueOf(Double.parseDouble(s)));
            }
        }
        tvScore.setText("(共" + mQuestionItem.getTotalCount() + "题，计" + fullScore.stripTrailingZeros().toPlainString() + "分)");
        TextView tvSort = getTextView(R.id.tv_sort);
        // The per-question label with its own points is shown only when the group holds more than
        // one question.
        if (mQuestionItem.getTotalCount() > 1) {
            tvSort.setText("第" + mQuestionItem.getSort() + "题  (" + mQuestionItem.getPoint() + "分）");
            tvSort.setVisibility(View.VISIBLE);
        }


        tvCaption = getTextView(R.id.tv_caption);
        tvCaption.setText(mQuestionItem.getCaption());

        tvContent = getTextView(R.id.tv_content);
        String text = mQuestionItem.getTitle();
        // The title is rendered as HTML, where a plain newline would collapse, so each one is
        // turned into a break tag first.
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("\n"))
                text = text.replace("\n", "<br>");
        }
        tvContent.setText(Utils.fromHtml(text));

        ivDownArrow = getImageView(R.id.iv_down_arrow);
        // startCountDown hides the caption without touching isExpand, so the state of this toggle
        // can differ from what is on screen.
        ivDownArrow.setOnClickListener(v -> {
            tvCaption.setVisibility(isExpand ? View.VISIBLE : View.GONE);
            isExpand = !isExpand;
        });


        initBottomView();
    }

    private void initBottomView() {
        circleProgress = $(R.id.circle_progress);
        circleProgress.setProgressColor(ContextCompat.getColor(mActivity, R.color.green7));
        circleProgress.setmCircleLineStrokeWidth(10);
        circleProgress.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));

        ivPlay = getImageView(R.id.iv_play);
        ivNext = getTextView(R.id.tv_next);
        // The skip button appears only for non-MD tests or MD retests. In each phase it ends the
        // current step early: in 0 it pauses the instruction and starts the countdown, in 1 it
        // cancels the timer and plays the recording prompt, and in 2 it pauses the prompt and
        // starts recording.
        if (!mQuestionItem.isMDTest() || mQuestionItem.isMDAgainTest()) {
            ivNext.setVisibility(View.VISIBLE);
            ivNext.setOnClickListener(v -> {
                switch (currentStatus) {
                    case 0:
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        startCountDown();
                        break;
                    case 1:
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        startPrepareEvaluation();
                        break;
                    case 2:
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        startEvaluation();
                        break;
                }
            });
        }
        // Reuses playAudio's same-path branch, so tapping the button toggles pause and play on
        // whichever audio played last.
        ivPlay.setOnClickListener(v -> playAudio(currentPlayPath));
        tvTime = getTextView(R.id.tv_time);


        // Starts the instruction audio, enters phase 0 and registers the screen-off handling. All
        // three run once, from onFirstUserVisible.
        playAudio(mQuestionItem.getCaptionMp3());
        currentStatus = 0;
        screenOff();
    }

    /**
     * 锁屏做处理
     */
    private void screenOff() {
        // On screen-off during phase 1, the countdown is cancelled and shown as paused, with
        // surplusTime kept so that tapping ivTime resumes it. While recording, the evaluation is
        // cancelled and a record button is shown that starts it again. In every case the audio is
        // paused.
        IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (currentStatus == 1) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    ivTime.setImageResource(R.drawable.btn_green_pause_icon);
                    tvTime.setText("暂停");
                    isStartDownTime = false;
                } else if (isEvaluatoring) {
                    tvTime.setText("暂停");
                    mySpeech.cancel();
                    isEvaluatoring = false;
                    ivSpeech.setVisibility(View.GONE);
                    $(R.id.fl_record_bg).setVisibility(View.GONE);
                    ImageView ivRecord = getImageView(R.id.iv_record);
                    ivRecord.setVisibility(View.VISIBLE);
                    evaluationProgress.setVisibility(View.GONE);
                    evaluationProgress.setProgress(0);
                    // startEvaluation returns at once if isEvaluatoring is set, so the flag
                    // cleared above is what lets this restart go through.
                    ivRecord.setOnClickListener(v -> {
                        ivRecord.setVisibility(View.GONE);
                        startEvaluation();
                    });
                }

                if (audioPlayer != null) {
                    audioPlayer.pause();
                }

            }
        };

        // Registered on the activity, not the fragment; detoryViewAndThing unregisters it.
        mActivity.registerReceiver(broadcastReceiver, screenOffFilter);
    }

    @Override
    public void playAudio(String path) {
        if (TextUtils.isEmpty(path)) {
            showToast("播放地址为空！");
            return;
        }
        // Stored before the network check, so the play button can retry this path after a failed
        // attempt.
        currentPlayPath = path;

        if (audioPlayer == null)
            audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        if (!Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            return;
        }
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(path);
            // This local timer shadows the countDownTimer field, so the cancels on that field in
            // the skip button and lifecycle methods never stop this delayed play.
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
            // Same path: acts as a play/pause toggle instead of restarting.
            if (audioPlayer.getPlayPath().equals(path)) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            } else {
                audioPlayer.pause();
                audioPlayer.setPath(path);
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

    /**
     * Pauses any audio first, and does nothing more if recording is already running. It swaps the
     * play box for the evaluation box and starts two pulse animations 500 ms apart. The recording
     * limit is getSoundRecordMax() seconds turned into milliseconds, e.g. 60 becomes 60000.
     */
    private void startEvaluation() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (isEvaluatoring)
            return;
        ivNext.setEnabled(false);
        ivNext.setVisibility(View.GONE);
        $(R.id.play_box).setVisibility(View.GONE);
        $(R.id.evaluation_box).setVisibility(View.VISIBLE);
        $(R.id.fl_record_bg).setVisibility(View.VISIBLE);
        View v1 = $(R.id.view1);
        setAnim(v1);
        new Handler().postDelayed(() -> {
            View v2 = $(R.id.view2);
            setAnim(v2);
        }, 500);
        evaluationProgress = $(R.id.circle_progress2);
        evaluationProgress.setProgressColor(ContextCompat.getColor(mActivity, R.color.progress_red_color));
        evaluationProgress.setmCircleLineStrokeWidth(10);
        evaluationProgress.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        isEvaluatoring = true;
        mySpeech.startEvaluator(speechTypes, mQuestionItem.getId(), mQuestionItem.getTitle(), mQuestionItem.getSoundRecordMax() * 1000);
        // The minimum recording time is 3 seconds by default; MD tests replace it with the
        // question's own minimum before the timer below is scheduled.
        soundRecordMin = 3;
        ivSpeech = getImageView(R.id.iv_speech);
        ivSpeech.setVisibility(View.VISIBLE);
        // While recording, a tap stops the evaluator, but only once the minimum time has passed.
        // When not recording, for example after an error, a tap starts a new evaluation with the
        // same arguments.
        ivSpeech.setOnClickListener(v -> {
            if (isEvaluatoring) {
                if (timeIsComplete) {
                    isEvaluatoring = false;
                    mySpeech.stopEvaluator();
                } else {
                    showToast("录音时长达" + soundRecordMin + "秒才可以结束哦~");
                }
            } else {
                isEvaluatoring = true;
                mySpeech.startEvaluator(speechTypes, mQuestionItem.getId(), mQuestionItem.getTitle(),
                        mQuestionItem.getSoundRecordMax() * 1000);
                startMinRecordTimer();
            }
        });
        if (mQuestionItem.isMDTest()) {
            soundRecordMin = mQuestionItem.getSoundRecordMin();
        }

        startMinRecordTimer();
    }

    private void startMinRecordTimer() {
        if (minRecordHandler == null)
            minRecordHandler = new Handler();
        minRecordHandler.removeCallbacksAndMessages(null);
        timeIsComplete = false;
        minRecordHandler.postDelayed(() -> timeIsComplete = true, soundRecordMin * 1000);
    }

    /**
     * Grows the view from 1 to 1.8 times its size around its centre while fading it from opaque to
     * clear, over 2000 ms. A repeat count of -1 makes both parts loop without end.
     */
    private void setAnim(View v1) {

        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new ScaleAnimation(1, (float) 1.8, 1, (float) 1.8, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alp = new AlphaAnimation(1, 0);
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        alp.setRepeatCount(-1);
        animationSet.setDuration(2000);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alp);
        v1.setAnimation(animationSet);
    }

    /**
     * 答题准备倒计时，结束后进入评测准备
     */
    private void startCountDown() {
        // Shows the passage, hides the caption and enters phase 1. The ring maximum is readTime in
        // milliseconds. For example, with readTime 30 the maximum is 30000 and the first tick at
        // about 30000 fills the ring, which then drains each second.
        ivDownArrow.setVisibility(View.VISIBLE);
        tvCaption.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);
        currentStatus = 1;
        ivPlay.setVisibility(View.GONE);
        ivTime = getImageView(R.id.iv_countDown_time);
        ivTime.setVisibility(View.VISIBLE);
        isStartDownTime = true;
        ivTime.setOnClickListener(v -> {
            if (isStartDownTime) {
                // Pausing throws the timer away; resuming builds a new one from surplusTime
                // instead.
                countDownTimer.cancel();
                countDownTimer = null;
                ivTime.setImageResource(R.drawable.btn_green_pause_icon);
                tvTime.setText("暂停");
            } else {
                createCountDownTimer(surplusTime);
                ivTime.setImageResource(R.drawable.btn_un_evaluation_icon);
            }
            isStartDownTime = !isStartDownTime;
        });
        circleProgress.setMaxProgress(mQuestionItem.getReadTime() * 1000);
        createCountDownTimer(mQuestionItem.getReadTime() * 1000);
    }

    /**
     * Ticks once per second. Each tick stores the remaining milliseconds for resuming and shows
     * them on the ring and label. When it finishes, the flow moves to the recording prompt.
     */
    private void createCountDownTimer(long time) {
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                surplusTime = millisUntilFinished;
                circleProgress.setProgress((int) millisUntilFinished);
                tvTime.setText("答题准备   " + Utils.secToTime((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                startPrepareEvaluation();
            }
        }.start();
    }

    /**
     * 准备评测开始录音
     */
    private void startPrepareEvaluation() {
        // Phase 2 is set before playing so that when the prompt audio reaches state 5 the listener
        // starts recording instead of another countdown.
        currentStatus = 2;
        ivPlay.setVisibility(View.VISIBLE);
        ivTime.setVisibility(View.GONE);

        playAudio(mQuestionItem.getSoundRecordMp3());
    }

    private final SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(SpeechResult result) {
            isEvaluatoring = false;

            // Reshapes the engine score: below 20 becomes 0, 20 to 80 stays the same, 80 to 85 is
            // multiplied by 0.85, 85 to 90 by 0.9, 90 to 97 by 0.97, and 97 or more becomes 100.
            // For example, 88 becomes 79.2 and 96 becomes 93.12. The local o keeps the raw value.
            float o = result.getOverall();

            if (o < 20)
                result.setOverall(0f);
            else if (o < 80) {
                result.setOverall(o);
            } else if (o < 85) {
                result.setOverall((float) (o * 0.85));
            } else if (o < 90) {
                result.setOverall((float) (o * 0.9));
            } else if (o < 97) {
                result.setOverall((float) (o * 0.97));
            } else {
                result.setOverall(100);
            }
            List<String> list = new ArrayList<>();
            String targetPath = mySpeech.getEvaluatorPath(mQuestionItem.getId());

            list.add(targetPath);
            // Uploads the recording as type 2. If any upload fails, the answer is the raw score
            // followed by "!!!" and the voice path stays empty. Otherwise the uploaded value for
            // each key is appended, and tmpPath keeps the last one. In both cases the answer and
            // practice info are stored before the page moves on.
            uploadAnswer(list, 2, (isSuccess, mapSuccess, failList) -> {
                String tmpPath = "";
                if (failList != null && failList.size() != 0) {
                    addUserAnswer(o + "!!!", o + "!!!");
                } else {
                    for (String s : mapSuccess.keySet()) {
                        tmpPath = mapSuccess.get(s);
                        addUserAnswer(o + "!!!" + mapSuccess.get(s), o + "!!!" + mapSuccess.get(s));
                    }
                }
                mQuestionItem.setUserAnswer(getUserAnswerStr());
                mQuestionItem.setPracticeInfoBean(getPracticeInfo(result, tmpPath));
                openNextPage();
            });


        }

        @Override
        public void onUpdate(int time) {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        // Updates the ring maximum only when the reported duration changes, then shows consumed
        // time, which is divided by 1000 for the label.
        @Override
        public void onProgress(int consume, int duration) {

            if (evaluationProgress != null) {
                if (evaluationProgress.getMaxProgress() != duration)
                    evaluationProgress.setMaxProgress(duration);
                evaluationProgress.setProgress(consume);
            }
            tvTime.setText("正在录音   " + Utils.secToTime(consume / 1000));
        }


        // Clearing the flag lets the next tap on ivSpeech start a fresh evaluation.
        @Override
        public void onError(int what, String message) {
            isEvaluatoring = false;
            showToast(message);
        }


    };

    private SubmitPracticeInfoBean getPracticeInfo(SpeechResult result, String s) {
        SubmitPracticeInfoBean bean = new SubmitPracticeInfoBean();
        bean.setType(mQuestionItem.getQuestionChildType());
        bean.setBigTitle(mQuestionItem.getTitle());
        bean.setQuestionId(mQuestionItem.getId());
        // Time spent is counted in whole seconds since the page first became visible.
        bean.setSpendTime((int) ((Calendar.getInstance().getTimeInMillis() - startTime) / 1000));
        bean.setSpeechTime(mQuestionItem.getSoundRecordMax());

        List<SubmitPracticeInfoBean.DetailListBean> detailList = new ArrayList<>();
        SubmitPracticeInfoBean.DetailListBean detailListBean = new SubmitPracticeInfoBean.DetailListBean();
        detailListBean.setTitle("");
        // The question's points are cut to an int. The score is points times the reshaped overall
        // divided by 100, formatted to one decimal. For example, points "10" and overall 79.2 give
        // 7.92, stored as 7.9.
        int fullPs = (int) Double.parseDouble(mQuestionItem.getPoint());
        detailListBean.setOverall(fullPs);
        float val = detailListBean.getOverall() * result.getOverall() / 100;

        double x = val;
        DecimalFormat formater = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        float value = Float.parseFloat(formater.format(x));

        detailListBean.setScore(value);
        detailListBean.setOwnVoice(s);
        detailListBean.setQuestionVoice(mQuestionItem.getShortEssayMp3());
        detailListBean.setSpeechTime(mQuestionItem.getSoundRecordMax());
        // Word details are built from the paragraph result against the title with its HTML markup
        // removed.
        detailListBean.setDetails(MySpeech.createColorText3(result.getParagraphDetails(), Utils.fromHtml(mQuestionItem.getTitle()).toString()));
        detailList.add(detailListBean);
        bean.setDetailList(detailList);
        bean.setOverall(fullPs);
        bean.setScore(value);

        double starNum;
        // textScore is the percentage of full points, cut to an int, e.g. 7.9 of 10 gives 79. The
        // star tiers are: below 60 gives 1, below 70 gives 1.5, below 80 gives 2, below 90 gives
        // 2.5, otherwise 3.
        int textScore = (int) (value * 100 / fullPs);
        if (textScore < 60) {
            starNum = 1;
        } else if (textScore < 70) {
            starNum = 1.5;
        } else if (textScore < 80) {
            starNum = 2;
        } else if (textScore < 90) {
            starNum = 2.5;
        } else {
            starNum = 3;
        }
        bean.setStarsNum(starNum);
        // The completion rate is always 100; the sub-scores from the result are cut to ints.
        bean.setCompleteRate(100);
        bean.setIntegrity((int) result.getIntegrity());
        bean.setFluency((int) result.getFluency().getOverall());
        bean.setAccuracy((int) result.getAccuracy());
        bean.setPron((int) result.getPron());
        bean.setTfRate(textScore);
        return bean;
    }


    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (mySpeech != null) {
            if (ivSpeech != null) {
                ivSpeech.setImageResource(R.drawable.btn_evalution_icon);
                $(R.id.fl_record_bg).setVisibility(View.VISIBLE);
            }
            mySpeech.cancel();
            isEvaluatoring = false;
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            if (ivTime != null)
                ivTime.setImageResource(R.drawable.btn_green_pause_icon);
            tvTime.setText("暂停");
            isStartDownTime = false;
        }

    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_dialogue_fragment;
    }

    @Override
    protected void detoryViewAndThing() {
        super.detoryViewAndThing();
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (broadcastReceiver != null) {
            mActivity.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onSaveQuestion(OnUploadListener listener) {
    }

    @Override
    protected void onResetUserAnswer() {

    }

    @Override
    protected void onCheckQuestion(boolean isShowTitle, OnUploadListener listener) {
        if (options == null) {
            return;
        }
        isSubmit = true;
    }
}
