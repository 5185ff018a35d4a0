/*
 * Runs a paragraph-by-paragraph Chinese read-aloud or recitation exercise inside one layout. It
 * shows a paragraph and plays either its reference audio or the user's recording. It records and
 * scores the user's speech through MySpeech, uploads the recording, saves the score and then opens
 * a result page. initData must run before setParagraphInfoList, because it creates the model and
 * the speech engine and registers a phone-state receiver. Clicks go through onClick to
 * startEvaluation, playAudio or onSubmitResult, and the speech listener's onResult feeds
 * onSubmitResult. The current paragraph, its index and the evaluating flags are shared by all of
 * these paths, and onDetachedFromWindow releases every player, animation and engine.
 */
package com.evrovo.yyb.chinese.pointread.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.datalist.model.ModuleModel;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.event.Event;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechCnDetails;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.TimeUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssManager;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressCancelDialog;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.yyb.R;
import com.evrovo.yyb.chinese.pointread.dialog.PointReadAddPointDialog;
import com.evrovo.yyb.chinese.pointread.dialog.PointReadCountDownAnimDialog;
import com.evrovo.yyb.chinese.pointread.model.PointReadModel;
import com.evrovo.yyb.chinese.pointread.model.bean.PointReadAddPointsInfo;
import com.evrovo.yyb.chinese.pointread.model.bean.PointReadParagraphInfo;
import com.evrovo.yyb.chinese.pointread.presenter.PointReadPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 点读背诵View
 */
public class PointReadReciteView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Host activity set by initData and used for dialogs, network checks and receiver
     * registration, so initData must run before any click or evaluation reaches code that uses it.
     */
    private Activity mActivity;
    private String mModuleUnitConfigId; // 章节（模块）Code

    private boolean isFromChineseRecitation = true; //是否是中文背诵的，默认都是背诵逻辑过来的

    private TextView mContentTV; // 文本内容
    // 录音中(跟随动画)
    private ConstraintLayout mRecordingAnimLayout;
    private ImageView mRecordingAnimIV; // 跟随动画
    // 系统发音
    private ConstraintLayout mSysPlayLayout;
    private ImageView mSysPlayIV;
    // 重播
    private ConstraintLayout mReplayLayout;
    private ImageView mReplayIV;
    // 录音
    private ConstraintLayout mRecordLayout;
    private CircleProgressView mRecordProgressView; // 录音进度
    private CheckBox mRecordStateCB; // 录音开始&完成状态（双状态按钮）
    private TextView mRecordTV; // 录音文本
    // 重置
    private ConstraintLayout mResetLayout;
    private ImageView mResetIV;
    // 下一段
    private ConstraintLayout mNextLayout;
    private ImageView mNextIV;
    private TextView mNextTV;


    /**
     * Paragraphs shown in order; null or empty makes onSwitchParagraph return without touching the
     * UI, and onClick then only shows a toast.
     */
    private List<PointReadParagraphInfo> mParagraphInfoList; // 段落集合
    private PointReadParagraphInfo mCurrParagraphInfo; // 当前段落
    /**
     * setParagraphInfoList stores newId - 1 here and onSwitchParagraph increments before reading,
     * so newId 0 gives index 0, newId 1 gives index 1, and any value past the end wraps back to 0.
     */
    private int mCurrParagraphPos = 0; // 当前段落位置
    private String mTextName; // 文本名称
    /**
     * Set to the paragraph id only when an evaluation starts; it keys the local recording file,
     * the upload and the save request, so it keeps the last evaluated paragraph's id until the
     * next evaluation.
     */
    private String mCurrResId; // 录音资源Id

    /**
     * Read-aloud mode when true, recitation when false; recitation clears the text while recording
     * and shows the recording animation, and the flag also selects the save parameter, the points
     * code and the event type.
     */
    private boolean isRead; // 是否是朗读
    private String mSegmentType; // 段落类型
    /**
     * When true, onResult submits at once and onEndOfSpeech reports status 1; otherwise the user
     * presses the next/submit button after scoring.
     */
    private boolean isAutoSubmit = false; // 是否自动提交，类型为"1"时自动提交

    // 语音评测相关变量
    private MySpeech mMySpeech;
    /**
     * Set just before startEvaluator and cleared on onResult, on a start exception, on reset and
     * on the retry dialogs; it makes the record button toggle between stopping and starting and
     * blocks a second start.
     */
    private boolean isEvaluatoring = false; // 是否正在评测
    /**
     * False after switching paragraph and true after onResult; the replay button uses it to choose
     * the fresh local recording over an earlier uploaded one.
     */
    private boolean isEvaluator = false; // 当前段落是否已完成评测

    private AudioPlayer mAudioPlayer;
    /**
     * Mutually exclusive flags that tell the audio listener which icon animation to pause or
     * restart for the playback in progress.
     */
    private boolean isPlaySys, isReplay; // 播放参考动画&音频
    /**
     * Reference-play icon, recording animation and replay icon animations; each is created lazily
     * on first use and released and nulled on detach.
     */
    private FrameAnimation mFrameAnimation, mImageAnimation, mReplayAnimation;

    private OnReciteListener mListener; // 背诵监听事件

    private PointReadModel mPointReadModel; // 点读背诵model
    private UpLoadProgressCancelDialog mUploadProgressCancelDialog;
    /**
     * Set when the learner cancels the upload, so its failure offers no retry.
     */
    private boolean mUploadCancelled;

    /**
     * Time of the last accepted reset click; reset is accepted only when TimeUtils.isTimeOut
     * reports that 5 seconds have passed since this value.
     */
    private long mLastClickResetTime = 0L;

    public PointReadReciteView(Context context) {
        this(context, null);
    }

    public PointReadReciteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointReadReciteView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor chains here, so the layout is inflated and its children are bound exactly
     * once, whichever way the view is created.
     */
    public PointReadReciteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the layout directly into this view and caches its children. Only the five container
     * layouts get this view as their click listener, so onClick handles exactly those ids.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_chinese_pr_recite, this);
        mContentTV = view.findViewById(R.id.content_tv);
        mRecordingAnimLayout = view.findViewById(R.id.recording_anim_layout);
        mRecordingAnimIV = view.findViewById(R.id.recording_anim_iv);
        mSysPlayLayout = view.findViewById(R.id.sys_play_layout);
        mSysPlayLayout.setOnClickListener(this);
        mSysPlayIV = view.findViewById(R.id.sys_play_iv);
        mReplayLayout = view.findViewById(R.id.replay_layout);
        mReplayLayout.setOnClickListener(this);
        mReplayIV = view.findViewById(R.id.replay_iv);
        mRecordLayout = view.findViewById(R.id.record_layout);
        mRecordLayout.setOnClickListener(this);
        mRecordProgressView = view.findViewById(R.id.record_progress_view);
        mRecordStateCB = view.findViewById(R.id.record_state_cb);
        mRecordTV = view.findViewById(R.id.record_tv);
        mResetLayout = view.findViewById(R.id.reset_layout);
        mResetLayout.setOnClickListener(this);
        mResetIV = view.findViewById(R.id.reset_iv);
        mNextLayout = view.findViewById(R.id.next_layout);
        mNextLayout.setOnClickListener(this);
        mNextIV = view.findViewById(R.id.next_iv);
        mNextTV = view.findViewById(R.id.next_tv);
    }

    /**
     * Call once before setParagraphInfoList. It stores the mode, derives auto-submit, creates the
     * model and the speech engine and sets the record label. A textSize of zero or less keeps the
     * layout's own size.
     */
    public void initData(Activity activity, int textSize, boolean isRead, String segmentType) {
        this.mActivity = activity;
        this.isRead = isRead;

        this.mSegmentType = segmentType;
        this.isAutoSubmit = "1".equals(mSegmentType); // 类型为"1"时自动提交

        this.mPointReadModel = new PointReadModel();
        this.mMySpeech = new MySpeech(mActivity, true);

        if (null != mContentTV && textSize > 0) {
            mContentTV.setTextSize(textSize);
        }
        if (null != mRecordTV) {
            mRecordTV.setText(isRead ? "朗读" : "背诵");
        }
        // Any failure while registering is swallowed, so the view still works, just without
        // stopping evaluation when the phone state changes.
        try {
            // 来电时停止评测
            IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Stops only a running evaluation; between evaluations the broadcast has no
                    // effect.
                    if (mMySpeech != null && isEvaluatoring) {
                        mMySpeech.stopEvaluator();
                    }
                }
            };
            mActivity.registerReceiver(mReceiver, intentFilter);
        } catch (Throwable e) {

        }
    }

    /**
     * 设置段落集合
     */
    public void setParagraphInfoList(String moduleUnitConfigId, String textName,
                                     List<PointReadParagraphInfo> list, int newId) {
        // Stores the list and its context for saving; onSwitchParagraph then advances the index.
        // For example, newId 3 with a list of 3 stores 2, which advances to 3, is out of range,
        // and wraps to the first paragraph.
        this.mModuleUnitConfigId = moduleUnitConfigId;
        this.mTextName = textName;
        this.mParagraphInfoList = list;
        this.mCurrParagraphPos = newId - 1;
        onSwitchParagraph();
    }

    /**
     * 切换段落
     */
    private void onSwitchParagraph() {
        if (TextTools.isEmpty(mParagraphInfoList)) {
            return;
        }
        mCurrParagraphPos++;
        // A negative index from a newId below 0 is also reset to 0 here.
        if (mCurrParagraphPos < 0 || mCurrParagraphPos >= mParagraphInfoList.size()) {
            mCurrParagraphPos = 0;
        }
        mCurrParagraphInfo = mParagraphInfoList.get(mCurrParagraphPos);
        // Centering is forced only for segment type "2" with alignment code 2; every other
        // combination is left to PointReadPresenter.setTextAlign.
        if ("2".equals(mSegmentType) && mCurrParagraphInfo.getTextAlign() == 2) {// 段落居中
            if (mContentTV != null) {
                mContentTV.setGravity(Gravity.CENTER);
            }
        } else {
            PointReadPresenter.setTextAlign(mContentTV, mCurrParagraphInfo.getTextAlign());
        }
        // Pausing here stops the previous paragraph's audio from playing over the new one.
        if (null != mAudioPlayer && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
        isEvaluator = false;

        // Reference playback is enabled only when the paragraph has an mp3Url; otherwise the
        // button is made unclickable and shows the pause icon.
        boolean isCanSysPlay = mCurrParagraphInfo != null && !TextUtils.isEmpty(mCurrParagraphInfo.getMp3Url());
        if (null != mSysPlayLayout) {
            mSysPlayLayout.setClickable(isCanSysPlay);
        }
        if (null != mSysPlayIV) {
            mSysPlayIV.setImageResource(isCanSysPlay ? R.drawable.btn_sys_play_icon : R.drawable.btn_sys_pause_icon);
        }

        String contentstr = mCurrParagraphInfo != null ? mCurrParagraphInfo.getContent() : "";

        // A paragraph that already has a user recording shows its scored text. Colored text is
        // rebuilt from the stored result when it still has details. onSubmitResult strips the
        // details before storing, so after a submit the text cached by saveEvaluationResultText is
        // shown instead.
        if (mCurrParagraphInfo != null && !TextUtils.isEmpty(mCurrParagraphInfo.getUserMp3Url())) { // 已录音
            SpeechCnResult result = !TextUtils.isEmpty(mCurrParagraphInfo.getResultJson())
                    ? JSON.parseObject(mCurrParagraphInfo.getResultJson(), SpeechCnResult.class) : null;
            if (null != result && !TextTools.isEmpty(result.getDetails())) { // 根据评测结果生成带颜色的文字
                contentstr = MySpeech.createColorTextNew(result, mCurrParagraphInfo.getContent());
            } else {
                String evalStrTemp = PointReadPresenter.getEvaluationResultText(mCurrParagraphInfo.getId(), isRead);
                if (!TextUtils.isEmpty(evalStrTemp)) {
                    contentstr = evalStrTemp;
                }
            }
            // Reports status 2 with the stored score, so the host can show it; a paragraph with no
            // recording reports status 0 with score 0 and disables replay.
            if (null != mListener) {
                mListener.onSpeechStatus(2, mCurrParagraphPos, mCurrParagraphInfo.getUserScore());
            }
            if (null != mReplayLayout) {
                mReplayLayout.setClickable(true);
            }
            if (null != mReplayIV) {
                mReplayIV.setImageResource(R.drawable.btn_replay_icon);
            }
        } else {
            if (null != mListener) {
                mListener.onSpeechStatus(0, mCurrParagraphPos, 0);
            }
            if (null != mReplayLayout) {
                mReplayLayout.setClickable(false);
            }
            if (null != mReplayIV) {
                mReplayIV.setImageResource(R.drawable.btn_unreplay_icon);
            }
        }
        if (mContentTV != null) {
            mContentTV.setText(Utils.fromHtml(contentstr));
        }

        // With 3 paragraphs, index 2 is the tail. There the button reads "提交" but stays
        // unclickable until onResult (without auto-submit) or a successful save enables it.
        boolean isTailReciteId = mCurrParagraphPos >= (mParagraphInfoList.size() - 1);
        if (null != mNextIV) {
            mNextIV.setImageResource(isTailReciteId ? R.drawable.chinese_pr_unsubmit_icon : R.drawable.btn_next_icon);
        }
        if (null != mNextTV) {
            mNextTV.setText(isTailReciteId ? "提交" : "下一段");
        }
        if (null != mNextLayout) {
            mNextLayout.setClickable(!isTailReciteId);
        }
    }

    /**
     * 提交评测结果
     */
    private void onSubmitResult(SpeechCnResult result, String contentStr) {
        if (null == result) {
            result = mCurrParagraphInfo != null && !TextUtils.isEmpty(mCurrParagraphInfo.getResultJson())
                    ? JSON.parseObject(mCurrParagraphInfo.getResultJson(), SpeechCnResult.class) : null;
        }
        if (null == result) {
            return;
        }
        // The caller's colored text is reused when given; otherwise it is rebuilt from the
        // result's details before they are cleared two lines later.
        String evalStrTemp = TextUtils.isEmpty(contentStr)
                ? MySpeech.createColorTextNew(result, mCurrParagraphInfo.getContent()) : contentStr;
        // 保存评测文本结果
        PointReadPresenter.saveEvaluationResultText(mCurrParagraphInfo.getId(), isRead, evalStrTemp);
        // Details are removed only after the colored text is built and cached, because building it
        // needs them.
        result.setDetails(null);
        mCurrParagraphInfo.setResultJson(JSON.toJSONString(result));
        // The cast truncates, so an overall score of 87.9 is stored as 87, and the 60-point
        // threshold for awarding points is checked against that value.
        mCurrParagraphInfo.setUserScore((int) result.getOverall());

        if (null != mListener) {
            mListener.onSpeechStatus(2, mCurrParagraphPos, result.getOverall());
        }
        if (null == mMySpeech) {
            showToast("提交失败，需要重新录音提交~");
            return;
        }
        // The upload list holds one path, the local evaluator file for mCurrResId, which MySpeech
        // recorded during the last evaluation.
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(mMySpeech.getEvaluatorPath(mCurrResId));
        mUploadCancelled = false;
        mUploadProgressCancelDialog = UpLoadProgressCancelDialog.showDialog(mActivity, dataList,
                OssUploadItem.UPLOAD_RECITE_RECORD, new UpLoadProgressCancelDialog.OnUploadComplete() {
                    @Override
                    public void onComplete(boolean boo, LinkedHashMap<String, String> successOssId, List<String> uploadFailList) {
                        Set<Map.Entry<String, String>> entrySet = successOssId != null ? successOssId.entrySet() : null;
                        // Saving proceeds only when nothing failed; the loop keeps the last
                        // entry's value, which with a single file is that file's uploaded id. If
                        // any upload failed, a retry is offered unless the learner cancelled.
                        if (TextTools.isEmpty(uploadFailList)) { // 全部都上传成功
                            String mp3Url = "";
                            for (Map.Entry<String, String> item : entrySet) {
                                mp3Url = item.getValue();
                            }
                            if (null != mCurrParagraphInfo) {
                                mCurrParagraphInfo.setUserMp3Url(mp3Url);
                                saveEvaluationResult(mp3Url, mCurrParagraphInfo.getResultJson(),
                                        mCurrParagraphInfo.getUserScore());
                            }
                        } else if (!mUploadCancelled) {
                            ConfirmDialog.showDialog(mActivity, "", "录音上传失败", "取消", "重试", new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public boolean doRightBtn() {
                                    onSubmitResult(null, evalStrTemp);
                                    return true;
                                }

                                @Override
                                public boolean doLeftBtn() {
                                    return true;
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Confirms the cancel first. The right button cancels all OSS tasks and
                        // closes the progress dialog, so this score is not saved, and the left
                        // button leaves the upload running.
                        ConfirmDialog.showDialog(mActivity, "", "取消上传将不会保存本次录音成绩", new ConfirmDialog.OnConfirmListener() {

                            @Override
                            public boolean doRightBtn() {
                                mUploadCancelled = true;
                                OssManager.getInstance().cancleTasks();
                                if (mUploadProgressCancelDialog != null) {
                                    mUploadProgressCancelDialog.closeDialog();
                                }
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

    private void showToast(String msg) {
        Utils.showToast(msg);
    }

    /**
     * Opens the result page with the current paragraph's score, result JSON and recording; any
     * exception is swallowed so the button update below still runs. On the last paragraph ("提交")
     * it asks the listener to close the page; elsewhere it restores the normal next icon.
     */
    private void openResultPage() {
        try {
            PointReadPresenter.openResultPage(mActivity, mModuleUnitConfigId, mCurrParagraphInfo.getId(),
                    String.valueOf(mCurrParagraphInfo.getUserScore()), mCurrParagraphInfo.getResultJson(),
                    mCurrParagraphInfo.getUserMp3Url(), mSegmentType, isRead);
        } catch (Throwable e) {

        }
        // 设置下一步UI信息
        if (null != mNextTV) {
            if ("提交".contentEquals(mNextTV.getText())) {
                if (null != mListener) {
                    mListener.onClosePage();
                }
            } else if (null != mNextIV) {
                mNextIV.setImageResource(R.drawable.btn_next_icon);
            }
        }
    }

    /**
     * Saves through one of two endpoints, both answered by a listener that keeps the arguments for
     * a retry. On the Chinese recitation path segment type "1" becomes "0", "2" stays "2" and
     * anything else, including null, becomes "1". Read-aloud is sent as "2" and recitation as "1".
     */
    private void saveEvaluationResult(String mp3Url, String resultJson, int userScore) {
        if (isFromChineseRecitation) { // 中文背诵
            mPointReadModel.saveChinesePointReadEvaluationResult(GloableParams.getCurrUserId(), mModuleUnitConfigId,
                    mTextName, mCurrResId, mp3Url, resultJson, "1".equals(mSegmentType)
                            ? "0" : "2".equals(mSegmentType) ? "2" : "1", isRead ? "2" : "1", userScore,
                    new OnEvaluationResultHttpModeListener(mp3Url, resultJson, userScore));
        } else { // 自由点读点读背诵
            new ModuleModel().saveReciteUserResult2(mModuleUnitConfigId, mCurrResId, mp3Url,
                    "0", resultJson, new OnEvaluationResultHttpModeListener(mp3Url, resultJson, userScore));
        }
    }

    /**
     * 开始评测
     *
     * @param isManualTrigger 为true时（中文背诵且类型不为"1"）先显示倒计时动画再开始评测
     */
    private void startEvaluation(boolean isManualTrigger) {
        if (!Utils.isNetworkAvailable(mActivity)) {
            if (mRecordStateCB != null) {
                mRecordStateCB.setChecked(false);
            }
            Utils.showToast("请检查网络连接后重试");
            return;
        }
        boolean isPermission = ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!isPermission) { // 无录音权限
            // Only asks for the permission; the user must tap record again after granting it.
            Utils.openApplyPermission(mActivity, android.Manifest.permission.RECORD_AUDIO);
            return;
        }
        if (null != mSysPlayLayout) {
            mSysPlayLayout.setClickable(false);
        }
        if (null != mSysPlayIV) {
            mSysPlayIV.setImageResource(R.drawable.btn_sys_pause_icon);
        }
        if (null != mNextLayout) {
            mNextLayout.setClickable(false);
        }
        if (null != mNextIV) {
            // Auto-submit shows a disabled-next icon, while manual submit shows a disabled-submit
            // icon that onResult later replaces.
            mNextIV.setImageResource(isAutoSubmit ? R.drawable.btn_un_next_icon : R.drawable.chinese_pr_unsubmit_icon);
        }
        if (null != mResetLayout) {
            mResetLayout.setClickable(true);
        }
        if (null != mResetIV) {
            mResetIV.setImageResource(R.drawable.btn_reset_icon);
        }
        if (null != mReplayLayout) {
            mReplayLayout.setClickable(false);
        }
        if (null != mReplayIV) {
            mReplayIV.setImageResource(R.drawable.btn_unreplay_icon);
        }

        if (null != mContentTV) {
            // In recitation the text is blanked so the user recites from memory; read-aloud keeps
            // the paragraph visible.
            mContentTV.setText(isFromChineseRecitation && !isRead ? "" : Utils.fromHtml(mCurrParagraphInfo.getContent()));
        }
        if (null != mListener) {
            mListener.onSpeechStatus(0, mCurrParagraphPos, 0);
        }
        // The engine gets plain text: line breaks, square brackets, tabs and paragraph tags
        // (including the escaped closing tag form) are removed, so markup is not scored as speech.
        final String content = TextTools.toString(mCurrParagraphInfo.getContent())
                .replace("<br>", "").replace("<br />", "")
                .replace("[", "").replace("]", "")
                .replace("<p style=\"text-align: left;\">", "").replace("<p style=\"text-align: center;\">", "")
                .replace("<p style=\"text-align: right;\">", "").replace("\t", "")
                .replace("<\\/p>", "").replace("<p>", "").replace("</p>", "");

        mCurrResId = mCurrParagraphInfo.getId();
        final String type = mCurrParagraphInfo.getType();
        // Recite time is in seconds and becomes milliseconds, so 30 gives 30000; it sets the
        // progress maximum here, and onProgress may later replace that maximum with the engine's
        // own.
        final int mReciteTime = mCurrParagraphInfo.getReciteTime() * 1000;
        if (null != mRecordProgressView) {
            mRecordProgressView.setMaxProgress(mReciteTime);
        }

        // The recording path depends only on the paragraph id, so re-recording a paragraph writes
        // to the same file that replay and upload read.
        final String evaluatorPath = DownLoadFileDefine.getSaveDownLoadPathByName("",
                DownLoadFileDefine.eDownLoadFileName.eCnRecitation, mCurrResId);
        if (null != mMySpeech) {
            mMySpeech.setEvaluatorPath(evaluatorPath);
            mMySpeech.setSpeechListener(mSpeechListener);
        }

        if (null != mAudioPlayer && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
        // Starts at once for a reset or a retry (isManualTrigger false), outside Chinese
        // recitation, or for segment type "1"; only a record tap in other segment types shows the
        // countdown first.
        if (!isManualTrigger || !isFromChineseRecitation || "1".equals(mSegmentType)) { // 直接开始评测
            if (isFromChineseRecitation && !isRead) { // (背诵)
                if (null == mImageAnimation) {
                    mImageAnimation = new FrameAnimation(mActivity, mRecordingAnimIV,
                            R.drawable.recitation_anim_common, true);
                } else {
                    mImageAnimation.restartAnimation();
                }
                if (null != mRecordingAnimLayout) {
                    mRecordingAnimLayout.setVisibility(View.VISIBLE);
                }
            }
            // Recreates the engine if it is null, for example after detach deleted it, so
            // evaluation can still start.
            if (null == mMySpeech) {
                mMySpeech = new MySpeech(mActivity, true);
                mMySpeech.setEvaluatorPath(evaluatorPath);
                mMySpeech.setSpeechListener(mSpeechListener);
            }
            // The flag is set before the call so taps during startup cannot start twice, and
            // cleared on exception so a later tap can try again.
            if (!isEvaluatoring) {
                try {
                    isEvaluatoring = true;
                    // The last argument is 1.3 in Chinese recitation mode and 1.0 otherwise.
                    mMySpeech.startEvaluator(type, mCurrResId, content, mReciteTime,
                            isFromChineseRecitation ? 1.3 : 1.0);
                } catch (Exception e) {
                    isEvaluatoring = false;
                    LogUtils.e(Log.getStackTraceString(e));
                }
            }
        } else { // 显示倒计时动画，结束后开始评测
            // The countdown asset depends on the mode. The callback repeats the direct-start
            // steps, checking only isRead, because this branch is reached only in Chinese
            // recitation mode.
            PointReadCountDownAnimDialog.showDialog(mActivity, !isRead ? "chinese_pr_recite_countdown.svga"
                    : "chinese_pr_read_countdown.svga", () -> {
                if (!isRead) { // (背诵)
                    if (null == mImageAnimation) {
                        mImageAnimation = new FrameAnimation(mActivity, mRecordingAnimIV,
                                R.drawable.recitation_anim_common, true);
                    } else {
                        mImageAnimation.restartAnimation();
                    }
                    if (null != mRecordingAnimLayout) {
                        mRecordingAnimLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (null == mMySpeech) {
                    mMySpeech = new MySpeech(mActivity, true);
                    mMySpeech.setEvaluatorPath(evaluatorPath);
                    mMySpeech.setSpeechListener(mSpeechListener);
                }
                // Checked after the countdown, so an evaluation started meanwhile, for example by
                // reset, is not started twice.
                if (isEvaluatoring) return;

                try {
                    isEvaluatoring = true;
                    mMySpeech.startEvaluator(type, mCurrResId, content, mReciteTime,
                            isFromChineseRecitation ? 1.3 : 1.0);
                } catch (Exception e) {
                    isEvaluatoring = false;
                    LogUtils.e(Log.getStackTraceString(e));
                }
            });
        }
    }

    /**
     * 播放语音
     */
    private void playAudio(final String audioPath) {
        if (null == mAudioPlayer) {
            mAudioPlayer = new AudioPlayer(mActivity, mAudioPlayerListener);
        }
        boolean isLocalFile = !TextUtils.isEmpty(audioPath) && new File(audioPath).exists();
        if (!isLocalFile && !Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            if (null != mFrameAnimation) {
                mFrameAnimation.pauseAnimation();
            }
            if (null != mReplayAnimation) {
                mReplayAnimation.pauseAnimation();
            }
            return;
        }
        if (TextUtils.isEmpty(mAudioPlayer.getPlayPath())) {
            mAudioPlayer.setPath(audioPath);
            // A single 200 ms tick just delays play; onFinish checks for null because detach may
            // release the player during the delay.
            new CountDownTimer(200, 200) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (null != mAudioPlayer) {
                        mAudioPlayer.play();
                    }
                }
            }.start();
        } else if (mAudioPlayer.getPlayPath().equals(audioPath)) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                mAudioPlayer.play();
            }
        } else {
            mAudioPlayer.pause();
            mAudioPlayer.setPath(audioPath);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (null != mAudioPlayer) {
                        mAudioPlayer.play();
                    }
                }
            }.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Before setParagraphInfoList, or with an empty list, every button only shows this toast.
        if (null == mCurrParagraphInfo) {
            showToast("内容不存在");
            return;
        }
        switch (v.getId()) {
        case R.id.record_layout: // 录音
            // While evaluating, the tap stops recording and the engine then reports through
            // mSpeechListener; otherwise it starts a new evaluation with the countdown.
            if (isEvaluatoring) {
                if (null != mMySpeech) { // 完成评测(手动结束录音)
                    mMySpeech.stopEvaluator();
                }
            } else { // 开始评测
                startEvaluation(true);
            }
            break;
        case R.id.reset_layout: // 重置
            long currTime = System.currentTimeMillis();
            if (TimeUtils.isTimeOut(mLastClickResetTime, 5 * 1000)) {
                mLastClickResetTime = currTime;

                // The flag is cleared before startEvaluation, because otherwise its guard would
                // skip starting after the cancel.
                isEvaluatoring = false;
                if (null != mMySpeech) { // 取消当前评测
                    mMySpeech.cancel();
                }
                startEvaluation(false);
            } else {
                showToast("不要频繁点击");
            }

            break;
        case R.id.sys_play_layout: // 系统播放
            // The flags are set before playAudio so the audio listener animates only this icon;
            // tapping again with the same URL toggles pause and play, and the lazily created
            // animation restores the play icon when it ends.
            if (TextUtils.isEmpty(mCurrParagraphInfo.getMp3Url())) {
                showToast("音频不存在");
                return;
            }
            if (null != mReplayAnimation) {
                mReplayAnimation.pauseAnimation();
            }
            if (null == mFrameAnimation) {
                mFrameAnimation = new FrameAnimation(mActivity, mSysPlayIV,
                        R.drawable.chinese_recita_play_anim, true);
                mFrameAnimation.setAnimationListener(new FrameAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationRepeat() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (null != mSysPlayIV) {
                            mSysPlayIV.setImageResource(R.drawable.btn_sys_play_icon);
                        }
                    }
                });
            }
            isPlaySys = true;
            isReplay = false;
            playAudio(Common.getOssUrl(mCurrParagraphInfo.getMp3Url()));
            break;
        case R.id.replay_layout: // 重播
            // Before a new evaluation on this paragraph, a stored upload is played from its OSS
            // URL, for example when revisiting a recorded paragraph. After onResult, the fresh
            // local file for mCurrResId is played instead.
            String playPath = null;
            if (!isEvaluator && !TextUtils.isEmpty(mCurrParagraphInfo.getUserMp3Url())) {
                playPath = Common.getOssUrl(mCurrParagraphInfo.getUserMp3Url());
            } else {
                playPath = null != mMySpeech ? mMySpeech.getEvaluatorPath(mCurrResId) : "";
            }
            if (TextUtils.isEmpty(playPath)) {
                showToast("音频不存在");
                return;
            }
            isPlaySys = false;
            isReplay = true;
            playAudio(playPath);

            if (null != mFrameAnimation) {
                mFrameAnimation.pauseAnimation();
            }
            if (null == mReplayAnimation) {
                mReplayAnimation = new FrameAnimation(mActivity, mReplayIV,
                        R.drawable.chinese_recita_replay_anim, true);
            }
            break;
        case R.id.next_layout: // 下一段 或 提交
            // The label set by onSwitchParagraph decides the action; submit passes nulls, so
            // onSubmitResult reloads the result stored by onResult.
            if (null != mNextTV && "提交".contentEquals(mNextTV.getText())) {
                onSubmitResult(null, null);
            } else {
                onSwitchParagraph();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Other status codes are ignored; only the animation whose flag is set is paused or restarted,
     * so reference play and replay never animate each other's icon.
     */
    private AudioPlayerListener mAudioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... obj) {
            // 状态2恢复播放动画，状态3、4、5暂停播放动画
            switch (status) {
            case 3:
            case 4:
            case 5:
                if (null != mFrameAnimation && isPlaySys) {
                    mFrameAnimation.pauseAnimation();
                }
                if (null != mReplayAnimation && isReplay) {
                    mReplayAnimation.pauseAnimation();
                }
                break;
            case 2:
                if (null != mFrameAnimation && isPlaySys) {
                    mFrameAnimation.restartAnimation();
                }
                if (null != mReplayAnimation && isReplay) {
                    mReplayAnimation.restartAnimation();
                }
                break;
            }
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... obj) {
            if (null != mFrameAnimation && isPlaySys) {
                mFrameAnimation.pauseAnimation();
            }
            if (null != mReplayAnimation && isReplay) {
                mReplayAnimation.pauseAnimation();
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... obj) {
        }
    };

    private SpeechCnListener mSpeechListener = new SpeechCnListener() {
        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
            if (null != mImageAnimation) {
                mImageAnimation.pauseAnimation();
            }
            if (null != mRecordingAnimLayout) {
                mRecordingAnimLayout.setVisibility(View.GONE);
            }
            if (null != mListener && isAutoSubmit) {
                mListener.onSpeechStatus(1, mCurrParagraphPos, 0);
            }
        }

        @Override
        public void onUpdate(int vol) {

        }

        @Override
        public void onResult(SpeechCnResult result) {
            isEvaluatoring = false;

            if (null != mActivity && !mActivity.isFinishing() && null != mRecordProgressView) {
                mRecordProgressView.setProgress(0);
            }
            if (mRecordStateCB != null) {
                mRecordStateCB.setChecked(false);
            }
            if (null != mResetLayout) {
                mResetLayout.setClickable(false);
            }
            if (null != mResetIV) {
                mResetIV.setImageResource(R.drawable.btn_un_reset_icon);
            }
            if (null != mSysPlayLayout) {
                mSysPlayLayout.setClickable(true);
            }
            if (null != mSysPlayIV) {
                mSysPlayIV.setImageResource(R.drawable.btn_sys_play_icon);
            }
            if (null != mReplayLayout) {
                mReplayLayout.setClickable(true);
            }
            if (null != mReplayIV) {
                mReplayIV.setImageResource(R.drawable.btn_replay_icon);
            }
            // 计算平均语速
            float speed = 0;
            List<SpeechCnDetails> details = result != null ? result.getDetails() : null;
            // Speed is the mean of per-word fluency speeds; speeds 3.0 and 5.0 give 4.0. A word
            // whose fluency parses to null adds 0 but still counts, while one that throws is
            // skipped and not counted.
            if (!TextTools.isEmpty(details)) {
                float tempSpeed = 0;
                int size = 0;
                for (SpeechCnDetails tempSpeech : details) {
                    try {
                        SpeechCnDetails.FluencyBean fluency = JSON.parseObject(
                                TextTools.toString(tempSpeech.getFluency()), SpeechCnDetails.FluencyBean.class);
                        tempSpeed = tempSpeed + (fluency != null ? fluency.getSpeed() : 0);
                        size += 1;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (size > 0) {
                    speed = tempSpeed / size;
                }
            }
            result.setSpeed(speed);
            // Stored with details intact, so a later manual submit can rebuild the colored text
            // from this JSON.
            mCurrParagraphInfo.setResultJson(JSON.toJSONString(result));

            String evalStrContent = MySpeech.createColorTextNew(result, mCurrParagraphInfo.getContent());
            if (null != mContentTV) {
                mContentTV.setText(Utils.fromHtml(!TextUtils.isEmpty(evalStrContent) ? evalStrContent
                        : mCurrParagraphInfo.getContent()));
            }
            // Auto-submit passes the colored text just built, so onSubmitResult does not rebuild
            // it.
            if (isAutoSubmit) { // 自动提交
                onSubmitResult(result, evalStrContent);
            } else {
                if (null != mNextLayout) {
                    mNextLayout.setClickable(true);
                }
                if (null != mNextIV) {
                    mNextIV.setImageResource(R.drawable.btn_next_submit);
                }
            }
            // Set last, so a replay tapped after this point uses the new local recording.
            isEvaluator = true;
        }

        @Override
        public void onError(int errorCode, String strError) {
            if ("no record authority".equals(strError)) {
                isEvaluatoring = false;
                if (mRecordStateCB != null) {
                    mRecordStateCB.setChecked(false);
                }
                if (null != mImageAnimation) {
                    mImageAnimation.pauseAnimation();
                }
                if (null != mRecordingAnimLayout) {
                    mRecordingAnimLayout.setVisibility(View.GONE);
                }
                Utils.showToast("未开启录音权限！");
            } else if ("评测引擎正在初始化，请稍后...".equals(strError)) {
                ConfirmDialog.showDialog(mActivity, "", strError, "取消", "重试", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public boolean doRightBtn() {
                        isEvaluatoring = false;
                        startEvaluation(false);
                        return true;
                    }

                    @Override
                    public boolean doLeftBtn() {
                        return true;
                    }
                });
            } else {
                if ("the conection is timeout".equals(strError)) {
                    Utils.showToast("请检查网络连接后重试");
                }
                ConfirmDialog.showDialog(mActivity, "评分失败", strError, "重新评测", "重试", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public boolean doLeftBtn() {
                        isEvaluatoring = false;
                        startEvaluation(true);
                        return true;
                    }

                    @Override
                    public boolean doRightBtn() {
                        if (null != mMySpeech) {
                            mMySpeech.startWithPCM(mMySpeech.getEvaluatorPath(mCurrResId));
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress, int max) {
            if (!mActivity.isFinishing() && null != mRecordProgressView) {
                if (mRecordProgressView.getMaxProgress() != max) {
                    mRecordProgressView.setMaxProgress(max);
                }
                mRecordProgressView.setProgress(progress);
            }
            if (BaseApp.getBaseApp().isBackground()) {
                if (mMySpeech != null && isEvaluatoring) {
                    mMySpeech.stopEvaluator();
                }
            }
            if (!Utils.isNetworkAvailable(mActivity)) {
                if (null != mMySpeech && isEvaluatoring) {
                    mMySpeech.stopEvaluator();
                }
                showToast("请检查网络连接后重试");
            }
        }

        @Override
        public void onVolumeChanged(int volumPercent) {

        }
    };

    /**
     * Registered in initData and unregistered on detach.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (null != mAudioPlayer) {
            mAudioPlayer.pause();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (null != mFrameAnimation) {
            mFrameAnimation.pauseAnimation();
            mFrameAnimation.release();
            mFrameAnimation = null;
        }
        if (null != mReplayAnimation) {
            mReplayAnimation.pauseAnimation();
            mReplayAnimation.release();
            mReplayAnimation = null;
        }
        if (null != mMySpeech) {
            mMySpeech.delete();
            mMySpeech = null;
        }
        if (null != mImageAnimation) {
            mImageAnimation.pauseAnimation();
            mImageAnimation.release();
            mImageAnimation = null;
        }
        if (null != mActivity && null != mReceiver) {
            try {
                mActivity.unregisterReceiver(mReceiver);
            } catch (Throwable e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Keeps the saved mp3 id, result JSON and score so that a failed save can be retried with
     * exactly the same values.
     */
    private class OnEvaluationResultHttpModeListener implements BaseHttpModelListener {
        private String mMp3Url, mResult;
        private int mUserScore;

        public OnEvaluationResultHttpModeListener(String mp3Url, String result, int userScore) {
            this.mMp3Url = mp3Url;
            this.mResult = result;
            this.mUserScore = userScore;
        }

        @Override
        public void setItem(Object object) {
            if (null != mNextLayout) {
                mNextLayout.setClickable(true);
            }
            if (null == mCurrParagraphInfo) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("mp3Url", mMp3Url);
            params.put("userScore", String.valueOf(mUserScore));
            params.put("resultJson", mCurrParagraphInfo.getResultJson());
            EventBus.getDefault().post(new Event.ChinesePointReadEvent(mCurrParagraphInfo.getId(),
                    !isRead ? 2 : 1, params));

            if (!isAutoSubmit) { // 非自动提交时 显示积分&成绩页
                if (mCurrParagraphInfo.getUserScore() >= 60) {
                    // 添加积分
                    new PointReadModel().addChinesePointReadPoints(GloableParams.getCurrUserId(),
                            mModuleUnitConfigId, isRead ? "qwgd" : "qwbs",
                            new BaseHttpModelListener<PointReadAddPointsInfo>() {

                                @Override
                                public void setItem(PointReadAddPointsInfo pointsInfo) {
                                    // No new points when the reply is empty, its type is not "1"
                                    // or it has no point value, and the result page opens at once;
                                    // otherwise the points dialog shows first.
                                    if (null == pointsInfo || !"1".equals(pointsInfo.getPointType())
                                            || TextUtils.isEmpty(pointsInfo.getPoint())) {
                                        // 无新增积分
                                        openResultPage();
                                    } else {
                                        PointReadAddPointDialog.showDialog(mActivity,
                                                TextTools.toInteger(pointsInfo.getPoint()),
                                                TextTools.toString(pointsInfo.getPointName()), () -> {
                                                    // 关闭积分弹窗后打开成绩页
                                                    openResultPage();
                                                });
                                    }
                                }

                                @Override
                                public void onError(HttpErrorItem errorItem) {
                                    // A failed points request still opens the result page, so the
                                    // flow never stops here.
                                    openResultPage();
                                }

                                @Override
                                public void setListData(List<PointReadAddPointsInfo> list, int pages) {

                                }

                                @Override
                                public void setMsg(String message) {

                                }
                            });
                } else { // 分数太低，不加分
                    openResultPage();
                }
            } else if (null != mNextTV) {
                if ("提交".contentEquals(mNextTV.getText())) { // 提交按钮 关闭
                    if (null != mListener) {
                        mListener.onClosePage();
                    }
                } else if (null != mNextIV) {
                    mNextIV.setImageResource(R.drawable.btn_next_icon);
                }
            }
        }

        @Override
        public void onError(HttpErrorItem errorItem) {
            // Shows the server message; the right button resends the same values through
            // saveEvaluationResult, which creates a fresh listener.
            ConfirmDialog.showDialog(mActivity, "", errorItem.getMsg(), "取消", "重试", new ConfirmDialog.OnConfirmListener() {

                @Override
                public boolean doRightBtn() {
                    saveEvaluationResult(mMp3Url, mResult, mUserScore);
                    return true;
                }

                @Override
                public boolean doLeftBtn() {
                    return true;
                }
            });
        }

        @Override
        public void setMsg(String msg) {
        }

        @Override
        public void setListData(List objectList, int pages) {
        }
    }

    /**
     * Set this before setParagraphInfoList, because onSwitchParagraph reports the first
     * paragraph's status through it.
     */
    public void setReciteListener(OnReciteListener listener) {
        mListener = listener;
    }

    /**
     * Host callbacks: onSpeechStatus carries the paragraph index and a score, or 0 while
     * preparing; onClosePage fires after the last paragraph's save or its result page.
     */
    public interface OnReciteListener {
        /**
         * 状态监听：0：准备评测；1：评测中；2：评测完成;
         */
        void onSpeechStatus(int status, int position, float result);

        /**
         * 关闭当前页面
         */
        void onClosePage();
    }

}
