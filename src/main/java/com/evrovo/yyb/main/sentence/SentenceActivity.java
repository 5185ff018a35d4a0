/*
 * Shows one daily-sentence item with up to two sentences: the user can play each sentence's
 * reference audio, record a spoken evaluation, see a colored score and replay the recording.
 * initView reads the item from the intent, fills the views and builds one MySpeech evaluator, and
 * onClick sends each tap to one shared reference AudioPlayer, one recording AudioPlayer, or
 * startEvaluator. The single field playPosition holds the active sentence (0 or 1). Every player
 * and speech callback reads it to pick which views to update, so it has to be set before a player
 * or an evaluation starts. Each finished evaluation is uploaded, and onDestroy logs the time spent
 * on the screen as a study event.
 */
package com.evrovo.yyb.main.sentence;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.datalist.model.ModulePresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.EventsBean;
import com.evrovo.framework.crash.Umeng;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.iflytek.Result;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.yyb.R;
import com.evrovo.yyb.main.sentence.model.SentenceItem;
import com.evrovo.yyb.main.sentence.model.SentencePresenter;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

public class SentenceActivity extends BaseActivity<SentencePresenter> {
    String dialogTipsPart = "";
    private SentenceItem mItem;

    private ImageView speech_image_play;
    private ImageView speech_image_play2;
    private ImageView speech_image_speech;
    private ImageView speech_image_speech2;
    private CircleProgressView speech_btn_speech;
    private CircleProgressView speech_btn_speech2;
    private CircleProgressView speech_btn_evaluation;
    private CircleProgressView speech_btn_evaluation2;
    private CircleProgressView speech_btn_play;
    private CircleProgressView speech_btn_play2;
    private TextView speech_text_speech2;
    private TextView speech_text_evaluation2;

    private ObjectAnimator objectAnimator;
    private MySpeech mySpeech;


    /**
     * audioPlayer is the one reference player for both sentences; it switches its path between
     * them. myAudioPlayer replays the user's recording and is released and rebuilt for every new
     * evaluation.
     */
    private AudioPlayer audioPlayer, myAudioPlayer;

    // 0 第一句 1 第二句
    private int playPosition;

    /**
     * Set by stopEvaluator so that the result delivered after a manual stop is dropped instead of
     * scored and uploaded; onResult clears it again when it swallows that result.
     */
    private boolean cancelSpeech = false;
    /**
     * Gate the score dialogs and, when no recording player exists yet, whether replaying the first
     * or second sentence's recording may build one.
     */
    private Result myResult;
    private Result myResult2;

    /**
     * Packs the item as a parcelable under "item" and the caller tag under "entrance"; initView
     * needs the item, and uploadResult compares the tag with "sign".
     */
    public static Intent newIntent(Context mContext, SentenceItem item, String entrance) {
        Intent intent = new Intent(mContext, SentenceActivity.class);
        intent.putExtra("entrance", entrance);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sentence_activity;
    }

    @Override
    protected void initView() {
        Umeng.reportUmengOnClick(SentenceActivity.this, Umeng.UmengEventModule.advance, "sentence", "sentence", "sentence");
        mPresenter = new SentencePresenter(this);
        // Everything below dereferences mItem, so the activity must be started with an intent
        // built by newIntent or carrying the same "item" extra.
        mItem = getIntent().getParcelableExtra("item");

        Calendar mCalendar = Calendar.getInstance();

        // If the publish date fails to parse, the exception is only printed and the calendar keeps
        // the current time, so the title falls back to today's day and weekday.
        try {
            mCalendar.setTime(Utils.stringToDate(mItem.getPublishDate(), "yyyy-MM-dd"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The title is the day of the month, a space and the weekday text, so a publish day of 5
        // gives "5 " followed by Utils.getWeek's result.
        setToolBarTitle(mCalendar.get(Calendar.DAY_OF_MONTH) + " " + Utils.getWeek(mCalendar));
        ImageLoaderUtil.getBitmap(SentenceActivity.this, getImageView(R.id.image), mItem.getImagePath());
        getTextView(R.id.title).setText(mItem.getTitle());
        getTextView(R.id.sentence).setText(mItem.getContent());
        getTextView(R.id.translate).setText(mItem.getTranslate());
        setColorText(getTextView(R.id.remark), mItem.getUsage());
        $(R.id.score_box).setOnClickListener(this);
        $(R.id.score_box2).setOnClickListener(this);

        // The usage panel starts hidden and is shown only when the item has usage text;
        // setColorText has already cleared the view for empty input.
        if (!TextUtils.isEmpty(mItem.getUsage())) {
            getLinearLayout(R.id.ll_remark_box).setVisibility(View.VISIBLE);
        }

        // The whole second-sentence block, including its image and usage panel, is shown only when
        // the second content is non-empty; otherwise its views stay unfilled.
        if (!TextUtils.isEmpty(mItem.getContentSec())) {
            getLinearLayout(R.id.ll_sentence2).setVisibility(View.VISIBLE);
            ImageLoaderUtil.getBitmap(SentenceActivity.this, getImageView(R.id.image2), mItem.getImagePathSec());

            if(!TextUtils.isEmpty(mItem.getUsageSec())) {
                getLinearLayout(R.id.remark_box2).setVisibility(View.VISIBLE);
            }

            getTextView(R.id.sentence2).setText(mItem.getContentSec());
            getTextView(R.id.translate2).setText(mItem.getTranslateSec());
            setColorText(getTextView(R.id.remark2), mItem.getUsageSec());
        }
        getLinearLayout(R.id.ll_sentence2);

        speech_image_speech = getImageView(R.id.speech_image_speech);
        speech_image_speech2 = getImageView(R.id.speech_image_speech2);
        ImageView speech_image_evaluation = getImageView(R.id.speech_image_evaluation);
        ImageView speech_image_evaluation2 = getImageView(R.id.speech_image_evaluation2);
        speech_image_play = getImageView(R.id.speech_image_play);
        speech_image_play2 = getImageView(R.id.speech_image_play2);

        speech_image_speech.setOnClickListener(this);
        speech_image_speech2.setOnClickListener(this);
        speech_image_evaluation.setOnClickListener(this);
        speech_image_evaluation2.setOnClickListener(this);
        speech_image_play.setOnClickListener(this);
        speech_image_play2.setOnClickListener(this);
        speech_btn_speech = (CircleProgressView) $(R.id.speech_btn_speech);
        speech_btn_speech2 = (CircleProgressView) $(R.id.speech_btn_speech2);

        speech_btn_evaluation = (CircleProgressView) $(R.id.speech_btn_evaluation);
        speech_btn_evaluation2 = (CircleProgressView) $(R.id.speech_btn_evaluation2);
        speech_btn_play = (CircleProgressView) $(R.id.speech_btn_play);
        speech_btn_play2 = (CircleProgressView) $(R.id.speech_btn_play2);

        // All six progress rings start empty on a transparent background; only the evaluation
        // rings (red) and replay rings (orange) get an explicit progress color here.
        speech_btn_speech.setProgress(0);
        speech_btn_speech2.setProgress(0);
        speech_btn_evaluation.setProgress(0);
        speech_btn_evaluation2.setProgress(0);
        speech_btn_play.setProgress(0);
        speech_btn_play2.setProgress(0);

        speech_btn_speech.setBgColor(ContextCompat.getColor(this, R.color.transparent));
        speech_btn_speech2.setBgColor(ContextCompat.getColor(this, R.color.transparent));
        speech_btn_evaluation.setBgColor(ContextCompat.getColor(this, R.color.transparent));
        speech_btn_evaluation2.setBgColor(ContextCompat.getColor(this, R.color.transparent));
        speech_btn_play.setBgColor(ContextCompat.getColor(this, R.color.transparent));
        speech_btn_play2.setBgColor(ContextCompat.getColor(this, R.color.transparent));

        speech_btn_evaluation.setProgressColor(ContextCompat.getColor(this, R.color.subRed));
        speech_btn_evaluation2.setProgressColor(ContextCompat.getColor(this, R.color.subRed));
        speech_btn_play.setProgressColor(ContextCompat.getColor(this, R.color.subOrange));
        speech_btn_play2.setProgressColor(ContextCompat.getColor(this, R.color.subOrange));
        TextView speech_text_speech = getTextView(R.id.speech_text_speech);
        TextView speech_text_evaluation = getTextView(R.id.speech_text_evaluation);

        // startEvaluator(String, String, int) builds the evaluator the same way if this one is
        // missing, so either path yields one wired to speechListener and to the presenter's
        // recording directory.
        if (mySpeech == null) {
            mySpeech = new MySpeech(this);
            mySpeech.setEvaluatorPath(mPresenter.getEvaluatorPath());
            mySpeech.setSpeechListener(speechListener);
        }

        // Start of the study session; onDestroy subtracts it from the exit time to get the seconds
        // spent.
        eventStartTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.speech_image_speech:// 读音频
                // While an evaluation is recording, reference playback is refused with a toast and
                // no player state changes.
                if (mySpeech != null && mySpeech.isEvaluator()) {
                    showToast("正在评测，请稍候");
                    return;
                }
                // The recording replay is paused first so that at most one of the two players
                // makes sound.
                if (myAudioPlayer != null && myAudioPlayer.isPlaying()) {
                    //myAudioPlayer遍历中 点击别的
                    myAudioPlayer.pause();
                }

                // The first tap on either sentence creates the shared player through
                // downloadAudio, which also records the sentence index. Later taps reuse that
                // player.
                if (audioPlayer == null) {
                    downloadAudio(0, mItem.getFilePath());
                } else {
                    // Tapping the sentence that is already active toggles pause and resume. The
                    // path is reset only when something else, such as startEvaluator measuring a
                    // duration, has pointed the player elsewhere.
                    if (playPosition == 0) {
                        if (audioPlayer.isPlaying()) {
                            //播放中 再点击
                            audioPlayer.pause();
                        } else {
                            if (mItem.getFilePath().equals(audioPlayer.getPlayPath())) {
                                //同样的音频
                                audioPlayer.play();
                            } else {
                                audioPlayer.setPath(mItem.getFilePath());
                                audioPlayer.play();
                            }
                        }

                    } else {
                        // Coming from the second sentence, both branches set playPosition to 0
                        // before setPath and play, so the listener's progress and icon updates
                        // land on the first sentence's views.
                        if (audioPlayer.isPlaying()) {
                            //和上一个不同的
                            audioPlayer.pause();
                            playPosition = 0;
                            audioPlayer.setPath(mItem.getFilePath());
                            audioPlayer.play();
                        } else {
                            playPosition = 0;
                            //播放器 从头播放
                            audioPlayer.setPath(mItem.getFilePath());
                            audioPlayer.play();
                        }
                    }
                }

                break;

            // Mirrors the first sentence's branch with index 1 and the second-sentence path.
            case R.id.speech_image_speech2:
                if (mySpeech != null && mySpeech.isEvaluator()) {
                    showToast("正在评测，请稍候");
                    return;
                }
                if (myAudioPlayer != null && myAudioPlayer.isPlaying()) {
                    myAudioPlayer.pause();

                }

                if (audioPlayer == null) {
                    downloadAudio(1, mItem.getFilePathSec());
                } else {
                    if (playPosition == 1) {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        } else {
                            if (mItem.getFilePathSec().equals(audioPlayer.getPlayPath())) {
                                audioPlayer.play();
                            } else {

                                audioPlayer.setPath(mItem.getFilePathSec());
                                audioPlayer.play();
                            }
                        }

                    } else {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                            playPosition = 1;
                            audioPlayer.setPath(mItem.getFilePathSec());
                            audioPlayer.play();
                        } else {
                            playPosition = 1;
                            audioPlayer.setPath(mItem.getFilePathSec());
                            audioPlayer.play();
                        }
                    }
                }
                break;

            case R.id.speech_image_evaluation:
                startEvaluator(0);
                break;

            case R.id.speech_image_evaluation2:
                startEvaluator(1);
                break;

            // The reference player is paused before the evaluation check, so a tap during
            // recording still stops reference audio and then only shows the toast.
            case R.id.speech_image_play:

                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
                if (mySpeech != null && mySpeech.isEvaluator()) {
                    showToast("正在评测，请稍后");
                    return;
                }
                // An existing recording player is toggled when it belongs to the active sentence.
                // Otherwise it is repointed at the other sentence's recording file, which
                // getEvaluatorPath locates by sentence id.
                if (myAudioPlayer != null) {
                    if (playPosition == 0 && mySpeech.getEvaluatorPath(mItem.getSentenceId()).equals(myAudioPlayer.getPlayPath())) {
                        if (myAudioPlayer.isPlaying()) {
                            myAudioPlayer.pause();
                        } else {
                            myAudioPlayer.play();
                        }
                    } else {
                        if (myAudioPlayer.isPlaying()) {
                            myAudioPlayer.pause();
                            playPosition = 0;
                            myAudioPlayer.setPath(mySpeech.getEvaluatorPath(mItem.getSentenceId()));
                            myAudioPlayer.play();
                        } else {
                            playPosition = 0;
                            myAudioPlayer.setPath(mySpeech.getEvaluatorPath(mItem.getSentenceId()));
                            myAudioPlayer.play();
                        }
                    }
                } else {
                    // With no recording player yet, one is built only if a result is held for this
                    // sentence; setEvaluationPlayer also needs the file on disk and otherwise does
                    // nothing.
                    if (myResult == null) {
                        showToast("请先评测");
                        return;
                    }
                    setEvaluationPlayer(mItem.getSentenceId());
                }
                break;

            case R.id.speech_image_play2:
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
                if (mySpeech != null && mySpeech.isEvaluator()) {
                    showToast("正在评测，请稍后");
                    return;
                }
                if (myAudioPlayer != null) {
                    if (playPosition == 1 && mySpeech.getEvaluatorPath(mItem.getSentenceIdSec()).equals(myAudioPlayer.getPlayPath())) {
                        if (myAudioPlayer.isPlaying()) {
                            myAudioPlayer.pause();
                        } else {
                            myAudioPlayer.play();
                        }
                    } else {
                        if (myAudioPlayer.isPlaying()) {
                            myAudioPlayer.pause();
                            playPosition = 1;
                            myAudioPlayer.setPath(mySpeech.getEvaluatorPath(mItem.getSentenceIdSec()));
                            myAudioPlayer.play();
                        } else {
                            playPosition = 1;
                            myAudioPlayer.setPath(mySpeech.getEvaluatorPath(mItem.getSentenceIdSec()));
                            myAudioPlayer.play();
                        }
                    }
                } else {
                    if (myResult2 == null) {
                        showToast("请先评测");
                        return;
                    }
                    setEvaluationPlayer(mItem.getSentenceIdSec());
                }
                break;


            // Opens a dialog with the stored result's text; a tap before any result is held does
            // nothing.
            case R.id.score_box:
                if (myResult != null) {
                    MyResultMsgDialog.ShowDialog(this, myResult.toString());
                }
                break;

            case R.id.score_box2:
                if (myResult2 != null) {
                    MyResultMsgDialog.ShowDialog(this, myResult2.toString());
                }
                break;
        }
    }

    /**
     * Rewrites strong tags as a green font tag before parsing as legacy HTML. For example,
     * "<strong>go</strong> home" becomes "<font color='#82993a'>go</font> home". Null or empty
     * input clears the view.
     */
    private void setColorText(TextView tv, String html) {
        if (!TextUtils.isEmpty(html)) {
            html = html.replaceAll("<strong>",
                    "<font color='#82993a'>");
            html = html.replaceAll("</strong>", "</font>");
            tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText("");
        }
    }

    @Override
    protected void initData() {
        // Reports one view of this item through the presenter, keyed by the item id rather than
        // the sentence id.
        mPresenter.sentenceUpdateHits(mItem.getId());
    }

    /**
     * 采集开始时间
     */
    private long eventStartTime;

    /**
     * 开始评测
     *
     * @param i 第几个
     */
    private void startEvaluator(int i) {
        // Both players are silenced before recording. The recording player is also released and
        // nulled, so the next replay tap builds a new player for the freshly recorded file.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        if (myAudioPlayer != null) {
            if (myAudioPlayer.isPlaying()) {
                myAudioPlayer.pause();
            }
            myAudioPlayer.release();
            myAudioPlayer = null;
        }
        //设置mp3.time时长
        if (i == 0) {
            // A time of 0 means not yet known. It is derived once from the reference duration and
            // cached in the item: a duration of 3200 gives (3200 + 5500) / 1000 = 8.7, truncated
            // to 8.
            if (mItem.getMp3Time() == 0) {
                if (audioPlayer != null) {
                    //判断现在正在播放的是否是第一个
                    if (playPosition == 0) {
                        mItem.setMp3Time((int) ((audioPlayer.getDuration() + 5500) / 1000));
                    } else {
                        // The player is repointed at the first sentence before its duration is
                        // read. playPosition is not changed here, because the evaluation branch
                        // below sets it.
                        audioPlayer.setPath(mItem.getFilePath());
                        mItem.setMp3Time((int) ((audioPlayer.getDuration() + 5500) / 1000));
                    }
                } else {
                    // With no reference player created yet, the recording limit falls back to 10.
                    mItem.setMp3Time(10);
                }
            }
            // The evaluation ring's maximum is the recording time limit; onProgress later replaces
            // it with whatever maximum the evaluator reports.
            speech_btn_evaluation.setMaxProgress(mItem.getMp3Time());
        } else {
            if (mItem.getMp3TimeSec() == 0) {
                if (audioPlayer != null) {
                    if (playPosition == 1) {
                        mItem.setMp3TimeSec((int) ((audioPlayer.getDuration() + 5500) / 1000));
                    } else {
                        audioPlayer.setPath(mItem.getFilePathSec());
                        mItem.setMp3TimeSec((int) ((audioPlayer.getDuration() + 5500) / 1000));
                    }
                } else {
                    mItem.setMp3TimeSec(10);
                }
            }
            speech_btn_evaluation2.setMaxProgress(mItem.getMp3TimeSec());
        }

        // A tap while an evaluation is running acts as a stop. The stop sets cancelSpeech, so the
        // result that follows is neither shown nor uploaded.
        if (mySpeech != null && mySpeech.isEvaluator()) {
            stopEvaluator();
            stopEvaluatorAnim();
        } else {
            if (i == 0) {
                String text = mItem.getContent();
                // playPosition is set before the evaluator starts so that every speechListener
                // callback for this run updates this sentence's views.
                playPosition = 0;
                startEvaluator(mItem.getSentenceId(), text, mItem.getMp3Time());
            } else {
                String text = mItem.getContentSec();
                playPosition = 1;
                startEvaluator(mItem.getSentenceIdSec(), text, mItem.getMp3TimeSec());
            }
            startEvaluatorAnim();
        }
    }

    /**
     * 下载音频
     */
    private void downloadAudio(int flag, String path) {
        // Nothing is created once the activity is finishing. The index is stored before the player
        // exists so its first callbacks already target the right sentence.
        if (isFinishing()) return;
        playPosition = flag;
        audioPlayer = new AudioPlayer(this, path, audioPlayerListener, true, "");
    }

    /**
     * Turns reference player status codes into icon and progress ring updates for the sentence
     * named by playPosition; buffering and error callbacks are ignored.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... params) {
            switch (status) {
                // Switches the active sentence's icon to pause and resizes its ring to the
                // player's duration, only when the maximum differs.
                case 2:
                    if (playPosition == 0) {
                        speech_image_speech.setImageResource(R.drawable.icon_pause);
                        if (audioPlayer != null) {
                            if (speech_btn_speech.getMaxProgress() != audioPlayer.getDuration()) {
                                speech_btn_speech.setMaxProgress((int) audioPlayer.getDuration());
                            }
                        }
                    } else {
                        speech_image_speech2.setImageResource(R.drawable.icon_pause);

                        if (audioPlayer != null) {
                            if (speech_btn_speech2.getMaxProgress() != audioPlayer.getDuration()) {
                                speech_btn_speech2.setMaxProgress((int) audioPlayer.getDuration());
                            }
                        }
                    }

                    break;

                // Only restores the play icon and keeps the ring's position, so resuming continues
                // from where the ring stopped.
                case 3:
                    if (playPosition == 0) {
                        speech_image_speech.setImageResource(R.drawable.icon_play);

                    } else {
                        speech_image_speech2.setImageResource(R.drawable.icon_play);
                    }
                    break;

                // Statuses 4 and 5 both reset the ring to 0 and restore the play icon.
                case 4:
                    if (playPosition == 0) {
                        speech_btn_speech.setProgress(0);
                        speech_image_speech.setImageResource(R.drawable.icon_play);
                    } else {
                        speech_btn_speech2.setProgress(0);
                        speech_image_speech2.setImageResource(R.drawable.icon_play);
                    }

                    break;

                case 5:
                    if (playPosition == 0) {
                        speech_btn_speech.setProgress(0);
                        speech_image_speech.setImageResource(R.drawable.icon_play);
                    } else {
                        speech_btn_speech2.setProgress(0);
                        speech_image_speech2.setImageResource(R.drawable.icon_play);
                    }

                    break;

                // Copies the player's progress into the active ring; the cast to int truncates it
                // to the ring's integer scale.
                case 6:
                    if (audioPlayer != null) {
                        if (playPosition == 0) {
                            speech_btn_speech.setProgress((int) audioPlayer.getProgress());
                        } else {
                            speech_btn_speech2.setProgress((int) audioPlayer.getProgress());
                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int status, Object... params) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... params) {

        }
    };

    /**
     * Builds the recording player only when the evaluator exists and its file for this id is on
     * disk; otherwise myAudioPlayer is left as it was.
     */
    private void setEvaluationPlayer(String id) {
        if (mySpeech != null && FileHelper.fileIsExists(mySpeech.getEvaluatorPath(id))) {
            myAudioPlayer = new AudioPlayer(this, mySpeech.getEvaluatorPath(id), myAudioPlayerListener, true, "");
        }
    }

    /**
     * Uses the same status codes as the reference listener but drives the replay icon and orange
     * rings. Every status shows the same replay icon, so only the ring changes between states.
     */
    private AudioPlayerListener myAudioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... params) {
            switch (status) {
                case 2:
                    if (myAudioPlayer != null) {
                        if (playPosition == 0) {
                            speech_image_play.setImageResource(R.drawable.replay_orange_icon);
                            // The replay ring's maximum is set from the recording player's
                            // duration each time this status arrives, with no equality check.
                            speech_btn_play.setMaxProgress((int) myAudioPlayer.getDuration());
                        } else {
                            speech_image_play2.setImageResource(R.drawable.replay_orange_icon);
                            speech_btn_play2.setMaxProgress((int) myAudioPlayer.getDuration());
                        }
                    }
                    break;

                case 3:
                    if (playPosition == 0) {
                        speech_image_play.setImageResource(R.drawable.replay_orange_icon);
                    } else {
                        speech_image_play2.setImageResource(R.drawable.replay_orange_icon);
                    }
                    break;

                case 4:
                    if (playPosition == 0) {
                        speech_image_play.setImageResource(R.drawable.replay_orange_icon);
                        speech_btn_play.setProgress(0);
                    } else {
                        speech_image_play2.setImageResource(R.drawable.replay_orange_icon);
                        speech_btn_play2.setProgress(0);
                    }
                    break;

                case 5:
                    if (playPosition == 0) {
                        speech_btn_play.setProgress(0);
                        speech_image_play.setImageResource(R.drawable.replay_orange_icon);
                    } else {
                        speech_btn_play2.setProgress(0);
                        speech_image_play2.setImageResource(R.drawable.replay_orange_icon);
                    }
                    break;

                case 6:
                    if (myAudioPlayer != null) {
                        if (playPosition == 0) {
                            speech_btn_play.setProgress((int) myAudioPlayer.getProgress());
                        } else {
                            speech_btn_play2.setProgress((int) myAudioPlayer.getProgress());
                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int status, Object... params) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... params) {

        }
    };


    /**
     * Receives evaluator callbacks. Volume callbacks are ignored, and the rest update the views of
     * the sentence held in playPosition.
     */
    private SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onUpdate(int volume) {
        }

        @Override
        public void onResult(SpeechResult result) {
            // A result arriving after a manual stop clears the flag and is discarded, so only the
            // next result is handled normally.
            if (cancelSpeech) {
                cancelSpeech = false;
                return;
            }
            // Every accepted result is uploaded before the UI changes, whatever its score.
            uploadResult(result);

            String text_tip = "未作答";

            if (playPosition == 0) {
                myResult = new Result(result);

                // Replaces the plain sentence with the evaluator's per-word colored HTML for this
                // result.
                getTextView(R.id.sentence).setText(Utils.fromHtml(MySpeech.createColorText
                        (SentenceActivity.this, mItem.getContent(), result)));

                $(R.id.score_box).setVisibility(View.VISIBLE);

                // Scores below 70 show the red background and an encouragement text. From 70 up,
                // the boom icon shows the score itself, so 85.5 appears as "85.5".
                if (result.getOverall() < 70) {
                    getImageView(R.id.score_image).setImageResource(R.drawable.score_red_bg);
                    getTextView(R.id.speech_score).setText("加油");
                } else {
                    getImageView(R.id.score_image).setImageResource(R.drawable.icon_boom);
                    float scoreInt = result.getOverall();
                    text_tip = scoreInt > 0 ? ("" + scoreInt) : text_tip;
                    getTextView(R.id.speech_score).setText(text_tip);
                }
            } else {
                myResult2 = new Result(result);
                getTextView(R.id.sentence2).setText(Utils.fromHtml(MySpeech.createColorText
                        (SentenceActivity.this, mItem.getContentSec(), result)));

                $(R.id.score_box2).setVisibility(View.VISIBLE);
                if (result.getOverall() < 70) {
                    getImageView(R.id.score_image2).setImageResource(R.drawable.score_red_bg);
                    getTextView(R.id.speech_score2).setText("加油");
                } else {
                    getImageView(R.id.score_image2).setImageResource(R.drawable.icon_boom);
                    float scoreInt = result.getOverall();
                    text_tip = scoreInt > 0 ? ("" + scoreInt) : text_tip;
                    getTextView(R.id.speech_score2).setText(text_tip);
                }
            }



            // Once the recording has finished, a replay player is prepared for the sentence just
            // evaluated, if its recording file exists.
            setEvaluationPlayer(playPosition == 0 ? mItem.getSentenceId() : mItem.getSentenceIdSec());


        }

        // The evaluator's own maximum overrides the one startEvaluator set, and it is applied only
        // when it differs, to avoid resetting the ring on every tick.
        @Override
        public void onProgress(int progress, int maxProgress) {
            if (playPosition == 0) {
                if (speech_btn_evaluation != null) {
                    if (speech_btn_evaluation.getMaxProgress() != maxProgress) {
                        speech_btn_evaluation.setMaxProgress(maxProgress);
                    }
                    speech_btn_evaluation.setProgress(progress);
                }
            } else {
                if (speech_btn_evaluation2 != null) {
                    if (speech_btn_evaluation2.getMaxProgress() != maxProgress) {
                        speech_btn_evaluation2.setMaxProgress(maxProgress);
                    }
                    speech_btn_evaluation2.setProgress(progress);
                }
            }

        }

        @Override
        public void onError(int errorCode, String description) {
            // Errors only show the evaluator's description; the ring and score box keep their
            // current state.
            showToast(description);

        }

        // At the end of speech the active evaluation ring is emptied before the result arrives.
        @Override
        public void onEndOfSpeech() {

            if (playPosition == 0) {
                speech_btn_evaluation.setProgress(0);
            } else {
                speech_btn_evaluation2.setProgress(0);
            }
            stopEvaluatorAnim();
        }

        // An earlier score for the active sentence is hidden as soon as new speech begins;
        // onResult shows it again.
        @Override
        public void onBeginOfSpeech() {
            if(playPosition==0){
                $(R.id.score_box).setVisibility(View.GONE);
            }else{
                $(R.id.score_box2).setVisibility(View.GONE);
            }
        }
    };


    /**
     * Builds the evaluator lazily if onDestroy or anything else has nulled it, then starts
     * recording against the given id, reference text and time limit.
     */
    public void startEvaluator(String id, String text, int time) {
        if (mySpeech == null) {
            mySpeech = new MySpeech(this);
            mySpeech.setEvaluatorPath(mPresenter.getEvaluatorPath());
            mySpeech.setSpeechListener(speechListener);
        }
        mySpeech.startEvaluator(2, id, text, time);
    }

    public void stopEvaluator() {
        // Stops only a running evaluation, so cancelSpeech is never left set when no result is
        // pending.
        if (mySpeech != null && mySpeech.isEvaluator()) {
            cancelSpeech = true;
            mySpeech.stopEvaluator();
        }
    }

    /**
     * 上传成绩
     */
    private void uploadResult(SpeechResult result) {
        // The record is keyed by the item id, both as contentId and as referenceId, and carries
        // the text of the sentence that was evaluated. bookId
        // is added only when global book info is set.
        Map map = new HashMap<String, String>();
        map.put("contentId", mItem.getId());
        map.put("content", playPosition == 0 ? mItem.getContent() : mItem.getContentSec());
        map.put("type", "2");
        if (GloableParams.getBookInfoItem() != null) {
            map.put("bookId", GloableParams.getBookInfoItem().getId());
        }
        map.put("result", JSON.toJSONString(result));
        map.put("remarks", "每日一句");
        map.put("referenceId", mItem.getId());
        // A UUID without hyphens gives a 32-character id for each upload.
        map.put("requestId", UUID.randomUUID().toString().replace("-", ""));// 保证唯一
        // The whole map, including the result already serialized as a JSON string, is sent as one
        // UTF-8 JSON body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), JSON.toJSONString(map));

        HttpNoVerifyUtil.createReq().addSentenceRecord(requestBody).enqueue(new HttpCallback<JsonObject>() {

            @Override
            public void onMySuccess(BaseCallModelItem bean) throws JSONException {
                // A successful upload counts toward the sign-in task only when the screen was
                // opened with the entrance tag "sign", compared case-insensitively.
                if ("sign".equalsIgnoreCase(getIntent().getStringExtra("entrance"))) {
                    ModulePresenter.onSignStudentTask(getApplicationContext(), 1);
                }
            }

            // Failures and errors are ignored, so a lost upload leaves no trace on screen.
            @Override
            public void onMyFailure(BaseCallModelItem bean) {

            }

            @Override
            public void onMyError(String t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // A running evaluation is stopped and cancelled, and the evaluator is then always deleted
        // and nulled.
        if (mySpeech != null) {
            if (mySpeech.isEvaluator()) {
                mySpeech.stopEvaluator();
                mySpeech.cancel();
            }
            mySpeech.delete();
            mySpeech = null;
        }
        // Both players are paused, released and nulled so that no callback touches views after
        // destruction.
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (myAudioPlayer != null) {
            myAudioPlayer.pause();
            myAudioPlayer.release();
            myAudioPlayer = null;
        }

        // Logs the visit as a study event with fixed catalog values and the first sentence's id
        // and text.
        EventsBean.KvBean kvBean = new EventsBean.KvBean();
        kvBean.setSubject("english");
        kvBean.setCatalog("4");
        kvBean.setColumnId("386");
        kvBean.setCatalogId("386");
        kvBean.setCatalogName("每日一句");
        kvBean.setAction("1");
        kvBean.setcType("0");
        kvBean.setContentId(mItem.getSentenceId());
        kvBean.setContent(mItem.getContent());
        kvBean.setColumnName("每日一句");
        kvBean.setEn("study");
        // The raw start time in milliseconds is stored as a string beside the formatted begin
        // time.
        kvBean.setEnTime(eventStartTime + "");
        // 计算结束时间
        try {
            kvBean.setBeginTime(Utils.longToString(eventStartTime, "yyyy-MM-dd HH:mm:ss"));
            long endTime = Calendar.getInstance().getTimeInMillis();
            kvBean.setEndTime(Utils.longToString(endTime, "yyyy-MM-dd HH:mm:ss"));
            // Elapsed whole seconds from the timestamp taken in initView: a start of 1000000 ms
            // and an end of 1090500 ms give 90500 / 1000 = 90.
            int studyTime = (int) ((endTime - eventStartTime) / 1000);
            kvBean.setStudyTime(studyTime + "");
            // The event is saved only if both timestamps format without a ParseException;
            // otherwise it is dropped and the error printed.
            Utils.saveActionData(JSON.toJSONString(kvBean));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The superclass teardown runs last, after the evaluator and players are released and the
        // event is saved.
        super.onDestroy();
    }

    private void startEvaluatorAnim() {
    }

    private void stopEvaluatorAnim() {
    }
}
