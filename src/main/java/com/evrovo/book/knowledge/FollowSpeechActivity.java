/*
 * Runs the read-aloud screen: the learner can hear a reference recording, record the given text,
 * and have the recording scored by MySpeech. initView reads the extras that newIntent writes.
 * initData builds the evaluator, with a save path built from questionId and speechListener
 * attached. The record button toggles the evaluator on and off. The listener moves the seek bar,
 * stops recording when the app goes to the background or the network is lost, and on a result
 * opens FollowSpeechResultActivity with the score, the text and both audio paths. The reference
 * and replay buttons share one lazily created AudioPlayer, and isPlaySys and isPlayReplay decide
 * which view its state callbacks update.
 */
package com.evrovo.book.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evrovo.book.R;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.Utils;

/**
 * @Description  跟读纠音
 */
public class FollowSpeechActivity extends BaseActivity {

    /**
     * Text to read aloud, which may hold HTML; it is displayed through Utils.fromHtml but passed
     * unchanged to the evaluator and to the result screen.
     */
    private String content;
    private String audioUrl;
    /**
     * Recording limit in seconds, always set to 90 in initView; it is shown as "90s" and converted
     * to 90000 ms for startEvaluator.
     */
    private int time;
    /**
     * Reference play button, whose icon the player listener switches between the pause and
     * not-playing images.
     */
    private ImageView currentPlayView;

    /**
     * Callbacks for the evaluation started in onClick; only result, error and progress do
     * anything.
     */
    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onVolumeChanged(int v) {

        }

        @Override
        public void onResult(SpeechResult result) {
            // The flag set here is what lets the replay button play, and clearing isEvaluatoring
            // makes the next tap on the record button start a new evaluation instead of stopping
            // one.
            isRecordSuccess = true;
            isEvaluatoring = false;
            imageAnim.setImageResource(R.drawable.question_spoke_reply);//重置状态
            // Hides the ripple overlay that was shown when recording began.
            $(R.id.fl_record_bg).setVisibility(View.GONE);
            // The user's recording path is taken from the same evaluator path and questionId used
            // when recording started, so the result page replays this attempt.
            startActivity(FollowSpeechResultActivity.newIntent(FollowSpeechActivity.this,
                    result,content,reportType,audioUrl,mySpeech.getEvaluatorPath(questionId)));
        }

        @Override
        public void onUpdate(int time) {

        }

        @Override
        public void onError(int errorCode, String description) {
            // Clearing the flag lets the next tap start again; only the permission error shows a
            // toast, and other errors stay silent.
            isEvaluatoring = false;
            if ("no record authority".equals(description)) {
                showToast("未开启录音权限！");
            }
        }

        @Override
        public void onProgress(int progress, int max) {
            // Progress can arrive while the screen is finishing, so the bar is skipped then; its
            // max is only reset when the reported max differs.
            if (!isFinishing() && seekBar != null) {
                if (seekBar.getMax() != max) {
                    seekBar.setMax(max);
                }
                seekBar.setProgress(progress);
            }
            //到了后台停止录音
            if (BaseApp.getBaseApp().isBackground()) {
                // The isEvaluatoring check keeps stopEvaluator from being called when no
                // evaluation is running.
                if (mySpeech != null && isEvaluatoring) {
                    mySpeech.stopEvaluator();
                }
            }
            //录音中无网络情况下,停止录音，弹吐司
            if (!Utils.isNetworkAvailable(FollowSpeechActivity.this)) {
                if (mySpeech != null && isEvaluatoring) {
                    mySpeech.stopEvaluator();
                }
                showToast("请检查网络连接后重试");
            }
        }
    };






    /**
     * TextUtils.isEmpty treats null and "" alike, so the reference row is hidden when audioUrl is
     * missing or empty.
     */
    @Override
    protected void initView() {
        setToolBarTitle("跟读纠音");
        content = getIntent().getStringExtra("content");
        audioUrl = getIntent().getStringExtra("audioUrl");
        getLinearLayout(R.id.lin_sysvoice).setVisibility(TextUtils.isEmpty(audioUrl)?View.GONE:View.VISIBLE);
        questionId = getIntent().getStringExtra("questionId");
        String title = getIntent().getStringExtra("title");
        // Defaults to 0 when the extra is absent; it is only forwarded to the result screen, which
        // chooses its title from it.
        reportType = getIntent().getIntExtra("reportType",0);




        time = 90;

        getTextView(R.id.tv_content).setText(Utils.fromHtml(content));
        getTextView(R.id.tv_type).setText(title);
        seekBar = (SeekBar) $(R.id.seekbar);
        getTextView(R.id.tv_time).setText(time + "s");

        currentPlayView = getImageView(R.id.iv_play_sysvoice);
        currentPlayView.setOnClickListener(this);
        getImageView(R.id.iv_speech).setOnClickListener(this);
        getTextView(R.id.tv_press_record);
        imageAnim = getImageView(R.id.iv_my_record);
        imageAnim.setOnClickListener(this);

    }


    /**
     * Replay button; onClick attaches a FrameAnimation to it, and onResult resets its image.
     */
    ImageView imageAnim;

    @Override
    public void onClick(View v) {
        // Both indicators are reset first, then the flags are set so the player listener updates
        // only the reference icon.
        if (v.getId() == R.id.iv_play_sysvoice) {
            if (currentPlayView != null) {
                currentPlayView.setImageResource(R.drawable.tch_spoken_not_play);
            }
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            isPlaySys = true;
            isPlayReplay = false;
            playAudio(audioUrl);
        } else if (v.getId() == R.id.iv_speech) {
            //点击录音按钮时首先停止正在播放的录音文件
            if (audioPlayer != null) {
                // Pauses any reference or replay playback so it does not play over the new
                // recording.
                audioPlayer.pause();
            }
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            // The overlay and ripples are started on every tap, including the tap that stops
            // recording.
            $(R.id.fl_record_bg).setVisibility(View.VISIBLE);
            setAnim($(R.id.view1));//水波动画
            // The second ripple starts 500 ms after the first, a quarter of the 2000 ms cycle, so
            // the two rings pulse out of step.
            new Handler().postDelayed(() -> setAnim($(R.id.view2)),500);
            // The same button toggles: a tap during an evaluation stops it, and the result or
            // error callback then clears the flag.
            if (isEvaluatoring) {
                //录音中，停止录音
                mySpeech.stopEvaluator();
            } else {
                //开始录音
                isEvaluatoring = true;
                // The limit is given in milliseconds, so 90 s becomes 90000.
                mySpeech.startEvaluator("en.pred.score",questionId,content,time*1000);
            }
        } else if (v.getId() == R.id.iv_my_record) {//我的录音
            // isRecordSuccess is only set in onResult, so replay needs an evaluation that finished
            // during this screen's lifetime.
            if(!isRecordSuccess){
                showToast("请先录音！");
                return;
            }
            isPlaySys = false;
            isPlayReplay = true;
            if (currentPlayView != null) {
                currentPlayView.setImageResource(R.drawable.tch_spoken_not_play);
            }
            // The previous frame animation is released and a new one is built each time, so
            // repeated taps never leave two animations driving imageAnim.
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
                replayAnimation.release();
                replayAnimation = null;
            }
            replayAnimation = new FrameAnimation(this, imageAnim, R.drawable.yellow_replay_play_anmilist, true);
            // Plays the file at the evaluator path for this questionId, the same path handed to
            // the result screen.
            playAudio(mySpeech.getEvaluatorPath(questionId));
        }
    }

    /**
     * Gives a view an endless ripple: both the scale from 1x to 1.8x about its centre and the fade
     * from opaque to clear repeat forever (repeat count -1), with the set's duration of 2000 ms.
     */
    private void setAnim(View view){
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new ScaleAnimation(1f,1.8f,1f,1.8f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        Animation animationAlpha = new AlphaAnimation(1f,0);
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        animationAlpha.setRepeatCount(-1);
        animationSet.setDuration(2000);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(animationAlpha);
        view.setAnimation(animationSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.follow_speech_activity;
    }

    /**
     * Forwarded unchanged to the result screen.
     */
    private int reportType;
    /**
     * True from the start of an evaluation until its result or error, and read by onClick to
     * choose between starting and stopping.
     */
    private boolean isEvaluatoring = false;
    private boolean isRecordSuccess;
    private String questionId;
    private SeekBar seekBar;


    /**
     * Evaluator created in initData, holding the save path and speechListener.
     */
    private MySpeech mySpeech;

    @Override
    protected void initData() {
        mySpeech = new MySpeech(this);
        // The save path is built from questionId as it stands when initData runs, so each question
        // keeps its own recording file.
        String path = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eCnRecitation, questionId);
        mySpeech.setEvaluatorPath(path);
        mySpeech.setSpeechListener(speechListener);
    }


    /*系统播放器和录音播放器*/
    private AudioPlayer audioPlayer;

    /**
     * Each play tap sets exactly one of isPlaySys and isPlayReplay, and the listener uses them to
     * route player states to the reference icon or the replay animation.
     */
    private boolean isPlaySys;

    private boolean isPlayReplay;

    private FrameAnimation replayAnimation;

    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int what, Object... args) {
            switch (what) {
                case 2://播放中
                    if (isPlaySys && currentPlayView != null) {
                        currentPlayView.setImageResource(R.drawable.icon_yellow_pause);
                    }
                    if (isPlayReplay && replayAnimation != null) {
                        replayAnimation.restartAnimation();
                    }
                    break;
                // States 3 and 4 both reset the reference icon and pause the replay animation.
                case 3:
                case 4:
                    if (isPlaySys && currentPlayView != null) {
                        currentPlayView.setImageResource(R.drawable.tch_spoken_not_play);
                    }
                    if (isPlayReplay && replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    break;
                // State 5 does the same and also restores the replay button's still image 500 ms
                // later.
                case 5:
                    if (isPlaySys && currentPlayView != null) {
                        currentPlayView.setImageResource(R.drawable.tch_spoken_not_play);
                    }
                    if (isPlayReplay && replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    if(isPlayReplay && imageAnim!=null){
                        new Handler().postDelayed(() -> imageAnim.setImageResource(R.drawable.question_spoke_reply),500);
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... args) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {

        }
    };

    /**
     * With no path set yet, or with a different url, it sets the new path and starts playing after
     * a one-shot 200 ms CountDownTimer. With the same url, it toggles between pause and play.
     * Without a network it shows a toast and returns, except for the local recording replay,
     * although the player has already been created.
     */
    public void playAudio(String url) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(this, audioPlayerListener);
        }

        if (!isPlayReplay && !Utils.isNetworkAvailable(this)) {
            showToast("请连接网络");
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
                    if (audioPlayer != null)
                        audioPlayer.play();
                }
            }.start();
        } else {
            // Same url as loaded: a second tap on a playing track pauses it, and a third resumes
            // it.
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
                        if (audioPlayer != null)
                            audioPlayer.play();
                    }
                }.start();
            }
        }
    }

    /**
     * Ends a running evaluation without a result, pauses and releases the shared player, then
     * releases the replay frame animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mySpeech != null) {
            mySpeech.delete();
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (replayAnimation != null) {
            replayAnimation.pauseAnimation();
            replayAnimation.release();
            replayAnimation = null;
        }
    }

    /**
     * The extra keys must match those read in initView; id is stored under "questionId".
     */
    public static Intent newIntent(Context context, String content, int reportType, String audioUrl, String id,String title) {
        Intent intent = new Intent(context, FollowSpeechActivity.class);
        intent.putExtra("content",content);
        intent.putExtra("reportType",reportType);
        intent.putExtra("audioUrl",audioUrl);
        intent.putExtra("questionId",id);
        intent.putExtra("title",title);
        return intent;
    }




}
