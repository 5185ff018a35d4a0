/*
 * Runs a student's read-aloud evaluation for one unit's sentences, as homework, as plain practice
 * or as a read-only review of earlier answers. The presenter loads the sentences, and
 * setOduleDetails turns them into adapter rows, with one row selected at a time. Tapping a row
 * plays its reference audio, downloading the file first if it is missing, or records the student
 * through MySpeech. speechListener then scores the attempt, stores it locally under a
 * homework-unit-user key, posts it to the server and refreshes the progress bar. The listeners
 * share playPosition, selectPosition, mNowEvaluationPosition, isEvaluatoring and
 * mIsPlaySoundtracking. Submitting builds a HomeworkSubmitBean, and homeworkListener closes the
 * screen once the submission succeeds.
 */
package com.evrovo.book.newspeechassessment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechassessment.manmachine.ManMachineDialogueActivity;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.book.speechhomework.SpecialitySpeechActivity;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.SQLQuestionFinishInfo;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.framework.database.bean.QuestionFinishInfo;
import com.evrovo.framework.database.bean.SpeechResultInfo;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.download.DownloadManager;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.stats.StatsMgr;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.TextViewUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;
import com.evrovo.homework.HomeworkListener;
import com.evrovo.homework.HomeworkListenerUtils;
import com.evrovo.homework.HomeworkSubmitBean;
import com.evrovo.homework.bean.HomeworkSubmitItem;
import com.evrovo.homework.bean.PyMoreBean;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * 评测作业：学生
 */
public class StuHomeworkSpeechActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {
    //用户id（学生id）
    String mUserId;
    /**
     * 教材id
     */
    String mBookId;
    /**
     * Never null after initView, which puts an empty ModuleSubUnitItem in its place when the
     * intent carries none.
     */
    ModuleSubUnitItem mUnitItem;
    MRecyclerView mRecyclerView;
    MySpeech mySpeech;
    /**
     * Sentences in presenter order. Adapter positions match these indexes only until a pyMore row
     * is inserted, so rows are reached through SpeechItem.getItem() and not by position.
     */
    List<SpeechEvaluationDetailItem> mDataList;
    /**
     * Adapter position whose audio is playing or downloading, or -1 for none. The player and
     * download callbacks update this row, not the row they started from.
     */
    int playPosition = -1;
    //当前评测的位置
    int mNowEvaluationPosition = -1;
    //选择播放的位置
    int selectPosition = -1;
    /**
     * Created in setOduleDetails, so it is null until the sentence list arrives. Callbacks that
     * can fire earlier check it for null.
     */
    StuHomeworkSpeechAdapter mAdapter;
    /**
     * Number of sentences. It is compared with listPointSpeech.size() to decide whether every
     * sentence has an accepted score.
     */
    int totalItemCount;
    AudioPlayer mAudioPlayer;
    /**
     * Ids of sentences that have an accepted score. Adds are guarded by contains, so there are no
     * duplicates, and a score below 10 removes the id again.
     */
    List<String> listPointSpeech;
    private Button btnConfirm;
    /**
     * Makes the completion point broadcast go out at most once per activity instance.
     */
    boolean mIsAddedPoint;
    //当前播放的是否是教材音频 //false：播放的不是教材音频，播放的是评测的录音
    boolean mIsPlaySoundtracking = false;
    String dialogTipsPart = "";
    private boolean isHomework;
    private boolean isReadonly;
    private SeekBar mProgressSB;
    private TextView mProgressTV;
    /**
     * Supplies the homework id used in every storage key and the start time used for the time
     * spent. Only the second newIntent variant sets it.
     */
    private HomeworkSubmitItem submitItem;
    /**
     * JSON array of PyMoreBean objects. Each bean adds an extra row after the sentence whose id it
     * carries.
     */
    private String pyMoreJson;
    /**
     * Scores per sentence index, as strings, paired with userAudio by index. When both lists are
     * non-empty, the screen shows these stored answers instead of a fresh list.
     */
    private ArrayList<String> userResult;
    private ArrayList<String> userAudio;
    private Calendar startTime;
    /**
     * Created lazily by whichever method first needs the result table.
     */
    private SQLSpeechResultInfo sqlResultInfo;
    //已保存的评测结果,key:句子ID  value:结果
    Map<String, SpeechResultInfo> resultMap = null;
    /**
     * Saved results, kept in sentence order by saveSpeechInfo so the finish record lists scores
     * and paths in the same order as the sentences.
     */
    List<SpeechResultInfo> saveResultList;
    /**
     * Folder where the engine writes recordings. It is kept so a replacement engine created in
     * onError writes to the same place.
     */
    private String saveFilePath;
    /**
     * Read once in initView. Only the values 0 and 3 let a second tap on the record button stop an
     * evaluation early.
     */
    private int mPocketModelType;
    /**
     * True from startEvaluator until onResult or onError. While true, playback, reference audio
     * and selection changes are refused.
     */
    private boolean isEvaluatoring = false;


    /**
     * Receives the row actions from the adapter: scoring, reference audio, recording, playback,
     * the dialogue entry and auto-advance.
     */
    private StuHomeworkSpeechAdapter.OnSpeechListener onSpeechListener = new StuHomeworkSpeechAdapter.OnSpeechListener() {
        @Override
        public void doScoreClick(int position) {
            if (GloableParams.isIsTeacherApp()) return;
            SpeechItem item = mAdapter.getItem(position);
            SpeechEvaluationDetailItem detailItem = null;
            if (item != null) {
                detailItem = item.getItem();
            }
            if (detailItem == null) return;

            boolean isHighRating = false;
            SpeechResult result = item.getSpeechResult();
            if (result.getOverall() > 80) {
                isHighRating = true;
            }
            if (isHighRating || !TextUtils.isEmpty(detailItem.getSoundText2()) || Utils.checkTone(detailItem.getText())) {
                return;
            }
            // Stops playback so the correction screen does not compete with audio from this
            // screen.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }
            startActivityForResult(SpecialitySpeechActivity.newIntent(StuHomeworkSpeechActivity.this, position, item, -1,
                    mySpeech.getEvaluatorPath(item.getItem().getId()), item.getItem().getId(), false, "3018", "", "homework"), 1);
            StatsMgr.addClickEvent("english", "34", "我的练习", "34002", "专业评测", "3400201", "句子纠音");
        }

        @Override
        public void doSpeechClick(int position) {//播放教材标准发音
            if (mAdapter.getItem(position) == null) return;


            // In recite mode, the selection or auto-advance that just ran sets this flag. The
            // automatic call is swallowed once, so the student is not played the model answer
            // before reciting.
            if (mIsSeleRecite) {
                mIsSeleRecite = false;
                return;
            }

            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            // mNowEvaluationPosition is not cleared when a result arrives, so the first playback
            // after an evaluation also stops the engine and resets the position.
            if (mNowEvaluationPosition != -1) {
                mySpeech.stopEvaluator();
                mNowEvaluationPosition = -1;
            }
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                if (mAdapter.getItem(position) == null) return;
                // Refreshes every row before playPosition moves, so the previously playing row is
                // redrawn too.
                mAdapter.notifyDataSetChanged();
                playPosition = position;
                SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                if (item == null || TextUtils.isEmpty(item.getMp3File()))
                    return;
                String savePath = mPresenter.getDownSavePath(mBookId, item.getId(), item.getMp3File(), mUnitItem.getOralunitId());
                if (FileHelper.fileIsExists(savePath)) {
                    // The same file is already loaded, so play() resumes it without setting the
                    // path again.
                    if (mAudioPlayer.getPlayPath().equals(savePath)) {
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.play();
                    } else {
                        mAudioPlayer.setPath(savePath);
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.play();
                    }
                } else {
                    // Starts a type-1 download tagged with this position. downloadStatusUpdater
                    // plays the file when it finishes, but only if playPosition still equals the
                    // tag.
                    DownloadManager.getImpl().startDownload(item.getMp3File(), savePath, 1, position);
                }
            }
        }

        @Override
        public void doEvaluationClick(int position) {
            if (!Utils.checkPermission(StuHomeworkSpeechActivity.this, Manifest.permission.RECORD_AUDIO)) {
                showToast("请打开麦克风录音权限！");
            } else {
                if (!Utils.isNetworkAvailable(StuHomeworkSpeechActivity.this)) {
                    showToast("网络不可用，请检查后重试！");
                } else {
                    if (isEvaluatoring) {//停止评测
                        // Stopping early is allowed only in pocket model types 0 and 3. Here the
                        // flag is cleared at once instead of waiting for onResult.
                        if (mPocketModelType == 0 || mPocketModelType == 3) {
                            isEvaluatoring = false;
                            mySpeech.stopEvaluator();
                        } else {
                            showToast("正在评测，请稍后...");
                        }
                    } else {
                        if (mAudioPlayer.isPlaying()) {
                            mAudioPlayer.stop();
                        }

                        if (position < 0) return;

                        SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                        if (item == null) return;

                        mNowEvaluationPosition = position;
                        // A fresh request id is made for every attempt, with the hyphens removed.
                        // It is stored globally and later sent as requestId by uploadResult, so
                        // the server record matches this attempt.
                        playNum++;
                        uuid = UUID.randomUUID().toString().replace("-", "");
                        GloableParams.setRequestId(uuid);
                        // Set before startEvaluator, so engine callbacks that arrive immediately
                        // already see the evaluating state.
                        isEvaluatoring = true;
                        // item.getType() must hold a whole number, because Integer.parseInt throws
                        // on anything else. getReadTime() is also the length of the progress
                        // countdown in onBeginOfSpeech.
                        mySpeech.startEvaluator(Integer.parseInt(item.getType()), item.getId(), item.getSoundText(), item.getReadTime());
                    }
                }
            }
        }

        @Override
        public void doPlayClick(int position) {
            if (mAdapter.getItem(position) == null) return;
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            // Reference audio is playing, so it is stopped and the mode switches to recording
            // playback. Otherwise the next check would only stop the player.
            if (mIsPlaySoundtracking) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mIsPlaySoundtracking = false;
            }

            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            } else {
                playPosition = position;
                // The selected row (view type 1) plays the path stored on the SpeechItem, which
                // may come from saved results or userAudio. Other rows play the engine's own file
                // for the sentence id and need it to exist on disk.
                if (mAdapter.getItemViewType(position) == 1) {
                    SpeechItem item = mAdapter.getItem(position);
                    LogUtils.e(item.getEvaluationPath());
                    if (TextUtils.isEmpty(item.getEvaluationPath())) {
                        showToast("请先评测~");
                    } else {
                        mAudioPlayer.setPath(item.getEvaluationPath(), true);
                        mAudioPlayer.play();
                    }
                } else {
                    SpeechItem speechItem = mAdapter.getItem(position);
                    SpeechEvaluationDetailItem item = speechItem.getItem();
                    String savePath = mySpeech.getEvaluatorPath(item.getId());
                    if (TextUtils.isEmpty(savePath)) {
                        showToast("请先评测~");
                        return;
                    }
                    mIsPlaySoundtracking = false;
                    if (mAudioPlayer.getPlayPath().equals(savePath)) {
                        mAudioPlayer.play();
                    } else {
                        if (FileHelper.fileIsExists(savePath)) {
                            mAudioPlayer.setPath(savePath);
                            mAudioPlayer.play();
                        } else {
                            showToast("请先评测~");
                        }
                    }
                }
            }
        }

        @Override
        public void onClick() {
            if (BtnClickUtils.isFastDoubleClick()) return;
            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }
            if (mUnitItem.isHasTalk() && mUnitItem != null) {
                if (Utils.isNetworkAvailable(StuHomeworkSpeechActivity.this)) {
                    Intent intent = NewSpeechManMachineDialogue1Activity.newIntent(StuHomeworkSpeechActivity.this, mUserId, mBookId, mUnitItem, mDataList, isHomework, null);
                    startActivityForResult(intent, 0);
                } else {
                    showToast("此功能需要连接网络~");
                }
            }
        }

        @Override
        public void onAnimationFinish(int position) {
            if (mAdapter.getSelectedPos() < mAdapter.getItemCount() - 1 && !mAudioPlayer.isPlaying()) {
                if (!isFinishing() && mAdapter.getSelectedPos() < mDataList.size() - 1) {
                    mAdapter.getItem(selectPosition).setItemViewType(0);
                    if (mAdapter.getItem(selectPosition + 1) != null)
                        mAdapter.getItem(selectPosition + 1).setItemViewType(1);
                    mAdapter.notifyDataSetChanged();
                    selectPosition++;
                    // Recite mode suppresses the automatic reference playback that follows,
                    // through the flag checked in doSpeechClick.
                    if(mIsRecite) mIsSeleRecite = true;
                    onSpeechListener.doSpeechClick(selectPosition);
                    mAdapter.setSelectedPos(selectPosition);
                    TopSmoothScroller smoothScroller = new TopSmoothScroller(StuHomeworkSpeechActivity.this);
                    smoothScroller.setTargetPosition(selectPosition);
                    mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            }
        }

    };

    private boolean mIsRecite;
    private ImageView mTranslateIV;
    private String unitId;
    private String unitName;

    /**
     * Mirrors the player's state on the row at playPosition. mIsPlaySoundtracking decides whether
     * the reference-audio flag or the recording flag is changed.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerBufferingUpdate(int playbackPercent, Object... obj) {

        }

        @Override
        public void audioPlayerUpdate(int flag, Object... obj) {
            switch (flag) {
                // A playback that reaches this state during an evaluation is stopped at once, so
                // audio does not leak into the microphone.
                case 2:
                    //评测中则停止播放
                    if (isEvaluatoring) {
                        mAudioPlayer.stop();
                    }
                    if (!isFinishing() && mAdapter != null && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(true);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(true);
                        }
                        mAdapter.getItem(playPosition).setMsg("");
                        mAdapter.notifyItemChanged(playPosition);
                    }
                    break;
                // Clears the row's playing flag only while the row is still selected. After the
                // selection has moved, the row keeps its flag until the next refresh.
                case 3:
                case 5:
                    if (!isFinishing() && mAdapter != null && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                        if (playPosition != selectPosition) { //处于选中位置时才更新item
                            break;
                        }
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        }
                        mAdapter.notifyItemChanged(playPosition);
                    }
                    break;
                // Like flags 3 and 5, but mIsPlaySoundtracking is also reset in both branches, so
                // the next playback starts in recording mode.
                case 4:
                    if (!isFinishing() && mAdapter != null && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                        if (playPosition != selectPosition) { //处于选中位置时才更新item
                            mIsPlaySoundtracking = false;
                            break;
                        }
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        }
                        mAdapter.notifyItemChanged(playPosition);
                        mIsPlaySoundtracking = false;
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerError(int flag, int value, Object... obj) {

        }

    };
    private int playNum;
    /**
     * Tracks only type-1 downloads started by doSpeechClick, and ignores tasks without a position
     * tag.
     */
    private DownloadManager.DownloadStatusUpdater downloadStatusUpdater = new DownloadManager.DownloadStatusUpdater() {

        @Override
        public void update(DownloadManager.DownloadTaskInfo taskInfo, int flag) {
            if (taskInfo == null) return;
            if (DownloadManager.getDownloadType(taskInfo) == 1) {
                if (DownloadManager.getTag(taskInfo) == null) return;
                int position = DownloadManager.getPostionByTag(taskInfo);
                if (!isFinishing() && mAdapter != null && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                    switch (flag) {
                        // These flags mark the row as downloading and set the bar's maximum to the
                        // total file length. The lengths are cast to int for the progress widget.
                        case 1:
                        case 2:
                        case 3:
                            mAdapter.getItem(playPosition).setMsg("");
                            mAdapter.getItem(playPosition).setDownload(true);
                            mAdapter.getItem(playPosition).setDownloadMaxProgress((int) taskInfo.getTotalLength());//设置进度最大值
                            break;
                        case 4:
                            mAdapter.getItem(playPosition).setDownload(true);
                            mAdapter.getItem(playPosition).setDownloadProgress((int) taskInfo.getCurrentLength());
                            break;
                        case 7:
                            mAdapter.getItem(playPosition).setDownload(false);
                            break;
                        case 8: //下载成功
                            mAdapter.getItem(playPosition).setDownload(false);
                            mAdapter.getItem(playPosition).setDownloadProgress(0);
                            // The finished file is played only if the user is still on the row
                            // that asked for it. Otherwise it simply stays in the cache.
                            if (position == playPosition) {
                                mAudioPlayer.setPath(taskInfo.getCachePath());
                                mIsPlaySoundtracking = true;
                                mAudioPlayer.play();
                            }
                            break;
                        // Turns the failure cause into a hint. "Permission denied" or a failed
                        // parent-directory creation asks for storage permission, an unresolved
                        // host asks for the network, and anything else keeps the generic failure
                        // text. The text is shown on the row and as a toast.
                        case 9:
                        case 10:
                            mAdapter.getItem(playPosition).setDownload(false);
                            mAdapter.getItem(playPosition).setDownloadProgress(0);
                            String msg = "音频获取失败";
                            if (taskInfo.getRealCause() != null && !TextUtils.isEmpty(taskInfo.getRealCause().getMessage())) {
                                if (TextUtils.equals(taskInfo.getRealCause().getMessage(), "Permission denied")) {
                                    msg = "请检查存储权限是否开启";
                                } else {
                                    if (taskInfo.getRealCause().getMessage().contains("Unable to resolve host")) {
                                        msg = "请检查网络";
                                    } else {
                                        if (taskInfo.getRealCause().getMessage().contains("Create parent directory failed")) {
                                            msg = "请检查存储权限是否开启";
                                        }
                                    }
                                }
                            }
                            LogUtils.e(Log.getStackTraceString(taskInfo.getRealCause()));
                            mAdapter.getItem(playPosition).setMsg(msg);
                            showToast(msg);
                            break;
                    }
                    // Runs after every handled flag, so each progress step redraws the row.
                    mAdapter.notifyItemChanged(playPosition);
                }
            }
        }


        @Override
        public void blockComplete(DownloadManager.DownloadTaskInfo taskInfo, int flag) {
        }
    };
    /**
     * Time when the current recording began. onResult uses it to drop attempts shorter than 500 ms
     * and then sets it back to 0.
     */
    private long speechTime = 0;
    /**
     * Drives the row's countdown bar while recording. It is cancelled by onResult, onError and
     * onDestroy.
     */
    CountDownTimer mEvaluationTimer;
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            speechTime = System.currentTimeMillis();
            if (mNowEvaluationPosition == -1) return;
            SpeechEvaluationDetailItem item = mAdapter.getItem(mNowEvaluationPosition).getItem();
            mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationMaxProgress(item.getReadTime());
            mAdapter.getItem(mNowEvaluationPosition).setPlaySysAudio(false);
            mAdapter.getItem(mNowEvaluationPosition).setPlayEvaluation(false);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationPath("");
            mAdapter.getItem(mNowEvaluationPosition).setScore(0);

            mEvaluationTimer = new CountDownTimer(item.getReadTime(), 50) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // If the activity is closing or the position is no longer valid, the engine is
                    // stopped instead of updating a row.
                    if (!isFinishing() && mAdapter != null && mNowEvaluationPosition != -1 && mAdapter.getItemCount() >= mNowEvaluationPosition) {
                        mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
                        mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress((int) millisUntilFinished);
                        mAdapter.notifyItemChanged(mNowEvaluationPosition);
                    } else {
                        mySpeech.stopEvaluator();
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            mEvaluationTimer.start();
        }

        @Override
        public void onUpdate(int flag) {

        }

        @Override
        public void onProgress(int min, int start) {

        }

        @Override
        public void onVolumeChanged(int position) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(SpeechResult result) {
            isEvaluatoring = false;
            long endTime = System.currentTimeMillis();
            long startTime = speechTime;
            speechTime = 0;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }
            long time = endTime - startTime;
            // An attempt that returns less than 500 ms after it began is ignored, and the row's
            // recording state is cleared. For example, a start at t and a result at t + 400 ms are
            // ignored.
            if (time < 500) {
                if (mNowEvaluationPosition != -1) {
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                }
                return;
            }
            //10分以下
            if (result.getOverall() < 10 && mNowEvaluationPosition >= 0) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);
                SpeechItem item = mAdapter.getItem(mNowEvaluationPosition);
                item.setEvaluationPath("");
                item.getItem().setEvaluationPath("");
                item.setReciteHelp(mIsRecite);
                listPointSpeech.remove(item.getItem().getId());
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
                Utils.showLongToast(mIsRecite ? "此句录音分数较低，请参考原音后再重新录制。" : "此句录音得分较低，请重新录制!");
                // The submit button turns grey again because not every sentence is counted any
                // more.
                if (isHomework && totalItemCount != listPointSpeech.size()) {
                    btnConfirm.setBackgroundResource(R.drawable.btn_gray_round);
                }
                updateAnswerProgress();
                if (isHomework) {
                    removeSpeechInfo(result, item);
                }
                return;
            }
            if (mNowEvaluationPosition == -1) return;
            // Posts the raw result to the server before the position checks, using the sentence at
            // mNowEvaluationPosition.
            uploadResult(result);

            if (mNowEvaluationPosition >= 0) {
                if (isFinishing() || mAdapter == null || mNowEvaluationPosition == -1 || mAdapter.getItemCount() < mNowEvaluationPosition) {
                    return;
                }
                int position = mNowEvaluationPosition;
                SpeechItem speechItem = mAdapter.getItem(position);
                SpeechEvaluationDetailItem detailItem = null;
                if (speechItem != null) {
                    detailItem = speechItem.getItem();
                }
                if (detailItem == null) return;

                speechItem.setReciteHelp(false);

                speechItem.setSpeechResult(result);
                //保存至数据库
                SpokenInfo spokenInfo = mPresenter.saveSqlSpoken(mUnitItem.getOralunitId(), detailItem, mySpeech != null ? mySpeech.getEvaluatorPath(detailItem.getId()) : "", result);
                if (spokenInfo != null) {
                    int score = spokenInfo.getScore();
                    detailItem.setScore(score);
                    detailItem.setSpokenInfo(spokenInfo);
                    detailItem.setEvaluationPath(spokenInfo.getSpeakFilePath());
                    speechItem.setEvaluationPath(spokenInfo.getSpeakFilePath());
                    speechItem.setScore(score);
                    // A score of 80 or more triggers the star animation on the row.
                    if (spokenInfo.getScore() >= 80) {
                        mAdapter.getItem(mNowEvaluationPosition).setShowStarAnim(true);
                    } else {
                        hightScoreCount = 0;
                    }
                }
                // In homework mode the result is also saved under the homework key. The homework
                // path is taken from the engine, so uploadHomeworkFile submits the newest
                // recording.
                if (isHomework) {
                    saveSpeechInfo(result, speechItem);
                    detailItem.setHomeworkSpokenInfo(spokenInfo);
                    if (mySpeech != null) {
                        detailItem.setHomeworkEvaluationPath(mySpeech.getEvaluatorPath(detailItem.getId()));
                    }
                }
                speechItem.setResultContext(MySpeech.createColorText1(StuHomeworkSpeechActivity.this, detailItem.getText(), result));
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);

                // The praise toast appears only for a sentence's first accepted score in this
                // session. It is tiered below 60, 60–69, 70–79, 80–89 and 90 and up, so a score of
                // 75 gets the third message. The score stays 0, the lowest tier, if no stored
                // record came back.
                if (!listPointSpeech.contains(detailItem.getId())) {
                    listPointSpeech.add(detailItem.getId());
                    if (speechItem.getScore() < 60) {
                        Utils.showTopToast(StuHomeworkSpeechActivity.this, "加油");
                    } else if (speechItem.getScore() < 70) {
                        Utils.showTopToast(StuHomeworkSpeechActivity.this, "还不错");
                    } else if (speechItem.getScore() < 80) {
                        Utils.showTopToast(StuHomeworkSpeechActivity.this, "棒棒的");
                    } else if (speechItem.getScore() < 90) {
                        Utils.showTopToast(StuHomeworkSpeechActivity.this, "很棒");
                    } else {
                        Utils.showTopToast(StuHomeworkSpeechActivity.this, "优秀");
                    }
                }
                // The completion point broadcast is sent once, when every sentence is counted and
                // the screen is not read-only.
                if (!mIsAddedPoint && !isReadonly && totalItemCount == listPointSpeech.size()) {
                    mIsAddedPoint = true;
                    BroadcastUtils.addPoint(StuHomeworkSpeechActivity.this, "finish_speech_evaluation_read", "20", mUnitItem.getOralunitId());
                }
                // The submit button turns green once every sentence has an accepted score.
                if (isHomework && (totalItemCount == listPointSpeech.size() ? true : false)) {
                    btnConfirm.setBackgroundResource(R.drawable.btn_green_round);
                }
                updateAnswerProgress();
            }


        }

        @Override
        public void onError(int errorCode, String error) {
            isEvaluatoring = false;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }
            if (mNowEvaluationPosition != -1) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
            }

            // These error texts mean the local engine could not start. A default MySpeech replaces
            // it, with the same folder and listener, and use_online_speech is stored so the next
            // initView builds that engine from the start.
            if (error.contains("native's configuration") || error.contains("ssound.start")) {
                if (mySpeech != null) {
                    mySpeech.delete();
                }
                mySpeech = new MySpeech(StuHomeworkSpeechActivity.this);
                mySpeech.setEvaluatorPath(saveFilePath);
                mySpeech.setSpeechListener(speechListener);
                showToast("本地引擎启动失败，请点击录音按钮重试！");
                Utils.putBooleanValue(BaseApp.getInstance(), "use_online_speech", true);
            } else {
                showToast("评测失败:" + error);
            }
        }
    };
    /**
     * Registered in initView and removed in onDestroy. It reacts to submissions made through
     * HomeworkListenerUtils.homeworkSubmit.
     */
    private HomeworkListener homeworkListener = new HomeworkListener() {
        @Override
        public void doSubmitSuccess(String recordId) {
            if (mIsRecite) {
                // After a successful submit, the recite preference stored under the unit's parent
                // id is set to false.
                Utils.putBooleanValue(BaseApp.getInstance(), mUnitItem.getParentId(), false);
            }
            if (isHomework) {
                // Sets the first-time tip back to true, so initData shows the microphone tip again
                // the next time homework opens.
                Utils.putBooleanValue(BaseApp.getInstance(), "stu_homework_speech_tips", true);
            }
            hideLoading();
            finish();
        }

        @Override
        public void doSubmitFail(HttpErrorItem error) {
            hideLoading();
        }
    };

    /**
     * Builds the intent for a homework or practice run. mIsRecite is left out and so defaults to
     * false. None of these factories sets unitId, unitName or isFromTeacher, so those stay null or
     * false unless the caller adds them.
     */
    public static Intent newIntent(Context context, String userId, String bookId, ModuleSubUnitItem item, boolean isHomework, boolean isReadonly, HomeworkSubmitItem submitItem) {
        Intent intent = new Intent(context, StuHomeworkSpeechActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("bookId", bookId);
        bundle.putParcelable("unitItem", item);
        bundle.putBoolean("isHomework", isHomework);
        bundle.putBoolean("isReadonly", isReadonly);
        bundle.putParcelable("submitItem", submitItem);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same as the first variant, plus the recite flag read into mIsRecite.
     */
    public static Intent newIntent(Context context, String userId, String bookId, ModuleSubUnitItem item, boolean isHomework, boolean isReadonly, boolean isRecite, HomeworkSubmitItem submitItem) {
        Intent intent = new Intent(context, StuHomeworkSpeechActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("bookId", bookId);
        bundle.putParcelable("unitItem", item);
        bundle.putBoolean("isHomework", isHomework);
        bundle.putBoolean("isReadonly", isReadonly);
        bundle.putBoolean("mIsRecite", isRecite);
        bundle.putParcelable("submitItem", submitItem);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Builds the intent for showing stored answers. The lists are cast to ArrayList, so any other
     * List type throws ClassCastException. submitItem is not set here, so it is null.
     */
    public static Intent newIntent(Context context, String userId, String bookId, ModuleSubUnitItem item, List<String> userResult, List<String> userAudio, String pyMoreJson, boolean isHomework, boolean isReadonly) {
        Intent intent = new Intent(context, StuHomeworkSpeechActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("bookId", bookId);
        bundle.putParcelable("unitItem", item);
        bundle.putBoolean("isHomework", isHomework);
        bundle.putBoolean("isReadonly", isReadonly);
        bundle.putString("pyMoreJson", pyMoreJson);
        bundle.putStringArrayList("userResult", (ArrayList<String>) userResult);
        bundle.putStringArrayList("userAudio", (ArrayList<String>) userAudio);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void initView() {
        startTime = Calendar.getInstance();
        mUserId = getIntent().getStringExtra("userId");
        mBookId = getIntent().getStringExtra("bookId");
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        mUnitItem = getIntent().getParcelableExtra("unitItem");
        boolean isFromTeacher = getIntent().getBooleanExtra("isFromTeacher", false);
        userResult = getIntent().getStringArrayListExtra("userResult");
        userAudio = getIntent().getStringArrayListExtra("userAudio");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        isReadonly = getIntent().getBooleanExtra("isReadonly", false);
        submitItem = getIntent().getParcelableExtra("submitItem");
        pyMoreJson = getIntent().getStringExtra("pyMoreJson");
        if (mUnitItem == null) {
            mUnitItem = new ModuleSubUnitItem();
        }
        findViewById(R.id.back_iv).setOnClickListener(this);
        TextViewUtils.setText((TextView) findViewById(R.id.title_tv), mUnitItem.getName());
        mTranslateIV = findViewById(R.id.translate_iv);
        mTranslateIV.setOnClickListener(this);
        findViewById(R.id.help_iv).setOnClickListener(this);
        mProgressSB = (SeekBar) findViewById(R.id.progress_sb);
        mProgressTV = (TextView) findViewById(R.id.progress_tv);
        // Homework turns off the dialogue part, so the confirm button acts as the whole-homework
        // submit button.
        if (isHomework) {
            mUnitItem.setHasTalk(false);
        }
        HomeworkListenerUtils.getInstance().addListener(homeworkListener);
        mPresenter = new SpeechPresenter(isHomework, this);
        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
        mIsRecite = getIntent().getBooleanExtra("mIsRecite", false);
        DownloadManager.getImpl().addUpdater(downloadStatusUpdater);
        btnConfirm = getButton(R.id.speech_btn_confirm);
        btnConfirm.setText("整体提交");
        btnConfirm.setOnClickListener(this);
        // Without dialogue, the button shows only in homework. A teacher viewing the screen never
        // sees it.
        if (!mUnitItem.isHasTalk()) {
            btnConfirm.setVisibility(isHomework ? View.VISIBLE : View.GONE);
        }
        if (isFromTeacher) {
            btnConfirm.setVisibility(View.GONE);
        }
        if (mUnitItem != null) {
            saveFilePath = mPresenter.getEvaluatorPath(mBookId, mUnitItem.getOralunitId());
        } else {
            saveFilePath = mPresenter.getEvaluatorPath(mBookId, "speech");
        }
        // Uses the default MySpeech once a local engine failure has set use_online_speech.
        // Otherwise it builds the engine with the (false, true) arguments.
        if (Utils.getBooleanValue(BaseApp.getInstance(), "use_online_speech", false)) {
            mySpeech = new MySpeech(StuHomeworkSpeechActivity.this);
        } else {
            mySpeech = new MySpeech(StuHomeworkSpeechActivity.this, false, true);
        }
        mySpeech.setEvaluatorPath(saveFilePath);
        mySpeech.setSpeechListener(speechListener);

        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.showLoading();

        // Read once here. doEvaluationClick uses it to decide whether early stop is allowed.
        mPocketModelType = GloableParams.getPocketModelType();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            close();
        } else if (id == R.id.translate_iv) {//切换翻译
            if (mAdapter != null) {
                // The adapter returns the new translation state, which picks the matching icon.
                boolean isShowTranslate = mAdapter.onSwitchTranslate();
                if (mTranslateIV != null) {
                    mTranslateIV.setImageResource(isShowTranslate ? R.mipmap.hw_fanyi_en_icon : R.mipmap.hw_fanyi_icon);
                }
            }
        } else if (id == R.id.help_iv) {
            // Each help choice opens its own help screen, and the last two open screens through a
            // broadcast.
            NewSpeech1Dialog.showDialog(this, true, choice -> {
                if (choice == 0) {
                    Intent intent = NewSpeech_NetworkerronActivity.newIntent(StuHomeworkSpeechActivity.this);
                    startActivity(intent);
                } else if (choice == 1) {
                    Intent intent = NewSpeech_NotRecordingAcitivty.newIntent(StuHomeworkSpeechActivity.this);
                    startActivity(intent);
                } else if (choice == 2) {
                    Intent intent = NewSpeech_LowScoresActivity.newIntent(StuHomeworkSpeechActivity.this);
                    startActivity(intent);
                } else if (choice == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("unitId", unitId);
                    bundle.putString("moduleId", "2000");
                    bundle.putString("unitAndPart", unitName); //章节
                    bundle.putString("moduleName", "评测作业");
                    bundle.putParcelable("bookInfoItem", GloableParams.getBookInfoItem());
                    BroadcastUtils.openActivity(StuHomeworkSpeechActivity.this, 116, bundle);
                } else if (choice == 4) {
                    BroadcastUtils.openActivity(StuHomeworkSpeechActivity.this, 117, null);
                }
            });
        } else if (id == R.id.speech_btn_confirm) {
            if (BtnClickUtils.isFastDoubleClick()) return;
            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }
            // Homework can be submitted only when every sentence has a recording path. The missing
            // sentences are listed with 1-based numbers and commas between them. For example, with
            // sentences 2 and 5 of 5 missing, lastUnEvaluatedIndex is 4 and the dialog lists
            // "2，5".
            if (isHomework) {
                if (mDataList == null || mDataList.isEmpty()) return;
                //最后一个未评测条目的位置
                int lastUnEvaluatedIndex = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    if (TextUtils.isEmpty(mDataList.get(i).getEvaluationPath())) {
                        lastUnEvaluatedIndex = i;
                    }
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < mDataList.size(); i++) {
                    if (TextUtils.isEmpty(mDataList.get(i).getEvaluationPath())) {
                        if (i == lastUnEvaluatedIndex) {
                            builder.append(i + 1);
                        } else {
                            builder.append(i + 1).append("，");
                        }

                    }
                }
                if (!TextUtils.isEmpty(builder.toString())) {
                    AlertDialog.showDialog(this, "", "请完成所有条目的录音，再点击整体提交。还未完成的条目有第：" + builder.toString() + "条；请继续点击录音！");
                    return;
                }
            }
            // Units with dialogue go on to the dialogue screen. In homework this happens after a
            // confirmation, passes the built submit bean and closes this screen.
            if (mUnitItem.isHasTalk()) {
                if (mUnitItem == null) return;
                if (isHomework) {
                    ConfirmDialog.showDialog(this, "", "进入挑战练习", new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public boolean doRightBtn() {
                            if (Utils.isNetworkAvailable(StuHomeworkSpeechActivity.this)) {
                                HomeworkSubmitBean submitBean = uploadHomeworkFile();
                                if (submitBean != null) {
                                    Intent intent = ManMachineDialogueActivity.newIntent(StuHomeworkSpeechActivity.this, mUserId, mBookId, mUnitItem, mDataList, isHomework, submitBean);
                                    startActivityForResult(intent, 0);
                                    finish();
                                } else {
                                    showToast("未知练习");
                                }

                            } else {
                                showToast("此功能需要连接网络~");
                            }
                            return true;
                        }

                        @Override
                        public boolean doLeftBtn() {
                            return true;
                        }
                    });
                } else {
                    if (Utils.isNetworkAvailable(this)) {
                        Intent intent = ManMachineDialogueActivity.newIntent(StuHomeworkSpeechActivity.this, mUserId, mBookId, mUnitItem, mDataList, isHomework, null);
                        startActivityForResult(intent, 0);
                    } else {
                        showToast("此功能需要连接网络~");
                    }
                }
            } else {
                // Without dialogue, the bean is submitted directly, and homeworkListener finishes
                // the screen on success.
                HomeworkSubmitBean submitBean = uploadHomeworkFile();
                if (submitBean != null) {
                    HomeworkListenerUtils.getInstance().homeworkSubmit(StuHomeworkSpeechActivity.this, submitBean, submitItem);
                } else {
                    showToast("未知练习");
                }
            }
        }
    }

    /**
     * Collects each sentence's score and homework recording path, in sentence order, into a submit
     * bean, without uploading anything itself. It returns null outside homework or before the list
     * has loaded. A sentence never recorded contributes score 0 and whatever homework path it
     * holds.
     */
    private HomeworkSubmitBean uploadHomeworkFile() {
        if (!isHomework)
            return null;
        if (mDataList == null)
            return null;
        ArrayList<String> list = new ArrayList<>();
        List<String> results = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            results.add(mDataList.get(i).getScore() + "");
            list.add(mDataList.get(i).getHomeworkEvaluationPath());
        }
        HomeworkSubmitBean submitBean = new HomeworkSubmitBean();
        submitBean.setUploadUrls(list);
        submitBean.setUploadType(OssUploadItem.UPLOAD_RECORD);
        submitBean.setResults(results);
        return submitBean;
    }

    @Override
    protected void initData() {
        mNowEvaluationPosition = -1;
        if (mUnitItem != null) {
            mPresenter.newModulemOduleDetail(mUnitItem.getParentId(), mUnitItem.getChapterNo(), mIsRecite, mUnitItem.getChapterPage());
        } else {
            showToast("章节不存在");
        }
        boolean isFirst = Utils.getBooleanValue(BaseApp.getInstance(), "stu_homework_speech_tips", true);
        if (isHomework && isFirst) {
            Utils.showLongToast("录音前不要遮挡麦克风，同时请保持网络畅通。");
            Utils.putBooleanValue(BaseApp.getInstance(), "stu_homework_speech_tips", false);
        }

    }

    private int freeCount = 0;

    @SuppressLint("DefaultLocale")
    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> listData) {
        if (isHomework && !isReadonly) {
            if (sqlResultInfo == null) {
                sqlResultInfo = new SQLSpeechResultInfo();
            }
            // The storage key joins homework id, unit id and user id. For example, "h1", "u2" and
            // "9" give "h1u29". This mode needs submitItem to be non-null.
            saveResultList = sqlResultInfo.find("infoId =?", new String[]{submitItem.getHomeworkId() + mUnitItem.getId() + GloableParams.getCurrUserId()});
            if (saveResultList != null) {
                // The map keeps the storage order and is filled by sentence id. A later duplicate
                // id overwrites the earlier one.
                resultMap = new LinkedHashMap<>(saveResultList.size());
                for (int i = 0; i < saveResultList.size(); i++) {
                    resultMap.put(saveResultList.get(i).getSentenceId(), saveResultList.get(i));
                }
            }
            if (sqlQuestionFinishInfo == null) {
                sqlQuestionFinishInfo = new SQLQuestionFinishInfo();
            }
            List<QuestionFinishInfo> questionFinishInfos = sqlQuestionFinishInfo.find("hid=?", new String[]{submitItem.getHomeworkId() + mUnitItem.getId() + GloableParams.getCurrUserId()});
            // Restores the time already spent, which saveSpeechInfo adds to the time of the
            // current session.
            if (questionFinishInfos != null && questionFinishInfos.size() > 0) {
                totalUseTime = questionFinishInfos.get(0).getUseTime();
            }
        }
        mDataList = listData;
        listPointSpeech = new ArrayList<>();
        totalItemCount = listData.size();
        List<SpeechItem> list = new ArrayList<>();

        // Maps sentence id to its extra row. If two beans share an id, the later one wins.
        Map<String, PyMoreBean> pyMoreMap = new HashMap<>();
        if (!TextUtils.isEmpty(pyMoreJson)) {
            List<PyMoreBean> pyMoreList = JSON.parseArray(pyMoreJson, PyMoreBean.class);
            for (PyMoreBean bean : pyMoreList) {
                pyMoreMap.put(bean.getId(), bean);
            }
        }

        for (int i = 0; i < listData.size(); i++) {
            // Stored-answer mode. A blank score becomes "0", and a score that does not parse also
            // becomes 0. For example, "85" gives 85, "" gives 0 and "8.5" gives 0.
            if (userResult != null && userAudio != null && !userResult.isEmpty() && !userAudio.isEmpty()) {
                String result = "";
                if (userResult.size() > i) {
                    result = userResult.get(i);
                }
                if (TextUtils.isEmpty(result)) {
                    result = "0";
                }
                int score = 0;
                try {
                    score = Integer.parseInt(result);
                } catch (Exception e) {
                    score = 0;
                    LogUtils.e("转型失败（String->Int）：" + result);
                }
                String path = "";
                if (userAudio != null && userAudio.size() > i) {
                    path = userAudio.get(i);
                }
                list.add(new SpeechItem().setItemViewType(0).setId(i).setEvaluationPath(path).setScore(score).setItem(listData.get(i)));

                // The extra row follows its sentence, shifting the positions of every later row by
                // one.
                if (pyMoreMap.get(listData.get(i).getId()) != null)
                    list.add(new SpeechItem().setItemViewType(3).setPyMoreBean(pyMoreMap.get(listData.get(i).getId())));
            } else {
                // Resumed homework: each sentence with a saved result gets its path and score back
                // and is counted in listPointSpeech, so the completion checks continue from where
                // they stopped.
                if (isHomework && resultMap != null) {
                    if (resultMap.containsKey(mDataList.get(i).getId())) {
                        SpeechResultInfo info = resultMap.get(mDataList.get(i).getId());
                        if (info == null) {
                            info = new SpeechResultInfo();
                        }
                        mDataList.get(i).setHomeworkEvaluationPath(info.getEvaluationPath());
                        mDataList.get(i).setEvaluationPath(info.getEvaluationPath());
                        mDataList.get(i).setScore(info.getScore());
                        if (!listPointSpeech.contains(mDataList.get(i).getId())) {
                            listPointSpeech.add(mDataList.get(i).getId());
                        }
                        list.add(new SpeechItem().setItemViewType(0)
                                .setId(i).setScore(info.getScore()).setEvaluationPath(info.getEvaluationPath())
                                .setItem(mDataList.get(i)).setResultContext(info.getResultContent()).setSpeechResult(JSON.parseObject(info.getResult(), SpeechResult.class)));
                    } else {
                        list.add(new SpeechItem().setItemViewType(0).setId(i).setItem(mDataList.get(i)));
                    }
                } else {
                    list.add(new SpeechItem().setItemViewType(0).setId(i).setItem(mDataList.get(i)));
                }
            }
        }
        // A final dialogue-entry row of view type 4 is added when the unit has dialogue.
        if (mUnitItem.isHasTalk()) {
            list.add(new SpeechItem().setItemViewType(4));
        }
        mAdapter = new StuHomeworkSpeechAdapter(this, list, mUnitItem.isHasTalk(), mIsRecite, isReadonly, onSpeechListener);
        // The first row becomes the selected view type 1 and shows its translation. This is the
        // only place besides row clicks and auto-advance that sets selectPosition.
        if (!TextTools.isEmpty(list)) {
            mAdapter.getItem(0).setItemViewType(1);
            mAdapter.getItem(0).setShowFy(true);
            selectPosition = 0;
        }
        updateAnswerProgress();
        // Only unselected sentence rows (view type 0) respond. The player is stopped even when the
        // switch is then refused because an evaluation is running.
        mAdapter.setOnItemClickListener(((view, position) -> {
            if (mAdapter.getItem(position) == null) return;
            if (mAdapter.getItemViewType(position) == 0) {
                if (position == selectPosition)
                    return;
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                if (isEvaluatoring) {
                    showToast("正在评测...");
                    return;
                }
                mAdapter.stopAnimation();
                // The old selection loses every transient flag before the new one is promoted, so
                // no stale playing or recording state carries over.
                mAdapter.getItem(selectPosition).setItemViewType(0);
                mAdapter.getItem(selectPosition).setPlaySysAudio(false);
                mAdapter.getItem(selectPosition).setPlayEvaluation(false);
                mAdapter.getItem(selectPosition).setEvaluation(false);
                mAdapter.getItem(selectPosition).setShowFy(false);
                if (mAdapter.getItem(position) != null) {
                    mAdapter.getItem(position).setItemViewType(1);
                    mAdapter.getItem(position).setShowFy(true);
                }
                mAdapter.notifyDataSetChanged();
                selectPosition = position;
                if(mIsRecite) mIsSeleRecite = true;
                // Homework plays the new sentence's reference audio, unless recite mode suppresses
                // it through mIsSeleRecite.
                if (isHomework) onSpeechListener.doSpeechClick(position);
                mAdapter.setSelectedPos(selectPosition);
                TopSmoothScroller smoothScroller = new TopSmoothScroller(StuHomeworkSpeechActivity.this);
                smoothScroller.setTargetPosition(position);
                mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        }));
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // Homework starts with the first sentence's reference audio.
        if (isHomework)
            onSpeechListener.doSpeechClick(0);
    }

    private int hightScoreCount = 0;

    private boolean mIsSeleRecite = false;

    /**
     * Counts rows with a positive score and a recording path, and shows the count against every
     * adapter row, including extra and dialogue rows. For example, 5 sentences plus a dialogue row
     * with 3 answered shows 3/6.
     */
    private void updateAnswerProgress() {
        List<SpeechItem> listData = mAdapter != null ? mAdapter.getListData() : null;
        if (TextTools.isEmpty(listData)) {
            return;
        }
        int total = listData.size();
        int answerCount = 0;
        for (SpeechItem item : listData) {
            if (item != null && item.getScore() > 0 && !TextUtils.isEmpty(item.getEvaluationPath())) {
                answerCount++;
            }
        }
        if (mProgressSB != null) {
            mProgressSB.setMax(total);
            mProgressSB.setProgress(answerCount);
        }
        TextViewUtils.setTextFromHtml(mProgressTV, String.format("<font color='#37CE8D'>%d</font>/%d", answerCount, total));
    }

    @Override
    public void setError(HttpErrorItem error) {
        mRecyclerView.showTips(mRecyclerView.getErrorTip().setTipsText(error.getMsg()));
    }

    /**
     * 删除评测数据
     */
    private void removeSpeechInfo(SpeechResult result, SpeechItem item) {
        SpeechEvaluationDetailItem detailItem = null;
        if (item != null) {
            detailItem = item.getItem();
        }
        if (result == null || detailItem == null || (TextUtils.isEmpty(detailItem.getId())) || submitItem == null ||
                mUnitItem == null) {
            return;
        }
        if (resultMap == null || !resultMap.containsKey(detailItem.getId())) {
            return;
        }
        try {
            String infoId = submitItem.getHomeworkId() + mUnitItem.getId() + GloableParams.getCurrUserId();
            if (sqlResultInfo == null) {
                sqlResultInfo = new SQLSpeechResultInfo();
            }
            LogUtils.d("移除缓存数据::->" + infoId + ">>>" + detailItem.getId());
            sqlResultInfo.delete(infoId, detailItem.getId());
            resultMap.remove(detailItem.getId());
            if (!TextTools.isEmpty(saveResultList)) {
                // Walks backwards so removing an entry does not skip the one after it.
                for (int i = saveResultList.size() - 1; i >= 0; i--) {
                    SpeechResultInfo resultInfo = saveResultList.get(i);
                    if (resultInfo != null && !TextUtils.isEmpty(resultInfo.getSentenceId()) && detailItem.getId().equals(resultInfo.getSentenceId())) {
                        saveResultList.remove(i);
                    }
                }
            }
            if (sqlQuestionFinishInfo == null) {
                sqlQuestionFinishInfo = new SQLQuestionFinishInfo();
            }
            sqlQuestionFinishInfo.delete(submitItem.getHomeworkId() + mUnitItem.getId() + GloableParams.getCurrUserId());
        } catch (Throwable e) {
            LogUtils.e(e);
        }

    }

    /**
     * Saves one homework result to storage and keeps saveResultList and resultMap in step. When
     * every sentence has a result, it also writes the unit's finish record.
     */
    private void saveSpeechInfo(SpeechResult result, SpeechItem item) {
        SpeechResultInfo speechResultInfo = new SpeechResultInfo();
        speechResultInfo.setResult(JSON.toJSONString(result));
        speechResultInfo.setResultContent(item.getResultContext());
        speechResultInfo.setScore((int) result.getOverall());
        speechResultInfo.setEvaluationPath(item.getEvaluationPath());
        speechResultInfo.setSentenceId(item.getItem().getId());
        speechResultInfo.setInfoId(submitItem.getHomeworkId() + mUnitItem.getId() + GloableParams.getCurrUserId());
        if (sqlResultInfo == null)
            sqlResultInfo = new SQLSpeechResultInfo();
        sqlResultInfo.add(speechResultInfo);
        //处理是否已经存在
        if (saveResultList == null) {
            saveResultList = new ArrayList<>();
        }
        boolean isExist = false;
        if (resultMap == null) {
            resultMap = new HashMap<>();
        }
        if (resultMap.containsKey(speechResultInfo.getSentenceId())) {
            isExist = true;
        }
        // A sentence already saved has its list entry replaced where it stands, so the order is
        // kept.
        if (isExist) {
            int index = -1;
            //修改值
            for (int i = 0; i < saveResultList.size(); i++) {
                if (speechResultInfo.getSentenceId().equals(saveResultList.get(i).getSentenceId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                saveResultList.set(index, speechResultInfo);
            }
        } else {
            //按句子顺序插入
            Map<String, Integer> map = null;
            if (!TextTools.isEmpty(mDataList)) {
                map = new HashMap<>();
                for (int i = 0; i < mDataList.size(); i++) {
                    SpeechEvaluationDetailItem detailItem = mDataList.get(i);
                    if (detailItem == null || TextUtils.isEmpty(detailItem.getId())) {
                        continue;
                    }
                    map.put(detailItem.getId(), i);
                }
            }
            // A sentence id not found in mDataList gets -1 and is appended at the end. Saved ids
            // that are not found also map to -1, which is never larger, so they are passed over.
            int changeIndex = map != null && map.get(speechResultInfo.getSentenceId()) != null ? map.get(speechResultInfo.getSentenceId()) : -1;
            boolean isAdded = false;
            try {
                if (changeIndex >= 0 && !TextTools.isEmpty(saveResultList)) {
                    for (int i = 0; i < saveResultList.size(); i++) {
                        SpeechResultInfo sResultInfo = saveResultList.get(i);
                        if (sResultInfo == null || TextUtils.isEmpty(sResultInfo.getSentenceId())) {
                            continue;
                        }
                        int sPosition = map.get(sResultInfo.getSentenceId()) != null ? map.get(sResultInfo.getSentenceId()) : -1;
                        if (sPosition > changeIndex) {
                            isAdded = true;
                            saveResultList.add(i, speechResultInfo);
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                LogUtils.e(e);
            }
            if (!isAdded) {
                saveResultList.add(speechResultInfo);
            }
        }
        resultMap.put(speechResultInfo.getSentenceId(), speechResultInfo);
        // When every sentence has a result, the finish record stores the scores and paths as JSON
        // arrays in sentence order. The time spent is the restored total plus whole seconds since
        // the homework start. For example, 120 plus 90,500 ms gives 210.
        if (resultMap.size() == mDataList.size()) {
            if (sqlQuestionFinishInfo == null) {
                sqlQuestionFinishInfo = new SQLQuestionFinishInfo();
            }
            List<String> results = new ArrayList<>();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < saveResultList.size(); i++) {
                results.add(saveResultList.get(i).getScore() + "");
                list.add(saveResultList.get(i).getEvaluationPath());
            }
            QuestionFinishInfo info1 = new QuestionFinishInfo();
            info1.setHid(submitItem.getHomeworkId() + mUnitItem.getId() + GloableParams.getCurrUserId());
            info1.setUploadType(OssUploadItem.UPLOAD_RECORD.toString());
            info1.setMp3Urls(JSON.toJSONString(list));
            info1.setResults(JSON.toJSONString(results));
            info1.setFinish(1);
            Calendar endTime = Calendar.getInstance();
            int useTime = totalUseTime + (int) ((endTime.getTimeInMillis() - submitItem.getDoHomworkStartTime()) / 1000);
            info1.setUseTime(useTime);
            sqlQuestionFinishInfo.add(info1);
        }
    }

    /**
     * Request id of the current attempt, created in doEvaluationClick and sent with the uploaded
     * result.
     */
    private String uuid;
    private SQLQuestionFinishInfo sqlQuestionFinishInfo;
    private int totalUseTime = 0;

    /**
     * 上传评测结果
     */
    private void uploadResult(SpeechResult speechResult) {
        SpeechEvaluationDetailItem item = mAdapter.getItem(mNowEvaluationPosition).getItem();
        Map<String, Object> map = new HashMap<>();
        map.put("contentId", item.getId());                     //评测内容 ID
        map.put("content", item.getText());    //评测内容
        map.put("mp3File", "");                              //声音文件
        map.put("type", item.getType());                        //评测内容类型
        map.put("bookId", mBookId);                             //书ID
        map.put("unitName", unitName);                             //单元名称
        map.put("unitId", unitId);                             //单元ID
        map.put("result", JSON.toJSONString(speechResult));     //评测结果结构
        map.put("remarks", "语音评测");                          //备注
        map.put("referenceId", item.getId());                   //评测项 ID
        map.put("requestId", uuid);                             //请求 ID
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody params = RequestBody.create(mediaType, JSON.toJSONString(map));
        HttpNoVerifyUtil.createReq().addSentenceRecord(params).enqueue(new HttpCallback<JsonObject>() {
            @Override
            public void onMySuccess(BaseCallModelItem model) throws JSONException {

            }

            @Override
            public void onMyError(String error) {

            }

            @Override
            public void onMyFailure(BaseCallModelItem error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        HomeworkListenerUtils.getInstance().removeListener(homeworkListener);
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (mEvaluationTimer != null) {
            mEvaluationTimer.cancel();
            mEvaluationTimer = null;
        }
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        if (mAdapter != null) mAdapter.releaseAnimation();
        //停止所有在下载的任务
        DownloadManager.getImpl().pauseAll(1);
        //移除更新界面的回调
        DownloadManager.getImpl().removeUpdater(downloadStatusUpdater);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean needSubmitHomework = false;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("needSubmitHomework", false)) {
                needSubmitHomework = true;
            }
        }
        if (needSubmitHomework) {
            HomeworkSubmitBean submitBean = uploadHomeworkFile();
            if (submitBean != null) {
                HomeworkListenerUtils.getInstance().homeworkSubmit(StuHomeworkSpeechActivity.this, submitBean, submitItem);
            }
        }
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 0) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newspeech_list_activity;
    }

    @Override
    public void uploadRecordSuccess(String url) {

    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Homework asks for confirmation before leaving. Only the right button finishes, and the left
     * one just closes the dialog.
     */
    private void close() {
        if (isHomework) {
            ConfirmDialog.showDialog(this, "温馨提示", "你尚未完成练习，确认要退出吗？", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doRightBtn() {
                    finish();
                    return true;
                }

                @Override
                public boolean doLeftBtn() {
                    return true;
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected String[] getNeedPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }
}
