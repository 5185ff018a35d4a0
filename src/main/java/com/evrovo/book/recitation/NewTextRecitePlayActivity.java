/*
 * Shows one recitation item (a dialogue or a short passage) as a list, plays its reference audio
 * with a seek bar, and records the learner reciting it for scoring. initView builds the scoring
 * reference text, wires the views and starts playback. The recite button opens a countdown dialog
 * that calls startEvaluation, which hides the text and pauses the audio while recording.
 * speechListener then restores the layout, uploads the recording, submits the scores, caches the
 * result per user and opens the report. The isEvaluatoring flag is shared by these paths so only
 * one evaluation runs at a time.
 */
package com.evrovo.book.recitation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.R;
import com.evrovo.book.datalist.model.ModulePresenter;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.book.questionbank.dialog.CountDownTimeAnimDialog;
import com.evrovo.book.recitation.adapter.ReciteTextSelectAdapter;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.EventsBean;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssManager;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressCancelDialog;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Host screen for a single recitation item; mPresenter is assigned at the end of initView and is
 * used only after a successful upload.
 */
public class NewTextRecitePlayActivity extends BaseActivity<ModulePresenter> {

    /**
     * Result code set on this activity once the server accepts the scores, so the caller can tell
     * that a recitation was submitted.
     */
    public static final int submitSuccess = 888;
    private MRecyclerView mRecyclerView;
    private MySpeech mySpeech;

    private ReciteTextSelectAdapter selectAdapter;
    /**
     * Whether the adapter shows translations; it is flipped by the translate icon and pushed into
     * the adapter on each flip.
     */
    private boolean isShowTranslate;
    private ImageView ivTranslate;
    private ImageView ivAnimImg;
    private CircleProgressView functionEvaluationCpw;
    private CheckBox functionEvaluationCb;
    private TextReciteInfoBean reciteInfoBean;
    private FrameAnimation imageAnimation;
    /**
     * Reference text given to the scorer: all detail contents joined in list order, built once in
     * initView.
     */
    private StringBuilder contentText;
    /**
     * True from the start of an evaluation until onResult. It blocks a second evaluator from
     * starting and limits the background and network stop checks to an active recording.
     */
    private boolean isEvaluatoring = false;

    private FrameAnimation playAnimation;
    private TextView currentTime, totalTime;
    private SeekBar seekBar;
    private AudioPlayer audioPlayer;
    private ImageView ivPlay, ivAnim;
    private UpLoadProgressCancelDialog upLoadProgressCancelDialog;
    /**
     * Set when the learner cancels the upload, so its failure is not reported.
     */
    private boolean mUploadCancelled;

    /**
     * Wall-clock millis when the screen opened; onDestroy uses it for the begin time and the study
     * duration.
     */
    private long eventStartTime;

    /**
     * Builds the launch intent; the bean travels as a Parcelable under the same key that initView
     * reads back.
     */
    public static Intent newIntent(Context context, TextReciteInfoBean reciteInfoBean) {
        Intent intent = new Intent(context, NewTextRecitePlayActivity.class);
        intent.putExtra("reciteInfoBean", reciteInfoBean);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_text_recite_play_activity;
    }

    @Override
    protected void initView() {
        eventStartTime = Calendar.getInstance().getTimeInMillis();
        reciteInfoBean = getIntent().getParcelableExtra("reciteInfoBean");
        // A missing extra falls back to an empty bean, so the rest of setup works on an empty item
        // instead of a null reference.
        if (reciteInfoBean == null) {
            reciteInfoBean = new TextReciteInfoBean();
        }
        contentText = new StringBuilder();
        for (int j = 0; j < reciteInfoBean.getTextReciteDetailApiVOList().size(); j++) {
            TextReciteInfoBean.ReciteDetailBean reciteDetailBean = reciteInfoBean.getTextReciteDetailApiVOList().get(j);
            String showContent = reciteDetailBean.getContent();
            // For dialogues (type "1") each line loses its commas, exclamation marks, periods and
            // question marks and then ends with one period, so "Hi, Tom!" becomes "Hi Tom." and
            // lines join as plain sentences; passage text is appended unchanged.
            if ("1".equals(reciteInfoBean.getType())) {
                showContent = showContent.replace(",", "").replace("!", "")
                        .replace(".", "").replace("?", "") + ".";
            }
            contentText.append(showContent);
        }
        setToolBarTitle(reciteInfoBean.getTitle());
        // The label reads 对话 (dialogue) for type "1" and 短文 (passage) for anything else.
        getTextView(R.id.tv_title).setText(TextUtils.equals("1", reciteInfoBean.getType()) ? "对话" : "短文");
        ivTranslate = getImageView(R.id.iv_translate);
        ivTranslate.setOnClickListener(this);
        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        getTextView(R.id.tv_recite).setOnClickListener(this);

        ivAnimImg = getImageView(R.id.iv_anim_img);
        functionEvaluationCpw = (CircleProgressView) $(R.id.speech_btn_evaluation);
        functionEvaluationCpw.setProgressColor(ContextCompat.getColor(this, R.color.green7));
        functionEvaluationCpw.setmCircleLineStrokeWidth(10);
        functionEvaluationCpw.setBgColor(ContextCompat.getColor(this, R.color.transparent));

        functionEvaluationCb = (CheckBox) getButton(R.id.speech_cb_evaluation);
        functionEvaluationCb.setOnClickListener(this);

        FitUtils.setWidthAndHeight($(R.id.evaluation_box), 62, 62);
        FitUtils.setWidthAndHeight(functionEvaluationCb, 56, 56);

        ivPlay = getImageView(R.id.iv_play);
        ivAnim = getImageView(R.id.iv_anim);

        ivPlay.setOnClickListener(this);
        seekBar = (SeekBar) $(R.id.sb_play);

        currentTime = getTextView(R.id.tv_current_time);
        totalTime = getTextView(R.id.tv_total_time);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the clock text here, because the player's progress
                // callback sets it during playback. Progress is in milliseconds, so 65000 is shown
                // as secToTime(65).
                if (fromUser) {
                    currentTime.setText(Utils.secToTime(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is held, so the position does not move under the
                // user's finger.
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioPlayer != null) {
                    // After a 200 ms pause, playback resumes from the released position up to the
                    // end of the bar's range.
                    SystemClock.sleep(200);
                    audioPlayer.playByRange(seekBar.getProgress(), seekBar.getMax());
                }
            }
        });

        mySpeech = new MySpeech(this);
        // The recording path is derived from the item id; getEvaluatorPath is later given the same
        // id to find the file for upload.
        String path = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eCnRecitation,
                reciteInfoBean.getId());
        mySpeech.setEvaluatorPath(path);
        mySpeech.setSpeechListener(speechListener);
        // Playback starts as soon as the screen opens; the presenter is created after this because
        // only the later upload callback needs it.
        playAudio();
        mPresenter = new ModulePresenter(this);
    }

    /**
     * Caches the latest score per recitation id in MMKV, under a key that ends with the current
     * user id. The stored value is a JSON map from item id to the serialized SpeechResult: an
     * existing map is read back with Gson, this id's entry is overwritten, and the whole map is
     * written back with fastjson. Returns early when MMKV is unavailable.
     */
    private void saveUserResult(SpeechResult result) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (mmkv == null) {
            return;
        }
        HashMap<String, String> userResultBeanHashMap = new HashMap<>();
        String recordResult = mmkv.decodeString("user_recite_result_info" + GloableParams.getCurrUserId());
        if (!TextUtils.isEmpty(recordResult)) {
            Gson gson = new Gson();
            userResultBeanHashMap = gson.fromJson(recordResult, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (userResultBeanHashMap != null) {
                userResultBeanHashMap.put(reciteInfoBean.getId(), JSON.toJSONString(result));
            }
        } else {
            // No map is stored yet, so the entry goes into the empty map created above.
            userResultBeanHashMap.put(reciteInfoBean.getId(), JSON.toJSONString(result));
        }
        //保存自主学习结果
        mmkv.encode("user_recite_result_info" + GloableParams.getCurrUserId(), JSON.toJSONString(userResultBeanHashMap));
    }

    @Override
    public void onClick(View v) {
        // The translate toggle swaps the icon and redraws every row; recite checks the microphone
        // permission first; play toggles playback; tapping the checkbox during a recording ends it
        // early, which leads to onEndOfSpeech and onResult.
        int viewId = v.getId();
        if (viewId == R.id.iv_translate) {
            if (isShowTranslate) {
                ivTranslate.setImageResource(R.drawable.new_text_recite_un_translate);
            } else {
                ivTranslate.setImageResource(R.drawable.new_text_recite_translate_icon);
            }
            isShowTranslate = !isShowTranslate;
            if (selectAdapter != null) {
                selectAdapter.setShowTranslate(isShowTranslate);
                selectAdapter.notifyDataSetChanged();
            }
        } else if (viewId == R.id.tv_recite) {
            String permission = Manifest.permission.RECORD_AUDIO;//检测录音权限
            // Without the permission nothing starts here; the countdown dialog calls
            // startEvaluation when it finishes.
            if (Utils.checkPermission(this, permission)) {
                CountDownTimeAnimDialog.showDialog(this, this::startEvaluation);
            }
        } else if (viewId == R.id.iv_play) {
            playAudio();
        } else if (viewId == R.id.speech_cb_evaluation) {
            mySpeech.stopEvaluator();
        }
    }

    /**
     * Switches to recording mode: hides the text list and player controls, pauses the reference
     * audio and disables the play button so playback cannot overlap the recording. The frame
     * animation is created on first use and restarted on later runs.
     */
    private void startEvaluation() {
        getRelativeLayout(R.id.rl_recite_bg).setVisibility(View.VISIBLE);
        getTextView(R.id.tv_recite).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        getLinearLayout(R.id.ll_container).setVisibility(View.GONE);
        getLinearLayout(R.id.ll_play_container).setVisibility(View.GONE);
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        ivPlay.setClickable(false);

        if (imageAnimation == null) {
            imageAnimation = new FrameAnimation(this, ivAnimImg, R.drawable.recitation_anim_common, true);
        } else {
            imageAnimation.restartAnimation();
        }
        ivAnimImg.setVisibility(View.VISIBLE);

        // Starts the evaluator only when none is running. Its time argument is the item's audio
        // time plus 3000, so 45000 becomes 48000.
        if (!isEvaluatoring) {
            try {
                isEvaluatoring = true;
                mySpeech.startEvaluator("en.pred.score", reciteInfoBean.getId(), contentText.toString(), reciteInfoBean.getAudioTimes() + 3000);
            } catch (Exception e) {
                // If starting throws, the flag is cleared so a later tap can try again.
                isEvaluatoring = false;
                LogUtils.e(Log.getStackTraceString(e));
                imageAnimation.pauseAnimation();
                ivAnimImg.setVisibility(View.GONE);
                getRelativeLayout(R.id.rl_recite_bg).setVisibility(View.GONE);
                getTextView(R.id.tv_recite).setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                getLinearLayout(R.id.ll_container).setVisibility(View.VISIBLE);
                getLinearLayout(R.id.ll_play_container).setVisibility(View.VISIBLE);
                ivPlay.setClickable(true);
            }
        }
    }

    @Override
    protected void initData() {
        showTextInfo();
    }

    private void showTextInfo() {
        // The adapter is built over the bean's own detail list, the same list whose text was
        // joined into contentText.
        if (reciteInfoBean != null) {
            List<TextReciteInfoBean.ReciteDetailBean> detailBeans = reciteInfoBean.getTextReciteDetailApiVOList();
            selectAdapter = new ReciteTextSelectAdapter(this, detailBeans);
            mRecyclerView.setAdapter(selectAdapter);
        }
    }

    //播放音频
    private void playAudio() {
        // Starts or toggles the reference audio. The player and play animation are created once
        // and reused. With no path loaded, or a different URL loaded, the path is set and play
        // runs after a one-shot 200 ms CountDownTimer. With the same URL loaded, the call toggles
        // between pause and play. Without a network it only shows a toast and returns, except
        // that pausing the audio currently playing still works.
        String ossMp3Url = reciteInfoBean.getMp3File();
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(this, audioPlayerListener);
        }
        if (playAnimation == null) {
            playAnimation = new FrameAnimation(this, ivAnim, R.drawable.text_recite_yellow_play_anim, true);
        }
        if (!Utils.isNetworkAvailable(this)
                && !(audioPlayer.isPlaying() && TextUtils.equals(audioPlayer.getPlayPath(), ossMp3Url))) {
            showToast("请连接网络");
            return;
        }
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(ossMp3Url);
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
        } else {
            if (audioPlayer.getPlayPath().equals(ossMp3Url)) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            } else {
                audioPlayer.pause();
                audioPlayer.setPath(ossMp3Url);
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
        // The bar max and total time come from getTotalLength in milliseconds (hence /1000 for
        // display); the state-2 callback fills them from getDuration if the max is still 0.
        seekBar.setMax(audioPlayer.getTotalLength());
        totalTime.setText(Utils.secToTime(audioPlayer.getTotalLength() / 1000));
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback; nothing here resumes it on return.
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Each resource is released and then nulled, so a pending 200 ms play timer or a late
        // player callback finds null and does nothing.
        super.onDestroy();

        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        if (imageAnimation != null) {
            imageAnimation.pauseAnimation();
            imageAnimation.release();
            imageAnimation = null;
        }
        if (playAnimation != null) {
            playAnimation.pauseAnimation();
            playAnimation.release();
            playAnimation = null;
        }

        //数据埋点
        EventsBean.KvBean kvBean = new EventsBean.KvBean();
        // Fixed catalog and column values label this study feature in the analytics record;
        // content title and id are added only when the bean exists.
        kvBean.setCatalog("11");
        kvBean.setCatalogId("375");
        kvBean.setCatalogName("初中课文背诵");
        kvBean.setColumnName("教材精学");
        kvBean.setSubject("english");
        if (reciteInfoBean != null) {
            kvBean.setContent(reciteInfoBean.getTitle());
            kvBean.setContentId(reciteInfoBean.getId());
        }
        kvBean.setAction("1");
        kvBean.setcType("0");
        kvBean.setEn("study");
        kvBean.setEnTime(eventStartTime + "");
        if (GloableParams.getBookInfoItem() != null) {
            kvBean.setBookVersion(GloableParams.getBookInfoItem().getVersion()); //教材版本
            kvBean.setGrade(GloableParams.getBookInfoItem().getGrade()); //年级
            kvBean.setFascicule(GloableParams.getBookInfoItem().getFascicule());  //学期
        }
        // Study time is whole seconds between opening and destroying the screen, so 95400 ms
        // elapsed gives 95. A ParseException thrown in this block skips saving the event and is
        // only printed.
        try {
            kvBean.setBeginTime(Utils.longToString(eventStartTime, "yyyy-MM-dd HH:mm:ss"));

            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            kvBean.setEndTime(Utils.longToString(timeInMillis, "yyyy-MM-dd HH:mm:ss"));
            int studyTime = (int) ((timeInMillis - eventStartTime) / 1000);
            kvBean.setStudyTime(studyTime + "");

            String vluesString = JSON.toJSONString(kvBean);

            Utils.saveActionData(vluesString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives scorer events; the begin, update and volume callbacks do nothing.
     */
    private final SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onUpdate(int volume) {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }


        @Override
        public void onResult(SpeechResult result) {
            // Restores the reading layout whatever the outcome and clears the flag so a new
            // recitation can start; a null result stops here without uploading.
            hideLoading();
            isEvaluatoring = false;

            getRelativeLayout(R.id.rl_recite_bg).setVisibility(View.GONE);
            getTextView(R.id.tv_recite).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            getLinearLayout(R.id.ll_container).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.ll_play_container).setVisibility(View.VISIBLE);
            ivPlay.setClickable(true);
            if (!isFinishing() && functionEvaluationCpw != null) {
                functionEvaluationCpw.setProgress(0);
            }
            functionEvaluationCb.setChecked(false);
            if (result == null) {
                return;
            }
            //上传评测音频
            ArrayList<String> list = new ArrayList<>();
            // Uploads the one local recording for this item through a cancellable progress dialog.
            list.add(mySpeech.getEvaluatorPath(reciteInfoBean.getId()));
            mUploadCancelled = false;
            upLoadProgressCancelDialog = UpLoadProgressCancelDialog.showDialog(NewTextRecitePlayActivity.this, list, OssUploadItem.UPLOAD_RECITE_RECORD, new UpLoadProgressCancelDialog.OnUploadComplete() {
                @Override
                public void onComplete(boolean isSuccess, LinkedHashMap<String, String> result1, List<String> failList) {
                    Set<Map.Entry<String, String>> entries = result1.entrySet();
                    // Submits only when no file failed; a failed upload, unless cancelled, asks for
                    // a new recording. With one file uploaded, the loop leaves
                    // the last map value as the remote path; that path is sent as is and also
                    // turned into a full URL for the report screen.
                    if (failList == null || failList.isEmpty()) {
                        String ossPath = "";
                        for (Map.Entry<String, String> entry : entries) {
                            ossPath = entry.getValue();
                        }
                        String url = Common.getOssUrl(ossPath);
                        // Fluency falls back to 0 when the result has no fluency section;
                        // integrity, accuracy and overall are passed straight through.
                        mPresenter.submitreciteresult(reciteInfoBean.getId(), ossPath,
                                result.getFluency() != null ? result.getFluency().getOverall() : 0f,
                                result.getIntegrity(), result.getAccuracy(), result.getOverall(), new BaseHttpViewListener<Boolean>() {
                                    @Override
                                    public void setSuccess(@Nullable @org.jetbrains.annotations.Nullable Boolean data, @Nullable @org.jetbrains.annotations.Nullable List<Boolean> dataList, int index, Object... args) {
                                        // Once the server accepts, the caller's result code is
                                        // set, the score is cached locally and the report opens; a
                                        // cache failure is only printed, so the report still
                                        // opens.
                                        setResult(submitSuccess);
                                        try {
                                            saveUserResult(result);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(NewTextReciteReportActivity.newIntent(NewTextRecitePlayActivity.this, result, url, reciteInfoBean));
                                    }

                                    @Override
                                    public void setError(HttpErrorItem error, Object... args) {
                                        showToast(error.getMsg());
                                    }
                                });
                    } else if (!mUploadCancelled) {
                        showToast("上传录音失败！请重新录音！");
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling asks for confirmation with a warning that this recording's score
                    // will not be saved. Confirming cancels the OSS tasks and closes the upload
                    // dialog, while the left button only closes the prompt.
                    ConfirmDialog.showDialog(NewTextRecitePlayActivity.this, "", "取消上传将不会保存本次录音成绩",
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public boolean doRightBtn() {
                                    mUploadCancelled = true;
                                    OssManager.getInstance().cancleTasks();
                                    upLoadProgressCancelDialog.closeDialog();
                                    return true;
                                }

                                @Override
                                public boolean doLeftBtn() {
                                    return true;
                                }
                            });
                }
            });
        }

        @Override
        public void onError(int errorCode, String errorDes) {
            // Only the missing-permission error gets a toast; other errors are ignored here.
            if ("no record authority".equals(errorDes)) {
                showToast("未开启录音权限！");
            }
        }

        @Override
        public void onEndOfSpeech() {//停止语音

            // Recording has ended, so the animation stops and a loading message stays up until
            // onResult hides it.
            if (imageAnimation != null) {
                imageAnimation.pauseAnimation();
            }
            ivAnimImg.setVisibility(View.GONE);

            showLoading("正在评分中…");
        }

        @Override
        public void onProgress(int progress, int max) {
            // The ring's max is reset only when the scorer reports a different max, then the
            // progress is drawn; this is skipped once the activity is finishing.
            if (!isFinishing() && functionEvaluationCpw != null) {
                if (functionEvaluationCpw.getMaxProgress() != max) {
                    functionEvaluationCpw.setMaxProgress(max);
                }
                functionEvaluationCpw.setProgress(progress);
            }
            //判断是否切换到后台，停止录音
            if (BaseApp.getBaseApp().isBackground()) {
                if (mySpeech != null && isEvaluatoring) {
                    mySpeech.stopEvaluator();
                }
            }
            //判断网络
            if (!Utils.isNetworkAvailable(NewTextRecitePlayActivity.this)) {
                if (mySpeech != null && isEvaluatoring) {
                    mySpeech.stopEvaluator();
                }
                showToast("请检查网络连接后重试");
            }
        }
    };

    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int state, Object... extra) {
            // State 2 shows the pause icon and restarts the animation, filling the bar max from
            // the duration if it is still 0. State 6 moves the bar and clock to the current
            // position. States 3, 4 and 5 all show the play icon and pause the animation.
            switch (state) {
                case 2:
                    //设置播放时间max
                    if (audioPlayer != null && seekBar != null) {
                        if (seekBar.getMax() == 0) {
                            seekBar.setMax(((int) audioPlayer.getDuration()));
                            totalTime.setText(Utils.secToTime((int) (audioPlayer.getDuration() / 1000)));
                        }
                    }
                    ivPlay.setImageResource(R.drawable.icon_pause_green2);
                    if (playAnimation != null) {
                        playAnimation.restartAnimation();
                    }
                    break;
                case 6:
                    if (audioPlayer != null) {
                        int progressTime = (int) audioPlayer.getProgress();
                        seekBar.setProgress(progressTime);
                        currentTime.setText(Utils.secToTime(progressTime / 1000));
                    }
                    break;
                case 3:
                    ivPlay.setImageResource(R.drawable.icon_play_green22);
                    if (playAnimation != null) {
                        playAnimation.pauseAnimation();
                    }
                    break;
                case 4:
                    ivPlay.setImageResource(R.drawable.icon_play_green22);
                    if (playAnimation != null) {
                        playAnimation.pauseAnimation();
                    }
                    break;
                case 5:
                    ivPlay.setImageResource(R.drawable.icon_play_green22);
                    if (playAnimation != null) {
                        playAnimation.pauseAnimation();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void audioPlayerError(int errorType, int errorCode, Object... data) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... data) {

        }
    };
}
