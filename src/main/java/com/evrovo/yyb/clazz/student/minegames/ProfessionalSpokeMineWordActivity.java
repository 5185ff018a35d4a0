/*
 * Runs a single-word pronunciation practice screen. It receives a word, its earlier score and
 * scoring details through an Intent, and shows the word colored by score. It looks up a reference
 * audio URL for the word, lets the learner record and score an attempt through MySpeech, and can
 * replay either the reference or that recording. One AudioPlayer serves both kinds of playback;
 * two boolean flags record which was last started, so the player callback knows which icon to
 * change. The canSpeech flag gates the record button: a tap clears it and every begin, end, result
 * or error callback from the evaluator sets it again. initData writes into views found by
 * initView, so initView must run first.
 */
package com.evrovo.yyb.clazz.student.minegames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrovo.activities.dubbingshow.presenter.NationwideDubbingShowPresenter;
import com.evrovo.book.newlistentext.NewListenListActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_LowScoresActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_NetworkerronActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_NotRecordingAcitivty;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.WordDetailBean;
import com.evrovo.framework.dialog.InterrestShareDialog;
import com.evrovo.framework.dialog.bean.ShareBean;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechPhone;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.yyb.R;

import java.util.ArrayList;
import java.util.List;

/**
 *专项口语排练，单词练习
 */
public class ProfessionalSpokeMineWordActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {

    /**
     * Bundle keys written by newIntent and read back in initData; renaming one side only makes
     * initData silently get null or 0.
     */
    private static final String KEY_BOOK_ID = "bookId";
    private static final String KEY_TEXT = "text";
    private static final String KEY_DETAILEQU = "details";
    private static final String KEY_SCORE = "score";

    /**
     * Container for the two recording rings view1 and view2; it is shown while recording and
     * hidden again when a result arrives or recording is stopped by tap.
     */
    private FrameLayout flRecodeBg;
    private View view1;
    private View view2;

    AudioPlayer mAudioPlayer;//系统发音和我的录音的播放器

    /**
     * The player callback checks mIsPlaySoundtracking before mIsPlayMySound, so if both were true
     * the reference-audio icon would be the one updated.
     */
    boolean mIsPlaySoundtracking = false;//正在播放系统录音
    boolean mIsPlayMySound = false;//正在播放我自己的录音

    //我的录音
    MySpeech mySpeech;

    /**
     * Normalized in initData and then used three ways: as the evaluator's reference text, as the
     * key for the recording file path, and as the dictionary lookup word.
     */
    String text; //题目的内容  用于传递给我的录音函数中
    /**
     * Overall score shown in tv_wordsocre; initQuestionFinish picks the word color from it.
     */
    int score = 0;
    /**
     * Starts as the Intent's details and is replaced by the first entry of each new evaluation
     * result.
     */
    SpeechDetails details;
    /**
     * Settings dialog entries; their order must match the index checks in onOptionsItemSelected.
     */
    List<ShareBean> list;
    LayoutInflater mFactory;
    NationwideDubbingShowPresenter showPresenter;
    /**
     * Reference audio URL, set only by a successful lookup; while empty the reference panel stays
     * hidden and tapping the speaker does nothing.
     */
    private String mp3Url;

    /**
     * Length passed to startEvaluator; set to 2000 when the lookup gives 0, no value, or fails.
     */
    private int mp3Time = 2000;
    /**
     * Created lazily on the first playback of the learner's own recording and reused for every
     * later one.
     */
    private FrameAnimation frameAnimation;

    private TextView tvWord;
    SpeechResult speechResult;
    private String bookId;


    /**
     * Packs all four values into one Bundle under the KEY_ constants so initData can read them
     * with the matching getters.
     */
    public static Intent newIntent(Context context, SpeechDetails details, String text, int score, String bookId) {
        Intent intent = new Intent(context, ProfessionalSpokeMineWordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DETAILEQU, details);
        bundle.putString(KEY_TEXT, text);
        bundle.putInt(KEY_SCORE, score);
        bundle.putString(KEY_BOOK_ID, bookId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.newspeech_setting, menu);
        return true;
    }

    /**
     * Both handled items still fall through to super.onOptionsItemSelected after their own action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The dialog reports the tapped position in list. Indices 0 to 2 open the three help
            // screens, 3 opens a feedback screen with the practiced word as unitAndPart, and 4
            // opens another screen by code; other indices do nothing.
            case R.id.newspeech_setting:
                InterrestShareDialog.showDialog(ProfessionalSpokeMineWordActivity.this, list, 3, new InterrestShareDialog.OnSpeechSetListener() {
                    @Override
                    public void onClick(int index) {
                        if (index == 0) {
                            startActivity(NewSpeech_NetworkerronActivity.newIntent(ProfessionalSpokeMineWordActivity.this));
                        } else if (index == 1) {
                            startActivity(NewSpeech_NotRecordingAcitivty.newIntent(ProfessionalSpokeMineWordActivity.this));
                        } else if (index == 2) {
                            startActivity(NewSpeech_LowScoresActivity.newIntent(ProfessionalSpokeMineWordActivity.this));
                        } else if (index == 3) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "1");
                            bundle.putString("unitId", "");
                            bundle.putString("unitAndPart", text);
                            bundle.putString("moduleName", "口语排雷");
                            bundle.putString("moduleId", "spokeMine");
                            bundle.putParcelable("bookInfoItem", GloableParams.getBookInfoItem());
                            BroadcastUtils.openActivity(ProfessionalSpokeMineWordActivity.this, 116, bundle);
                        } else if (index == 4) {
                            BroadcastUtils.openActivity(ProfessionalSpokeMineWordActivity.this, 117, null);
                        }
                    }
                });
                break;
            // Toolbar back arrow just closes this screen.
            case android.R.id.home:     //toolbar   返回按钮点击
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.professional_mine_word_activity;
    }


    @Override
    protected void initView() {

        // Index 0 to 4 of these entries is what the dialog's onClick receives.
        list = new ArrayList<>();
        list.add(new ShareBean("网络不好", R.drawable.newspeech_setting_icon_1));
        list.add(new ShareBean("无法录音", R.drawable.newspeech_setting_icon_2));
        list.add(new ShareBean("录音得分低", R.drawable.newspeech_setting_icon_3));
        list.add(new ShareBean("反馈", R.drawable.newspeech_setting_icon_4));
        list.add(new ShareBean("客服中心", R.drawable.newspeech_setting_icon_5));

        flRecodeBg = $(R.id.fl_record_bg);
        tvWord = getTextView(R.id.tv_word_context);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        // All clickable views route to this activity's onClick, which dispatches on view id.
        $(R.id.iv_play_sysvoice).setOnClickListener(this);
        $(R.id.iv_speech).setOnClickListener(this);
        $(R.id.iv_my_record).setOnClickListener(this);

        // Initial "no recording" icon; initData replaces it once it knows whether a recording file
        // exists.
        ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_my_record), R.drawable.newspeech_my_voice1);

        setToolBarTitle("单词练习");

        getImageView(R.id.iv_ad1).setOnClickListener(this);
        getImageView(R.id.iv_ad2).setOnClickListener(this);
    }


    /**
     * 试题完成之后.赋答案颜色
     */
    private void initQuestionFinish() {
        // Colors the word by score but returns early and leaves the color unchanged when details
        // has no phoneme list.
        List<SpeechPhone> lPhone = details.getPhone();
        if (lPhone == null || lPhone.size() <= 0) {
            return;
        }

        int color;

        // Three bands: below 60, 60 to 89, and 90 or more. For example 59 takes the first color,
        // 60 and 75 the second, 90 the third.
        if (score < 60) {
            color = Color.parseColor("#FE3B14");
        } else if (score < 90) {
            color = Color.parseColor("#FEBF17");
        } else {
            color = Color.parseColor("#37CE8D");
        }
        tvWord.setTextColor(color);

    }

    /**
     * Creates the inflater once and reuses it; inflating with a null parent means the root's
     * layout params are not applied.
     */
    protected View createViewById(int layoutId) {
        if (null == mFactory) {
            mFactory = LayoutInflater.from(this);
        }
        return mFactory.inflate(layoutId, null);
    }


    @Override
    protected void initData() {
        // Created first because the evaluator path and listener are set on it further down.
        mySpeech = new MySpeech(this);

        text = getIntent().getStringExtra(KEY_TEXT);
        bookId = getIntent().getStringExtra(KEY_BOOK_ID);
        if (!TextUtils.isEmpty(text)) {
            // Only commas, periods and exclamation marks are removed, so "Apple." becomes "apple"
            // while "why?" keeps its question mark.
            text = text.toLowerCase().replace(",", "").replace(".", "").replace("!", "");
        }
        details = getIntent().getParcelableExtra(KEY_DETAILEQU);
        // A missing score reads as 0, which lands in the lowest color band.
        score = getIntent().getIntExtra(KEY_SCORE, 0);

        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);

        tvWord.setVisibility(View.VISIBLE);
        mPresenter = new SpeechPresenter(false, this);


        //我的语音评测
        String savePath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDubbingShow, GloableParams.getCurrUserId());
        mySpeech.setEvaluatorPath(savePath);

        //语音评测回掉
        mySpeech.setSpeechListener(speechListener);

        getTextView(R.id.tv_wordsocre).setText(score + "");
        tvWord.setText(text);
        initQuestionFinish();
        // The record icon shows whether a recording for this normalized word already exists on
        // disk.
        if (FileHelper.fileIsExists(mySpeech.getEvaluatorPath(text))) {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.newspeech_my_voice2);
        } else {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.newspeech_my_voice1);
        }


        tvWord.setText(text);

        showPresenter = new NationwideDubbingShowPresenter(this);
        // Asynchronous lookup. On success it scans expendList for entries of type "dcyp". The loop
        // never breaks, so the last matching entry sets mp3Url and mp3Time.
        showPresenter.findByName(text, new BaseHttpViewListener<WordDetailBean>() {
            @Override
            public void setSuccess(@Nullable WordDetailBean data, @Nullable List<WordDetailBean> list, int total, Object... objects) {
                if (data.getExpendList() != null && data.getExpendList().size() > 0) {
                    for (int i = 0; i < data.getExpendList().size(); i++) {
                        if ("dcyp".equals(data.getExpendList().get(i).getType())) {
                            mp3Url = data.getExpendList().get(i).getFilePath();
                            if (data.getExpendList().get(i).getSentenceInfo() != null && !TextUtils.isEmpty(data.getExpendList().get(i).getSentenceInfo().getMp3Time())) {
                                mp3Time = Integer.valueOf(data.getExpendList().get(i).getSentenceInfo().getMp3Time());
                            }
                            // Fallback length when the entry carried no usable mp3Time.
                            if (mp3Time == 0) {
                                mp3Time = 2000;
                            }
                            if (!TextUtils.isEmpty(mp3Url)) {
                                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
                            } else {
                                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }


            }

            @Override
            public void setError(HttpErrorItem error, Object... objects) {
                // On failure the length falls back to 2000 and the reference panel follows
                // whatever mp3Url holds so far.
                mp3Time = 2000;
                if (!TextUtils.isEmpty(mp3Url)) {
                    getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
                } else {
                    getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        // If the player is busy with either sound, a tap pauses it instead of starting the
        // reference. The flags are set before play so the state-2 callback changes the speaker
        // icon and not the recording icon.
        if (view.getId() == R.id.iv_play_sysvoice) {//点击系统播放小喇叭
            if (TextUtils.isEmpty(mp3Url)) {
                return;
            }
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                mIsPlayMySound = false;
                mIsPlaySoundtracking = true;
                mAudioPlayer.setPath(mp3Url);
                mIsPlaySoundtracking = true;
                mAudioPlayer.play();
            }
        } else if (view.getId() == R.id.iv_speech) {//点击评测按钮
            // Pauses any playback, then drops taps while canSpeech is false. The same button
            // toggles: stop an evaluation already running and clear its rings, or start a new one.
            // The begin, end, result or error callback sets canSpeech back.
            if (mAudioPlayer == null) {
                return;
            }
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            if (!canSpeech) {
                return;
            }
            canSpeech = false;
            if (mySpeech.isEvaluator()) {
                mySpeech.stopEvaluator();
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
            } else {
                // Passes the word as both arguments and the reference length mp3Time.
                mySpeech.startEvaluator(1, text, text, mp3Time);//调用评测方法
            }
        } else if (view.getId() == R.id.iv_my_record) {//点击播放本机录音
            if (mAudioPlayer == null) {
                return;
            }
            // A tap during any playback stops it and pauses the recording animation.
            if (mAudioPlayer.isPlaying()) {//播放过程中点击
                mAudioPlayer.stop();
                if (frameAnimation != null) {
                    frameAnimation.pauseAnimation();
                }
            } else {
                // An empty path means nothing can be played, so the learner is asked to record
                // first.
                String mEvaluatorPath = mySpeech.getEvaluatorPath(text);//从评测内容中获取已录的音频路径
                if (TextUtils.isEmpty(mEvaluatorPath)) {
                    showToast("请先评测~");
                    return;
                }
                mIsPlaySoundtracking = false;
                // If this recording is already loaded in the player, it is played without setPath;
                // otherwise it is loaded only if the file exists on disk.
                if (!TextUtils.isEmpty(mAudioPlayer.getPlayPath()) &&
                        mAudioPlayer.getPlayPath().equals(mEvaluatorPath)) {
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    }
                    frameAnimation.restartAnimation();
                } else if (FileHelper.fileIsExists(mEvaluatorPath)) {
                    mAudioPlayer.setPath(mEvaluatorPath);
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    }
                    frameAnimation.restartAnimation();
                } else {
                    showToast("请先评测~");
                }
            }
        } else if (view.getId() == R.id.iv_ad1) {//点击查看听力练习
            // Falls back to the global book's id when the Intent gave none.
            if (TextUtils.isEmpty(bookId)) {
                bookId = GloableParams.getBookInfoItem().getId();
            }
            startActivity(NewListenListActivity.newIntent(this, GloableParams.getCurrUserId(), bookId, "", "20", "语音评测"));
        } else if (view.getId() == R.id.iv_ad2) {
            BroadcastUtils.openActivity(this, 120, null);
        }
    }




    /**
     * Evaluator callbacks. Begin shows the rings and hides the playback panels. Result or error
     * restores the panels. Each of begin, end, result and error sets canSpeech again.
     */
    private final SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onUpdate(int i) {

        }

        @Override
        public void onVolumeChanged(int i) {

        }


        @Override
        public void onBeginOfSpeech() {
            // Start time kept so onResult can discard results that arrive within 500 of the start.
            speechTime = System.currentTimeMillis();
            canSpeech = true;
            //点击的时候开始跟读，动画开始
            flRecodeBg.setVisibility(View.VISIBLE);
            // view1 starts pulsing at once and view2 500 later, so the two rings are out of step;
            // both run until cleared.
            setAnim(view1, 1, (float) 1.8, 2 * 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1, (float) 1.8, 2 * 1000);
                }
            }, 500);
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.INVISIBLE);
            getTextView(R.id.tv_press_record).setText("点击完成");
        }

        @Override
        public void onEndOfSpeech() {
            // Restarts the same ring animations; onResult is where they are cleared and the
            // container hidden.
            canSpeech = true;

            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1, (float) 1.8, 2 * 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1, (float) 1.8, 2 * 1000);
                }
            }, 500);
        }

        @Override
        public void onResult(SpeechResult result) {

            canSpeech = true;

            long currentTime = System.currentTimeMillis();
            // Example: begin at 10000 and result at 10300 give time 300, so the method returns
            // after restoring the panels and stopping the rings but before the score or details
            // change. A result at 10600 gives 600 and is applied. speechTime is reset to 0 either
            // way.
            long time = currentTime - speechTime;
            speechTime = 0;
            if (!TextUtils.isEmpty(mp3Url)) {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            } else {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            }
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            //结束的时候跟读，动画停止，释放
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            if (time < 500) {
                return;
            }

            speechResult = result;
            // Takes the first detail entry and casts the overall score to int, dropping any
            // fractional part, then redraws the score text, the word color and the recording icon.
            details = (SpeechDetails) result.getDetails().get(0);
            score = (int) result.getOverall();

            getTextView(R.id.tv_wordsocre).setText(score + "");
            initQuestionFinish();
            ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_my_record), R.drawable.newspeech_my_voice2);


        }

        @Override
        public void onError(int arg0, String arg1) {

            canSpeech = true;
            // Restores the panels and button label the same way as onResult, then shows the
            // evaluator's message.
            if (!TextUtils.isEmpty(mp3Url)) {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            } else {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            }
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            showToast(arg1);
        }

        @Override
        public void onProgress(int arg0, int arg1) {

        }
    };
    /**
     * Set by onBeginOfSpeech and cleared to 0 when a result is handled.
     */
    private long speechTime = 0;
    /**
     * Cleared by a record-button tap and set again by the evaluator callbacks; while false,
     * further taps are ignored.
     */
    private boolean canSpeech = true;

    /**
     * 播放器状态变化的回调
     */
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void audioPlayerUpdate(int state, Object... value) {
            // States 2, 3 and 5 are the playing, stopped and completed cases named in the comments
            // below; any other state is ignored.
            switch (state) {//播放音频的状态变化
                case 2://播放
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate: " + mIsPlaySoundtracking);
                    if (mIsPlaySoundtracking) {//点击播放系统发音的控件
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_playing);
                    } else {//播放是用户自己的发音
                        if (frameAnimation == null) {
                            frameAnimation = new FrameAnimation(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                        }
                        frameAnimation.restartAnimation();
                    }

                    break;
                case 3://停止
                    if (mIsPlaySoundtracking) {//点击播放系统发音的控件
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {//播放的是自己的录音 我的录音已变成了停止状态
                        // Stopping own-recording playback freezes the animation and restores the
                        // default record icon.
                        frameAnimation.pauseAnimation();
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                    }
                    break;
                case 5://播放结束
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate:1111 " + mIsPlaySoundtracking);
                    if (mIsPlaySoundtracking) {//点击播放系统发音的控件
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineWordActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {//播放自己的录音 播放结束后 我的录音返回默认状态
                        if (frameAnimation != null) {
                            frameAnimation.pauseAnimation();
                        }
                        // After own-recording playback completes, the default icon is set 200
                        // later through a newly created Handler.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
                            }
                        }, 200);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... value) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... value) {

        }
    };


    /**
     * Builds a set that scales the view from o to t around its center while fading alpha from 1 to
     * 0, both repeating without end. The set's duration applies to both children. With 1, 1.8 and
     * 2000, a ring grows to 1.8 times its size while fading out, then starts over.
     */
    private void setAnim(View view, float o, float t, long time) {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new ScaleAnimation(o, t, o,
                t, Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0F);

        animation.setDuration(time);
        animation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        set.setDuration(time);


        set.addAnimation(animation);
        set.addAnimation(alphaAnimation);

        view.setAnimation(set);
    }

    /**
     * ISpeechView callbacks with no effect in this screen.
     */
    @Override
    public void uploadRecordSuccess(String recordId) {

    }

    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> list) {

    }

    @Override
    public void setError(HttpErrorItem error) {

    }

    /**
     * Stops and releases the shared player and deletes the speech object; both are null-checked in
     * case the screen is destroyed before initData created them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        if (mySpeech != null) {
            mySpeech.delete();
        }
    }

}
