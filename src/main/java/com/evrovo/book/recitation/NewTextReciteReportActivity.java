/*
 * Shows the report for a recitation attempt. It reads the speech result, the user's recording URL
 * and the recitation text from the launching intent, then fills in the medal, the score and three
 * sub-score bars. It renders the text with low-scoring paragraphs in red and lists up to three of
 * the worst paragraphs. Two buttons share one lazily created AudioPlayer: one plays the reference
 * audio, the other the recording, and the isPlaySys/isReplay flags tell the shared listener which
 * button's icon or animation to update. onDestroy releases the player and the animation.
 */
package com.evrovo.book.recitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovo.book.R;
import com.evrovo.book.datalist.model.ModulePresenter;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.book.recitation.adapter.ReciteTextReportAdapter;
import com.evrovo.framework.base.ActivityCollector;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.NewSpeechDetails;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新版本 文本背诵报告
 */
public class NewTextReciteReportActivity extends BaseActivity<ModulePresenter> {

    /**
     * Action of the local broadcast sent when "next" is tapped; receivers must register for
     * exactly this string.
     */
    public static final String openNext = "com.evrovo.yyb.recite.report.next"; //跳转到下一个

    /**
     * Read from the intent in initView and dereferenced in showDetails without a null check, so
     * the launching intent must carry it.
     */
    private SpeechResult result;
    /**
     * Its type decides the rendering path: "1" pairs text entries with paragraph details by index,
     * any other value colours the joined text from the result.
     */
    private TextReciteInfoBean reciteInfoBean;

    private ImageView ivPlay;
    private ImageView ivReplay;
    /**
     * Stays null until the first replay tap; every use checks for null before touching it.
     */
    private FrameAnimation replayAnimation;
    private MRecyclerView mRecyclerView;

    private AudioPlayer audioPlayer;
    /**
     * Set by the button taps so the listener knows which control started playback; both are false
     * until a button is pressed, so player events change nothing before then.
     */
    private boolean isPlaySys;
    private boolean isReplay;

    /**
     * These extra keys must match the ones read in initView; result and reciteInfoBean travel as
     * Parcelable extras.
     */
    public static Intent newIntent(Context context, SpeechResult result, String mp3Url, TextReciteInfoBean reciteInfoBean) {
        Intent intent = new Intent(context, NewTextReciteReportActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("mp3Url", mp3Url);
        intent.putExtra("reciteInfoBean", reciteInfoBean);
        return intent;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_text_recite_report_activity;
    }

    @Override
    protected void initView() {
        setToolBarTitle("");

        mRecyclerView = getMRecyclerView(R.id.recyclerview);

        // Read before showDetails runs at the end of this method, which needs both result and
        // reciteInfoBean.
        result = getIntent().getParcelableExtra("result");
        String mp3Url = getIntent().getStringExtra("mp3Url");
        reciteInfoBean = getIntent().getParcelableExtra("reciteInfoBean");

        ivPlay = getImageView(R.id.iv_sys_play);
        ivPlay.setOnClickListener(v -> {
            isPlaySys = true;
            isReplay = false;
            // Pausing the replay animation keeps only one button looking active.
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            // playAudio toggles when the path is unchanged, so a second tap on the same button
            // pauses playback.
            playAudio(reciteInfoBean.getMp3File());
        });

        getImageView(R.id.iv_reset).setOnClickListener(v -> {
            // Only sets RESULT_OK and closes; unlike "next", it sends no broadcast.
            setResult(Activity.RESULT_OK);
            finish();
        });

        ivReplay = getImageView(R.id.iv_replay);
        ivReplay.setOnClickListener(v -> {
            isPlaySys = false;
            isReplay = true;
            // Resets the system play icon here, because the listener only touches ivPlay while
            // isPlaySys is true.
            ivPlay.setImageResource(R.drawable.btn_sys_play_icon);
            if (replayAnimation == null) {
                replayAnimation = new FrameAnimation(this, ivReplay, R.drawable.chinese_recita_replay_anim,
                        true);
            }
            playAudio(mp3Url);
        });

        getImageView(R.id.iv_next).setOnClickListener(v -> {
            // The broadcast goes out before closePage finishes this and the play page.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(openNext));
            closePage();
        });

        showDetails();
    }

    /**
     * Walks the ActivityCollector stack and kills every instance of this report page and the play
     * page, matching on simple class name.
     */
    private void closePage() {
        Activity activity;
        for (int i = 0; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
            activity = (Activity) ActivityCollector.INSTANCE.getStackList().get(i);
            String activityName = activity.getClass().getSimpleName();
            if (activityName.equals(NewTextReciteReportActivity.class.getSimpleName()) ||
                    activityName.equals(NewTextRecitePlayActivity.class.getSimpleName())) {
                ActivityCollector.INSTANCE.killActivity(activity);
                // Stepping back re-checks the same index, relying on killActivity removing the
                // entry so that the next one shifts down into this slot.
                i--;
            }
        }
    }

    // 显示评测结果
    private void showDetails() {
        // The overall score is truncated, so 59.9 becomes 59 and gets the medium medal, 89.5
        // becomes 89 and gets the good medal, and 90 or more gets the third icon.
        int score = (int) result.getOverall();
        ImageView ivImageView = getImageView(R.id.iv_image);
        if (score < 60) {
            ivImageView.setImageResource(R.drawable.dubbing_medal_medium);
        } else if (score >= 60 && score < 90) {
            ivImageView.setImageResource(R.drawable.dubbing_medal_good);
        } else {
            ivImageView.setImageResource(R.drawable.new_text_recite_report_left_icon);
        }

        getTextView(R.id.tv_score).setText("" + score);

        SeekBar coherenceSeekBar = (SeekBar) $(R.id.coherence_seekbar);
        // The fluency sub-score drives the coherence bar; each bar value is truncated to int the
        // same way as the overall score.
        int coherence = (int) result.getFluency().getOverall();
        coherenceSeekBar.setProgress(coherence);
        getTextView(R.id.coherence_num_textview).setText(coherence + "");

        SeekBar completenessSeekBar = (SeekBar) $(R.id.completeness_seekbar);
        completenessSeekBar.setProgress((int) result.getIntegrity());
        getTextView(R.id.completeness_num_textview).setText((int) result.getIntegrity() + "");

        SeekBar accuracySeekBar = (SeekBar) $(R.id.accuracy_seekbar);
        accuracySeekBar.setProgress((int) result.getAccuracy());
        getTextView(R.id.accuracy_num_textview).setText((int) result.getAccuracy() + "");

        List<NewSpeechDetails> paragraphDetails = result.getParagraphDetails();
        // Without paragraph details, the plain result text is shown and the error list is hidden.
        if (paragraphDetails != null && paragraphDetails.size() > 0) {

            if ("1".equals(reciteInfoBean.getType())) {
                //显示展示结果
                List<TextReciteInfoBean.ReciteDetailBean> textReciteDetails = reciteInfoBean.getTextReciteDetailApiVOList();
                showResult(textReciteDetails);

                //展示错误的
                List<TextReciteInfoBean.ReciteDetailBean> textReciteDetailBeans = new ArrayList<>();
                for (int i = 0; i < paragraphDetails.size(); i++) {
                    NewSpeechDetails newSpeechDetails = paragraphDetails.get(i);
                    float score1 = newSpeechDetails.getScore();
                    // The index check skips details beyond the number of text entries. setScore
                    // writes into the entry held by reciteInfoBean itself.
                    if (i < textReciteDetails.size() && score1 < 50) {
                        TextReciteInfoBean.ReciteDetailBean bean = textReciteDetails.get(i);
                        bean.setScore(score1);
                        textReciteDetailBeans.add(bean);
                    }
                }

                // The comparator orders by exact score; since Collections.sort is stable, equal
                // scores keep paragraph order.
                Collections.sort(textReciteDetailBeans, (o1, o2) -> Double.compare(o1.getScore(), o2.getScore()));
                //超过三条取前三条
                if (textReciteDetailBeans.size() > 3) {
                    // subList keeps the three lowest scores as a view of the sorted list.
                    textReciteDetailBeans = textReciteDetailBeans.subList(0, 3);
                }

                // An empty list means every paragraph scored 50 or more, so the whole error
                // section is hidden.
                if (textReciteDetailBeans.size() == 0) {
                    getLinearLayout(R.id.ll_container).setVisibility(View.GONE);
                } else {
                    ReciteTextReportAdapter RecClassifyAdapter = new ReciteTextReportAdapter(this, textReciteDetailBeans);
                    mRecyclerView.setAdapter(RecClassifyAdapter);
                }
            } else {
                // Joins all entries with newlines turned into <br>, a blank line between entries
                // and one <br> after the last. For example, "Tom" with "A" followed by "B" without
                // a nickname gives "Tom:A<br><br>B<br>", which createColorText2 then colours from
                // the result.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < reciteInfoBean.getTextReciteDetailApiVOList().size(); i++) {
                    TextReciteInfoBean.ReciteDetailBean detailBean = reciteInfoBean.getTextReciteDetailApiVOList().get(i);
                    String nickName = detailBean.getNickName();
                    if (!TextUtils.isEmpty(nickName)) {
                        builder.append(nickName);
                        builder.append(":");
                        builder.append(detailBean.getContent().replace("\n", "<br>"));
                    } else {
                        builder.append(detailBean.getContent().replace("\n", "<br>"));
                    }

                    if (i == reciteInfoBean.getTextReciteDetailApiVOList().size() - 1) {
                        builder.append("<br>");
                    } else {
                        builder.append("<br><br>");
                    }
                }
                getTextView(R.id.tv_content).setText(Utils.fromHtml(MySpeech.createColorText2(result, builder.toString())));
                //显示打标错误的
                List<TextReciteInfoBean.ReciteDetailBean> textReciteDetailBeans = new ArrayList<>();
                for (int i = 0; i < paragraphDetails.size(); i++) {
                    NewSpeechDetails newSpeechDetails = paragraphDetails.get(i);
                    float score1 = newSpeechDetails.getScore();
                    // In this branch the listed beans are new objects built from the recognised
                    // paragraph text, so no index pairing with the text entries is needed.
                    if (score1 < 50) {
                        TextReciteInfoBean.ReciteDetailBean bean = new TextReciteInfoBean.ReciteDetailBean();
                        bean.setScore(score1);
                        bean.setContent(newSpeechDetails.getText());
                        textReciteDetailBeans.add(bean);
                    }
                }

                Collections.sort(textReciteDetailBeans, (o1, o2) -> Double.compare(o1.getScore(), o2.getScore()));
                //超过三条取前三条
                if (textReciteDetailBeans.size() > 3) {
                    textReciteDetailBeans = textReciteDetailBeans.subList(0, 3);
                }

                if (textReciteDetailBeans.size() == 0) {
                    getLinearLayout(R.id.ll_container).setVisibility(View.GONE);
                } else {
                    ReciteTextReportAdapter RecClassifyAdapter = new ReciteTextReportAdapter(this, textReciteDetailBeans);
                    mRecyclerView.setAdapter(RecClassifyAdapter);
                }
            }
        } else {
            // 显示原句
            getLinearLayout(R.id.ll_container).setVisibility(View.GONE);
            // The raw result string is rendered as HTML.
            getTextView(R.id.tv_content).setText(Utils.fromHtml(result.getRes()));
        }
    }

    /**
     * Builds one block per paragraph detail rather than per text entry, taking text and nickname
     * from the entry at the same index. Where no entry exists the text stays empty and only
     * separators, or an empty red span, are added. For example, scores 80 and 40 with entries "Hi"
     * and "Bye" give "Hi<br><br><font color='#FE3B14'>Bye</font><br>".
     */
    private void showResult(List<TextReciteInfoBean.ReciteDetailBean> textReciteDetails) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < result.getParagraphDetails().size(); i++) {
            NewSpeechDetails newSpeechDetails = result.getParagraphDetails().get(i);
            float score1 = newSpeechDetails.getScore();
            String text = "";
            String nickName = "";
            if (i < textReciteDetails.size()) {
                text = textReciteDetails.get(i).getContent().replace("\n", "<br>");
                nickName = textReciteDetails.get(i).getNickName();
            }
            if (score1 < 50) {
                text = "<font color='#FE3B14'>" + text + "</font>";
            }

            if (TextUtils.isEmpty(nickName)) {
                builder.append(text);
            } else {
                builder.append(nickName);
                builder.append(":");
                builder.append(text);
            }

            if (i == result.getParagraphDetails().size() - 1) {
                builder.append("<br>");
            } else {
                builder.append("<br><br>");
            }
        }

        getTextView(R.id.tv_content).setText(Utils.fromHtml(builder.toString()));
    }

    /**
     * Type 2 switches the active control to its playing look, while types 5, 3 and 4 restore its
     * idle look; the error and buffering callbacks do nothing.
     */
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int type, Object... objects) {
            switch (type) {
                case 2:
                    if (isPlaySys) {
                        ivPlay.setImageResource(R.drawable.question_spoke_sys_pause);
                    }

                    if (replayAnimation != null && isReplay) {
                        replayAnimation.restartAnimation();
                    }
                    break;
                case 5:
                    if (isPlaySys) {
                        ivPlay.setImageResource(R.drawable.btn_sys_play_icon);
                    }

                    if (replayAnimation != null && isReplay) {
                        replayAnimation.pauseAnimation();
                    }

                    if (isReplay && ivReplay != null) {
                        //延迟0.5s背景切换
                        new Handler().postDelayed(() -> ivReplay.setImageResource(R.drawable.btn_replay_icon), 500);
                    }
                    break;
                case 3:
                    if (isPlaySys) {
                        ivPlay.setImageResource(R.drawable.btn_sys_play_icon);
                    }

                    if (replayAnimation != null && isReplay) {
                        replayAnimation.pauseAnimation();
                    }
                    break;
                case 4:
                    if (replayAnimation != null && isReplay) {
                        replayAnimation.pauseAnimation();
                    }
                    if (isPlaySys) {
                        ivPlay.setImageResource(R.drawable.btn_sys_play_icon);
                    }
                    break;
                default:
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
     * Creates the player on first use, then stops early when offline, except that pausing the
     * audio currently playing still works without connectivity.
     */
    private void playAudio(String url) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(this, audioPlayerListener);
        }

        if (!Utils.isNetworkAvailable(this)
                && !(audioPlayer.isPlaying() && TextUtils.equals(audioPlayer.getPlayPath(), url))) {
            showToast("请连接网络");
            return;
        }

        // An empty play path means nothing has been loaded yet: the path is set and play starts
        // after a single 200 ms timer.
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(url);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The null check covers onDestroy having released and cleared the player
                    // before the timer fires.
                    if (audioPlayer != null) {
                        audioPlayer.play();
                    }
                }
            }.start();
        } else {
            // The same URL toggles between pause and play. A different URL pauses, swaps the path
            // and starts again after the same 200 ms delay.
            if (audioPlayer.getPlayPath().equals(url)) {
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
                        if (audioPlayer != null) {
                            audioPlayer.play();
                        }
                    }
                }.start();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player also makes any pending timer's null check skip
        // playback.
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
}
