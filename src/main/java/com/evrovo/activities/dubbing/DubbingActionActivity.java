/*
 * Walks a learner through a set of pictures in a pager, playing each picture's reference audio or
 * the learner's own recording, and for type 2 recording and scoring the learner's reading of each
 * picture, then uploading the take and submitting the whole set. initView reads the intent and
 * sets up controls for the type. initData makes sure the resource folder is downloaded, fetches
 * the picture list, then fetches any earlier submission, and only then builds one page per
 * picture. setPageCursor is the single place that reacts to a page change: it stops playback,
 * updates button visibility and may auto-play. The index currentPosition, the shared mPictureList
 * and the flag isPlayingSysAudio tie the player, recorder and upload callbacks to the page being
 * shown, while uploadCount holds back submit until every upload has reported back.
 */
package com.evrovo.activities.dubbing;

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
import com.evrovo.activities.R;
import com.evrovo.activities.dubbing.dialog.TakePartInfoDialog;
import com.evrovo.activities.dubbing.model.DubbingShowPresenter;
import com.evrovo.activities.dubbing.model.IDubbingActionView;
import com.evrovo.activities.dubbing.model.bean.DubbingInfoItem;
import com.evrovo.activities.dubbing.model.bean.DubbingPicItem;
import com.evrovo.activities.dubbing.model.bean.DubbingShowBean;
import com.evrovo.activities.dubbing.model.bean.DubbingShowSubmitBean;
import com.evrovo.activities.dubbing.model.bean.DubbingSubmitItem;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.crash.Umeng;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements IDubbingActionView so the translation toggle state can be read through
 * isShowTranslate; the presenter is built by hand in initView before initData uses it.
 */
public class DubbingActionActivity extends BaseActivity<DubbingShowPresenter> implements IDubbingActionView {


    /**
     * Scrolling is turned off with setCanScroll while a recording is running, so the page and
     * currentPosition cannot change under the evaluator.
     */
    NoScrollViewPager mViewPager ;
    /**
     * One page per picture, in the same order as mPictureList, so an index means the same picture
     * in both lists; it stays null until setFragmentView runs.
     */
    ArrayList<Fragment> fragments ;
    /**
     * Made on the first playAudio call and shared by reference audio and the learner's playback;
     * released and nulled in onDestroy.
     */
    AudioPlayer mAudioPlayer ;
    /**
     * Only created for type 2, so every recording-related path checks it for null first.
     */
    MySpeech mySpeech ;
    /**
     * Rings for reference audio, the recording countdown and the learner's playback, in that
     * order; each has a matching check box below.
     */
    CircleProgressView audioCpv, recorderCpv, myPlayCpv ;
    CheckBox audioCb, recorderCb, myPlayCb ;
    String saveDownLoadPath, recorderPath;
    /**
     * Submission JSON built in submit; the replace dialog's callback reads it from here rather
     * than from a local variable.
     */
    String dubbingInfo ;
    /**
     * Pictures from the server, indexed like fragments and currentPosition; setFragmentView and
     * the upload and score callbacks write recording paths and scores into these items.
     */
    List<DubbingPicItem> mPictureList ;
    /**
     * Item from the intent; supplies the resource id, update time, download address, statistics id
     * and the stored participant details.
     */
    DubbingShowBean mItem ;

    /**
     * Taken from the "type" extra, 0 when missing; only 0, 1 and 2 get their own setup in
     * initView.
     */
    int mType ;
    String saveDirPath ;

    /**
     * Maps picture id to the entry of an earlier submission; stays null when none was found, and
     * setFragmentView treats null as "no earlier recordings".
     */
    private HashMap<String, DubbingShowSubmitBean> userAudioItemHashMap ;

    /**
     * Single pending 3-second advance timer; a new one always cancels the old one first.
     */
    CountDownTimer mAutoNextPagerTimer ;

    /**
     * Chooses which file playAudio picks (reference when true, learner's recording when false) and
     * which ring and check box the player listener updates.
     */
    boolean isPlayingSysAudio = true ;
    /**
     * Count of uploads in flight: raised before each upload starts, lowered in its completion
     * callback; submit refuses to run while it is above zero.
     */
    int uploadCount ;
    /**
     * When true, every page change starts playback at once; set for types 0 and 1 only.
     */
    boolean isAutoPlay = false ;
    /**
     * Mirrors the continuous-reading check box; autoNextPage and the playback-finished handler
     * advance the pager only when it is set.
     */
    boolean isEvenread = false ;
    boolean isTranslate = false ;
    /**
     * Set once the server returns an earlier submission; submit then offers to replace it instead
     * of opening the participant dialog.
     */
    boolean mIsSecondSubmit ;
    /**
     * Starts at -1 so that the first setPageCursor(0) counts as a change and runs its full setup.
     */
    int currentPosition = -1 ;


    /**
     * Packs the item and type under the same keys initView reads back.
     */
    public static Intent newIntent(Context context, DubbingShowBean item, int type){
        Intent intent = new Intent(context, DubbingActionActivity.class) ;
        Bundle bundle = new Bundle() ;
        bundle.putParcelable("item", item);
        bundle.putInt("type", type) ;
        intent.putExtras(bundle) ;
        return intent ;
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

        // Sends an analytics click event each time the screen is set up.
        Umeng.reportUmengOnClick(this, Umeng.UmengEventModule.dubbingShow, "dubbingAction", "dubbingAction", "dubbingAction");

        mType = getIntent().getIntExtra("type" , 0) ;
        mItem = getIntent().getParcelableExtra("item") ;

        mPresenter = new DubbingShowPresenter(this) ;

        $(R.id.dubbing_back).setOnClickListener(this);

        mViewPager = ($(R.id.viewPager)) ;
        audioCpv = ($(R.id.audio_cpv)) ;
        recorderCpv = ($(R.id.recorder_cpv)) ;
        myPlayCpv = ($(R.id.my_play_cpv)) ;
        audioCb = ($(R.id.audio_cb)) ;
        recorderCb = ($(R.id.recorder_cb)) ;
        myPlayCb = ($(R.id.my_play_cb)) ;
        audioCpv.setOnClickListener(this);
        recorderCpv.setOnClickListener(this);
        myPlayCpv.setOnClickListener(this);
        $(R.id.submit_btn).setOnClickListener(this);

        audioCpv.setProgress(0);
        recorderCpv.setProgress(0);
        myPlayCpv.setProgress(0);

        // Only stores the flag; the value takes effect when autoNextPage or the playback-finished
        // handler next checks it.
        getCheckBox(R.id.dubbing_evenread).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isEvenread != isChecked){
                    isEvenread = isChecked ;
                }
            }
        });

        getCheckBox(R.id.dubbing_translate).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isTranslate != isChecked){
                    isTranslate = isChecked ;

                    // Before the pages exist fragments is null, so an early toggle only stores the
                    // flag; otherwise the current page is told to show its translation.
                    if(fragments != null && fragments.size() > currentPosition && fragments.get(currentPosition) instanceof DubbingFragment){
                        ((DubbingFragment)fragments.get(currentPosition)).showTranslate();
                    }
                }
            }
        });

        audioCpv.setProgressColor(ContextCompat.getColor(this, R.color.green5));
        recorderCpv.setProgressColor(ContextCompat.getColor(this, R.color.green5));
        myPlayCpv.setProgressColor(ContextCompat.getColor(this, R.color.green5));

        // Type 0 auto-plays reference audio with continuous reading on and no recorder or playback
        // box; type 1 auto-plays the learner's recordings and hides the audio editor; type 2
        // creates the evaluator, shows the recorder and hides the continuous-reading toggle,
        // leaving auto-play off.
        switch (mType){
            case 0 :
                isAutoPlay = true ;
                isPlayingSysAudio = true ;
                // Checking the box fires the listener above, which is what sets isEvenread to
                // true.
                getCheckBox(R.id.dubbing_evenread).setChecked(true);
                $(R.id.recorder_box).setVisibility(View.GONE);
                $(R.id.play_box).setVisibility(View.GONE);
                break ;
            case 1 :
                isAutoPlay = true ;
                isPlayingSysAudio = false ;
                $(R.id.dubbing_edit_audio).setVisibility(View.GONE);
                getCheckBox(R.id.dubbing_evenread).setChecked(true);
                $(R.id.play_box).setVisibility(View.VISIBLE);
                break ;
            case 2 :
                $(R.id.dubbing_evenread).setVisibility(View.GONE);
                $(R.id.recorder_box).setVisibility(View.VISIBLE);
                mySpeech = new MySpeech(this) ;
                mySpeech.setSpeechListener(speechListener) ;
                break ;
        }

        // Page download progress arrives through this updater; it is removed again in onDestroy.
        DownloadManager.getImpl().addUpdater(downloadStatusUpdater);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dubbing_back){
            finish();
        }else if(v.getId() == R.id.audio_cpv){
            isPlayingSysAudio = true ;
            playAudio();
        }else if(v.getId() == R.id.recorder_cpv){

            // Pauses any playback first so it does not sound over the recording.
            if(mAudioPlayer != null && mAudioPlayer.isPlaying()){
                mAudioPlayer.pause();
            }

            if (mPictureList == null) {
                return;
            }
            // Without an evaluator (types 0 and 1) the recorder button does nothing beyond pausing
            // playback.
            if (mySpeech != null) {
                // A running evaluation is stopped before a new one starts, so only one take is in
                // progress.
                if (mySpeech.isEvaluator()) {
                   mySpeech.stopEvaluator();
                }

                DubbingPicItem item = mPictureList.get(currentPosition);
                try {
                    // The picture id names the take, and getEvaluatorPath later finds the recorded
                    // file by the same id; the picture's read time times 1000 is passed as the
                    // limit.
                    mySpeech.startEvaluator(2, item.getPictureId(), item.getImageText(), (int) item.getReadTime() * 1000);
                    // Other controls stay disabled until onBeginOfSpeech or onError re-enables
                    // them, or right away if starting throws below.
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
        }else if(v.getId() == R.id.my_play_cpv){
            isPlayingSysAudio = false ;
            playAudio();
        }else if(v.getId() == R.id.submit_btn){
            submit() ;
        }
    }

    /**
     * Builds the submission from every picture that has a recorded file, works out the machine
     * score, then either replaces an earlier entry or opens the participant dialog; success in
     * both paths returns result 10 and closes.
     */
    private void submit() {
        // An evaluation in progress would leave the current picture without its final score and
        // upload, so submit waits.
        if (mySpeech != null && mySpeech.isEvaluator()) {
            showToast("评测中,请稍后...");
            return;
        }
        if(mPictureList != null){

            List<DubbingShowSubmitBean> dubbingInfoBean = new ArrayList<>() ;
            // Uploads still in flight would leave their pictures without the remote mp3 address,
            // so submit is blocked until uploadCount falls to zero.
            if(uploadCount > 0) {
                AlertDialog.showDialog(this, "", "正在上传音频，请稍后");
                return;
            }

            double total = 0 ;
            String scoreStr = "" ;  //每一张图片的得分

            // Every picture adds its score to the total and to the comma-joined score list in
            // picture order, whether or not it was recorded.
            for(int i = 0 ; i < mPictureList.size() ; i++){
                DubbingPicItem item = mPictureList.get(i) ;
                total += item.getScore() ;
                if(!TextUtils.isEmpty(scoreStr)) scoreStr += "," ;
                scoreStr += item.getScore() ;

                // Only pictures whose local recording file is non-empty go into the submission;
                // their mp3 field is the remote address stored by setUploadAudioSuccess.
                if(FileHelper.getFileSize(new File(mySpeech.getEvaluatorPath(item.getPictureId()))) > 0) {
                    DubbingShowSubmitBean bean = new DubbingShowSubmitBean() ;
                    bean.setMp3File(item.getMp3FileOriginal());
                    bean.setPictureId(item.getPictureId());
                    bean.setPictureName(item.getPictureName());
                    bean.setPictureFile(item.getPictureOriginalFile());
                    dubbingInfoBean.add(bean) ;
                }
            }

            if(dubbingInfoBean.size() > 0) {
                DubbingInfoItem submitItem = new DubbingInfoItem() ;
                submitItem.setSubmit(true);
                submitItem.setDubbingInfo(dubbingInfoBean);
                dubbingInfo = JSON.toJSONString(submitItem) ;

                // The average is taken over all pictures and rounded up: scores 80, 90 and 75 give
                // 245 / 3 = 81.67, sent as 82.
                int machineScore = (int) Math.ceil(total / mPictureList.size());
                LogUtils.e(machineScore + " -- " + " " + scoreStr);

                // Replacing reuses the participant details stored on mItem from the earlier entry
                // instead of asking again.
                if(mIsSecondSubmit) {
                    // Copied into an effectively final local so the dialog's inner class can read
                    // it.
                    String finalScoreStr = scoreStr;
                    ConfirmDialog.showDialog(this, "", "是否替换上一次提交的参赛作品？", "取消", "替换", new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public boolean doRightBtn() {
                            DubbingShowBean.DubbingUserBean dubbingUserBean = mItem.getDubbingUserBean() ;
                            DubbingSubmitItem infoItem = new DubbingSubmitItem();
                            infoItem.setId(dubbingUserBean.getId());
                            infoItem.setName(dubbingUserBean.getName());
                            infoItem.setAddress(dubbingUserBean.getAddress());
                            infoItem.setDubbingInfo(dubbingInfo);
                            infoItem.setPhone(dubbingUserBean.getPhone());
                            infoItem.setTeacher(dubbingUserBean.getTeacher());
                            infoItem.setSchool(dubbingUserBean.getSchool());
                            infoItem.setGuidePhone(dubbingUserBean.getGuidePhone());
                            infoItem.setMachineScore(machineScore);
                            infoItem.setTotalScore(finalScoreStr);

                            mPresenter.submitStatistics(infoItem, new BaseHttpViewListener<Boolean>() {
                                @Override
                                public void setSuccess(@Nullable Boolean item, @Nullable List<Boolean> rows, int error, Object... obj) {
                                    $(R.id.submit_btn).setVisibility(View.GONE);
                                    // Result code 10 tells the launching screen that a submission
                                    // went through; the error callback shows the server message.
                                    setResult(10);
                                    finish();
                                }

                                @Override
                                public void setError(HttpErrorItem item, Object... obj) {
                                    showToast(item.getMsg());
                                }
                            });
                            return true ;
                        }

                        @Override
                        public boolean doLeftBtn() {

                            return true ;
                        }
                    });
                }else {
                    // First-time submit: the dialog gets the statistics id, JSON, machine score
                    // and score list, and calls back only on success.
                    TakePartInfoDialog.showDialog(this, mItem.getStatisticsId(), dubbingInfo, machineScore, scoreStr, new TakePartInfoDialog.TakePartInfoListener() {

                        @Override
                        public void onSubmitSuccess() {
                            setResult(10);
                            finish();
                        }
                    });
                }

                LogUtils.e(dubbingInfo);
            }else {
                showToast("请先配音！");
            }
        }
    }

    /**
     * Uploads the evaluator's file for the picture at position; the callback stores the remote
     * address through setUploadAudioSuccess or shows a retry message.
     */
    private void uploadAudio(final int position){
        DubbingPicItem item = mPictureList.get(position) ;

        // An empty or missing file means nothing was recorded, so no upload starts and uploadCount
        // stays unchanged.
        if(FileHelper.getFileSize(new File(mySpeech.getEvaluatorPath(item.getPictureId()))) > 0) {
            uploadCount++;
            OssManager.getInstance().init(BaseApp.getInstance()).ossUpload(mySpeech.getEvaluatorPath(item.getPictureId()), OssUploadItem.UPLOAD_MP3, new OssUploadListener() {
                @Override
                public void onUploadProgress(long currentSize, long totalSize, boolean isCancel) {

                }

                @Override
                public void onUploadComplete(boolean isSuccess, LinkedHashMap<String, String> resultLinkedHashMap, List<String> fileNameList) {
                    // The completion callback may arrive off the main thread; the counter and
                    // views are touched only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadCount--;
                            // A non-empty fileNameList is taken as failed files; the local take is
                            // removed so submit leaves this picture out until it is recorded again.
                            if (fileNameList != null && fileNameList.size() > 0) {
                                new File(mySpeech.getEvaluatorPath(item.getPictureId())).delete();
                                showToast("上传录音失败！请重新录音！");
                            } else {
                                // Each result value is stored in turn, so with several entries the
                                // last one is kept on the item.
                                for (String key : resultLinkedHashMap.keySet()) {
                                    LogUtils.e(resultLinkedHashMap.get(key));
                                    setUploadAudioSuccess(position, resultLinkedHashMap.get(key));
                                }
                            }
                        }
                    });
                }
            });
        }else {
            showToast("录音失败，请检查录音权限后重试");
        }
    }

    /**
     * Stores the remote address for submit and the local file for playback; skipped once the
     * screen is closing, as the upload can finish after the user leaves.
     */
    private void setUploadAudioSuccess(int position, String url){
        if(!isFinishing()){
            DubbingPicItem item = mPictureList.get(position) ;
            item.setMp3FileOriginal(url);
            item.setUserRecordPath(true, mySpeech.getEvaluatorPath(item.getPictureId()));

            // The playback box is shown only if the learner is still on this picture; otherwise
            // setPageCursor shows it later from the stored path.
            if(position == currentPosition){
                $(R.id.play_box).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also the re-entry point for every retry button and for a finished download, so each step
     * below must cope with being run again.
     */
    @Override
    protected void initData() {

        //亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Folder for this resource's unpacked files, keyed by resource id.
        saveDownLoadPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, new String[]{mItem.getResourceId()});
        if(!TextUtils.isEmpty(mItem.getUpdateTime())){
            // Passes the item's update time for this folder only when the item has one;
            // downLoadResource records the time after a fresh download.
            Common.checkUpdateTime(saveDownLoadPath, mItem.getResourceId(), mItem.getUpdateTime(), "", "hb");
        }

        try {
            File file = new File(saveDownLoadPath);
            File[] files = file.listFiles();
            // A non-empty folder counts as downloaded; otherwise downLoadResource fetches it and
            // calls initData again.
            if (file.exists() && files != null && files.length > 0) {
                // Per-user recording folder under the resource; it is emptied on every load so
                // takes from an earlier visit do not carry over.
                recorderPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, new String[]{mItem.getResourceId(), GloableParams.getCurrUserId()});
                try {
                    FileHelper.deleteDirAllFile(recorderPath);
                }catch (Exception e){
                    LogUtils.e(Log.getStackTraceString(e));
                }
                // Only type 2 has an evaluator to point at this folder.
                if(mySpeech != null){
                    mySpeech.setEvaluatorPath(recorderPath);
                }

                mPresenter.dubbingGetPictureList(mItem.getResourceId(), new BaseHttpViewListener<DubbingPicItem>() {
                    @Override
                    public void setSuccess(@Nullable DubbingPicItem item, @Nullable List<DubbingPicItem> list, int errorCode, Object... obj) {
                        // An empty list leaves no page to build, since setFragmentView needs at
                        // least one picture; the user can retry or leave.
                        if(list == null || list.isEmpty()){
                            ConfirmDialog.showDialog(DubbingActionActivity.this, "0", "无配音图片", "退出", "重试", new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public boolean doRightBtn() {
                                    initData();
                                    return true ;
                                }

                                @Override
                                public boolean doLeftBtn() {
                                    finish();
                                    return true ;
                                }
                            });
                        }else {
                            // Pages are built only after the earlier-submission lookup, so
                            // recorded paths can be attached first.
                            mPictureList = list;
                            searchUserAudioInfo() ;
                        }
                    }

                    @Override
                    public void setError(HttpErrorItem item, Object... obj) {
                        ConfirmDialog.showDialog(DubbingActionActivity.this, "加载数据失败", item.getMsg(), "退出", "重试", new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public boolean doRightBtn() {
                                initData();
                                return true ;
                            }

                            @Override
                            public boolean doLeftBtn() {
                                finish();
                                return true ;
                            }
                        });
                    }
                });
            } else {   //下载资源
                downLoadResource();
            }
        }catch (Exception e){
            AlertDialog.showDialog(this, "加载数据失败", e.getMessage(), new AlertDialog.OnAlertListener() {
                @Override
                public boolean doSureBtn() {
                    finish();
                    return true ;
                }
            });
        }
    }

    /**
     * Downloads the resource into the save folder through a dialog; on completion it removes the
     * zip folder and the listed file types, records the update time and reruns initData, which now
     * finds the folder non-empty.
     */
    private void downLoadResource(){
        final String zipPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, new String[]{"zip"});

        DownloadDialog.showDialog(this, zipPath + mItem.getResourceId(), saveDownLoadPath, mItem.getResourceAddress(), Common.getRealUrl(mItem.getResourceAddress() ), false,  new DownloadDialog.OnDownloadListener() {
            @Override
            public void downloadComplete(String path, String fileName) {
                FileHelper.deleteFolder(zipPath);
                FileHelper.deleteFileSuffix(path, ".jpg");
                FileHelper.deleteFileSuffix(path, ".mp3");
                Common.addUpdateTime(mItem.getResourceId(), mItem.getUpdateTime(), "hb");
                initData();
            }

            @Override
            public void downloadCancel() {

            }

            @Override
            public void downloadFail(String error) {
                LogUtils.e(error);
            }
        });
    }

    /**
     * Maps download events to pages: the task tag's first element, when an Integer, is the page
     * index whose item gets the download state.
     */
    private DownloadManager.DownloadStatusUpdater downloadStatusUpdater = new DownloadManager.DownloadStatusUpdater() {
        @Override
        public void update(DownloadManager.DownloadTaskInfo task, int status) {
            if(task == null || isFinishing()){
                return ;
            }

            // Events that arrive before the pages are built are dropped.
            if(fragments == null) return ;

            int index = - 1 ;

            try {
                Object taskTag = DownloadManager.getTag(task);
                if (taskTag instanceof Object[]) {
                    Object[] strings = (Object[]) taskTag;
                    if (strings.length == 0) {
                        return;
                    }
                    if (strings[0] instanceof Integer) {
                        index = (int) strings[0];
                    }
                }
            }catch (Exception e){
                LogUtils.e(Log.getStackTraceString(e));
                return ;
            }

            if(index != -1 && fragments.size() >= index) {
                if (fragments.get(index) instanceof DubbingFragment) {
                    DubbingFragment fragment = (DubbingFragment) fragments.get(index);
                    // Status 2 marks downloading and sets the maximum to the total length, 4 sets
                    // progress to the current length, 7 only clears the flag, 8 clears it and
                    // zeroes both values, and 9 and 10 also log the cause.
                    switch (status) {
                        case 2:
                            fragment.getDubbingActionItem().setDownloading(true);
                            fragment.getDubbingActionItem().setDownloadMaxProgress((int) task.getTotalLength());
                            break;
                        case 4:
                            fragment.getDubbingActionItem().setDownloadProgress((int) task.getCurrentLength());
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
                            LogUtils.e(Log.getStackTraceString(task.getRealCause()));
                            fragment.getDubbingActionItem().setDownloading(false);
                            fragment.getDubbingActionItem().setDownloadMaxProgress(0);
                            fragment.getDubbingActionItem().setDownloadProgress(0);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void blockComplete(DownloadManager.DownloadTaskInfo task, int errorCode) {

        }

    };

    /**
     * Looks up an earlier submission for this statistics id; any success, with or without an item,
     * moves on to setFragmentView, and without a statistics id it goes there directly.
     */
    private void searchUserAudioInfo() {
        if(mItem != null && !TextUtils.isEmpty(mItem.getStatisticsId())) {
            mPresenter.getUserActivityDubbing(mItem.getStatisticsId(), new BaseHttpViewListener<DubbingInfoItem>() {
                @Override
                public void setSuccess(@Nullable DubbingInfoItem item, @Nullable List<DubbingInfoItem> rows, int errorCode, Object... obj) {
                    if (item != null) {
                        // From here on submit takes the replace path.
                        mIsSecondSubmit = true ;
                        saveDirPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, new String[]{mItem.getResourceId()});
                        userAudioItemHashMap = new HashMap<>();
                        for (int i = 0; i < item.getDubbingInfo().size(); i++) {
                            DubbingShowSubmitBean dubbingShowSubmitItem = item.getDubbingInfo().get(i);
                            // A picture id listed twice keeps its last entry, since put
                            // overwrites.
                            userAudioItemHashMap.put(dubbingShowSubmitItem.getPictureId(), dubbingShowSubmitItem);
                        }
                    }

                    setFragmentView();
                }

                @Override
                public void setError(HttpErrorItem item, Object... obj) {
                    ConfirmDialog.showDialog(DubbingActionActivity.this, "获取配音数据失败", item.getMsg(), "退出", "重试", new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public boolean doRightBtn() {
                            initData();
                            return true;
                        }

                        @Override
                        public boolean doLeftBtn() {
                            finish();
                            return true;
                        }
                    });
                }
            });
        }else {
            setFragmentView();
        }
    }

    /**
     * Builds one page per picture, attaching the earlier submission's mp3 address as the learner's
     * record so type 1 can play it and the playback box shows.
     */
    private void setFragmentView() {
        fragments = new ArrayList<>() ;
        for(int i = 0 ; i < mPictureList.size() ; i++) {

            if(userAudioItemHashMap != null && userAudioItemHashMap.containsKey(mPictureList.get(i).getPictureId())){
                mPictureList.get(i).setUserRecordPath(false, userAudioItemHashMap.get(mPictureList.get(i).getPictureId()).getMp3File());
            }

            fragments.add(DubbingFragment.newFragment(i, mPictureList.get(i), saveDownLoadPath));
        }

        // Registering the listener only after the adapter means the first page is set up below,
        // not through the listener.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        // ViewPager does not report the initial item 0 as a selection, so page 0 is made visible
        // and setPageCursor(0) is called by hand; currentPosition is still -1, so it runs fully.
        fragments.get(0).setUserVisibleHint(true);
        mViewPager.setCurrentItem(0);
        setPageCursor(0);
    }

    @Override
    public boolean isShowTranslate() {
        return isTranslate;
    }

    /**
     * Forwards only page selections; scrolling and state changes are ignored.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageCursor(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Switches all per-page state to position; a repeat call for the same position does nothing,
     * so playback is not restarted by a redundant selection.
     */
    private void setPageCursor(int position){
        if(currentPosition != position) {
            // Pending auto-advance and playback belong to the old page, so both are stopped before
            // the index moves.
            if (mAutoNextPagerTimer != null) {
                mAutoNextPagerTimer.cancel();
            }

            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }
            if (currentPosition != -1) {
                fragments.get(currentPosition).setUserVisibleHint(false);
            }
            currentPosition = position;
            fragments.get(currentPosition).setUserVisibleHint(true);

            // For type 2 the submit button is only shown on the last picture.
            if(mType == 2){
                if(currentPosition == fragments.size() - 1){
                    $(R.id.submit_btn).setVisibility(View.VISIBLE);
                }else {
                    $(R.id.submit_btn).setVisibility(View.GONE);
                }
            }

            // INVISIBLE keeps the playback box's space in the layout while the page has no
            // recording, unlike the GONE used for type 0.
            if(mPictureList != null && mType != 0){
                if(TextUtils.isEmpty(mPictureList.get(currentPosition).getUserRecordPath())){
                    $(R.id.play_box).setVisibility(View.INVISIBLE);
                }else {
                    $(R.id.play_box).setVisibility(View.VISIBLE);
                }
            }

            if(isAutoPlay){
                playAudio();
            }
        }
    }

    /**
     * Plays or toggles the current page's audio: reference audio when isPlayingSysAudio is set,
     * otherwise the learner's recording; a page without the chosen audio schedules the
     * auto-advance instead.
     */
    private void playAudio(){

        if(mySpeech != null && mySpeech.isEvaluator()) {
            showToast("评测中,请稍后...");
            return;
        }

        if(mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
            mAudioPlayer.setCallBackinterval(100);
        }

        String path = "" ;
        // Before the pictures load, or for an index outside the list, there is nothing to play.
        if(mPictureList == null || currentPosition < 0 || mPictureList.size() <= currentPosition || mPictureList.get(currentPosition) == null) return ;

        DubbingPicItem item = mPictureList.get(currentPosition) ;

        if(isPlayingSysAudio){
            if(TextUtils.isEmpty(item.getAudioName())){
                autoNextPage();
                return ;
            }
            // Reference audio sits under the download folder's record/ directory, named by the
            // audio name passed through Utils.getFileNameNoEx.
            path = saveDownLoadPath + "record/" + Utils.getFileNameNoEx(item.getAudioName()) ;
        }else {
            if(TextUtils.isEmpty(item.getUserRecordPath())){
                autoNextPage();
                return ;
            }
            path = item.getUserRecordPath() ;
        }

        // No path yet means first use: load and play. The same path toggles pause and play, and a
        // new path stops the old file before switching.
        if(TextUtils.isEmpty(mAudioPlayer.getPlayPath())){
            mAudioPlayer.setPath(path);
            mAudioPlayer.play();
        }else {
            if(mAudioPlayer.getPlayPath().equals(path)){   //同一个文件
                if(mAudioPlayer.isPlaying()){
                    mAudioPlayer.pause();
                }else {
                    mAudioPlayer.play();
                }
            }else {
                mAudioPlayer.stop();
                mAudioPlayer.setPath(path);
                mAudioPlayer.play();
            }
        }
    }

    /**
     * With continuous reading on, moves to the next page after 3000 ms; the 1000 ms ticks do
     * nothing.
     */
    private void autoNextPage(){
        if(mAutoNextPagerTimer != null){
            mAutoNextPagerTimer.cancel();
        }
        if(isEvenread){
            mAutoNextPagerTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if(!isFinishing()) {
                        if (mViewPager != null) {
                            // On the last page ViewPager clamps the index to that same page and
                            // reports no selection, so the chain stops there.
                            mViewPager.setCurrentItem(currentPosition + 1, true);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Drives the reference or playback ring and check box, chosen by isPlayingSysAudio, from the
     * player's change types.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int changeType, Object... obj) {

            switch (changeType) {
                // Types 0 and 2 set the ring maximum to the duration, 2 also ticks the box, 6
                // moves the progress, 3 unticks, and 4 and 5 untick and reset the ring.
                case 0:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if(isPlayingSysAudio){
                            audioCpv.setMaxProgress((int) mAudioPlayer.getDuration());
                        }else {
                            myPlayCpv.setMaxProgress((int) mAudioPlayer.getDuration());
                        }
                    }
                    break ;
                case 2:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if(isPlayingSysAudio){
                            audioCpv.setMaxProgress((int) mAudioPlayer.getDuration());
                            audioCb.setChecked(true);
                        }else {
                            myPlayCpv.setMaxProgress((int) mAudioPlayer.getDuration());
                            myPlayCb.setChecked(true);
                        }
                    }
                    break ;
                case 6:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if(isPlayingSysAudio){
                            audioCpv.setProgress((int) mAudioPlayer.getProgress());
                        }else {
                            myPlayCpv.setProgress((int) mAudioPlayer.getProgress());
                        }
                    }
                    break ;
                case 3:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if(isPlayingSysAudio){
                            audioCb.setChecked(false);
                        }else {
                            myPlayCb.setChecked(false);
                        }
                    }
                    break ;
                case 4:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if(isPlayingSysAudio){
                            audioCb.setChecked(false);
                            audioCpv.setProgress(0);
                        }else {
                            myPlayCb.setChecked(false);
                            myPlayCpv.setProgress(0);
                        }
                    }
                    break ;
                case 5:
                    if (!isFinishing() && mAudioPlayer != null) {
                        if(isPlayingSysAudio){
                            audioCb.setChecked(false);
                            audioCpv.setProgress(0);
                        }else {
                            myPlayCb.setChecked(false);
                            myPlayCpv.setProgress(0);
                        }

                        // When a file plays to the end with auto-play and continuous reading on,
                        // the pager moves on; setPageCursor then plays the next page, so pages
                        // play one after another.
                        if(isAutoPlay && isEvenread && mViewPager != null) {
                            mViewPager.setCurrentItem(currentPosition + 1, true);
                        }
                    }
                    break;
                default:
                   break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... obj) {
        }

        @Override
        public void audioPlayerError(int errorType, int errorCode, Object... obj) {

        }
    };

    /**
     * Reports the evaluator's life cycle: the start locks the pager and counts the ring down, and
     * the result stores the score and starts the upload.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onUpdate(int type) {

        }

        @Override
        public void onBeginOfSpeech() {
            // The controls disabled in onClick come back once recording has actually begun.
            audioCpv.setEnabled(true);
            myPlayCpv.setEnabled(true);
            $(R.id.submit_btn).setEnabled(true);
            mViewPager.setCanScroll(false);
            recorderCb.setChecked(true);

            // The ring starts full at the same read-time limit passed to startEvaluator, and
            // onProgress then moves it.
            int max = (int) mPictureList.get(currentPosition).getReadTime() * 1000 ;
            recorderCpv.setMaxProgress(max);
            recorderCpv.setProgress(max);
        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onProgress(int progress, int max) {
            if(!isFinishing()){
                // The evaluator's own maximum replaces the estimate from read time whenever they
                // differ.
                if(recorderCpv.getMaxProgress() != max) {
                    recorderCpv.setMaxProgress(max);
                }
                recorderCpv.setProgress(progress);
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onResult(SpeechResult result) {
            mViewPager.setCanScroll(true);
            recorderCpv.setProgress(0);
            recorderCb.setChecked(false);

            // The overall score is cast to int, so a fractional value such as 87.6 is stored as
            // 87; submit later averages these stored scores.
            mPictureList.get(currentPosition).setScore((int) result.getOverall());

            // Uploads the take for the current page; the pager was locked during recording, so
            // currentPosition still names the recorded picture.
            uploadAudio(currentPosition);
        }

        @Override
        public void onError(int soe, String msg) {
            // On error the pager unlocks and the controls come back; the picture keeps its
            // previous score and recording.
            mViewPager.setCanScroll(true);
            recorderCpv.setProgress(0);
            recorderCb.setChecked(false);
            audioCpv.setEnabled(true);
            myPlayCpv.setEnabled(true);
            $(R.id.submit_btn).setEnabled(true);
            showToast(msg);
        }
    };

    /**
     * Pauses downloads and detaches the download updater, upload listener, player, evaluator and
     * timer before the base class tears down, so no late callback reaches this screen.
     */
    @Override
    protected void onDestroy() {
        DownloadManager.getImpl().pauseAll(5);
        DownloadManager.getImpl().removeUpdater(downloadStatusUpdater);
        OssManager.getInstance().removeUploadListener() ;
        if(mAudioPlayer != null){
            mAudioPlayer.release();
            mAudioPlayer = null ;
        }
        if(mySpeech != null){
            mySpeech.delete();
            mySpeech = null ;
        }
        if(mAutoNextPagerTimer != null){
            mAutoNextPagerTimer.cancel();
        }
        super.onDestroy();
    }
}
