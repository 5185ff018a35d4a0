/*
 * Runs a timed situational-response speaking question: it shows the prompt, plays the instruction
 * audio, counts down a preparation time, plays each sub-question's audio twice with a one-second
 * gap, then records and scores the spoken answer. Progress is a state machine held in
 * currentStatus, where the audio listener's stop event and the countdown's finish both pick the
 * next step, and the Next button jumps to that same step early. Each scored answer is uploaded,
 * appended to detailListBeans and summarised into a SubmitPracticeInfoBean kept on the question
 * item. After that, currentSubTitlePos moves to the next sub-question or the page advances. Audio,
 * countdown and recording pause on screen-off or when the page is hidden, and are released on
 * destroy.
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
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.knowledge.bean.SubmitPracticeInfoBean;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.CircleProgressView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the question pager for a question whose children are the sub-questions answered in
 * turn; it is built through newFragment so that the question and its position travel in the
 * arguments.
 */
public class SituationalResponseQuestionFragment extends NewBaseQuestionFragment {

    /**
     * ivTime is looked up again each time a countdown starts, and ivSpeech only once recording has
     * begun, so both stay null until then.
     */
    private ImageView ivDownArrow, ivTime, ivüolayer, ivSpeech;
    private TextView ivNext, tvTips, tvContent, tvBottomContent, tvCaption, tvTime;
    private CircleProgressView circleProgress, evaluationProgress;
    /**
     * isExpand starts true, so the first tap on the down arrow shows the caption. isStartDownTime
     * is true while a countdown runs and false while the user has paused it. timeIsComplete turns
     * true once the minimum recording time has passed.
     */
    private boolean isExpand = true, isStartDownTime, isShowImage, isEvaluatoring = false, timeIsComplete;
    private BroadcastReceiver broadcastReceiver;
    private int soundRecordMin;// 录音最少有效时长

    /**
     * currentStatus steps through 0 caption audio, 1 caption-tip audio, 2 preparation countdown, 3
     * first play of the sub-question, 4 one-second wait, 5 second play of the sub-question and 6
     * record-prompt audio; evaluation follows 6.
     */
    private int currentStatus, currentSubTitlePos;//当前状态；当前小题的位置

    /**
     * surplusTime holds the milliseconds left at the last countdown tick, so a paused countdown
     * restarts from there. startTime is reset after each scored sub-question, so spend time is
     * measured per sub-question.
     */
    private long surplusTime, startTime;//剩余时间；答题开始时间
    private CountDownTimer countDownTimer;

    /**
     * One entry per scored sub-question, in answer order; it is seeded from any saved practice
     * info so that a resumed question keeps earlier results.
     */
    private List<SubmitPracticeInfoBean.DetailListBean> detailListBeans;
    MySpeech mySpeech;
    private AudioPlayer audioPlayer;
    /**
     * Remembered so that the play button toggles whatever was played last instead of starting new
     * audio.
     */
    private String currentPlayPath;//当前播放的音乐URL
    /**
     * 播放流监听
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerError(int event, int i, Object... obj) {

        }

        // Player events drive the flow; only the stop event moves on to the next stage, and the
        // pause events only update the icon and label.
        @Override
        public void audioPlayerUpdate(int event, Object... obj) {
            switch (event) {
                // On event 2 the ring's maximum is set to the track duration, so the event-6
                // progress updates fill the ring in milliseconds.
                case 2:
                    if (audioPlayer != null && circleProgress != null) {
                        circleProgress.setMaxProgress((int) audioPlayer.getDuration());
                    }
                    ivüolayer.setImageResource(R.drawable.btn_un_evaluation_icon);

                    break;
                case 6://播放中
                    if (audioPlayer != null) {
                        int mTime = (int) audioPlayer.getProgress();
                        circleProgress.setProgress(mTime);
                        // Progress arrives in milliseconds and is shown in whole seconds, for
                        // example 12500 ms shows as the time for 12 s.
                        tvTime.setText("听指令   " + Utils.secToTime(mTime / 1000));
                    }

                    break;
                case 3:
                case 4://播放暂停
                    ivüolayer.setImageResource(R.drawable.btn_green_pause_icon);
                    tvTime.setText("暂停");
                    break;
                // When a track ends, the stage it belonged to picks the next step: 0 goes to the
                // caption tip, 1 to the preparation countdown, 3 to the one-second wait, 5 to the
                // record prompt, and anything else (status 6) starts recording.
                case 5://播放停止
                    ivüolayer.setImageResource(R.drawable.btn_green_pause_icon);
                    if (currentStatus == 0) {
                        //说明当前正在播放读题型音乐
                        readCaptionTipMp3();
                    } else if (currentStatus == 1) {
                        //说明当前正在播放答题指导音乐
                        startCountDown();
                    } else if (currentStatus == 3) {
                        //说明当前正在播放小题答题音乐
                        waitingInterval();
                    } else if (currentStatus == 5) {
                        startPrepareEvaluation();
                    } else {
                        startEvaluation();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int event, Object... obj) {
        }
    };

    /**
     * 语音评测监听
     */
    private final SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        // Clearing the flag lets a tap on the speech button start a new recording.
        @Override
        public void onError(int code, String msg) {
            isEvaluatoring = false;
            showToast(msg);
        }

        // Every recording progress callback stops any countdown and pauses playback, so neither
        // can run over the microphone; the second ring's maximum follows bufferData whenever it
        // changes.
        @Override
        public void onProgress(int respond, int bufferData) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            if (evaluationProgress != null) {
                if (evaluationProgress.getMaxProgress() != bufferData) {
                    evaluationProgress.setMaxProgress(bufferData);
                }
                evaluationProgress.setProgress(respond);
            }
            tvTime.setText("正在录音   " + Utils.secToTime(respond / 1000));
        }

        // Turns the engine score into the stored result, uploads the recording, builds this
        // sub-question's detail entry and then moves to the next sub-question or the next page.
        @Override
        public void onResult(final SpeechResult result) {
            isEvaluatoring = false;
            float mscore = result.getOverall();
            // The overall score is remapped in bands: below 20 becomes 0, 20 to 69 is kept, 70 to
            // 79 is scaled by 0.8 (75 becomes 60), 80 to 89 by 0.9 (85 becomes 76.5), and 90 or
            // above becomes 100.
            if (mscore < 20) {
                result.setOverall(0);
            } else if (mscore < 70) {
                result.setOverall(mscore);
            } else if (mscore < 80) {
                result.setOverall((float) (mscore * 0.8));
            } else if (mscore < 90) {
                result.setOverall((float) (mscore * 0.9));
            } else {
                result.setOverall(100);
            }
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(mySpeech.getEvaluatorPath(mQuestionItem.getId()));
            // Only the recording file for this question id is uploaded. The answer string joins
            // the raw, unmapped score and the uploaded URL with "!!!"; when any upload fails it
            // keeps the score with an empty URL part.
            uploadAnswer(arrayList, 2, (success, map, failList) -> {
                String url = "";
                if (failList == null || failList.size() == 0) {
                    for (String keys : map.keySet()) {
                        url = map.get(keys);
                        addUserAnswer(mscore + "!!!" + map.get(keys), mscore + "!!!" + map.get(keys));
                    }
                } else {
                    addUserAnswer(mscore + "!!!", mscore + "!!!");
                }
                mQuestionItem.setUserAnswer(getUserAnswerStr());

                SubmitPracticeInfoBean.DetailListBean itemBean = new SubmitPracticeInfoBean.DetailListBean();
                QuestionItem item = null;
                // The sub-question is taken only when the position is inside the child list;
                // otherwise a data-error toast is shown and the flow stops here.
                if (!TextTools.isEmpty(mQuestionItem.getQuestionChildList()) && mQuestionItem.getQuestionChildList().size() > currentSubTitlePos) {
                    item = mQuestionItem.getQuestionChildList().get(currentSubTitlePos);
                }
                if (item != null) {
                    itemBean.setTitle(item.getTitle());
                    itemBean.setQuestionVoice(item.getTitleMp3());
                    StringBuilder builder1 = new StringBuilder();
                    int index = 1;
                    // Only the options marked right are listed, numbered from 1, one per line;
                    // when exactly one is right (index ends at 2), the "1." prefix is removed so a
                    // single answer shows without numbering.
                    for (int i = 0; i < item.getQuestionOptionList().size(); i++) {
                        QuestionOptionItem optionItem = item.getQuestionOptionList().get(i);
                        if (optionItem.isRight()) {
                            builder1.append(index).append(".").append(optionItem.getContent()).append("\n");
                            index++;
                        }
                    }
                    String str = builder1.toString();
                    if (index == 2) {
                        str = str.substring(2);
                    }
                    itemBean.setDetails(str);
                    // The full marks for the sub-question come from its own score value in MD
                    // tests, and otherwise from the matching comma-separated entry of the
                    // total-point string; for example "2,2,3" at position 1 gives 2.
                    if (mQuestionItem.isMDTest()) {
                        itemBean.setOverall((int) item.getScoreVal());
                    } else {
                        String pointStr = mQuestionItem.getTotalPoint();
                        if (!TextUtils.isEmpty(pointStr)) {
                            String[] scoreStr = pointStr.split(",");
                            if (currentSubTitlePos < scoreStr.length) {
                                itemBean.setOverall((int) Double.parseDouble(scoreStr[currentSubTitlePos]));
                            }
                        }
                    }
                    // The earned score is full marks times the mapped percentage, kept to one
                    // decimal place. For example, 2 marks at 76.5 gives 1.53, which is stored as
                    // 1.5.
                    float score = itemBean.getOverall() * result.getOverall() / 100;
                    DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                    itemBean.setScore((float) Double.parseDouble(df.format(score)));
                    itemBean.setOwnVoice(url);
                    itemBean.setSpeechTime(item.getSoundRecordMax());
                    itemBean.setSpendTime((int) ((Calendar.getInstance().getTimeInMillis() - startTime) / 1000));
                    detailListBeans.add(itemBean);

                    // The summary is rebuilt after every sub-question, so the question item always
                    // holds the results gathered so far.
                    mQuestionItem.setPracticeInfoBean(getPracticeInfo());

                    startTime = Calendar.getInstance().getTimeInMillis();
                    currentSubTitlePos++;
                    // Further sub-questions go straight to their first audio play in status 3; the
                    // preparation countdown runs only once, for the first sub-question.
                    if (currentSubTitlePos < mQuestionItem.getQuestionChildList().size()) {
                        if (!mQuestionItem.isMDTest() || mQuestionItem.isMDAgainTest()) {
                            ivNext.setVisibility(View.VISIBLE);
                        }
                        $(R.id.play_box).setVisibility(View.VISIBLE);
                        $(R.id.evaluation_box).setVisibility(View.GONE);
                        $(R.id.fl_record_bg).setVisibility(View.GONE);
                        readSubTitleInfo(3);
                    } else {
                        openNextPage();
                    }
                } else {
                    showToast("题数据错误，请退出重试");
                }
            });
        }

        @Override
        public void onUpdate(int value) {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }

    };

    /**
     * The position and the parcelable question are placed in the fragment arguments under
     * "position" and "question".
     */
    public static NewBaseQuestionFragment newFragment(int position, QuestionItem questionItem) {
        NewBaseQuestionFragment fragment = new SituationalResponseQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("question", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        super.initViewsAndEvents(view);
    }

    /**
     * On first display the speech engine is rebuilt, and the recordings folder is emptied before
     * any new recording is saved into it. After that the question is set up, pull-to-refresh is
     * disabled and the timing starts.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        isEvaluatoring = false;
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        //删除录音文件
        FileHelper.deleteDirAllFile(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        initQuestion();
        swipeRefreshLayout.setEnabled(false);
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Fills the header, title, image and text areas, sets up the bottom controls (which starts the
     * caption audio), and restores any earlier results so the flow resumes at the first unanswered
     * sub-question.
     */
    private void initQuestion() {
        if (mQuestionItem == null) return;
        //---------------线性组合题---情景反应---begin--------
        //----title----
        TextView tvTitle = getTextView(R.id.tv_title);
        if (mQuestionItem.isMDTest()) {
            tvTitle.setText("第二节 情景反应");
        } else {
            tvTitle.setText("情景反应");
        }
        //----score----
        TextView tvScore = getTextView(R.id.tv_score);
        // The header total adds up every comma-separated point and truncates the result; for
        // example "2,2,1.5" is shown as 5 points.
        String pointStr = mQuestionItem.getTotalPoint();
        double score = 0;
        if (!TextUtils.isEmpty(pointStr)) {
            String[] scoreStr = pointStr.split(",");
            for (String aScoreStr : scoreStr) {
                score += Double.parseDouble(aScoreStr);
            }
        }
        // In small-question mode the count is the number of sub-questions. Otherwise it is the
        // total question count, and a second line with this question's sort number and its own
        // point total appears only when there is more than one question.
        if (mQuestionItem.isFromSmallQuestionModel()) {
            tvScore.setText("(共" + mQuestionItem.getQuestionChildList().size() + "小题，计" + (int) score + "分)");
        } else {
            tvScore.setText("(共" + mQuestionItem.getTotalCount() + "题，计" + (int) score + "分)");
            //----sort----
            TextView tvsort = getTextView(R.id.tv_sort);
            if (mQuestionItem.getTotalCount() > 1) {
                int sort = mQuestionItem.getQuestionChildList().size();
                double totalScore = getTotalScore(mQuestionItem.getPoint());
                tvsort.setText("第" + mQuestionItem.getSort() + "题  (共" + sort + "小题，计" + (int) totalScore + "分)");
                tvsort.setVisibility(View.VISIBLE);
            }

        }
        //----caption----
        tvCaption = getTextView(R.id.tv_caption);
        tvCaption.setText(mQuestionItem.getCaption());
        //----tvContent----
        tvContent = getTextView(R.id.tv_content);
        //----tips----
        tvTips = getTextView(R.id.tv_tips);
        tvTips.setText(mQuestionItem.getCaptionTip());
        //----iv_image----
        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            isShowImage = true;
            ImageLoaderUtil.getBitmap(mActivity, getImageView(R.id.iv_image), mQuestionItem.getTitleImage());
        }
        //----sub_content----
        tvBottomContent = getTextView(R.id.tv_sub_content);
        // The title goes into both the upper and lower text views; readCaptionTipMp3 later shows
        // only one of them, depending on the title-image position flag.
        tvContent.setText(Utils.fromHtml(mQuestionItem.getTitle()));
        tvBottomContent.setText(Utils.fromHtml(mQuestionItem.getTitle()));
        //----down_arrow----
        ivDownArrow = getImageView(R.id.iv_down_arrow);
        //-----------------------------------end-----------
        ivDownArrow.setOnClickListener(view -> {
            tvCaption.setVisibility(isExpand ? View.VISIBLE : View.GONE);
            isExpand = !isExpand;
        });
        //---------------情景反应答题---begin--------
        //----Bottom-----
        initBottomView();
        detailListBeans = new ArrayList<>();
        SubmitPracticeInfoBean bean = mQuestionItem.getPracticeInfoBean();
        if (bean != null) {
            detailListBeans.addAll(bean.getDetailList());
            // The position resumes only when some sub-questions are still unanswered. For example,
            // 2 saved entries out of 3 children resume at index 2; if all are answered, the
            // position stays at 0 and the saved entries are dropped so they are answered afresh.
            if (bean.getDetailList().size() < mQuestionItem.getQuestionChildList().size()) {
                currentSubTitlePos = bean.getDetailList().size();
            } else {
                detailListBeans.clear();
            }
        }
    }

    /**
     * Adds up comma-separated point values and truncates to int, returning 0 for an empty string;
     * "1.5,1.5" gives 3.
     */
    private int getTotalScore(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        String[] scoreStr = str.split(",");
        double score = 0;
        for (String aScoreStr : scoreStr) {
            score += Double.parseDouble(aScoreStr);
        }
        return (int) score;
    }

    /**
     * Styles the playback ring, wires the Next and play buttons, starts the caption audio in
     * status 0 and registers the screen-off receiver.
     */
    private void initBottomView() {
        circleProgress = (CircleProgressView) $(R.id.circle_progress);
        circleProgress.setProgressColor(ContextCompat.getColor(mActivity, R.color.green7));
        circleProgress.setmCircleLineStrokeWidth(10);
        circleProgress.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        ivüolayer = getImageView(R.id.iv_play);
        ivNext = getTextView(R.id.tv_next);
        // The Next button exists only outside MD tests, or in an MD retest; each case stops the
        // current stage and calls the same step that the stop event or the countdown finish would
        // have called.
        if (!mQuestionItem.isMDTest() || mQuestionItem.isMDAgainTest()) {
            ivNext.setVisibility(View.VISIBLE);
            ivNext.setOnClickListener(view -> {
                switch (currentStatus) {
                    // Fast double taps are ignored in every stage except the last one, so a second
                    // tap cannot skip two stages at once.
                    case 0: {
                        if (BtnClickUtils.isFastDoubleClick()) return;
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        readCaptionTipMp3();
                        break;
                    }
                    case 1:
                        if (BtnClickUtils.isFastDoubleClick()) return;
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        startCountDown();
                        break;
                    case 2:
                        if (BtnClickUtils.isFastDoubleClick()) return;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        readSubTitleInfo(3);
                        break;
                    case 3:
                        if (BtnClickUtils.isFastDoubleClick()) return;
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        waitingInterval();
                        break;
                    case 4:
                        if (BtnClickUtils.isFastDoubleClick()) return;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        readSubTitleInfo(5);
                        break;
                    case 5:
                        if (BtnClickUtils.isFastDoubleClick()) return;
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        startPrepareEvaluation();
                        break;
                    default:
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }

                        startEvaluation();
                        break;
                }

            });
        }
        // The play button replays currentPlayPath; because that path is already loaded, playAudio
        // treats the tap as a pause/play toggle.
        ivüolayer.setOnClickListener(view -> playAudio(currentPlayPath));
        tvTime = getTextView(R.id.tv_time);
        // Status is set to 0 right after playback is requested; the audio starts on a 200 ms
        // delay, so the status is in place before any player event arrives.
        playAudio(mQuestionItem.getCaptionMp3());
        currentStatus = 0;
        screenOff();
    }

    /**
     * While a countdown runs (status 2 or 4), turning the screen off cancels it and marks it
     * paused, so a tap on the timer icon resumes from surplusTime. During recording, the recording
     * is cancelled and a record button is shown that starts evaluation again. Playback is paused
     * in every case.
     */
    private void screenOff() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (currentStatus == 2 || currentStatus == 4) {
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
                    ivRecord.setOnClickListener(view -> {
                        ivRecord.setVisibility(View.GONE);
                        startEvaluation();
                    });
                }
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }

            }
        };
        // The receiver stays registered until detoryViewAndThing unregisters it.
        mActivity.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Needs a non-empty URL and a network connection. A first or different URL is loaded and then
     * played after a one-shot 200 ms CountDownTimer; the URL already loaded is paused or resumed
     * instead.
     */
    @Override
    public void playAudio(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            showToast("播放地址为空！");
            return;
        }
        // The URL is stored before the network check, so the play button retries it even when this
        // attempt was refused.
        this.currentPlayPath = audioUrl;
        if (audioPlayer == null)
            audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        if (Utils.isNetworkAvailable(mActivity)) {
            if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
                audioPlayer.setPath(audioUrl);
                new CountDownTimer(200, 200) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (audioPlayer != null) audioPlayer.play();
                    }
                }.start();
            } else if (audioPlayer.getPlayPath().equals(audioUrl)) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            } else {
                audioPlayer.pause();
                audioPlayer.setPath(audioUrl);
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

        } else {
            showToast("请连接网络");
        }
    }

    /**
     * Starts the one-second gap between the two plays of a sub-question; it reuses the timer
     * icon's pause/resume toggle and finishes into readSubTitleInfo(5).
     */
    private void waitingInterval() {
        currentStatus = 4;
        ivüolayer.setVisibility(View.GONE);
        ivTime = getImageView(R.id.iv_countDown_time);
        ivTime.setVisibility(View.VISIBLE);
        isStartDownTime = true;
        // A pause cancels the timer and keeps surplusTime; a resume builds a new timer from
        // surplusTime, so the remaining time carries over from the last tick.
        ivTime.setOnClickListener(view -> {
            if (isStartDownTime) {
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
        circleProgress.setMaxProgress(1000);
        createCountDownTimer(1000);
    }

    /**
     * 读题型音乐
     */
    private void readCaptionTipMp3() {
        ivDownArrow.setVisibility(View.VISIBLE);
        tvCaption.setVisibility(View.GONE);
        $(R.id.cardView).setVisibility(isShowImage ? View.VISIBLE : View.GONE);
        if ("1".equals(mQuestionItem.getTitleImageUp())) {
            tvContent.setVisibility(View.VISIBLE);
            tvBottomContent.setVisibility(View.GONE);
        } else {
            tvBottomContent.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
        }
        tvTips.setVisibility(View.VISIBLE);
        currentStatus = 1;
        playAudio(mQuestionItem.getCaptionTipMp3());
    }

    /**
     * Switches the bottom area to the recording view and starts the speech evaluator for the
     * current sub-question, with its keywords and option texts as references and soundRecordMax
     * seconds as the limit in milliseconds.
     */
    private void startEvaluation() {
        ivNext.setVisibility(View.GONE);
        $(R.id.play_box).setVisibility(View.GONE);
        $(R.id.evaluation_box).setVisibility(View.VISIBLE);
        $(R.id.fl_record_bg).setVisibility(View.VISIBLE);
        setAnim($(R.id.view1));
        // The second ring starts 500 ms after the first, so the two pulses overlap without lining
        // up.
        new Handler().postDelayed(() -> setAnim($(R.id.view2)), 500);
        evaluationProgress = (CircleProgressView) $(R.id.circle_progress2);
        evaluationProgress.setProgressColor(ContextCompat.getColor(mActivity, R.color.progress_red_color));
        evaluationProgress.setmCircleLineStrokeWidth(10);
        evaluationProgress.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        isEvaluatoring = true;
        try {
            QuestionItem item = mQuestionItem.getQuestionChildList().get(currentSubTitlePos);
            JSONArray keywords = new JSONArray();
            // Each keyword and each option text is wrapped as a JSON object with a "text" field,
            // for example [{"text":"yes"}].
            for (int i = 0; i < item.getKeyWordTags().size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("text", item.getKeyWordTags().get(i));
                keywords.put(obj);
            }

            JSONArray contents = new JSONArray();

            for (int j = 0; j < item.getQuestionOptionList().size(); j++) {
                JSONObject obj = new JSONObject();
                obj.put("text", item.getQuestionOptionList().get(j).getContent());
                contents.put(obj);
            }
            mySpeech.startEvaluator(2, mQuestionItem.getId(), keywords, contents, item.getSoundRecordMax() * 1000);
            // The minimum before a manual stop is 3 seconds, or the sub-question's own minimum in
            // MD tests. It is assigned before the delay is scheduled, so the delay uses the final
            // value.
            soundRecordMin = 3;
            ivSpeech = getImageView(R.id.iv_speech);
            ivSpeech.setVisibility(View.VISIBLE);
            timeIsComplete = false;
            // While recording, a tap stops it only after timeIsComplete is set and otherwise shows
            // a toast with the minimum; when not recording, a tap starts a new recording with the
            // same references.
            ivSpeech.setOnClickListener(view -> {
                if (isEvaluatoring) {
                    if (!timeIsComplete) {
                        showToast("录音时长达" + soundRecordMin + "秒才可以结束哦~");
                    } else {
                        isEvaluatoring = false;
                        mySpeech.stopEvaluator();
                    }
                } else {
                    isEvaluatoring = true;
                    mySpeech.startEvaluator(2, mQuestionItem.getId(), keywords, contents, item.getSoundRecordMax() * 1000);
                    timeIsComplete = false;
                    new Handler().postDelayed(() -> {
                        timeIsComplete = true;
                    }, soundRecordMin * 1000);
                }
            });
            if (mQuestionItem.isMDTest()) {
                soundRecordMin = item.getSoundRecordMin();
            }
            //录音达到最短时长后才允许手动结束
            new Handler().postDelayed(() -> {
                timeIsComplete = true;
            }, soundRecordMin * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds a repeating 2-second pulse that grows from 1x to 1.8x around the view centre while
     * fading from opaque to clear.
     */
    private void setAnim(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(1f, 1.8f, 1f, 1.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(-1);
        alphaAnimation.setRepeatCount(-1);
        animationSet.setDuration(2000);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        view.setAnimation(animationSet);
    }

    /**
     * Starts the preparation countdown of getReadTime() seconds in status 2, with the timer icon
     * replacing the play button and toggling pause and resume; when it finishes,
     * readSubTitleInfo(3) runs.
     */
    private void startCountDown() {
        currentStatus = 2;
        ivüolayer.setVisibility(View.GONE);
        ivTime = getImageView(R.id.iv_countDown_time);
        ivTime.setVisibility(View.VISIBLE);
        isStartDownTime = true;
        ivTime.setOnClickListener(view -> {
            if (isStartDownTime) {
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
     * Ticks once a second and records the remaining milliseconds in surplusTime for resuming. The
     * ring counts down against the maximum set by the caller, and the label reads "请等待" in status
     * 4 and "答题准备" otherwise.
     */
    private void createCountDownTimer(long time) {
        countDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                surplusTime = millisUntilFinished;
                circleProgress.setProgress((int) millisUntilFinished);
                if (currentStatus == 4) {
                    tvTime.setText("请等待   " + Utils.secToTime((int) (millisUntilFinished / 1000)));
                } else {
                    tvTime.setText("答题准备   " + Utils.secToTime((int) (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                // A finished wait (status 4) leads to the second play in status 5; a finished
                // preparation leads to the first play in status 3.
                readSubTitleInfo(currentStatus == 4 ? 5 : 3);
            }
        }.start();
    }

    /**
     * Shows the current sub-question numbered from 1 (position 0 shows "1.") and plays its title
     * audio; the given status decides what the stop event does next.
     */
    private void readSubTitleInfo(int status) {
        currentStatus = status;
        ivüolayer.setVisibility(View.VISIBLE);
        ivTime.setVisibility(View.GONE);
        QuestionItem item = mQuestionItem.getQuestionChildList().get(currentSubTitlePos);
        TextView tvInfo = getTextView(R.id.tv_question_info);
        tvInfo.setVisibility(View.VISIBLE);
        String str = item.getTitle();
        //去掉两端对齐的段落标签
        if (!TextUtils.isEmpty(str) && str.contains("<p class=\"ql-align-justify\">")) {
            str = str.replace("<p class=\"ql-align-justify\">", "");
        }
        tvInfo.setText(Utils.fromHtml((currentSubTitlePos + 1) + "." + str));
        playAudio(item.getTitleMp3());
    }

    /**
     * Status 6 sends the stop event of the record-prompt audio to the default branch, which starts
     * evaluation.
     */
    private void startPrepareEvaluation() {
        currentStatus = 6;
        ivüolayer.setVisibility(View.VISIBLE);
        ivTime.setVisibility(View.GONE);
        playAudio(mQuestionItem.getSoundRecordMp3());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_dialogue_fragment;
    }

    @Override
    protected void onSaveQuestion(OnUploadListener listener) {

    }

    /**
     * Nothing is submitted here; when options is set, only the submitted flag is raised.
     */
    @Override
    protected void onCheckQuestion(boolean isUnAnswer, OnUploadListener listener) {
        if (options == null) return;
        isSubmit = true;
    }

    @Override
    protected void onResetUserAnswer() {

    }

    /**
     * Builds the question-level summary from detailListBeans. The overall score is the truncated
     * total of getPoint(), the score is the sum of the entries, and the rate is score times 100
     * divided by overall, truncated. For example, 7.5 out of 10 gives 75 and 2 stars; below 60
     * gives 1 star, each further 10 points adds half a star, and 90 or more gives 3.
     */
    private SubmitPracticeInfoBean getPracticeInfo() {
        SubmitPracticeInfoBean bean = new SubmitPracticeInfoBean();
        bean.setType(mQuestionItem.getQuestionChildType());
        bean.setBigTitle(mQuestionItem.getTitle());
        bean.setQuestionId(mQuestionItem.getId());
        // Spend time here is the time since startTime, which is reset after each sub-question, so
        // it covers the current stretch rather than the whole question.
        bean.setSpendTime((int) ((Calendar.getInstance().getTimeInMillis() - startTime) / 1000));
        bean.setSpeechTime(mQuestionItem.getSoundRecordMax());
        bean.setDetailList(detailListBeans);
        int overall = getTotalScore(mQuestionItem.getPoint());
        bean.setOverall(overall);
        float score = 0;
        for (int i = 0; i < detailListBeans.size(); i++) {
            score += detailListBeans.get(i).getScore();
        }
        bean.setScore(score);
        int rate = (int) (score * 100 / overall);
        double stars;
        if (rate < 60) {
            stars = 1;
        } else if (rate < 70) {
            stars = 1.5;
        } else if (rate < 80) {
            stars = 2;
        } else if (rate < 90) {
            stars = 2.5;
        } else {
            stars = 3;
        }
        bean.setStarsNum(stars);
        bean.setCompleteRate(100);
        bean.setTfRate(rate);
        bean.setTitleImageUp(mQuestionItem.getTitleImageUp());
        bean.setTitleImage(mQuestionItem.getTitleImage());
        return bean;
    }

    /**
     * When the page is hidden, any recording is cancelled, playback is paused and a running
     * countdown is cancelled. The countdown is marked paused, so a tap on the timer icon resumes
     * it from surplusTime.
     */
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
            isStartDownTime = false;
            if (ivTime != null)
                ivTime.setImageResource(R.drawable.btn_green_pause_icon);
            tvTime.setText("暂停");
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
    }

    /**
     * Frees the speech engine and the player, stops the countdown and unregisters the screen-off
     * receiver; each is checked for null first, because each may never have been created.
     */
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
}
