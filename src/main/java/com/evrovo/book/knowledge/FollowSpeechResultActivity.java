/*
 * Shows the score of one read-aloud evaluation and lets the learner replay the reference audio and
 * their own recording. initView reads the SpeechResult and paths that newIntent puts in. It then
 * fills the score texts and colours the read text from the paragraph details. Playback follows the
 * recording screen: one lazily created AudioPlayer, with isPlaySys and isPlayReplay telling its
 * listener which view to update. The back icon and the system back key both call exit, which
 * closes this screen and every FollowSpeechActivity, while the study-again button only finishes
 * this screen.
 */
package com.evrovo.book.knowledge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrovo.book.R;
import com.evrovo.framework.base.ActivityCollector;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.Utils;

/**
* @Description 跟读纠音结果页
*/ 
public class FollowSpeechResultActivity extends BaseActivity{

    /**
     * Reference play button, whose icon the player listener switches between the pause and
     * not-playing images.
     */
    private ImageView currentPlayView;
    @Override
    protected void initView() {
        getImageView(R.id.iv_back).setOnClickListener(v -> exit());
        // Read without a null check, so this screen needs the result extra that newIntent sets.
        SpeechResult result = getIntent().getParcelableExtra("result");
        String content = getIntent().getStringExtra("content");
        sysMp3 = getIntent().getStringExtra("sysMp3");
        // TextUtils.isEmpty hides the reference row for both a null and an empty sysMp3.
        getLinearLayout(R.id.lin_sysvoice).setVisibility(TextUtils.isEmpty(sysMp3)?View.GONE:View.VISIBLE);
        userMp3 = getIntent().getStringExtra("userMp3");

        // A value of 0, also the default, gives the passage title; any other value gives the
        // answer title.
        int type = getIntent().getIntExtra("reportType",0);

        getTextView(R.id.tv_title).setText((type==0)?"短文跟读纠音":"答案跟读纠音");

        // The int cast truncates the score, so 86.7 shows as 86分.
        getTextView(R.id.tv_score).setText("综合得分 "+" "+((int)result.getOverall())+"分");
        getTextView(R.id.tv_accarcuy).setText((int)result.getAccuracy()+"分");
        getTextView(R.id.tv_integrity).setText((int)result.getIntegrity()+"分");
        getTextView(R.id.tv_fluency).setText((int)result.getFluency().getOverall()+"分");

        // The HTML is stripped from content to get the plain text, which createColorText3 marks up
        // using the per-paragraph details. The replace then removes one exact fragment from that
        // markup before the whole string is rendered as HTML again.
        String cont = MySpeech.createColorText3(result.getParagraphDetails(), Utils.fromHtml(content).toString());
        getTextView(R.id.tv_content).setText(Utils.fromHtml(cont.replace("</f<font color='#FE3B14'>on</font>t>","")));


        // Only finishes this screen, leaving the recording screen below it for another try.
        getTextView(R.id.tv_again_study).setOnClickListener(v->finish());

        setImageToStatus();

        currentPlayView = getImageView(R.id.iv_play_sysvoice);
        currentPlayView.setOnClickListener(this);
        imageAnim = getImageView(R.id.iv_my_record);
        imageAnim.setOnClickListener(this);


    }

    /**
     * Reference audio url; an empty value hides its play row.
     */
    private String sysMp3;

    /**
     * Path of the user's recording, as given by the recording screen's evaluator.
     */
    private String userMp3;

    ImageView imageAnim;

    @Override
    public void onClick(View v) {
        // Every click other than the reference button is treated as replay, because only these two
        // views register this listener.
        if(v.getId() == R.id.iv_play_sysvoice){
            if (currentPlayView != null) {
                currentPlayView.setImageResource(R.drawable.tch_spoken_not_play);
            }
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            isPlaySys = true;
            isPlayReplay = false;
            playAudio(sysMp3);
        }else {
            isPlaySys = false;
            isPlayReplay = true;
            if (currentPlayView != null) {
                currentPlayView.setImageResource(R.drawable.tch_spoken_not_play);
            }
            // The old frame animation is released before a new one is built, so only one animation
            // ever drives imageAnim.
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
                replayAnimation.release();
                replayAnimation = null;
            }
            replayAnimation = new FrameAnimation(this, imageAnim, R.drawable.yellow_replay_play_anmilist, true);
            playAudio(userMp3);
        }

    }

    /**
     * Nothing to load; all data comes from the intent in initView.
     */
    @Override
    protected void initData() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.follow_speech_result_activity;
    }



    /*系统播放器和录音播放器*/
    private AudioPlayer audioPlayer;

    /**
     * Each tap sets exactly one of isPlaySys and isPlayReplay so the listener knows which view to
     * update.
     */
    private boolean isPlaySys;

    private boolean isPlayReplay;

    private FrameAnimation replayAnimation;

    /**
     * Maps player states to views in the same way as the recording screen: state 2 shows playback,
     * and states 3, 4 and 5 reset it.
     */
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
                case 3:
                case 4:
                    if (isPlaySys && currentPlayView != null) {
                        currentPlayView.setImageResource(R.drawable.tch_spoken_not_play);
                    }
                    if (isPlayReplay && replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    break;
                // Besides pausing, this state restores the replay button's still image 500 ms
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
     * A new or changed url is set and played after a 200 ms one-shot timer, and the same url
     * toggles pause and play. A missing network stops it with a toast, except for the local userMp3
     * file.
     */
    public void playAudio(String url) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(this, audioPlayerListener);
        }

        if (!TextUtils.equals(url, userMp3) && !Utils.isNetworkAvailable(this)) {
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
     * Pauses and releases the shared player and the replay frame animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * The extra keys must match those read in initView.
     */
    public static Intent newIntent(Context context, SpeechResult result, String content, int reportType, String sysMp3, String userMp3) {
        Intent intent = new Intent(context, FollowSpeechResultActivity.class);
        intent.putExtra("result",result);
        intent.putExtra("content",content);
        intent.putExtra("reportType",reportType);
        intent.putExtra("sysMp3",sysMp3);
        intent.putExtra("userMp3",userMp3);
        return intent;
    }

    /**
     * The system back key also goes through exit, so it closes the recording screen as well.
     */
    @Override
    public void onBackPressed() {
       exit();
    }

    /**
     * Walks the collector's stack and kills every instance of this screen and of the recording
     * screen, matched by simple class name. The size is re-read on each pass, and i steps back
     * after a kill, so if the kill removes the entry, the one that moves into slot i is checked
     * next.
     */
    public void exit(){
        for (int i = 0; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
            Activity a = ActivityCollector.INSTANCE.getStackList().get(i);
            String activityName = a.getClass().getSimpleName();
            if (activityName.equals(FollowSpeechResultActivity.class.getSimpleName()) ||
                    activityName.equals(FollowSpeechActivity.class.getSimpleName())) {
                ActivityCollector.INSTANCE.killActivity(a);
                i--;
            }
        }        }
}
