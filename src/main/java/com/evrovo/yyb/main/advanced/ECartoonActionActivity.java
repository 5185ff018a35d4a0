/*
 * Runs a picture-dubbing screen for one resource. It queries the resource through the presenter
 * and downloads and unpacks the picture and audio pack when the local folder is empty. It then
 * turns each picture entry into a DubbingPicItem and shows one DubbingFragment per item in a
 * ViewPager. The type extra decides whether pages auto-play the original audio, auto-play the
 * user's audio, or offer scored recording through MySpeech. Each recording is uploaded to OSS and
 * its URL is stored on its item, and submit() serializes the recorded pages and sends them.
 * currentPosition, mPictureList and fragments are shared by every callback and exist only after
 * initData has built the pages.
 */
package com.evrovo.yyb.main.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.evrovo.activities.dubbing.DubbingFragment;
import com.evrovo.activities.dubbing.model.IDubbingActionView;
import com.evrovo.activities.dubbing.model.bean.DubbingInfoItem;
import com.evrovo.activities.dubbing.model.bean.DubbingPicItem;
import com.evrovo.activities.dubbing.model.bean.DubbingShowBean;
import com.evrovo.activities.dubbing.model.bean.DubbingShowSubmitBean;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.dialog.DownloadDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.download.DownloadManager;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssManager;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.OssUploadListener;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.FragmentPagerAdapter;
import com.evrovo.framework.widget.NoScrollViewPager;
import com.evrovo.yyb.R;
import com.evrovo.yyb.main.advanced.model.CartoonAudioResBean;
import com.evrovo.yyb.main.advanced.model.CartoonResourceBean;
import com.evrovo.yyb.main.advanced.model.EcartoonActionPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Description:看图配音
 */
public class ECartoonActionActivity extends BaseActivity<EcartoonActionPresenter> implements IDubbingActionView {
    /**
     * Paging is switched off while a recording runs and switched back on by the speech result or
     * error callback.
     */
    NoScrollViewPager mViewPager;

    /**
     * Progress rings for original audio, recording and own playback; their max and progress come
     * from the player or the evaluator.
     */
    CircleProgressView audioCpv, recorderCpv, myPlayCpv;
    /**
     * Their checked state is set and cleared by the player and speech callbacks to follow the
     * matching action.
     */
    CheckBox audioCb, recorderCb, myPlayCb;

    /**
     * Holds one fragment per entry of mPictureList, in the same order, so an index into either
     * list names the same page.
     */
    ArrayList<Fragment> fragments;

    /**
     * Counts OSS uploads started but not yet completed: uploadAudio raises it, the UI-thread
     * completion lowers it, and submit() refuses to run while it is above zero.
     */
    int uploadCount;

    /**
     * Stays -1 until setPageCursor first runs, so the first call with position 0 always counts as
     * a change.
     */
    int currentPosition = -1;
    /**
     * Copied from the type extra in initView and not changed afterwards; values 0, 1 and 2 pick
     * the layout and autoplay setup in the switch there.
     */
    int mType;
    /**
     * Chooses which audio playAudio loads and which ring and checkbox pair the player callbacks
     * update; the two play buttons set it before each play.
     */
    boolean isPlayingSysAudio = true;
    /**
     * When true, every page change starts playback; types 0 and 1 set it, and type 2 leaves it
     * false.
     */
    boolean isAutoPlay = false;
    /**
     * Follows the evenread checkbox; when true, the end of playback or a page with nothing to play
     * moves on to the next page.
     */
    boolean isEvenread = false;


    /**
     * Result code handed back to the caller after the server accepts a submission.
     */
    public static final int SUBMIT_SUCCESS = 1;
    /**
     * Set once the resource reports an earlier submission, so that submit() asks before replacing
     * it.
     */
    boolean mIsSecondSubmit;
    /**
     * Built by submit() and kept, so that every retry in doSubmit resends the same payload.
     */
    String dubbingInfo;

    private String resourceId;//资源id
    List<DubbingPicItem> mPictureList;//图库
    /**
     * Filled only when an earlier submission exists.
     */
    private HashMap<String, DubbingShowSubmitBean> userAudioItemHashMap;//用户上一次配音作品列表

    AudioPlayer mAudioPlayer;
    MySpeech mySpeech;
    /**
     * Per-user folder the evaluator writes into; initData empties it on every load.
     */
    String recorderPath;
    CartoonResourceBean cartoonResourceBean;//资源文件bean
    String saveDirPath;
    /**
     * Folder the resource pack is unpacked into; original audio paths and the fragments' files are
     * resolved against it.
     */
    String saveDownLoadPath;

    /**
     * Holds the id, address and update time of the first audio resource, which the download and
     * path helpers read.
     */
    DubbingShowBean mItem;
    boolean isTranslate = false;

    /**
     * initView reads back the same "resourceId" and "type" keys, and a missing type is read as 0.
     */
    public static Intent newIntent(Context context, String resourceId, int type) {
        Intent intent = new Intent(context, ECartoonActionActivity.class);
        Bundle b = new Bundle();
        b.putString("resourceId", resourceId);
        b.putInt("type", type);
        intent.putExtras(b);
        return intent;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dubbing_activity;
    }

    @Override
    protected boolean isImmersion() {
        return true;
    }

    @Override
    protected void initView() {
        // The extras must be read first, because the type switch below and initData both depend on
        // them.
        mType = getIntent().getIntExtra("type", 0);
        resourceId = getIntent().getStringExtra("resourceId");

        mPresenter = new EcartoonActionPresenter(this);
        $(R.id.dubbing_back).setOnClickListener(this);
        mViewPager = (NoScrollViewPager) $(R.id.viewPager);

        audioCpv = (CircleProgressView) $(R.id.audio_cpv);
        recorderCpv = (CircleProgressView) $(R.id.recorder_cpv);
        myPlayCpv = (CircleProgressView) $(R.id.my_play_cpv);

        audioCb = (CheckBox) $(R.id.audio_cb);
        recorderCb = (CheckBox) $(R.id.recorder_cb);
        myPlayCb = (CheckBox) $(R.id.my_play_cb);

        audioCpv.setOnClickListener(this);
        recorderCpv.setOnClickListener(this);
        myPlayCpv.setOnClickListener(this);
        $(R.id.submit_btn).setOnClickListener(this);

        audioCpv.setProgress(0);
        recorderCpv.setProgress(0);
        myPlayCpv.setProgress(0);

        // Attached before the type switch below, so that setChecked(true) there also sets
        // isEvenread.
        getCheckBox(R.id.dubbing_evenread).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isEvenread != isChecked) {
                    isEvenread = isChecked;
                }
            }
        });
        // Before the pages exist fragments is null and only the flag changes; afterwards the
        // visible fragment is asked to refresh its translation.
        getCheckBox(R.id.dubbing_translate).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isTranslate != isChecked) {
                    isTranslate = isChecked;
                    if (fragments != null && fragments.size() > currentPosition && fragments.get(currentPosition) instanceof DubbingFragment) {
                        ((DubbingFragment) fragments.get(currentPosition)).showTranslate();
                    }
                }
            }
        });

        audioCpv.setProgressColor(ContextCompat.getColor(this, R.color.green5));
        recorderCpv.setProgressColor(ContextCompat.getColor(this, R.color.green5));
        myPlayCpv.setProgressColor(ContextCompat.getColor(this, R.color.green5));

        // Type 0 auto-plays the original audio with evenread on and no recorder or own-playback
        // controls. Type 1 auto-plays the user's audio with evenread on. Type 2 hides evenread,
        // shows the recorder and creates the evaluator. Other values keep the layout defaults.
        switch (mType) {
            case 0:
                isAutoPlay = true;
                isPlayingSysAudio = true;
                getCheckBox(R.id.dubbing_evenread).setChecked(true);
                $(R.id.recorder_box).setVisibility(View.GONE);
                $(R.id.play_box).setVisibility(View.GONE);
                break;
            case 1:
                isAutoPlay = true;
                isPlayingSysAudio = false;
                $(R.id.dubbing_edit_audio).setVisibility(View.GONE);
                getCheckBox(R.id.dubbing_evenread).setChecked(true);
                $(R.id.play_box).setVisibility(View.VISIBLE);
                break;
            case 2:
                $(R.id.dubbing_evenread).setVisibility(View.GONE);
                $(R.id.recorder_box).setVisibility(View.VISIBLE);

                mySpeech = new MySpeech(this);
                mySpeech.setSpeechListener(speechListener);
                break;
        }

        // Registered here and removed in onDestroy; it routes download progress to the page
        // fragment named by the task tag.
        DownloadManager.getImpl().addUpdater(downloadStatusUpdater);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_cpv:            //原音播放
                isPlayingSysAudio = true;
                playAudio();
                break;
            case R.id.recorder_cpv:         //录音
                // Recording first pauses any playback, then toggles: a running evaluation is
                // stopped, otherwise one starts for the current page.
                if (mAudioPlayer != null) {
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.pause();
                    }
                }
                // Before the pages are built there is nothing to record.
                if (mPictureList == null) return;
                if (mySpeech != null) {
                    if (mySpeech.isEvaluator()) {
                        mySpeech.stopEvaluator();
                    } else {
                        DubbingPicItem item = mPictureList.get(currentPosition);
                        try {
                            // The limit is the read time in milliseconds. The cast applies to
                            // getReadTime() before the multiply, so a read time of 3 gives 3000.
                            // The other controls stay disabled until onBeginOfSpeech re-enables
                            // them, and they are re-enabled here if starting throws.
                            mySpeech.startEvaluator(2, item.getPictureId(), item.getImageText(), ((int) item.getReadTime() * 1000));
                            audioCpv.setEnabled(false);
                            myPlayCpv.setEnabled(false);
                            $(R.id.submit_btn).setEnabled(false);
                        } catch (Exception e) {
                            LogUtils.e(Log.getStackTraceString(e));
                            audioCpv.setEnabled(true);
                            myPlayCpv.setEnabled(true);
                            $(R.id.submit_btn).setEnabled(true);
                        }
                    }
                }

                break;
            case R.id.my_play_cpv:          //我的配音
                isPlayingSysAudio = false;
                playAudio();
                break;
            case R.id.submit_btn:           //提交
                submit();
                break;
            case R.id.dubbing_back:         //返回
                finish();
                break;
        }
    }


    /**
     * Callbacks for the evaluator created in type 2; they lock paging for the length of a
     * recording and drive recorderCpv.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            // Re-enables the controls disabled in onClick, locks paging, and fills the ring to the
            // page limit, e.g. 3000 of 3000 for a read time of 3.
            audioCpv.setEnabled(true);
            myPlayCpv.setEnabled(true);
            $(R.id.submit_btn).setEnabled(true);
            mViewPager.setCanScroll(false);
            recorderCb.setChecked(true);
            int time = (int) mPictureList.get(currentPosition).getReadTime() * 1000;
            recorderCpv.setMaxProgress(time);
            recorderCpv.setProgress(time);
        }

        @Override
        public void onUpdate(int value) {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onProgress(int progress, int max) {
            if (!isFinishing()) {
                // The max is reset only when the evaluator reports a different one, so steady
                // reports keep the ring scale.
                if (recorderCpv.getMaxProgress() != max) {
                    recorderCpv.setMaxProgress(max);
                }
                recorderCpv.setProgress(progress);
            }
        }

        @Override
        public void onResult(SpeechResult result) {
            // Paging was locked during the recording, so currentPosition is still the recorded
            // page. The overall score, truncated to int, is stored there before the upload starts.
            mViewPager.setCanScroll(true);
            recorderCpv.setProgress(0);
            recorderCb.setChecked(false);
            mySpeech.stopEvaluator();
            mPictureList.get(currentPosition).setScore((int) result.getOverall());
            uploadAudio(currentPosition);
        }

        @Override
        public void onError(int code, String description) {
            // Restores paging, the ring and all controls, and shows the evaluator's message; no
            // score or upload happens.
            mViewPager.setCanScroll(true);
            recorderCpv.setProgress(0);
            recorderCb.setChecked(false);
            audioCpv.setEnabled(true);
            myPlayCpv.setEnabled(true);
            $(R.id.submit_btn).setEnabled(true);
            showToast(description);
        }
    };

    /**
     * 提交作品
     */
    private void submit() {
        // Refuses to run while an evaluation runs or uploads are pending, because those steps fill
        // in the scores and uploaded URLs it reads.
        if (mySpeech != null && mySpeech.isEvaluator()) {
            showToast("评测中,请稍后...");
            return;
        }
        if (mPictureList == null) return;
        List<DubbingShowSubmitBean> list = new ArrayList<>();
        double score = 0, totalScore;
        if (uploadCount > 0) {
            AlertDialog.showDialog(this, "", "正在上传音频，请稍后");
            return;
        }
        String scores = "";
        // Only pages whose local evaluator file is non-empty and whose upload stored a URL enter
        // the submission, and each entry carries the URL that setUploadAudioSuccess stored as
        // mp3FileOriginal.
        for (int i = 0; i < mPictureList.size(); i++) {
            DubbingPicItem item = mPictureList.get(i);
            score += item.getScore();
            if (!TextUtils.isEmpty(scores)) {
                scores += ",";
            }
            scores += item.getScore();

            File file = new File(mySpeech.getEvaluatorPath(item.getPictureId()));
            if (FileHelper.getFileSize(file) > 0 && !TextUtils.isEmpty(item.getMp3FileOriginal())) {
                DubbingShowSubmitBean dubbingShowSubmitBean = new DubbingShowSubmitBean();
                dubbingShowSubmitBean.setMp3File(item.getMp3FileOriginal());
                dubbingShowSubmitBean.setPictureId(item.getPictureId());
                dubbingShowSubmitBean.setPictureName(item.getPictureName());
                dubbingShowSubmitBean.setPictureFile(item.getPictureOriginalFile());
                list.add(dubbingShowSubmitBean);
            }
        }
        // With at least one recorded page the info is serialized once into dubbingInfo, marked as
        // a submit; with none the user is told to record first.
        if (list.size() > 0) {

            DubbingInfoItem infoItem = new DubbingInfoItem();
            infoItem.setSubmit(true);
            infoItem.setDubbingInfo(list);
            dubbingInfo = JSON.toJSONString(infoItem);
            totalScore = Math.ceil(score / mPictureList.size());

            // When an earlier submission exists the user must confirm the replacement; cancelling
            // sends nothing.
            if (mIsSecondSubmit) {
                ConfirmDialog.showDialog(this, "", "是否替换上一次提交的作品？", "取消", "替换", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public boolean doRightBtn() {
                        doSubmit();
                        return true;
                    }

                    @Override
                    public boolean doLeftBtn() {
                        return true;
                    }
                });
            } else {
                doSubmit();
            }
            return;
        } else {
            showToast("请先配音！");
        }
    }

    /**
     * 执行提交功能
     */
    private void doSubmit() {
        ((EcartoonActionPresenter) mPresenter).dubbingSubmit(resourceId, dubbingInfo, new BaseHttpViewListener<Boolean>() {
            // On success the button is hidden, SUBMIT_SUCCESS is returned and the screen closes.
            @Override
            public void setSuccess(@Nullable Boolean aBoolean, @Nullable List<Boolean> list, int requestCode, Object... param) {
                $(R.id.submit_btn).setVisibility(View.GONE);
                setResult(SUBMIT_SUCCESS);
                finish();
            }

            @Override
            public void setError(HttpErrorItem httpErrorItem, Object... param) {
                // On failure a retry button calls doSubmit again with the same dubbingInfo, as
                // often as the user asks.
                ConfirmDialog.showDialog(ECartoonActionActivity.this, "提交失败", httpErrorItem.getMsg(), "取消", "重试", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public boolean doRightBtn() {
                        doSubmit();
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

    /**
     * 上传指定页的评测录音
     */
    private void uploadAudio(final int position) {
        // An empty or missing file means the evaluator wrote nothing, so no upload starts and
        // uploadCount stays unchanged.
        DubbingPicItem item = mPictureList.get(position);
        File file = new File(mySpeech.getEvaluatorPath(item.getPictureId()));
        if (FileHelper.getFileSize(file) > 0) {
            // Raised before the upload starts, so submit() sees the pending upload at once.
            uploadCount++;
            item.setMp3FileOriginal("");
            OssManager.getInstance().init(BaseApp.getInstance()).ossUpload(mySpeech.getEvaluatorPath(item.getPictureId()), OssUploadItem.UPLOAD_MP3, new OssUploadListener() {
                @Override
                public void onUploadComplete(boolean success, final LinkedHashMap<String, String> successMap, final List<String> failureList) {
                    // The completion runs on the UI thread, so uploadCount and the views are
                    // changed only there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadCount--;
                            // Any failure entry discards the whole result. Otherwise each returned
                            // URL is applied to the page captured as position when the upload
                            // began, even if the user has moved on since.
                            if (failureList != null && failureList.size() > 0) {
                                showToast("上传录音失败！请重新录音！");
                            } else {
                                for (String key : successMap.keySet()) {
                                    LogUtils.e(successMap.get(key));
                                    setUploadAudioSuccess(position, successMap.get(key));
                                }
                            }
                        }
                    });
                }

                @Override
                public void onUploadProgress(long currentOffset, long totalLength, boolean oss) {

                }
            });
        } else {
            showToast("录音失败，请检查录音权限后重试");
        }
    }

    /**
     * Stores the remote URL for submission and the local file as the playback path (flag true). It
     * then shows the play controls only if that page is still on screen, and does nothing once the
     * activity is finishing.
     */
    private void setUploadAudioSuccess(int position, String url) {
        if (!isFinishing()) {
            DubbingPicItem item = mPictureList.get(position);
            item.setMp3FileOriginal(url);
            item.setUserRecordPath(true, mySpeech.getEvaluatorPath(item.getPictureId()));
            if (position == currentPosition) {
                $(R.id.play_box).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
        // Keeps the screen on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((EcartoonActionPresenter) mPresenter).queryCartoonResource(resourceId, new BaseHttpViewListener<CartoonResourceBean>() {
            @Override
            public void setSuccess(@Nullable CartoonResourceBean cartoonResourceBean, @Nullable List<CartoonResourceBean> list, int requestCode, Object... param) {
                // When the resource or its audio list is null or empty nothing more happens; only
                // the first audio resource is used.
                if (cartoonResourceBean != null && cartoonResourceBean.getAudioResList() != null && !cartoonResourceBean.getAudioResList().isEmpty()) {
                    ECartoonActionActivity.this.cartoonResourceBean = cartoonResourceBean;
                    mItem = new DubbingShowBean();
                    mItem.setResourceId(cartoonResourceBean.getAudioResList().get(0).getId());
                    mItem.setResourceAddress(cartoonResourceBean.getAudioResList().get(0).getResourceAddress());
                    mItem.setUpdateTime(cartoonResourceBean.getAudioResList().get(0).getUpdateTime());
                    // The pack folder is keyed by the first audio resource id, and the update-time
                    // check runs only when that resource has an update time.
                    saveDownLoadPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, mItem.getResourceId());
                    if (!TextUtils.isEmpty(mItem.getUpdateTime())) {
                        Common.checkUpdateTime(saveDownLoadPath, mItem.getResourceId(), mItem.getUpdateTime(), "", "ehb");
                    }
                    //判断资源文件是否已下载
                    try {
                        File dir = new File(saveDownLoadPath);
                        File[] files = dir.listFiles();
                        // An absent or empty folder starts downLoadResource, whose completion
                        // calls initData again, so the second pass finds the files and carries on
                        // below.
                        if (!dir.exists() || files == null || files.length <= 0) {//文件夹不存在或为空
                            downLoadResource();//下载图包、音频文件
                            return;
                        }

                        // The per-user recording folder is emptied on every load, so only
                        // recordings made in this session pass the file-size checks in submit(). A
                        // failed delete is only logged.
                        recorderPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, mItem.getResourceId(), GloableParams.getCurrUserId());
                        try {
                            FileHelper.deleteDirAllFile(recorderPath);
                        } catch (Exception e) {
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                        // Only type 2 has an evaluator to point at the folder.
                        if (mySpeech != null) {
                            mySpeech.setEvaluatorPath(recorderPath);
                        }

                        CartoonAudioResBean item = cartoonResourceBean.getAudioResList().get(0);
                        //将数据转换为DubbingPicItem
                        mPictureList = new ArrayList<>();
                        for (int i = 0; i < item.getVideoInfos().size(); i++) {
                            DubbingPicItem pictureItem = new DubbingPicItem();
                            pictureItem.setSysAudio(item.getVideoInfos().get(i).getAudioName());
                            pictureItem.setPictureName(item.getVideoInfos().get(i).getPictureName());
                            pictureItem.setPictureFile(item.getVideoInfos().get(i).getPictureName());
                            pictureItem.setSort(item.getVideoInfos().get(i).getSort());
                            pictureItem.setPictureId(item.getVideoInfos().get(i).getId());
                            pictureItem.setImageText(item.getVideoInfos().get(i).getTranslation());
                            pictureItem.setReadTime(item.getVideoInfos().get(i).getAudioLength());
                            pictureItem.setAudioName(item.getVideoInfos().get(i).getAudioName());
                            pictureItem.setTranslate(item.getVideoInfos().get(i).getTranslationChinese());
                            mPictureList.add(pictureItem);
                        }
                        searchUserAudioInfo();// 搜索用户上次提交的作品
                    } catch (Exception e) {
                        // Any exception while reading the folder or building items shows a dialog
                        // whose button closes the screen.
                        AlertDialog.showDialog(ECartoonActionActivity.this, "加载数据失败", e.getMessage(), new AlertDialog.OnAlertListener() {
                            @Override
                            public boolean doSureBtn() {
                                finish();
                                return true;
                            }
                        });
                    }
                }
            }

            @Override
            public void setError(HttpErrorItem httpErrorItem, Object... param) {
                // A failed query only shows the message, and no pages are built.
                showToast(httpErrorItem.getMsg());
            }
        });


    }

    /**
     * 下载资源
     */
    private void downLoadResource() {
        // The archive is saved as the resource id plus ".zip" in the zip folder, and the pack
        // lands in saveDownLoadPath.
        final String zipPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, "zip");
        DownloadDialog.showDialog(this, zipPath + mItem.getResourceId() + ".zip", saveDownLoadPath, mItem.getResourceAddress(), Common.getRealUrl(mItem.getResourceAddress()), false, new DownloadDialog.OnDownloadListener() {
            @Override
            public void downloadComplete(String folderPath, String filePath) {
                //下载完毕后，删除zip目录并重命名文件后缀，再进行数据初始化
                FileHelper.deleteFolder(zipPath);
                // Unpacked images get the ".g" suffix and audio gets ".m"; playAudio builds
                // original-audio paths with ".m" to match.
                FileHelper.renameFileSuffix(folderPath, ".jpg", ".g");
                FileHelper.renameFileSuffix(folderPath, ".png", ".g");
                FileHelper.renameFileSuffix(folderPath, ".mp3", ".m");
                // Records the update time, then re-runs initData so the pages load from the
                // unpacked folder.
                Common.addUpdateTime(mItem.getResourceId(), mItem.getUpdateTime(), "ehb");
                initData();
            }

            @Override
            public void downloadFail(String msg) {
                // A failure is only logged and a cancel does nothing, so in both cases no pages
                // are built.
                LogUtils.e(msg);
            }

            @Override
            public void downloadCancel() {
            }
        });
    }

    /**
     * 搜索用户上次提交的作品
     */
    private void searchUserAudioInfo() {
        // Only the first entry of the user audio list is read, and a repeated picture id keeps the
        // last bean. With or without an earlier submission, the pages are built afterwards.
        if (cartoonResourceBean == null || cartoonResourceBean.getUserAudioList() == null || cartoonResourceBean.getUserAudioList().isEmpty()) {
        } else {
            mIsSecondSubmit = true;
            saveDirPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, mItem.getResourceId());
            userAudioItemHashMap = new HashMap<>();
            for (int i = 0; i < cartoonResourceBean.getUserAudioList().get(0).getAudioInfos().size(); i++) {
                DubbingShowSubmitBean userAudioBean = cartoonResourceBean.getUserAudioList().get(0).getAudioInfos().get(i);
                userAudioItemHashMap.put(userAudioBean.getPictureId(), userAudioBean);
            }
        }
        setFragmentView();
    }

    /**
     * 设置fragment页面
     */
    private void setFragmentView() {
        fragments = new ArrayList<>();
        for (int i = 0; i < mPictureList.size(); i++) {
            // Pages from an earlier submission get its stored mp3File as their record path (flag
            // false), so their play controls show and play that file.
            if (userAudioItemHashMap != null && userAudioItemHashMap.containsKey(mPictureList.get(i).getPictureId())) {
                mPictureList.get(i).setUserRecordPath(false, userAudioItemHashMap.get(mPictureList.get(i).getPictureId()).getMp3File());
            }
            fragments.add(DubbingFragment.newFragment(i, mPictureList.get(i), saveDownLoadPath));
        }
        // setCurrentItem(0) on a pager already at item 0 raises no onPageSelected, so
        // setPageCursor(0) is called directly to set up the first page.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        fragments.get(0).setUserVisibleHint(true);
        mViewPager.setCurrentItem(0);
        setPageCursor(0);
    }

    /**
     * Only page selection matters; it hands the new index to setPageCursor.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageCursor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void setPageCursor(int position) {
        // 位置未变化时不做处理
        if (currentPosition != position) {
            // The pending auto-advance and any playback belong to the old page, so they are
            // cancelled before the switch.
            if (mAutoNextPagerTimer != null) {
                mAutoNextPagerTimer.cancel();
            }
            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }
            // The visibility hint moves from the old fragment to the new one; at -1 there is no
            // old page.
            if (currentPosition != -1) {
                fragments.get(currentPosition).setUserVisibleHint(false);
            }
            currentPosition = position;
            fragments.get(currentPosition).setUserVisibleHint(true);
            // In type 2 the submit button appears only on the last page, e.g. index 4 of 5 pages.
            if (mType == 2) {
                if (currentPosition == fragments.size() - 1) {
                    $(R.id.submit_btn).setVisibility(View.VISIBLE);
                } else {
                    $(R.id.submit_btn).setVisibility(View.GONE);
                }
            }
            // Types 1 and 2 show the own-playback controls only when the page has a record path,
            // local or from an earlier submission.
            if (mPictureList != null && mType != 0) {
                if (TextUtils.isEmpty(mPictureList.get(currentPosition).getUserRecordPath())) {
                    $(R.id.play_box).setVisibility(View.INVISIBLE);
                } else {
                    $(R.id.play_box).setVisibility(View.VISIBLE);
                }
            }
            // A page without audio makes playAudio schedule the next page, so autoplay with
            // evenread walks through such pages.
            if (isAutoPlay) {
                playAudio();
            }
        }
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        // Playback is blocked during an evaluation. The player is created on first use and reused
        // afterwards.
        if (mySpeech != null && mySpeech.isEvaluator()) {
            showToast("评测中,请稍后...");
            return;
        }
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
            mAudioPlayer.setCallBackinterval(100);
        }
        String path = "";
        // Guards against calls before the pages exist or with an index outside the list.
        if (mPictureList == null) return;
        if (currentPosition < 0) return;
        if (mPictureList.size() <= currentPosition) return;
        if (mPictureList.get(currentPosition) == null) return;
        DubbingPicItem item = mPictureList.get(currentPosition);
        // Original audio resolves to saveDownLoadPath, the name passed through
        // Utils.getFileNameNoEx, and ".m". A page without audio name, or without own recording in
        // the else branch, schedules the next page instead of playing.
        if (isPlayingSysAudio) { // 原音
            if (TextUtils.isEmpty(item.getAudioName())) {
                autoNextPage();
                return;
            }
            path = saveDownLoadPath + Utils.getFileNameNoEx(item.getAudioName()) + ".m";
        } else {
            if (TextUtils.isEmpty(item.getUserRecordPath())) {
                autoNextPage();
                return;
            }
            path = item.getUserRecordPath();
        }
        // Pressing the same source again toggles pause and resume. Another path stops the old one
        // and starts the new one, and a fresh player just starts.
        if (TextUtils.isEmpty(mAudioPlayer.getPlayPath())) {
            mAudioPlayer.setPath(path);
            mAudioPlayer.play();
        } else if (mAudioPlayer.getPlayPath().equals(path)) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                mAudioPlayer.play();
            }
        } else {
            mAudioPlayer.stop();
            mAudioPlayer.setPath(path);
            mAudioPlayer.play();
        }
    }

    CountDownTimer mAutoNextPagerTimer;

    /**
     * Moves on 3 seconds later, only when evenread is on; a pending timer is cancelled first, so
     * at most one is scheduled. On the last page currentPosition + 1 is past the end, and
     * ViewPager keeps the current item.
     */
    private void autoNextPage() {
        if (mAutoNextPagerTimer != null) {
            mAutoNextPagerTimer.cancel();
        }
        if (isEvenread) {
            mAutoNextPagerTimer = new CountDownTimer(3000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!isFinishing() && mViewPager != null)
                        mViewPager.setCurrentItem(currentPosition + 1, true);
                }
            }.start();
        }
    }

    /**
     * Every event is routed to the original-audio or own-audio controls by the value of
     * isPlayingSysAudio when it arrives. Each branch checks isFinishing and the player, because
     * events can arrive after the activity starts closing.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {


        @Override
        public void audioPlayerError(int what, int extra, Object... obj) {

        }

        @Override
        public void audioPlayerUpdate(int event, Object... obj) {
            switch (event) {
                // Sets the ring scale from the player duration.
                case 0:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if (isPlayingSysAudio) {
                            audioCpv.setMaxProgress(((int) mAudioPlayer.getDuration()));
                        } else {
                            myPlayCpv.setMaxProgress(((int) mAudioPlayer.getDuration()));
                        }
                    }
                    break;
                // Clears the controls, and with both autoplay and evenread on moves the pager to
                // the next page.
                case 5:     //播放结束，下一页
                    if (!isFinishing() && mAudioPlayer != null) {
                        if (isPlayingSysAudio) {
                            audioCb.setChecked(false);
                            audioCpv.setProgress(0);
                        } else {
                            myPlayCb.setChecked(false);
                            myPlayCpv.setProgress(0);
                        }
                        if (isAutoPlay && isEvenread) {
                            if (mViewPager != null) {
                                mViewPager.setCurrentItem(currentPosition + 1, true);
                            }
                        }
                    }
                    break;
                // Copies the player position into the ring.
                case 6:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if (isPlayingSysAudio) {
                            audioCpv.setProgress((int) mAudioPlayer.getProgress());
                        } else {
                            myPlayCpv.setProgress((int) mAudioPlayer.getProgress());
                        }
                    }
                    break;
                // Unchecks the box but keeps the ring position.
                case 3:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if (isPlayingSysAudio) {
                            audioCb.setChecked(false);
                        } else {
                            myPlayCb.setChecked(false);
                        }
                    }
                    break;
                // Sets the ring scale and checks the box.
                case 2:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if (isPlayingSysAudio) {
                            audioCpv.setMaxProgress(((int) mAudioPlayer.getDuration()));
                            audioCb.setChecked(true);
                        } else {
                            myPlayCpv.setMaxProgress(((int) mAudioPlayer.getDuration()));
                            myPlayCb.setChecked(true);
                        }
                    }
                    break;
                // Unchecks the box and empties the ring.
                case 4:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if (isPlayingSysAudio) {
                            audioCb.setChecked(false);
                            audioCpv.setProgress(0);
                        } else {
                            myPlayCb.setChecked(false);
                            myPlayCpv.setProgress(0);
                        }
                    }
                    break;

            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... obj) {

        }
    };

    @Override
    protected void onDestroy() {
        // Detaches the upload and download listeners, then releases the player, the evaluator and
        // the pending page timer before the base class tears down.
        OssManager.getInstance().removeUploadListener();

        DownloadManager.getImpl().pauseAll(5);
        DownloadManager.getImpl().removeUpdater(downloadStatusUpdater);

        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        if (mAutoNextPagerTimer != null) {
            mAutoNextPagerTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean isShowTranslate() {
        // Reports the translate checkbox state through IDubbingActionView.
        return isTranslate;
    }

    /**
     * Applies download events to the item of the page named in the task tag, and ignores them
     * before the pages exist or while finishing.
     */
    private DownloadManager.DownloadStatusUpdater downloadStatusUpdater = new DownloadManager.DownloadStatusUpdater() {
        @Override
        public void update(DownloadManager.DownloadTaskInfo downloadTaskInfo, int serviceState) {
            if (downloadTaskInfo == null || isFinishing()) return;
            if (fragments == null) return;
            int position = -1;
            try {
                // The tag must be an Object[] whose first element is an Integer page index. Any
                // other tag, an empty array or an exception leaves the update ignored.
                Object obj = DownloadManager.getTag(downloadTaskInfo);
                if (obj instanceof Object[]) {
                    Object[] objects = (Object[]) obj;
                    if (objects.length == 0) return;
                    Object position1 = objects[0];
                    if (position1 instanceof Integer) {
                        position = ((int) position1);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(Log.getStackTraceString(e));
                return;
            }
            if (position == -1) return;
            if (fragments.size() < position) return;
            if (!(fragments.get(position) instanceof DubbingFragment)) return;
            DubbingFragment fragment = (DubbingFragment) fragments.get(position);
            // State 4 copies the current length as progress and state 2 marks downloading with the
            // total length as max. State 7 clears downloading, state 8 clears it and zeroes both
            // values, and states 9 and 10 also log the cause first.
            switch (serviceState) {
                case 4:
                    fragment.getDubbingActionItem().setDownloadProgress((int) downloadTaskInfo.getCurrentLength());
                    break;
                case 2:
                    fragment.getDubbingActionItem().setDownloading(true);
                    fragment.getDubbingActionItem().setDownloadMaxProgress((int) downloadTaskInfo.getTotalLength());
                    break;
                case 7:
                    fragment.getDubbingActionItem().setDownloading(false);
                    break;
                case 8:
                    fragment.getDubbingActionItem().setDownloading(false);
                    fragment.getDubbingActionItem().setDownloadMaxProgress(0);
                    fragment.getDubbingActionItem().setDownloadProgress(0);
                    break;
                case 9:
                case 10:
                    LogUtils.e(Log.getStackTraceString(downloadTaskInfo.getRealCause()));
                    fragment.getDubbingActionItem().setDownloading(false);
                    fragment.getDubbingActionItem().setDownloadMaxProgress(0);
                    fragment.getDubbingActionItem().setDownloadProgress(0);
                    break;
            }
        }

        @Override
        public void blockComplete(DownloadManager.DownloadTaskInfo downloadTaskInfo, int blockIndex) {

        }
    };
}
