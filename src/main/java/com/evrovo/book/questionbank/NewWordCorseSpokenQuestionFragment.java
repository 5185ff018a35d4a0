/*
 * Runs one word-repetition question: it shows the question image, plays its prompt audio, records
 * and scores the learner's reading, uploads the take, shows stars and an SVGA animation for the
 * score, and reports learning stats through the presenter before telling the host activity the
 * question is done. The host is captured in onAttach, the arguments are read in
 * initViewsAndEvents, and onFirstUserVisible then creates the evaluator and presenter before it
 * builds the layout. One AudioPlayer is shared by the prompt audio and the replay, and one
 * MySpeech does the recording. The flags isPlaySysAudio, isPlayReplayAudio and isEvaluatoring are
 * checked by every click handler, so only one of prompt, replay, recording or external video runs
 * at a time.
 */
package com.evrovo.book.questionbank;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.model.BookPresenter;
import com.evrovo.book.questionbank.model.IWordCourseView;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.media.videoplayer.MyVideoPlayer;
import com.evrovo.framework.media.videoplayer.MyVideoPlayerController;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @Description: 智能单词跟读
 */
public class NewWordCorseSpokenQuestionFragment extends BaseFragment<BookPresenter> {

    /**
     * Question read from the arguments. Its id names the recording, its title audio and image
     * build the layout, its word name fetches the video and its answer time limits the recording.
     */
    private QuestionItem mQuestionItem;
    private FrameLayout flQuestionContainer;
    private TextView tvQuestionText, tvRecord, tvNext, tvScore, tvCenterScore;
    private View flContainer, llSysAudio, llReplay, llScore;
    private ImageView ivReplay, ivStar2, ivStar3;
    private FrameLayout flplaySysVoice;
    /**
     * Shared by the prompt and the replay. It is created lazily in playAudio and released in
     * onFirstUserVisible and detoryViewAndThing.
     */
    AudioPlayer audioPlayer;
    /**
     * Evaluator that records and scores the learner. onPause replaces it with a fresh instance if
     * a recording is in progress.
     */
    MySpeech mySpeech;
    private MyVideoPlayer myVideoPlayer;
    private ImageView roundImageView, playSysimg;
    /**
     * Tells which source the shared player is serving. audioPlayerListener reads isPlaySysAudio to
     * choose between updating the speaker icon and driving the replay frame animation.
     */
    boolean isPlaySysAudio, isPlayReplayAudio;
    private SVGAImageView mSVGAImage;
    /**
     * speechSavePath is where recordings are written. excellentVideo holds the uploaded URL of the
     * best-scoring take and is sent in uploadSpokeInfo.
     */
    private String speechSavePath, excellentVideo;
    private FrameAnimation frameAnimation;
    /**
     * True from the start of a recording until a result, an error, a manual stop or onPause.
     */
    private boolean isEvaluatoring = false;
    /**
     * spokeCount counts every scored result, including takes under 20. gradeScore is the integer
     * part of the best uploaded score.
     */
    private int spokeCount, totalCount, gradeScore;
    /**
     * score is the latest overall result. lastScore is the best uploaded score so far and starts
     * at 0.
     */
    private float score, lastScore;
    /**
     * Set when the evaluation layout is built. uploadSpokeInfo measures the whole seconds spent
     * from this moment.
     */
    private long startTime;
    private IWordCourseView iQuestionView;
    /**
     * Lets iQuestionView.questionResult fire at most once, although stats can be posted on every
     * upload or Next tap.
     */
    private boolean isOpenNext = true;

    /**
     * Packs the position, question and total count into the arguments under the keys that
     * initViewsAndEvents reads back.
     */
    public static Fragment newFragment(int position, QuestionItem questionItem, int totalCount) {
        Fragment fragment = new NewWordCorseSpokenQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("question", questionItem);
        bundle.putInt("totalCount", totalCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        getArguments().getInt("position");
        this.totalCount = getArguments().getInt("totalCount");
        mQuestionItem = getArguments().getParcelable("question");
        // The save path comes from the question id, so each question keeps its recording apart.
        // The empty check means a repeated call keeps the path already computed.
        if (TextUtils.isEmpty(speechSavePath)) {
            speechSavePath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadListenExercuse, mQuestionItem.getId());
        }
        flQuestionContainer = (FrameLayout) $(R.id.fl_question_container);
    }

    /**
     * Makes a pulse: the view scales from low to high around its center while fading from 1 to 0,
     * repeating forever. For example, low 1, high 1.8 and time 2000 grow the view to 1.8 times its
     * size and fade it out every 2 seconds. The duration set on the AnimationSet also applies to
     * the alpha child.
     */
    private void setAnim(View pulsation, float low, float high, long time) {
        //透明度动画，开始值为1，循环结束值为0
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(low, high, low, high, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        scaleAnimation.setDuration(time);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(time);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        // The set is attached with setAnimation, not startAnimation, and it keeps repeating
        // because both children use INFINITE.
        pulsation.setAnimation(animationSet);
    }

    /**
     * Casts the host to IWordCourseView. If the cast fails, only a log line is written and
     * iQuestionView stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            iQuestionView = (IWordCourseView) context;
        } catch (Exception e) {
            LogUtils.e("未实现IQuestionView");
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.repeat_after_fragment;
    }

    /**
     * Resets the playback and recording flags and discards any earlier player and evaluator, then
     * builds the layout only when the title audio exists, is not an mp4 and has an image. Every
     * other case with title audio shows a toast. With no title audio, nothing is added.
     */
    @Override
    protected void onFirstUserVisible() {
        isPlaySysAudio = false;
        isEvaluatoring = false;
        if (null != audioPlayer) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (null != mySpeech) {
            mySpeech.delete();
            mySpeech = null;
        }
        mySpeech = new MySpeech(mActivity);
        // The presenter must exist before addImgVideoOption runs, because loadSpokeVideo calls it
        // during layout building.
        mPresenter = new BookPresenter(this);
        mySpeech.setEvaluatorPath(speechSavePath);
        mySpeech.setSpeechListener(speechListener);
        if (null != mQuestionItem && !TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            if (mQuestionItem.getTitleMp3().endsWith("mp4")) {
                showToast("题目配置异常，只支持图片音频！");
            } else if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
                addImgVideoOption();
            } else {
                showToast("题目配置异常，只支持图片音频！");
            }
        }
    }

    // 图文+图片+音频选项
    private void addTxtImgVoiceOption() {
        // Builds a text, picture and voice layout: it applies scaled margins, loads the OSS image,
        // renders the title as HTML and wires the speaker icon to the prompt audio.
        FrameLayout fl = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_repeat_after_text_and_pic_and_voice, null);
        LinearLayout llContent = (LinearLayout) fl.findViewById(R.id.ll_content_container);
        roundImageView = (ImageView) fl.findViewById(R.id.iv_roundiv);
        tvQuestionText = (TextView) fl.findViewById(R.id.tv_content);
        playSysimg = (ImageView) fl.findViewById(R.id.iv_play_sysvoice);
        FitUtils.setMargin(llContent, 0.0, 33.0, 0.0, 0.0);
        FitUtils.setMargin(playSysimg, 0.0, 31.0, 48.0, 0.0);

        ImageLoaderUtil.getBitmap(getActivity(), roundImageView, Common.getOssUrl(mQuestionItem.getTitleImage()));
        tvQuestionText.setText(Utils.fromHtml(mQuestionItem.getTitle()));

        // The view is added first, because setSysAudioPlay clicks the button at once and starts
        // the prompt playing.
        flQuestionContainer.addView(fl);
        //加入语音控件
        setSysAudioPlay(mQuestionItem.getTitleMp3(), playSysimg);
    }

    // 语音选项
    private void addVoiceOption() {
        // Voice-only layout: a 110 by 110 clickable frame around a 72 by 72 inner circle with a 33
        // by 27 speaker. The whole outer frame starts the prompt.
        FrameLayout fl = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_repeat_after_voice, null);

        flplaySysVoice = (FrameLayout) fl.findViewById(R.id.fl_play_voice);
        playSysimg = (ImageView) fl.findViewById(R.id.iv_voice);
        FitUtils.setMargin(flplaySysVoice, 0.0, 77.0, 0.0, 0.0);
        FitUtils.setWidthAndHeight(flplaySysVoice, 110.0, 110.0);  //按钮大小
        FitUtils.setWidthAndHeight(fl.findViewById(R.id.second_fl), 72.0, 72.0);  //按钮大小
        FitUtils.setWidthAndHeight(fl.findViewById(R.id.iv_voice), 33.0, 27.0); //喇叭button大小

        flQuestionContainer.addView(fl);
        setSysAudioPlay(mQuestionItem.getTitleMp3(), flplaySysVoice);
    }

    // 图片+音频选项
    private void addImgVideoOption() {
        // Builds the layout that onFirstUserVisible uses: the image, the prompt audio, and the
        // record, replay, Next, score and external-video controls, all sharing the flags above.
        View flcontent = LayoutInflater.from(getActivity()).inflate(R.layout.new_repeat_after_text_and_pic_and_voice, null);
        roundImageView = (ImageView) flcontent.findViewById(R.id.iv_roundiv);
        playSysimg = (ImageView) flcontent.findViewById(R.id.iv_voice);
        ImageLoaderUtil.getBitmap(getActivity(), roundImageView, Common.getOssUrl(mQuestionItem.getTitleImage()));
        flQuestionContainer.addView(flcontent);
        //播放系统语音
        setSysAudioPlay(mQuestionItem.getTitleMp3(), playSysimg);

        //评测相关
        ImageView ivEvaluate = (ImageView) flcontent.findViewById(R.id.iv_evaluate);
        // Two ring views that pulse behind the record button while it records.
        View view1 = flcontent.findViewById(R.id.view1);
        View view2 = flcontent.findViewById(R.id.view2);
        tvRecord = (TextView) flcontent.findViewById(R.id.tv_press_record);
        flContainer = flcontent.findViewById(R.id.fl_container);
        llSysAudio = flcontent.findViewById(R.id.ll_sys_audio);
        llReplay = flcontent.findViewById(R.id.ll_replay);
        tvNext = (TextView) flcontent.findViewById(R.id.tv_next);
        llScore = flcontent.findViewById(R.id.ll_score);
        ivStar2 = (ImageView) flcontent.findViewById(R.id.iv_star_2);
        ivStar3 = (ImageView) flcontent.findViewById(R.id.iv_star_3);
        tvScore = (TextView) flcontent.findViewById(R.id.tv_score);
        mSVGAImage = (SVGAImageView) flcontent.findViewById(R.id.svga_play);
        tvCenterScore = (TextView) flcontent.findViewById(R.id.tv_center_score);

        // One loop makes the score animation end, and onFinished then shows the score panel and
        // may advance.
        mSVGAImage.setLoops(1);
        // The attempt count and timer restart each time this layout is built.
        spokeCount = 0;
        startTime = Calendar.getInstance().getTimeInMillis();
        // Next posts stats and advances at once, without waiting for a high score.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSpokeInfo();
            }
        });

        // The checks run in order: microphone permission, then video playing, then prompt or
        // replay playing. A second tap during a recording stops it and returns, and the score then
        // arrives in speechListener.onResult. Otherwise the evaluator is created if needed and the
        // idle controls are hidden before recording starts.
        ivEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    showToast("请打开麦克风录音权限！");
                    return;
                }
                if (null != myVideoPlayer && myVideoPlayer.isPlaying()) {
                    showToast("正在播放视频");
                    return;
                }
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    showToast("正在播放原音");
                    return;
                }
                if (null != mySpeech && isEvaluatoring) {
                    isEvaluatoring = false;
                    mySpeech.stopEvaluator();
                    return;
                }
                if (null == mySpeech) {
                    mySpeech = new MySpeech(getActivity());
                    mySpeech.setSpeechListener(speechListener);
                    mySpeech.setEvaluatorPath(speechSavePath);
                }
                llSysAudio.setVisibility(View.GONE);
                llReplay.setVisibility(View.GONE);
                flContainer.setVisibility(View.VISIBLE);
                tvNext.setVisibility(View.GONE);
                llScore.setVisibility(View.GONE);
                // The second ring starts 500 ms after the first, so the two pulses stay out of
                // step.
                setAnim(view1, 1, 1.8f, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAnim(view2, 1, 1.8f, 2000);
                    }
                }, 500);
                // The recording limit is answerTime seconds converted to milliseconds, or 3000 ms
                // when answerTime is 0 or negative. For example, 5 gives 5000 ms and 0 gives 3000
                // ms.
                if (!isEvaluatoring) {
                    isEvaluatoring = true;
                    tvRecord.setText("点击完成");
                    mySpeech.startEvaluator(2, mQuestionItem.getId(), mQuestionItem.getRemarks(), mQuestionItem.getAnswerTime() > 0 ? mQuestionItem.getAnswerTime() * 1000 : 3000);
                }
            }
        });
        //回放
        ivReplay = (ImageView) flcontent.findViewById(R.id.iv_replay);
        // Replay stays disabled until a result scoring 20 or more enables it.
        ivReplay.setEnabled(false);
        ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused while the prompt plays. The frame animation is built once on first use,
                // and isPlayReplayAudio is set before playAudio so the listener drives that
                // animation and not the speaker icon.
                if (isPlaySysAudio) {
                    showToast("正在播放原音！");
                    return;
                }
                if (frameAnimation == null) {
                    frameAnimation = new FrameAnimation(mActivity, ivReplay, R.drawable.yellow_replay_play_anmilist, true);
                }
                isPlayReplayAudio = true;
                playAudio(mySpeech.getEvaluatorPath(mQuestionItem.getId()));
            }
        });
        //播放外部视频
        ImageView ivSpokeVideo = getImageView(R.id.iv_spoke_video);
        // Refused while the prompt, the replay or a recording is active. Otherwise it passes the
        // OSS URL of videoPath in the bundle to BroadcastUtils.openActivity.
        ivSpokeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaySysAudio) {
                    showToast("正在播放音频");
                    return;
                }
                if (isEvaluatoring) {
                    showToast("正在录制音频");
                    return;
                }
                if (isPlayReplayAudio) {
                    showToast("正在播放音频");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("filePath", Common.getOssUrl(videoPath));
                BroadcastUtils.openActivity(mActivity, 124, bundle);
            }
        });
        // The button's visibility is settled only when the presenter replies.
        loadSpokeVideo(ivSpokeVideo);
    }

    /**
     * Filled by loadSpokeVideo and still null before the reply arrives.
     */
    private String videoPath;

    /**
     * Requests the word's extra result by word name. A non-empty response becomes videoPath and
     * shows the button, and an empty one hides it. On error, only a toast is shown and the
     * visibility stays as it was.
     */
    private void loadSpokeVideo(ImageView ivSpokeVideo) {
        mPresenter.getWordExpendResult(mQuestionItem.getWordName(), new BaseHttpViewListener<String>() {
            @Override
            public void setSuccess(@Nullable String response, @Nullable List<String> list, int num, Object... objs) {
                videoPath = response;
                ivSpokeVideo.setVisibility(TextUtils.isEmpty(videoPath) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void setError(HttpErrorItem errorItem, Object... objs) {
                showToast(errorItem.getMsg());
            }
        });
    }

    private void addTxtVideoOption() {
        // Text and voice layout: scaled margins and button sizes, the title as HTML, and the outer
        // frame as the prompt button.
        FrameLayout fl = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_repeat_after_text_and_voice, null);

        flplaySysVoice = (FrameLayout) fl.findViewById(R.id.fl_play_voice);
        tvQuestionText = (TextView) fl.findViewById(R.id.tv_question_text);
        playSysimg = (ImageView) fl.findViewById(R.id.iv_voice);
        FitUtils.setMargin(tvQuestionText, 0.0, 32.0, 0.0, 0.0);
        FitUtils.setMargin(flplaySysVoice, 0.0, 105.0, 0.0, 0.0);
        FitUtils.setWidthAndHeight(flplaySysVoice, 110.0, 110.0);  //按钮大小
        FitUtils.setWidthAndHeight(fl.findViewById(R.id.second_fl), 72.0, 72.0);  //按钮大小
        FitUtils.setWidthAndHeight(fl.findViewById(R.id.iv_voice), 33.0, 27.0); //喇叭button大小
        tvQuestionText.setText(Utils.fromHtml(mQuestionItem.getTitle()));

        flQuestionContainer.addView(fl);
        //播放系统语音
        setSysAudioPlay(mQuestionItem.getTitleMp3(), flplaySysVoice);
    }

    /**
     * The player is built with a controller that hides replay and back. It starts at once and is
     * added over the question container, and its state listener manages keep-screen-on.
     */
    private void addVideoPlay(String videoUrl) {
        myVideoPlayer = new MyVideoPlayer(getActivity());
        myVideoPlayer.setVisibility(View.VISIBLE);

        MyVideoPlayerController controller = new MyVideoPlayerController(getActivity());
        controller.setmReplayVisible(View.INVISIBLE);
        controller.setShowBack(false);
        myVideoPlayer.setVideoPlayerListener(onVideoPlayerListener);
        myVideoPlayer.setPlayerType(222);
        myVideoPlayer.setUp(videoUrl, null, "");
        myVideoPlayer.setController(controller);
        myVideoPlayer.start();

        flQuestionContainer.addView(myVideoPlayer);
    }

    /**
     * Each click toggles the prompt through playAudio unless a replay is playing. performClick
     * fires the handler immediately, so the prompt plays by itself as soon as the layout is built.
     */
    private void setSysAudioPlay(String mp3, View base) {
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayReplayAudio) {
                    showToast("正在播放回放！");
                    return;
                }

                isPlaySysAudio = true;
                playAudio(mp3);
            }
        });

        base.performClick();
    }

    /**
     * Handles player events by code. Code 0 pauses the player while the evaluator is recording.
     * Code 2 shows the pause icon or restarts the replay animation. Codes 3 and 4 show the play
     * icon or pause the animation. Code 5 also clears whichever source flag was set.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int what, Object... obj) {
            switch (what) {
                case 0: {
                    // The player is paused so it does not keep sounding during a recording.
                    if (mySpeech != null && mySpeech.isEvaluator()) {
                        audioPlayer.pause();
                    }
                    break;
                }
                case 2: {
                    // isPlaySysAudio picks the prompt icon. Any other case is treated as replay
                    // and moves the frame animation.
                    if (isPlaySysAudio) {
                        if (null != playSysimg) {
                            playSysimg.setImageResource(R.drawable.icon_yellow_pause);
                        }
                    } else if (null != frameAnimation) {
                        frameAnimation.restartAnimation();
                    }
                    break;
                }
                case 3:
                case 4: {
                    if (isPlaySysAudio) {
                        if (null != playSysimg) {
                            playSysimg.setImageResource(R.drawable.icon_yellow_play);
                        }
                    } else if (null != frameAnimation) {
                        frameAnimation.pauseAnimation();
                    }
                    break;
                }
                case 5: {
                    if (isPlaySysAudio) {
                        // Clearing the finished source's flag unlocks the controls that check it.
                        isPlaySysAudio = false;
                        if (null != playSysimg) {
                            playSysimg.setImageResource(R.drawable.icon_yellow_play);
                        }
                    } else {
                        isPlayReplayAudio = false;
                        if (null != frameAnimation) {
                            frameAnimation.pauseAnimation();
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... obj) {
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... obj) {
        }
    };

    /**
     * 视频播放器事件监听
     */
    private MyVideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new MyVideoPlayer.OnVideoPlayerListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {

        }

        // State 3 adds FLAG_KEEP_SCREEN_ON, and states 4 and 7 clear it. Other states leave the
        // window flags as they are.
        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                case 3: {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case 4:
                case 7: {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
            }
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {

        }
    };

    /**
     * Pauses the video and audio. A recording in progress is not stopped: the evaluator is deleted
     * and replaced by a freshly set-up one, so the interrupted take is not scored, and the record
     * controls return to idle. tvRecord is set here, because a recording can only have started
     * from the layout that assigns it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (null != myVideoPlayer && myVideoPlayer.isPlaying()) {
            myVideoPlayer.pause();
        }
        if (null != audioPlayer && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        if (null != mySpeech && mySpeech.isEvaluator()) {
            mySpeech.delete();
            mySpeech = new MySpeech(mActivity);
            mySpeech.setEvaluatorPath(speechSavePath);
            mySpeech.setSpeechListener(speechListener);
            isEvaluatoring = false;
            tvRecord.setText("点击录音");
            flContainer.setVisibility(View.GONE);
            llSysAudio.setVisibility(View.VISIBLE);
            llReplay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the video player, the audio player and the evaluator, and nulls each one so the
     * lazy creation paths and onFirstUserVisible build new instances.
     */
    @Override
    protected void detoryViewAndThing() {
        if (null != myVideoPlayer) {
            if (myVideoPlayer.isPlaying()) {
                myVideoPlayer.pause();
            }
            myVideoPlayer.releasePlayer();
            myVideoPlayer = null;
        }
        if (null != audioPlayer) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        if (null != mySpeech) {
            mySpeech.delete();
            mySpeech = null;
        }
    }


    /**
     * Routes every playback request. It is refused while recording, and the player is created on
     * first use. When offline, a request is refused unless that same path is already playing, so a
     * pause still works; if the player is idle, both source flags are cleared so the controls do
     * not stay locked.
     */
    private void playAudio(String path) {

        if (null != mySpeech && mySpeech.isEvaluator()) {
            showToast("答题中，请稍后...");
            return;
        }

        if (null == audioPlayer) {
            audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        }

        if (!Utils.isNetworkAvailable(mActivity)
                && !(audioPlayer.isPlaying() && TextUtils.equals(audioPlayer.getPlayPath(), path))) {
            showToast("请连接网络");
            if (!audioPlayer.isPlaying()) {
                isPlaySysAudio = false;
                isPlayReplayAudio = false;
            }
            return;
        }

        // No path yet means first use: the path is set and play runs 200 ms later. The same path
        // toggles pause and play, and a new path pauses, switches and plays after 200 ms. For
        // example, tapping the prompt twice sets and plays it, then pauses it.
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(path);
            // With a 200 ms total and a 200 ms interval, only onFinish matters, so play runs once
            // after a single 200 ms delay.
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
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        audioPlayer.play();
                    }
                }.start();
            }
        }
    }

    /**
     * Decodes the SVGA asset asynchronously and starts it on success, with the centered score
     * shown. The finish callback is set right away, before decoding completes.
     */
    private void playSvga(final String scoreName, final boolean isNext) {
        SVGAParser parser = new SVGAParser(mActivity);
        parser.decodeFromAssets(scoreName, new SVGAParser.ParseCompletion() {
            //解析完成回调
            @RequiresApi(api = Build.VERSION_CODES.P)
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                mSVGAImage.setImageDrawable(drawable);
                mSVGAImage.startAnimation();
                tvCenterScore.setVisibility(View.VISIBLE);
            }

            //解析失败回调
            @Override
            public void onError() {
            }
        }, null);
        mSVGAImage.setCallback(new SVGACallback() {
            @Override
            public void onStep(int i, double v) {
            }

            // 动画结束回调
            @Override
            public void onFinished() {
                // When the single loop ends, the animation and the centered score give way to the
                // star panel. Auto-advance happens only when isNext is true.
                mSVGAImage.setVisibility(View.GONE);
                tvCenterScore.setVisibility(View.GONE);
                llScore.setVisibility(View.VISIBLE);
                if (isNext) uploadSpokeInfo();
            }

            //动画重复回调
            @Override
            public void onRepeat() {
            }

            //暂停动画的回调
            @Override
            public void onPause() {
            }
        });
    }

    /**
     * Elapsed time is truncated to whole seconds, so 95,400 ms becomes 95. It posts the title
     * audio, the best recording URL, the word id, the best grade, the attempt count and the
     * seconds.
     */
    private void uploadSpokeInfo() {
        long endTime = Calendar.getInstance().getTimeInMillis();
        int timerCount = (int) ((endTime - startTime) / 1000);
        mPresenter.addCourseKnowledgeLearn(mQuestionItem.getTitleMp3(), excellentVideo, mQuestionItem.getWordId(), gradeScore, spokeCount, timerCount);
        // Stats are posted on every call, but the host is told only the first time.
        if (isOpenNext) {
            iQuestionView.questionResult();
            isOpenNext = false;
        }
    }

    /**
     * Each result counts as an attempt and returns the controls to idle. A score under 20 disables
     * replay and stops before any upload. If audio is playing, nothing further is done. Otherwise,
     * stars and the animation asset are chosen by score band. For example, 85 gives a full second
     * star, a half third star and the third2 asset, and also marks the take for auto-advance.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onResult(SpeechResult result) {
            spokeCount++;
            boolean isGoodScore = false;
            isEvaluatoring = false;
            tvRecord.setText("点击录音");
            flContainer.setVisibility(View.GONE);
            llSysAudio.setVisibility(View.VISIBLE);
            llReplay.setVisibility(View.VISIBLE);
            score = result.getOverall();
            if (score < 20) {
                showToast("此句录音得分较低，请重新录制!");
                ivReplay.setEnabled(false);
                ivReplay.setImageResource(R.drawable.read_unreplay_icon);
                return;
            }
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                return;
            }
            if (null != ivReplay) {
                ivReplay.setImageResource(R.drawable.replay_yellow_icon);
                ivReplay.setEnabled(true);
            }
            tvNext.setVisibility(View.VISIBLE);
            // The prompt flag is cleared here because the player is known to be idle at this
            // point.
            isPlaySysAudio = false;
            tvScore.setText("" + (int) score);
            String scoreName = "";
            if (score < 60) {
                ivStar2.setImageResource(R.drawable.newspeech_empty_star1);
                ivStar3.setImageResource(R.drawable.newspeech_empty_star1);
                scoreName = "spoke_anim_first.svga";
            } else if (score >= 60 && score < 70) {
                ivStar2.setImageResource(R.drawable.question_spoke_score_half_star);
                ivStar3.setImageResource(R.drawable.newspeech_empty_star1);
                scoreName = "spoke_anim_second.svga";
            } else if (score >= 70 && score < 80) {
                ivStar2.setImageResource(R.drawable.newicon_full_star);
                ivStar3.setImageResource(R.drawable.newspeech_empty_star1);
                scoreName = "spoke_anim_good2.svga";
            } else if (score >= 80 && score < 90) {
                ivStar2.setImageResource(R.drawable.newicon_full_star);
                ivStar3.setImageResource(R.drawable.question_spoke_score_half_star);
                isGoodScore = true;
                scoreName = "spoke_anim_third2.svga";
            } else {
                ivStar2.setImageResource(R.drawable.newicon_full_star);
                ivStar3.setImageResource(R.drawable.newicon_full_star);
                isGoodScore = true;
                scoreName = "spoke_anim_four.svga";
            }
            // With a single question in total, any accepted take of 20 or more advances
            // automatically after its animation.
            if (totalCount == 1) isGoodScore = true;
            // The recording is uploaded first. The band choices are copied into final locals
            // because the upload callback captures them.
            String path = mySpeech.getEvaluatorPath(mQuestionItem.getId());
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            boolean finalIsGoodScore = isGoodScore;
            String finalScoreName = scoreName;
            UpLoadProgressDialog.showDialog(mActivity, list, OssUploadItem.WORD_COURSE_DUBBING, new UpLoadProgressDialog.OnUploadComplete() {
                @Override
                public void onComplete(boolean success, LinkedHashMap<String, String> pathLinkedHashMap, List<String> errorUploadPath) {
                    // Success means no failed paths. The loop keeps the last entry's value, which
                    // for this one-file list is the uploaded URL.
                    if (errorUploadPath == null || errorUploadPath.size() == 0) {
                        String url = "";
                        for (String key : pathLinkedHashMap.keySet()) {
                            url = pathLinkedHashMap.get(key);
                        }
                        // The comparison is against the best uploaded score so far, and lastScore
                        // starts at 0. Only a higher score replaces the saved recording URL, grade
                        // and lastScore.
                        if (score > lastScore) {
                            excellentVideo = url;
                            gradeScore = (int) score;
                            lastScore = score;
                        }
                        // The centered number shows this take's score, even when it is lower than
                        // the best kept.
                        tvCenterScore.setText("" + (int) score);
                        mSVGAImage.setVisibility(View.VISIBLE);
                        playSvga(finalScoreName, finalIsGoodScore);
                    } else {
                        // On upload failure there is no animation and no stat change, but Next
                        // stays visible.
                        showToast("上传失败,请重试！");
                    }
                }
            });
        }


        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onProgress(int progress, int total) {
        }

        @Override
        public void onUpdate(int status) {
        }

        // Returns the record controls to idle and shows the evaluator's message. spokeCount is not
        // incremented for errors.
        @Override
        public void onError(int errorCode, String errorMsg) {
            flContainer.setVisibility(View.GONE);
            llSysAudio.setVisibility(View.VISIBLE);
            llReplay.setVisibility(View.VISIBLE);
            isEvaluatoring = false;
            tvRecord.setText("点击录音");
            showToast(errorMsg);
        }
    };
}
