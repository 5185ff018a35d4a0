/*
 * Lets a learner dub a video sentence by sentence. It downloads and unpacks the resource, lists
 * each timed sentence, plays the original audio range with the video following it, and records and
 * scores the learner reading each line. The recordings are then mixed over a background track into
 * a video. Startup runs initView, then initData, then initDownload, then the chain loadVedio,
 * loadAudio, loadBgAudio and loadData; each step checks one file before calling the next. The list
 * holds one sentence row per range plus a single panel row inserted right after the expanded
 * sentence; mEvaluationPosition points at that sentence, and most callbacks update the row after
 * it. Submitting mixes on a worker thread and reports back through mHandler, which then uploads a
 * contest entry, submits homework, or opens the success screen as a preview.
 */
package com.evrovo.activities.dubbingshow.entryactivity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.evrovo.activities.R;
import com.evrovo.activities.Utils.AudioMixUtils;
import com.evrovo.activities.dubbing.model.bean.DubbingResourceInfo;
import com.evrovo.activities.dubbingshow.DubbingShowSubmitSuccessActivity;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingSpeechItem;
import com.evrovo.activities.dubbingshow.bean.VideoUploadJsonItem;
import com.evrovo.activities.dubbingshow.entryactivity.bean.DubbingUserSubmitItem;
import com.evrovo.activities.dubbingshow.model.DivisionSourceBean;
import com.evrovo.activities.dubbingshow.model.DubbingShowResourceRangeInfoBean;
import com.evrovo.activities.dubbingshow.presenter.NationwideDubbingShowPresenter;
import com.evrovo.common.bean.DubbingShowResourceBean;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.book.MyResourceItem;
import com.evrovo.framework.crash.Umeng;
import com.evrovo.framework.database.SQLQuestionFinishInfo;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.framework.database.bean.QuestionFinishInfo;
import com.evrovo.framework.database.bean.SpeechResultInfo;
import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.dialog.DownloadDialog;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.event.Event;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.media.videoplayer.MyVideoPlayer;
import com.evrovo.framework.media.videoplayer.TxVideoPlayerController;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechFluency;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;
import com.evrovo.homework.HomeworkListener;
import com.evrovo.homework.HomeworkListenerUtils;
import com.evrovo.homework.HomeworkSubmitBean;
import com.evrovo.homework.bean.HomeworkSubmitItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implementing CancelAdapt opts this screen out of the AndroidAutoSize density adaptation that the
 * library applies to other activities.
 */
public class VideoDubbingActivity extends BaseActivity<NationwideDubbingShowPresenter> implements CancelAdapt {
    /**
     * Message codes posted by the mixing listener in target and handled by mHandler on the main
     * thread; PROGRESS is sent with the percentage in arg1, but its case does nothing.
     */
    private static final int PROGRESS = 1;
    private static final int ERROR = 2;
    private static final int COMPLETE = 3;
    private Button mBtnSubmit;
    private ImageView mIvTranslate;
    /**
     * Created in loadBgAudio once back.wav exists; submit queues recordings into it and target
     * runs it, so it stays null until the resource files have passed their checks.
     */
    AudioMixUtils audioMixUtils;
    private boolean mIsTranslate = false;
    /**
     * Required extra; initView closes the screen when it is missing. Supplies the resource id,
     * download address, cover and update time, and submit writes the averaged scores back into it
     * before it is handed to the success screen.
     */
    private DivisionSourceBean mDivisionSourceBean;
    /**
     * Holds the video name and the JSON list of sentence ranges; only the second newIntent
     * overload puts it into the Intent.
     */
    private DubbingResourceInfo dubbingResourceInfo;
    private DubbingShowResourceBean mDubbingShowResourceBean;
    private String mActivityId;
    private String mCompetitionNum;
    private String mCode;
    private String mVideoPath;
    /**
     * Directory the resource zip is unpacked into; video.mp4, the audio file and back.wav are all
     * looked up under it.
     */
    private String filePath;
    /**
     * Parsed from the video info of dubbingResourceInfo; one entry per sentence, with start and
     * end points in seconds plus the English text and its translation.
     */
    private List<DubbingShowResourceRangeInfoBean> mDubbingShowResourceRangeInfoBeans;
    MyVideoPlayer myVideoPlayer;
    TxVideoPlayerController mController;
    private FrameLayout mFrameLayout;
    /**
     * 是否从活动进入（传入了 activityId）
     */
    private boolean isFormActivity = true;

    /**
     * True when the user already has an entry in this contest; submitting then asks for
     * confirmation before the new work overwrites it.
     */
    private boolean mIsHasDubbing;

    /**
     * 语音评测相关
     */
    AudioPlayer mRecordAudioPlayer;
    /**
     * Records and scores one sentence at a time; recordings are stored under speechDirPath and
     * found again later through the sentence id passed when recording starts.
     */
    private MySpeech mMySpeech;
    /**
     * Keyed by sentence index (the VideoDubbingItem id, not the adapter row); true once that
     * sentence has a result. A sentence with index above zero can only be opened when the previous
     * index is marked here.
     */
    private Map<Integer, Boolean> isEnvoteMap = new HashMap<>();

    MRecyclerView mRecyclerView;
    private List<VideoDubbingSpeechItem> mListData;
    VideoDubbingAdapter mAdapter;
    /**
     * Adapter row of the currently expanded sentence, or -1. Its panel row is always at
     * mEvaluationPosition + 1, because addEvaluation inserts it there, and every player and speech
     * callback relies on that offset.
     */
    int mEvaluationPosition = -1;
    /**
     * Row of the sentence a recording session was started for, or -1 when none is pending. The
     * speech callbacks compare it with mEvaluationPosition and drop the session if the user has
     * expanded another sentence in the meantime.
     */
    int mNowEvaluationPosition = -1;

    /**
     * Counts down the sentence's read time on the panel while recording; cancelled in onResult and
     * in onDestroy.
     */
    CountDownTimer mEvaluationTimer;
    /**
     * Per-user directory that MySpeech writes recordings to, set in initView before any recording
     * can start.
     */
    String speechDirPath;

    private String mBgAudioPath;
    /**
     * Plays the original audio of the resource, and the video is started at its position;
     * mRecordAudioPlayer plays the learner's recordings. Both report to audioPlayerListener.
     */
    AudioPlayer mAudioPlayer;
    private TextView mTvTitle;

    /**
     * Output paths handed to AudioMixUtils, all in the per-user directory of this resource: a wav,
     * an m4a and the final mp4, which is the file that gets uploaded or submitted.
     */
    private String mMixSavePath;

    private String mMMixSavePath2;
    private String mMMixVideoSavePath;

    int mPosition;
    /**
     * JSON describing the uploaded entry, built in uploadAudio and stored on mDivisionSourceBean
     * before the statistics request.
     */
    private String mJson;
    String dialogTipsPart = "";
    /**
     * Tells audioPlayerListener which player its events come from: true for the original audio,
     * false for a recording. It is set before each play call so the first event of that playback
     * is routed correctly.
     */
    boolean mIsPlaySoundtracking = false;


    /**
     * 作业相关
     */
    private boolean mIsHomework;
    /**
     * Homework context; its homework id, its first detail id and the current user id are
     * concatenated into the key for both saved sentence results and the saved finish time.
     */
    private HomeworkSubmitItem submitItem;
    private SQLSpeechResultInfo sqlSpeechResultInfo;
    /**
     * Saved sentence results for this homework in save order; saveSpeechInfo keeps it in step with
     * resultMap.
     */
    private List<SpeechResultInfo> saveResultInfos;
    private SQLQuestionFinishInfo sqlQuestionFinishInfo;
    /**
     * Seconds already spent on this homework in earlier sessions, loaded in loadData; exit adds
     * the current session to it.
     */
    private int useTime = 0;
    /**
     * Maps a sentence id ("id_" plus index) to its saved result; setData uses it to restore rows,
     * and it stays null until results are loaded or first saved.
     */
    private Map<String, SpeechResultInfo> resultMap = null;
    /**
     * Comma-joined per-sentence scores in list order, e.g. "80,90,70"; sent with contest
     * statistics and stored on mDivisionSourceBean.
     */
    private String mTotalScoreString;
    /**
     * Average total, integrity, fluency and accuracy, joined by commas in that order;
     * doSubmitHomework splits it into the homework result list.
     */
    private String mScoreResult;


    //处理音频合成完成或失败的消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. COMPLETE chooses the next step by entry mode: contest
            // entries upload the mixed video, homework is submitted, and otherwise the success
            // screen opens as a preview of the local mp4.
            switch (msg.what) {
                case COMPLETE:
                    hideLoading();
                    if (isFormActivity) {
                        uploadAudio();
                    } else {
                        if (mIsHomework) {
                            doSubmitHomework();
                        } else {
                            startActivity(DubbingShowSubmitSuccessActivity.newIntent(VideoDubbingActivity.this, mDivisionSourceBean,
                                    mCompetitionNum, "", false, mCode, mMMixVideoSavePath, mActivityId,
                                    mDubbingShowResourceBean != null ? mDubbingShowResourceBean.getVideoName() : "", 0, "",""));
                        }
                    }
                    break;
                // The left button depends on remixTime, which starts at 1 and rises after each
                // failure dialog. On the first two failures it exits. From the third it offers to
                // dub again, which in homework mode wipes the saved results and rebuilds the list
                // through loadData. The right button calls submit again, which queues every
                // recording into the mixer once more.
                case ERROR:
                    hideLoading();
                    ConfirmDialog.showDialog(VideoDubbingActivity.this, "", "音频合成失败,请重试", remixTime >= 3 ? "重新配音" : "退出", "重试"
                            , new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public boolean doLeftBtn() {
                                    if (remixTime >= 3) {
                                        if (mIsHomework) {
                                            if (sqlSpeechResultInfo == null) {
                                                sqlSpeechResultInfo = new SQLSpeechResultInfo();
                                            }
                                            // Deletes the saved sentence results under the same
                                            // concatenated key that loadData reads and
                                            // saveSpeechInfo writes, so the reload starts with no
                                            // restored rows.
                                            sqlSpeechResultInfo.delete(submitItem.getHomeworkId() + submitItem.getDetailIds().get(0) + GloableParams.getCurrUserId());
                                            isEnvoteMap.clear();
                                            if (resultMap != null) {
                                                resultMap.clear();
                                            }
                                            if (saveResultInfos != null) {
                                                saveResultInfos.clear();
                                            }
                                            loadData();
                                        }

                                    } else {
                                        finish();
                                    }
                                    return true;
                                }

                                @Override
                                public boolean doRightBtn() {
                                    submit();
                                    return true;
                                }
                            }
                    );
                    remixTime++;
                    break;
                case PROGRESS:
                    break;
            }
        }
    };

    /**
     * Counts the mixing failures shown so far, starting at 1; the third failure is the first whose
     * dialog shows the re-dub option instead of exit.
     */
    private int remixTime = 1;

    /**
     * Body of the mixing job that begin runs on a worker thread. It registers the listener before
     * running, and each callback is wrapped in a Message so that all UI work happens on mHandler's
     * main-thread side.
     */
    Runnable target = new Runnable() {
        @Override
        public void run() {
            audioMixUtils.setOnAudioMixListener(new AudioMixUtils.OnAudioMixListener() {
                @Override
                public void onProgress(int progress) {
                    Message message = new Message();
                    message.what = PROGRESS;
                    message.arg1 = progress;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onComplete() {
                    Message message = new Message();
                    message.what = COMPLETE;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onError(String error) {
                    Message message = new Message();
                    message.what = ERROR;
                    LogUtils.e(error);
                    mHandler.sendMessage(message);
                }
            });
            audioMixUtils.run();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.dubbing_video_activity;
    }

    /**
     * Overload without dubbingResourceInfo or submitItem; with it, initData finds no resource info
     * and stops after its configuration-error toast.
     */
    public static Intent newIntent(Context context, DivisionSourceBean divisionSourceBean, String activityId,
                                   String competitionNum, boolean isHasDubbing, String code, boolean isHomework) {
        Intent intent = new Intent(context, VideoDubbingActivity.class);
        intent.putExtra("divisionSourceBean", divisionSourceBean);
        intent.putExtra("activityId", activityId);
        intent.putExtra("competitionNum", competitionNum);
        intent.putExtra("isHasDubbing", isHasDubbing);
        intent.putExtra("code", code);
        intent.putExtra("isHomework", isHomework);
        return intent;
    }

    /**
     * Full overload; an empty activityId later turns off contest mode, leaving homework or preview
     * depending on isHomework.
     */
    public static Intent newIntent(Context context, DivisionSourceBean divisionSourceBean, String activityId,
                                   String competitionNum, boolean isHasDubbing, String code, boolean isHomework,
                                   DubbingResourceInfo dubbingResourceInfo, HomeworkSubmitItem submitItem) {
        Intent intent = new Intent(context, VideoDubbingActivity.class);
        intent.putExtra("divisionSourceBean", divisionSourceBean);
        intent.putExtra("dubbingResourceInfo", dubbingResourceInfo);
        intent.putExtra("activityId", activityId);
        intent.putExtra("competitionNum", competitionNum);
        intent.putExtra("isHasDubbing", isHasDubbing);
        intent.putExtra("code", code);
        intent.putExtra("isHomework", isHomework);
        intent.putExtra("submitItem", submitItem);
        return intent;
    }

    @Override
    protected void initView() {
        // Reports an analytics click event for opening this screen.
        Umeng.reportUmengOnClick(this, Umeng.UmengEventModule.dubbingShow, "videoDubbing", "videoDubbing", "videoDubbing");
        $(R.id.back_iv).setOnClickListener(this);
        mBtnSubmit = $(R.id.submit_btn);
        mBtnSubmit.setOnClickListener(this);
        mTvTitle = getTextView(R.id.title_tv);
        // Submit stays disabled until the last sentence gets a result, or until the saved homework
        // results cover every sentence.
        mBtnSubmit.setEnabled(false);

        myVideoPlayer = $(R.id.expand_video);
        myVideoPlayer.setVideoPlayerListener(onVideoPlayerListener);
        myVideoPlayer.setPlayerType(222);

        mController = new TxVideoPlayerController(this);
        // Both the player and its controller ignore taps, so the video only moves when the
        // original audio starts it.
        mController.setClickable(false);
        myVideoPlayer.setClickable(false);


        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        mRecyclerView.setItemAnimator(null);
        speechDirPath = DownLoadFileDefine.getSaveDownLoadPathByName("",
                DownLoadFileDefine.eDownLoadFileName.eDubbingShow, GloableParams.getCurrUserId());
        mMySpeech = new MySpeech(this);
        mMySpeech.setSpeechListener(speechListener);
        mMySpeech.setEvaluatorPath(speechDirPath);

        mIvTranslate = getImageView(R.id.iv_translate);
        mIvTranslate.setOnClickListener(this);


        // Extras are read only after the views exist, because the button label and the permission
        // check below depend on them.
        mActivityId = getIntent().getStringExtra("activityId");
        mIsHasDubbing = getIntent().getBooleanExtra("isHasDubbing", false);
        mDivisionSourceBean = getIntent().getParcelableExtra("divisionSourceBean");
        dubbingResourceInfo = getIntent().getParcelableExtra("dubbingResourceInfo");
        mCompetitionNum = getIntent().getStringExtra("competitionNum");
        mCode = getIntent().getStringExtra("code");
        mIsHomework = getIntent().getBooleanExtra("isHomework", false);
        submitItem = getIntent().getParcelableExtra("submitItem");
        mPresenter = new NationwideDubbingShowPresenter(this);


        //按屏幕宽度缩放视频高度
        ViewGroup.LayoutParams linearParams = myVideoPlayer.getLayoutParams();
        linearParams.height = Utils.scaling(Utils.getScreenWidth(this), 375, 211);
        myVideoPlayer.setLayoutParams(linearParams);

        // Every later step reads resource data from this bean, so the screen closes at once
        // without it.
        if (mDivisionSourceBean == null) {
            showToast("获取资源失败！");
            finish();
            return;
        }
        // An empty activityId means the screen is not a contest entry; homework then overrides the
        // button label, so the order of these two checks decides which label wins.
        if (TextUtils.isEmpty(mActivityId)) {
            isFormActivity = false;
        }
        if (!isFormActivity) {
            mBtnSubmit.setText("预览配音");
        }

        if (mIsHomework) {
            mBtnSubmit.setText("提交练习");
        }
        // Registered here and removed in onDestroy; it closes the screen once a homework submit
        // succeeds.
        HomeworkListenerUtils.getInstance().addListener(homeworkListener);


        //查询配音权限
        List<String> list = new ArrayList<>();
        list.add("202");
        // Only non-teacher apps run this query. Any returned resource sets the global dubbing
        // permission flag to true and an empty result sets it to false, while a failed request
        // shows the message and closes the screen.
        if (!GloableParams.isIsTeacherApp()) {
            mPresenter.queryMyResouce(new String[]{}, "0", new ArrayList<>(), list, GloableParams.getCurrUserId(), new BaseHttpViewListener<MyResourceItem>() {
                @Override
                public void setSuccess(@Nullable MyResourceItem addEntity, @Nullable List<MyResourceItem> list, int position, Object... objects) {
                    if (list != null && list.size() > 0) {
                        GloableParams.setIsHasDubbingPermission(true);
                    } else {
                        GloableParams.setIsHasDubbingPermission(false);
                    }

                }

                @Override
                public void setError(HttpErrorItem httpErrorItem, Object... objects) {
                    showToast(httpErrorItem.getMsg());
                    finish();
                }
            });
        }
    }

    @Override
    protected void initData() {
        if (mDivisionSourceBean == null) {
            return;
        }
        showLoading();
        if (!TextUtils.isEmpty(mDivisionSourceBean.getUpdateTime())) {
            Common.checkUpdateTime(DownLoadFileDefine.getSaveDownLoadPathByName(null, DownLoadFileDefine.eDownLoadFileName.eDubbingShow, mDivisionSourceBean.getResourceId()), mDivisionSourceBean.getResourceId(), mDivisionSourceBean.getUpdateTime(), "qwpy", "qwpy");
        }
        // Without resource info there is no title or range list, so loading stops here.
        if (dubbingResourceInfo != null) {
            mTvTitle.setText(dubbingResourceInfo.getVideoName());
        } else {
            showToast("配置文件加载错误！");
            return;
        }
        // Each parsed range becomes one sentence row in loadData; a null or empty list stops
        // before any download starts.
        mDubbingShowResourceRangeInfoBeans = JSON.parseArray(dubbingResourceInfo.getVideoInfo(), DubbingShowResourceRangeInfoBean.class);
        if (mDubbingShowResourceRangeInfoBeans == null || mDubbingShowResourceRangeInfoBeans.size() == 0) {
            showToast("配置文件加载错误！");
            return;
        }
        initDownload();
    }


    private void initDownload() {
        DownLoadFileDefine.eDownLoadFileName eDownLoadFileNa = DownLoadFileDefine.eDownLoadFileName.eDubbingShow;
        filePath = DownLoadFileDefine.getSaveDownLoadPathByName(null, eDownLoadFileNa, mDivisionSourceBean.getResourceId());
        // The cached copy is used only when the directory exists and holds files; otherwise the
        // zip is downloaded and unpacked again.
        int fileSize = FileHelper.getFileCount(filePath);
        if (FileHelper.fileIsExists(filePath) && fileSize != 0) {
            loadVedio();
        } else {
            // The zip is saved under a separate zip path named after the resource id, while
            // DownloadDialog is given filePath as the place the contents end up.
            String localZipSavaPath = DownLoadFileDefine.getSaveDownLoadPathByName(null, eDownLoadFileNa,
                    mDivisionSourceBean.getResourceId(), "zip") + mDivisionSourceBean.getResourceId() + ".zip";
            if (TextUtils.isEmpty(mDivisionSourceBean.getResourceAddress())) {
                AlertDialog.showDialog(this,"","下载地址不存在",new AlertDialog.OnAlertListener(){
                    @Override
                    public boolean doSureBtn() {
                        finish();
                        return true;
                    }
                });
            }else {
                DownloadDialog.showDialog(this, localZipSavaPath, filePath, mDivisionSourceBean.getResourceAddress(),
                        mDivisionSourceBean.getResourceAddress(), true, true, new DownloadDialog.OnDownloadListener() {
                            @Override
                            public void downloadComplete(String savePath, String url) {
                                // Waits 500 ms after the dialog reports completion, then checks
                                // that the unpacked directory exists before going on.
                                new CountDownTimer(500, 500) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        if (!FileHelper.fileIsExists(filePath)) {
                                            AlertDialog.showDialog(VideoDubbingActivity.this, "", "下载失败，请重试", new AlertDialog.OnAlertListener() {
                                                @Override
                                                public boolean doSureBtn() {
                                                    finish();
                                                    return true;
                                                }
                                            });
                                        } else {
                                            if (!TextUtils.isEmpty(mDivisionSourceBean.getUpdateTime())) {
                                                // The update time is recorded only after a
                                                // successful download and unpack.
                                                Common.addUpdateTime(mDivisionSourceBean.getResourceId(), mDivisionSourceBean.getUpdateTime(), "qwp");
                                            }
                                            // Removes every .mp3 file from the unpacked directory
                                            // before the video is loaded.
                                            FileHelper.deleteFileSuffix(filePath, ".mp3");
                                            loadVedio();
                                        }
                                    }
                                }.start();
                            }

                            @Override
                            public void downloadFail(String msg) {
                                AlertDialog.showDialog(VideoDubbingActivity.this, "", msg, new AlertDialog.OnAlertListener() {
                                    @Override
                                    public boolean doSureBtn() {
                                        finish();
                                        return true;
                                    }
                                });

                            }

                            @Override
                            public void downloadCancel() {
                                finish();
                            }
                        });
            }


        }
    }

    /**
     * First of three file checks: video, original audio, then back.wav. Each success calls the
     * next step, and any missing file leads to errorShow.
     */
    private void loadVedio() {
        mVideoPath = filePath + "video.mp4";
        if (FileHelper.fileIsExists(mVideoPath)) {
            loadAudio();
        } else {
            errorShow("视频文件加载失败！请重新下载！");
        }
    }

    /**
     * Offers exit or a fresh download; the right button deletes the whole unpacked directory, so
     * initDownload finds it empty and downloads again.
     */
    private void errorShow(String msg) {
        ConfirmDialog.showDialog(this, "提示", msg, new ConfirmDialog.OnConfirmListener() {
            @Override
            public boolean doLeftBtn() {
                finish();
                return true;
            }

            @Override
            public boolean doRightBtn() {
                FileHelper.deleteDirectory(filePath);
                initDownload();
                return true;
            }
        });
    }

    private void loadAudio() {
        // The original audio file has no extension; loadData gives this path to mAudioPlayer.
        mBgAudioPath = filePath + "audio";
        if (FileHelper.fileIsExists(mBgAudioPath)) {
            loadBgAudio();
        } else {
            errorShow("音频文件加载失败！请重新下载！");
        }
    }

    /**
     * back.wav is the track the recordings are mixed over. AudioMixUtils is built only once that
     * file exists, so submit depends on this step having completed.
     */
    private void loadBgAudio() {
        final String bgWavPath = filePath + "back.wav";
        mMixSavePath = DownLoadFileDefine.getSaveDownLoadPathByName("",
                DownLoadFileDefine.eDownLoadFileName.eDubbingShow, mDivisionSourceBean.getResourceId(), GloableParams.getCurrUserId()) + "myaudio.wav";
        mMMixSavePath2 = DownLoadFileDefine.getSaveDownLoadPathByName("",
                DownLoadFileDefine.eDownLoadFileName.eDubbingShow, mDivisionSourceBean.getResourceId(), GloableParams.getCurrUserId()) + "myaudio.m4a";
        mMMixVideoSavePath = DownLoadFileDefine.getSaveDownLoadPathByName("",
                DownLoadFileDefine.eDownLoadFileName.eDubbingShow, mDivisionSourceBean.getResourceId(), GloableParams.getCurrUserId()) + "myaudio.mp4";
        if (FileHelper.fileIsExists(bgWavPath)) {
            audioMixUtils = new AudioMixUtils(bgWavPath, mMixSavePath,mMMixSavePath2, mMMixVideoSavePath,mVideoPath);
            loadData();
        }else {
            errorShow("音频文件加载失败！请重新下载！");
        }
    }

    /**
     * Sets up both players and rebuilds the sentence list; it also runs again from the
     * mixing-failure dialog after the saved homework results are wiped.
     */
    private void loadData() {
        myVideoPlayer.setUp(mVideoPath, null, null);
        myVideoPlayer.setController(mController);
        // No play button, no seeking and no replay, so the video starts only from
        // audioPlayerListener when the original audio starts.
        mController.setShowPlay(false);
        mController.setSeekEnable(false);
        mController.setReplayShow(false);
        // Both players report to the same listener, and mIsPlaySoundtracking decides which one an
        // event is attributed to.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        if (mRecordAudioPlayer != null) {
            mRecordAudioPlayer.stop();
            mRecordAudioPlayer.release();
        }
        mAudioPlayer = new AudioPlayer(this, mBgAudioPath, audioPlayerListener, false);
        mRecordAudioPlayer = new AudioPlayer(this, audioPlayerListener);

        if (mIsHomework) {
            if (sqlSpeechResultInfo == null) {
                sqlSpeechResultInfo = new SQLSpeechResultInfo();
            }
            // Saved results and the finish record share the key homeworkId + first detail id +
            // user id.
            saveResultInfos = sqlSpeechResultInfo.find("infoId=?", new String[]{submitItem.getHomeworkId()
                    + submitItem.getDetailIds().get(0) + GloableParams.getCurrUserId()});
            if (saveResultInfos != null && saveResultInfos.size() > 0) {
                resultMap = new LinkedHashMap<>(saveResultInfos.size());
                for (int i = 0; i < saveResultInfos.size(); i++) {
                    resultMap.put(saveResultInfos.get(i).getSentenceId(), saveResultInfos.get(i));
                }
                // When every sentence already has a saved result, submitting is allowed right
                // away.
                if (saveResultInfos.size() == mDubbingShowResourceRangeInfoBeans.size()) {
                    mBtnSubmit.setEnabled(true);
                }

            }
            if (sqlQuestionFinishInfo == null) {
                sqlQuestionFinishInfo = new SQLQuestionFinishInfo();
            }
            List<QuestionFinishInfo> questionFinishInfos = sqlQuestionFinishInfo.find("hid=?",
                    new String[]{submitItem.getHomeworkId() + submitItem.getDetailIds().get(0) + GloableParams.getCurrUserId()});
            if (questionFinishInfos != null && questionFinishInfos.size() > 0) {
                useTime = questionFinishInfos.get(0).getUseTime();
            }
        }

        mListData = new ArrayList<>();
        if (mDubbingShowResourceRangeInfoBeans != null) {
            for (int i = 0; i < mDubbingShowResourceRangeInfoBeans.size(); i++) {
                VideoDubbingSpeechItem speechItem = new VideoDubbingSpeechItem();
                DubbingShowResourceRangeInfoBean bean = mDubbingShowResourceRangeInfoBeans.get(i);
                // Ids "id_0", "id_1" and so on key the recordings and the saved homework results.
                speechItem.setId("id_" + i);
                // Seconds become milliseconds, truncated. A startPoint of 1.25 and an endPoint of
                // 3.5 give start 1250, end 3500 and a read time of 2250. That read time later
                // bounds the recording length and its countdown.
                speechItem.setStart((int) (bean.getStartPoint() * 1000));
                speechItem.setEnd((int) (bean.getEndPoint() * 1000));
                speechItem.setReadSex("A");
                speechItem.setType("2");
                speechItem.setReadTime(speechItem.getEnd() - speechItem.getStart());
                speechItem.setText(bean.getEnglish());
                speechItem.setTranslate(bean.getTranslation());
                mListData.add(speechItem);
            }

        }

        mEvaluationPosition = -1;
        setData(mListData);
    }

    /**
     * Play state 3 keeps the screen on; state 4 pauses the original audio as well.
     */
    private MyVideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new MyVideoPlayer.OnVideoPlayerListener() {

        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                case 3:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case 4:
                    if (mAudioPlayer != null) {
                        mAudioPlayer.pause();
                    }
                    break;
            }
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {

        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {

        }

    };

    /**
     * Shared by both audio players. Events update the panel row below the expanded sentence
     * (mEvaluationPosition + 1), and mIsPlaySoundtracking picks whether the original-audio fields
     * or the recording fields of that row change. Each case returns early while finishing or when
     * nothing is expanded.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int type, Object... params) {
            final VideoDubbingItem videoDubbingItem = mAdapter.getItem(mEvaluationPosition + 1);
            //按播放器状态更新当前句子下方的播放进度
            switch (type) {
                // Type 2. For the original audio, the bar length becomes the sentence length and
                // the video starts at the audio's current position, so picture follows sound. For
                // a recording, the bar length becomes the recording's duration.
                case 2:
                    if (!isFinishing()) {
                        if (mAdapter == null) {
                            return;
                        }
                        if (mEvaluationPosition == -1) {
                            return;
                        }

                        if (mAdapter.getItemCount() >= mEvaluationPosition) {
                            if (mIsPlaySoundtracking) {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlaySysAudio(true);
                                    VideoDubbingSpeechItem speechItem1 = mAdapter.getItem(mEvaluationPosition).getItem();
                                    videoDubbingItem.setPlaySysMaxProgress(speechItem1.getEnd() - speechItem1.getStart());
                                    if (myVideoPlayer != null) {
                                        myVideoPlayer.start(mAudioPlayer.getProgress());
                                        LogUtils.e("mAudioPlayer.getProgress()" + mAudioPlayer.getProgress());
                                    }
                                }
                            } else if (videoDubbingItem != null) {
                                videoDubbingItem.setPlayEvaluation(true);
                                videoDubbingItem.setPlayEvaluationMaxProgress((int) mRecordAudioPlayer.getDuration());
                            }
                            if (videoDubbingItem != null) {
                                videoDubbingItem.setMsg("");
                            }
                            mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                        }
                    }
                    break;
                // Type 3 clears the playing flag and pauses the video if it is running; progress
                // stays where it was.
                case 3:
                    if (!isFinishing()) {
                        if (mAdapter == null) {
                            return;
                        }
                        if (mEvaluationPosition == -1) {
                            return;
                        }

                        if (mAdapter.getItemCount() >= mEvaluationPosition) {
                            if (mIsPlaySoundtracking) {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlaySysAudio(false);
                                }
                                if (myVideoPlayer != null && myVideoPlayer.isPlaying()) {
                                    myVideoPlayer.pause();
                                }
                            } else {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlayEvaluation(false);
                                }
                            }

                            mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                        }
                    }
                    break;
                // Type 4 clears the flag and resets progress to 0, then clears
                // mIsPlaySoundtracking, so later events are attributed to the recording player.
                case 4:
                    if (!isFinishing()) {
                        if (mAdapter == null) {
                            return;
                        }
                        if (mEvaluationPosition == -1) {
                            return;
                        }

                        if (mAdapter.getItemCount() >= mEvaluationPosition) {
                            if (mIsPlaySoundtracking) {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlaySysAudio(false);
                                    videoDubbingItem.setPlaySysProgress(0);
                                }

                            } else {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlayEvaluation(false);
                                    videoDubbingItem.setPlayEvaluationProgress(0);
                                }
                            }

                            mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            mIsPlaySoundtracking = false;
                        }
                    }
                    break;
                // Type 5 resets the row like type 4 and also pauses the video, but leaves
                // mIsPlaySoundtracking unchanged.
                case 5:
                    if (!isFinishing()) {
                        if (mAdapter == null) {
                            return;
                        }
                        if (mEvaluationPosition == -1) {
                            return;
                        }


                        if (mAdapter.getItemCount() >= mEvaluationPosition) {
                            if (mIsPlaySoundtracking) {
                                LogUtils.e("走这里  =  null");
                                if (videoDubbingItem != null) {
                                    LogUtils.e("走这里");
                                    videoDubbingItem.setPlaySysAudio(false);
                                    videoDubbingItem.setPlaySysProgress(0);
                                }
                                if (myVideoPlayer != null) {
                                    myVideoPlayer.pause();
                                }

                            } else {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlayEvaluation(false);
                                    videoDubbingItem.setPlayEvaluationProgress(0);
                                }
                            }

                            mAdapter.notifyItemChanged(mEvaluationPosition + 1);

                        }
                    }
                    break;
                // Type 6 updates progress. For the original audio it is made relative to the
                // sentence start: audio at 4200 ms in a sentence starting at 3500 ms shows 700.
                // For a recording the player's own position is used.
                case 6:
                    if (!isFinishing()) {
                        if (mAdapter == null) {
                            return;
                        }
                        if (mEvaluationPosition == -1) {
                            return;
                        }

                        if (mAdapter.getItemCount() >= mEvaluationPosition) {
                            if (mIsPlaySoundtracking) {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlaySysAudio(true);
                                    videoDubbingItem.setPlaySysProgress((int) mAudioPlayer.getProgress() - mAdapter.getItem(mEvaluationPosition).getItem().getStart());

                                }

                            } else {
                                if (videoDubbingItem != null) {
                                    videoDubbingItem.setPlayEvaluation(true);
                                    videoDubbingItem.setPlayEvaluationProgress((int) mRecordAudioPlayer.getProgress());
                                }
                            }

                            mAdapter.notifyItemChanged(mEvaluationPosition + 1);

                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int i, Object... objects) {

        }

        @Override
        public void audioPlayerError(int errorId, int type, Object... params) {
        }
    };

    /**
     * Drives one recording session: onBeginOfSpeech starts the panel countdown, onResult stores
     * the score on the sentence row, and onError shows the message. Every callback checks that the
     * session still belongs to the expanded sentence.
     */
    SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onBeginOfSpeech() {
            // The user expanded another sentence after starting this recording, so the session is
            // stopped and nothing is shown.
            if (mNowEvaluationPosition != mEvaluationPosition) {
                mMySpeech.stopEvaluator();
                return;
            }
            //取出当前句子的信息
            VideoDubbingSpeechItem speechItem = mAdapter.getItem(mEvaluationPosition).getItem();
            if (!isFinishing()) {
                if (mAdapter == null) {
                    return;
                }

                if (mEvaluationPosition == -1) {
                    return;
                }

                if (mAdapter.getItemCount() >= mEvaluationPosition) {
                    //更新句子下方评测栏的状态

                    mAdapter.getItem(mEvaluationPosition + 1).setEvaluation(true);
                    mAdapter.getItem(mEvaluationPosition + 1).setMsg("");
                    mAdapter.getItem(mEvaluationPosition + 1).setEvaluationMaxProgress(speechItem.getReadTime());
                    mAdapter.notifyItemChanged(mEvaluationPosition + 1);

                    // Ticks every 200 ms for the sentence's read time and writes the remaining
                    // milliseconds to the panel; 2250 ms gives about eleven updates counting down
                    // toward zero. Each tick stops the evaluator if the expanded sentence has
                    // changed.
                    mEvaluationTimer = new CountDownTimer(speechItem.getReadTime(), 200) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isFinishing()) {
                                if (mNowEvaluationPosition != mEvaluationPosition) {
                                    mMySpeech.stopEvaluator();
                                    return;
                                }
                                if (!isFinishing()) {
                                    if (mAdapter == null) {
                                        return;
                                    }

                                    if (mEvaluationPosition == -1) {
                                        return;
                                    }

                                    if (mAdapter.getItemCount() >= mEvaluationPosition) {
                                        //更新句子下方评测栏的状态

                                        mAdapter.getItem(mEvaluationPosition + 1).setEvaluation(true);
                                        mAdapter.getItem(mEvaluationPosition + 1).setEvaluationProgress((int) millisUntilFinished);
                                        mAdapter.notifyItemChanged(mEvaluationPosition + 1);

                                        return;
                                    }
                                }
                                mMySpeech.stopEvaluator();
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    mEvaluationTimer.start();
                }
            }

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(SpeechResult speechResult) {
            // The countdown stops first so that no later tick overwrites the panel reset below.
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }
            if (mEvaluationPosition >= 0) {
                if (isFinishing()) {
                    return;
                }
                if (mAdapter == null) {
                    return;
                }

                if (mEvaluationPosition == -1) {
                    return;
                }

                if (mAdapter.getItemCount() < mEvaluationPosition) {
                    return;
                }
                //更新句子下方评测栏的状态
                mAdapter.getItem(mEvaluationPosition + 1).setEvaluation(false);
                mAdapter.getItem(mEvaluationPosition + 1).setEvaluationProgress(0);
                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
            }
            // A value of -1 means the session was already cancelled by childClick or onError, so
            // the result is not stored.
            if (mNowEvaluationPosition == -1) {
                return;
            }
            if (mEvaluationPosition >= 0) {
                if (mEvaluationPosition == mNowEvaluationPosition) {
                    mMySpeech.stopEvaluator();
                    final VideoDubbingItem videoDubbingItem = mAdapter.getItem(mEvaluationPosition);
                    VideoDubbingSpeechItem speechItem = mAdapter.getItem(mEvaluationPosition).getItem();
                    if (videoDubbingItem == null) {
                        return;
                    }
                    // Scores are set only outside contest mode; in a contest the rows keep
                    // whatever score they already had.
                    if (!isFormActivity) {
                        videoDubbingItem.setScore((int) speechResult.getOverall());
                    }
                    videoDubbingItem.setMyResult(speechResult);
                    // The recording path comes from MySpeech by sentence id, the same id passed to
                    // startEvaluator in childClick.
                    videoDubbingItem.setEvaluationPath(mMySpeech.getEvaluatorPath(speechItem.getId()));
                    // Marks this sentence index as done, which unlocks the next sentence in the
                    // item click handler.
                    isEnvoteMap.put(videoDubbingItem.getId(), true);
                    videoDubbingItem.setContextSpannable(MySpeech.createColorText(VideoDubbingActivity.this,
                            speechItem.getText(), speechResult));
                    mAdapter.notifyItemChanged(mEvaluationPosition);

                    // Homework results are also written to the database so that a later session
                    // can restore them in setData.
                    if (mIsHomework) {
                        saveSpeechInfo(speechResult, videoDubbingItem);
                    }

                    // Scoring the last sentence enables submit; the earlier sentences are already
                    // done because of the click gate.
                    if (mEvaluationPosition == mListData.size() - 1) {
                        mBtnSubmit.setEnabled(true);
                    }

                }
            }
            // Cleared on every path that gets here, so a new recording can start.
            mNowEvaluationPosition = -1;
        }

        // Resets the panel, shows the error text under the sentence and as a toast, and frees the
        // session so the sentence can be recorded again.
        @Override
        public void onError(int i, String error) {
            if (mEvaluationPosition >= 0) {
                if (isFinishing()) {
                    return;
                }
                if (mAdapter == null) {
                    return;
                }

                if (mEvaluationPosition == -1) {
                    return;
                }

                if (mAdapter.getItemCount() < mEvaluationPosition) {
                    return;
                }
                //更新句子下方评测栏的状态

                mAdapter.getItem(mEvaluationPosition + 1).setEvaluation(false);
                mAdapter.getItem(mEvaluationPosition + 1).setEvaluationProgress(0);
                mAdapter.getItem(mEvaluationPosition + 1).setMsg(error);
                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
            }
            mNowEvaluationPosition = -1;
            showToast(error);
        }

        @Override
        public void onUpdate(int update) {
        }

        @Override
        public void onProgress(int index, int begin) {
        }
    };

    /**
     * Wraps each sentence in a row whose id is its index, then wires clicks and expands the first
     * sentence.
     */
    private void setData(List<VideoDubbingSpeechItem> itemList) {
        List<VideoDubbingItem> itemVideoDubbingList = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            VideoDubbingSpeechItem speechItem = itemList.get(i);
            VideoDubbingItem videoDubbingItem = new VideoDubbingItem();
            videoDubbingItem.setItem(speechItem).setItemViewType(0).setId(i);


            if (mIsHomework) {
                // Homework rows are restored from saved results by sentence id and marked done, so
                // the unlock chain continues where the learner left off.
                if (resultMap != null && resultMap.containsKey(speechItem.getId())) {
                    videoDubbingItem.setEvaluationPath(resultMap.get(speechItem.getId()).getEvaluationPath());
                    videoDubbingItem.setContextSpannable(resultMap.get(speechItem.getId()).getResultContent());
                    videoDubbingItem.setMyResult(JSON.parseObject(resultMap.get(speechItem.getId()).getResult(), SpeechResult.class));
                    videoDubbingItem.setScore(resultMap.get(speechItem.getId()).getScore());
                    isEnvoteMap.put(i, true);
                }
            }

            itemVideoDubbingList.add(videoDubbingItem);
        }
        mAdapter = new VideoDubbingAdapter(this, itemVideoDubbingList, onBaseRecyclerViewChildClick);
        // True in every mode except homework opened without an activity id.
        mAdapter.setFromActivity(isFormActivity||!mIsHomework);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new MRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final VideoDubbingItem videoDubbingItem = mAdapter.getItem(position);
                if (videoDubbingItem == null) {
                    return;
                }
                int id = videoDubbingItem.getId();
                // Sentences unlock in order: the sentence with index i opens only when index i - 1
                // is marked true in isEnvoteMap.
                if (id > 0) {
                    if (!isEnvoteMap.containsKey(id - 1) || !isEnvoteMap.get(id - 1)) {
                        AlertDialog.showDialog(VideoDubbingActivity.this, "", "请先完成上一个评测！");
                        return;
                    }
                }

                // Only sentence rows (view type 0) expand; a tap on the panel row ends here.
                if (mAdapter.getItemViewType(position) == 0) {
                    mPosition = position;
                    final VideoDubbingSpeechItem item = mAdapter.getItem(position).getItem();
                    addEvaluation(position);
                    if (mRecordAudioPlayer != null) {
                        if (mRecordAudioPlayer.isPlaying()) {
                            mRecordAudioPlayer.stop();
                        }
                    }
                    if (item != null) {
                        mIsPlaySoundtracking = true;
                        // The sentence's original range starts playing 200 ms after the row
                        // expands; the flag is set beforehand so the resulting events move the
                        // video.
                        CountDownTimer timer = new CountDownTimer(200, 200) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                if (mAudioPlayer != null) {
                                    mAudioPlayer.playByRange(item.getStart(), item.getEnd());
                                }
                            }
                        };
                        timer.start();

                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // On first load the first sentence is expanded and, after 200 ms, its range is played,
        // taken straight from the first range bean (the same values as the first row).
        addEvaluation(0);
        mIsPlaySoundtracking = true;
        if (mAudioPlayer!=null){
            CountDownTimer timer = new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    mAudioPlayer.playByRange((int) (mDubbingShowResourceRangeInfoBeans.get(0).getStartPoint() * 1000), (int) (mDubbingShowResourceRangeInfoBeans.get(0).getEndPoint() * 1000));
                }
            };
            timer.start();
        }

    }

    /**
     * Clicks arrive from the panel row, so the sentence is read from the row above it (position -
     * 1). Without a row above, types 0 to 2 do nothing.
     */
    private OnBaseRecyclerViewChildClick onBaseRecyclerViewChildClick = new OnBaseRecyclerViewChildClick() {
        @Override
        public void childClick(int position, int type) {
            final VideoDubbingItem videoDubbingItem = mAdapter.getItem(position);
            if (videoDubbingItem == null) {
                return;
            }
            VideoDubbingItem previousVideoDubbingItem = mAdapter.getItem(position - 1);
            VideoDubbingSpeechItem item = null;
            if (previousVideoDubbingItem != null) {
                item = previousVideoDubbingItem.getItem();
            }
            switch (type) {
                case 0://播放当前句子
                    if(item == null) {
                        return;
                    }
                    // Playing the original first cancels any running or pending recording.
                    if (mMySpeech.isEvaluator() || mNowEvaluationPosition != -1) {
                        mMySpeech.stopEvaluator();
                        mNowEvaluationPosition = -1;
                    }
                    mIsPlaySoundtracking = true;
                    if (mAudioPlayer != null) {
                        if (mAudioPlayer.isPlaying()) {
                            mAudioPlayer.pause();
                        } else {
                            if (mRecordAudioPlayer != null) {
                                if (mRecordAudioPlayer.isPlaying()) {
                                    mRecordAudioPlayer.pause();
                                }
                            }
                            // Resumes mid-sentence only inside the range and with more than 500 ms
                            // left. For a 3500–6000 ms sentence, progress 5400 resumes there,
                            // while 5600, or anything before 3500, restarts at 3500.
                            if (mAudioPlayer.getProgress() + 500 < item.getEnd() && mAudioPlayer.getProgress() >= item.getStart()) {
                                mAudioPlayer.playByRange((int) mAudioPlayer.getProgress(), item.getEnd());
                            } else {
                                mAudioPlayer.playByRange(item.getStart(), item.getEnd());
                            }
                        }
                    }
                    break;
                case 1://开始评测当前句子(停止原音)
                    if (item == null) {
                        return;
                    }

                    if (mAudioPlayer != null) {
                        if (mAudioPlayer.isPlaying()) {
                            mAudioPlayer.pause();
                        }
                    }
                    if (mRecordAudioPlayer != null) {
                        if (mRecordAudioPlayer.isPlaying()) {
                            mRecordAudioPlayer.pause();
                        }
                    }
                    // In contest mode an existing recording cannot be replaced. Otherwise the
                    // button toggles: a running recording stops, and an idle state starts a new
                    // one.
                    if (previousVideoDubbingItem != null && !TextUtils.isEmpty(previousVideoDubbingItem.getEvaluationPath()) && !TextUtils.isEmpty(mActivityId)) {
                            AlertDialog.showDialog(VideoDubbingActivity.this,"","该语句已配音！");
                    }else {
                        if (mMySpeech.isEvaluator()) {
                            mMySpeech.stopEvaluator();
                            mNowEvaluationPosition = -1;
                        } else {
                            // A session whose result has not arrived yet blocks a second one.
                            if (mNowEvaluationPosition != -1) {
                                return;
                            }
                            // Records which sentence the session belongs to before starting, so
                            // the speech callbacks can detect a change of sentence.
                            mNowEvaluationPosition = mEvaluationPosition;
                            // Homework and the other modes call different startEvaluator
                            // overloads; both pass the sentence id, its text and its read time.
                            if (mIsHomework) {
                                mMySpeech.startEvaluator(2, item.getId(), item.getText(), item.getReadTime());
                            } else {
                                mMySpeech.startEvaluator("1", item.getId(), item.getText(), item.getReadTime(), 0);
                            }
                        }
                    }
                    break;
                case 2://播放评测的音频

                    if (previousVideoDubbingItem == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(previousVideoDubbingItem.getEvaluationPath())) {
                        showToast("请先配音");
                        return;
                    }
                    if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                        mAudioPlayer.pause();
                    }
                    // Cleared before play, so audioPlayerListener routes this player's events to
                    // the recording fields.
                    mIsPlaySoundtracking = false;
                    mRecordAudioPlayer.setPath(previousVideoDubbingItem.getEvaluationPath(), true);
                    mRecordAudioPlayer.play();

                    break;
                case 4://查看评测结果
                    // Uses the clicked row itself, not the row above it.
                    if (videoDubbingItem.getMyResult() != null) {
                        MyResultMsgDialog.ShowDialog(VideoDubbingActivity.this, videoDubbingItem.getMyResult().toString());
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            exit();
        } else if (id == R.id.submit_btn) {

            // Every submit path ends in an upload or a homework submit, so a network connection is
            // required first.
            if (!GloableParams.getNetConnect()) {
                showToast("请连接网络");
                return;
            }
            // Only a contest entry that already has a dubbing asks before overwriting; all other
            // cases submit directly.
            if (isFormActivity) {
                if (mIsHasDubbing) {
                    ConfirmDialog.showDialog(this, "系统提醒", "确认上传后，本次配音作品将覆盖之前的配音。投票数不受影响。是否确定要上传？",
                            "我再想想", "确认上传", new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public boolean doLeftBtn() {
                                    return true;
                                }

                                @Override
                                public boolean doRightBtn() {
                                    submit();
                                    return true;
                                }
                            });
                } else {
                    submit();
                }
            } else {
                submit();
            }
        } else if (id == R.id.iv_translate) {
            // Toggles the translation under every sentence and redraws the whole list.
            mIsTranslate = !mIsTranslate;
            if (mAdapter != null) {
                if (mIsTranslate) {
                    mIvTranslate.setBackgroundResource(R.drawable.peiyinxiu_jingjie_zhong);
                    mAdapter.setShowTranslate(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mIvTranslate.setBackgroundResource(R.drawable.peiyinxiu_jingjie_yin);
                    mAdapter.setShowTranslate(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Computes the scores, queues every recorded sentence into the mixer and starts mixing; the
     * result arrives in mHandler.
     */
    private void submit() {
        if (mAdapter == null) {
            showToast("无数据");
            return;
        }
        List<VideoDubbingItem> evaluationPathVideoDubbingItem = new ArrayList<>();
        VideoDubbingItem videoDubbingItem;
        SpeechResult result;
        double fluencyTotle = 0, accicuracyTotle = 0, completeTotle = 0, totle = 0;
        StringBuilder stringBuilder = new StringBuilder();
        int sentenceCount = 0;
        // Walks the adapter rows and skips the panel row (view type 1). Only recorded sentences
        // add to the integrity, accuracy and fluency sums, but every sentence adds its score to
        // the score list and the score total.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            videoDubbingItem = mAdapter.getItem(i);
            if (mAdapter.getItemViewType(i) == 0) {
                if (!TextUtils.isEmpty(mAdapter.getItem(i).getEvaluationPath())) {
                    evaluationPathVideoDubbingItem.add(mAdapter.getItem(i));
                    result = videoDubbingItem.getMyResult();
                    completeTotle = completeTotle + result.getIntegrity();
                    accicuracyTotle = accicuracyTotle + result.getAccuracy();
                    SpeechFluency speechFluency = result.getFluency();
                    if (speechFluency != null) {
                        fluencyTotle = fluencyTotle + speechFluency.getOverall();
                    }

                }
                if (sentenceCount != 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(videoDubbingItem.getScore());
                totle = totle + videoDubbingItem.getScore();
                sentenceCount++;
            }
        }

        mTotalScoreString = stringBuilder.toString();
        // Every average divides by the full sentence count, so unrecorded sentences pull it down:
        // integrity values of 80 and 90 across three sentences give 56.67.
        completeTotle = completeTotle / mListData.size();
        accicuracyTotle = accicuracyTotle / mListData.size();
        fluencyTotle = fluencyTotle / mListData.size();
        totle = totle / mListData.size();

        mScoreResult = Utils.formatDouble(totle) + "," + Utils.formatDouble(completeTotle) + "," + Utils.formatDouble(fluencyTotle) + "," + Utils.formatDouble(accicuracyTotle);

        // The scores are written to the bean before the empty check, so they are set even when
        // nothing is submitted.
        mDivisionSourceBean.setTotalScoreString(mTotalScoreString);
        mDivisionSourceBean.setComplete(completeTotle);
        mDivisionSourceBean.setAccrcuray(accicuracyTotle);
        mDivisionSourceBean.setFluency(fluencyTotle);
        mDivisionSourceBean.setTotal(totle);
        if (evaluationPathVideoDubbingItem.isEmpty()) {
            showToast("请完善配音");
            return;
        }
        showLoading("数据处理中...");
        // Queues each recorded sentence with its start and end in milliseconds; begin then runs
        // all the queued mixes.
        for (int i = 0; i < evaluationPathVideoDubbingItem.size(); i++) {
            VideoDubbingItem videoDubbingItem1 = evaluationPathVideoDubbingItem.get(i);
            audioMixUtils.mix(videoDubbingItem1.getEvaluationPath(), videoDubbingItem1.getItem().getStart(), videoDubbingItem1.getItem().getEnd());

        }
        begin();

    }

    /**
     * 开始合成
     */
    public void begin() {
        // Each call creates its own single-thread executor to run target.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(target);
        executorService.shutdown();
    }

    /**
     * Uploads only the mixed mp4; a failure offers a retry that calls this method again.
     */
    private void uploadAudio() {
        final VideoUploadJsonItem videoUploadJsonItem = new VideoUploadJsonItem();
        List<String> fileList = new ArrayList<>();
        fileList.add(mMMixVideoSavePath);
        UpLoadProgressDialog.showDialog(this, fileList, OssUploadItem.NATIONWIDE_DUBBING_SHOW, false, new UpLoadProgressDialog.OnUploadComplete() {
            @Override
            public void onComplete(boolean isSuccess, LinkedHashMap<String, String> uriList, List<String> failFileList) {
                // The entries come from the upload result. With one file the loop builds the JSON
                // once; with more, the last entry wins.
                Set<Map.Entry<String, String>> ss = uriList.entrySet();
                if (failFileList != null && failFileList.size() > 0) {
                    ConfirmDialog.showDialog(VideoDubbingActivity.this, "上传失败", "音频上传失败！", "退出", "重试",
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public boolean doLeftBtn() {
                                    return true;
                                }

                                @Override
                                public boolean doRightBtn() {
                                    uploadAudio();
                                    return true;
                                }
                            });
                } else {
                    for (Map.Entry<String, String> entry : ss) {
                        String image = entry.getKey();
                        String uri = entry.getValue();
                        LogUtils.e(image + uri);
                        videoUploadJsonItem.setAudioFilePath(uri);
                        videoUploadJsonItem.setResourceId(mDivisionSourceBean.getResourceId());
                        videoUploadJsonItem.setResourceAddress(mDivisionSourceBean.getResourceAddress());
                        videoUploadJsonItem.setImageUrl(mDivisionSourceBean.getResourceCover());
                        mJson = JSON.toJSONString(videoUploadJsonItem);
                    }
                    mDivisionSourceBean.setDubbingInfo(mJson);
                    showLoading();
                    mPresenter.submitStatistics(mJson, mTotalScoreString, mActivityId, GloableParams.getCurrUserId(), null,
                            new BaseHttpViewListener<DubbingUserSubmitItem>() {
                                @Override
                                public void setSuccess(@Nullable DubbingUserSubmitItem addEntity, @Nullable List<DubbingUserSubmitItem> list, int position, Object... objects) {
                                    hideLoading();
                                    // On success the remaining dubbing count drops by one, and the
                                    // main dubbing screen is told to refresh through EventBus
                                    // before the success screen opens and this one closes.
                                    GloableParams.setDubbingNum(GloableParams.getDubbingNum() - 1);
                                    EventBus.getDefault().post(new Event.RefreshDubbingShowMainActivityEvent().setType(0));
                                    startActivity(DubbingShowSubmitSuccessActivity.newIntent(VideoDubbingActivity.this, mDivisionSourceBean,
                                            mCompetitionNum, "", true, mCode, mMMixVideoSavePath, mActivityId,
                                            mDubbingShowResourceBean != null ? mDubbingShowResourceBean.getVideoName() : "", 0, "",""));
                                    finish();
                                }

                                @Override
                                public void setError(HttpErrorItem httpErrorItem, Object... objects) {
                                    showToast(httpErrorItem.getMsg());
                                }
                            });
                }
            }
        });

    }

    /**
     * Keeps at most one panel row. It collapses the old sentence and removes its panel, then
     * expands the new sentence and inserts a panel after it. Removing a panel above the target
     * shifts the target up one row: with the panel at row 1, a click on row 3 becomes row 2 and
     * its panel goes to row 3.
     */
    private void addEvaluation(int position) {
        if (mEvaluationPosition != -1) {
            if (mAdapter.getItem(mEvaluationPosition) != null) {
                mAdapter.getItem(mEvaluationPosition).setExpansion(false);
                mAdapter.notifyItemChanged(mEvaluationPosition);
                mAdapter.delete(mEvaluationPosition + 1);
                if (position > mEvaluationPosition) {
                    position--;
                }
                mEvaluationPosition = -1;
            }
        }

        mEvaluationPosition = position;
        if (mAdapter.getItem(position) != null) {
            mAdapter.getItem(mEvaluationPosition).setExpansion(true);
        }
        mAdapter.notifyItemChanged(mEvaluationPosition);
        mAdapter.add(mEvaluationPosition + 1, new VideoDubbingItem().setItemViewType(1));
    }

    /**
     * Writes the result to the database under the homework key, then updates the in-memory list
     * and map. A re-recorded sentence replaces its old entry at the same index, so the order is
     * kept; a new sentence is appended.
     */
    private void saveSpeechInfo(SpeechResult speechResult, VideoDubbingItem item) {
        SpeechResultInfo speechResultInfo = new SpeechResultInfo();
        speechResultInfo.setResult(JSON.toJSONString(speechResult));
        speechResultInfo.setResultContent(item.getContextSpannable());
        speechResultInfo.setScore((int) speechResult.getOverall());
        speechResultInfo.setEvaluationPath(item.getEvaluationPath());
        speechResultInfo.setSentenceId(item.getItem().getId());
        speechResultInfo.setInfoId(submitItem.getHomeworkId()
                + submitItem.getDetailIds().get(0) + GloableParams.getCurrUserId());

        if (sqlSpeechResultInfo == null) {
            sqlSpeechResultInfo = new SQLSpeechResultInfo();
        }
        sqlSpeechResultInfo.add(speechResultInfo);
        if (saveResultInfos == null) {
            saveResultInfos = new ArrayList<>();
        }
        if (resultMap == null) {
            resultMap = new HashMap<>();
        }
        if (resultMap.containsKey(speechResultInfo.getSentenceId())) {
            int index = -1;
            for (int i = 0; i < saveResultInfos.size(); i++) {
                if (speechResultInfo.getSentenceId().equals(saveResultInfos.get(i).getSentenceId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                saveResultInfos.remove(index);
                saveResultInfos.add(index, speechResultInfo);
            }
        } else {
            saveResultInfos.add(speechResultInfo);
        }

        resultMap.put(speechResultInfo.getSentenceId(), speechResultInfo);
    }

    /**
     * Stops the countdown and any running recording before releasing the speech engine and
     * players, and removes the homework listener added in initView.
     */
    @Override
    protected void onDestroy() {
        HomeworkListenerUtils.getInstance().removeListener(homeworkListener);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mEvaluationTimer != null) {
            mEvaluationTimer.cancel();
        }
        if (mMySpeech != null) {
            if (mMySpeech.isEvaluator()) {
                mMySpeech.stopEvaluator();
            }
            mMySpeech.delete();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        if (myVideoPlayer != null) {
            myVideoPlayer.release();
        }
        if (mRecordAudioPlayer != null) {
            mRecordAudioPlayer.stop();
            mRecordAudioPlayer.release();
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Outside homework the screen just closes. Homework asks first and, on confirm, saves the
     * accumulated time so a later session can continue counting.
     */
    private void exit() {
        if (!mIsHomework) {
            finish();
        } else {
            ConfirmDialog.showDialog(this, "温馨提示", "你尚未完成练习，确认要退出吗？", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doLeftBtn() {
                    return true;
                }

                @Override
                public boolean doRightBtn() {

                    if (sqlQuestionFinishInfo == null) {
                        sqlQuestionFinishInfo = new SQLQuestionFinishInfo();
                    }
                    QuestionFinishInfo questionFinishInfo = new QuestionFinishInfo();
                    questionFinishInfo.setHid(submitItem.getHomeworkId()
                            + submitItem.getDetailIds().get(0) + GloableParams.getCurrUserId());
                    // Earlier seconds plus this session's whole seconds since the homework start
                    // time: 120 saved seconds and 90500 ms elapsed give 210.
                    questionFinishInfo.setUseTime((int) (useTime + (Calendar.getInstance().getTimeInMillis() -
                            submitItem.getDoHomworkStartTime()) / 1000));
                    sqlQuestionFinishInfo.add(questionFinishInfo);
                    finish();
                    return true;
                }
            });
        }
    }

    /**
     * Sends the mixed mp4 with the split score list; success and failure come back through
     * homeworkListener.
     */
    private void doSubmitHomework() {
        if (!FileHelper.fileIsExists(mMMixVideoSavePath)) {
            AlertDialog.showDialog(this, "", "配音文件不存在");
            return;
        }

        HomeworkSubmitBean submitBean = new HomeworkSubmitBean();
        List<String> list = new ArrayList<>();
        list.add(mMMixVideoSavePath);
        List<String> results = new ArrayList<>();
        // A score string of four comma-separated values becomes a four-item list; an empty string
        // sends an empty list.
        if (!TextUtils.isEmpty(mScoreResult)) {
            String[] strings = mScoreResult.split(",");
            results = Arrays.asList(strings);
        }

        submitBean.setUploadUrls(list);
        submitBean.setUploadType(OssUploadItem.DUBBING_SHOW);
        submitBean.setResults(results);
        HomeworkListenerUtils.getInstance().homeworkSubmit(this, submitBean, submitItem);
    }


    /**
     * Success returns RESULT_OK to the caller and closes the screen; failure only hides the
     * loading view, so the learner can submit again.
     */
    private HomeworkListener homeworkListener = new HomeworkListener() {
        @Override
        public void doSubmitSuccess(String homeworkId) {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void doSubmitFail(HttpErrorItem httpErrorItem) {
            hideLoading();
        }
    };

}
