/*
 * Runs a spoken-sentence mine-clearing session: it loads a student's weak sentences, marks those
 * whose saved score already passes as cleared, and shows them in a list where one item at a time
 * is the active one. The learner plays the reference mp3, records through MySpeech and replays the
 * recording, and each result is written into both the adapter's SpeechItem and its wrapped
 * SpeechEvaluationDetailItem. On finishing or leaving, passing recordings are uploaded through
 * UpLoadProgressDialog and all results are submitted to the presenter as JSON. selectPosition,
 * playPosition, mNowEvaluationPosition and the isEvaluatoring and mIsPlaySoundtracking flags are
 * shared by the click, audio and speech callbacks so that playback, recording and item switching
 * do not overlap.
 */
package com.evrovo.yyb.clazz.student.minegames;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.newspeech.NewSpeechMainActivity;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechhomework.SpecialitySpeechActivity;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.stats.StatsMgr;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;
import com.evrovo.yyb.R;
import com.evrovo.yyb.clazz.student.minegames.adapter.SpokeMineSpeechAdapter;
import com.evrovo.yyb.clazz.student.minegames.bean.MineClearanceInfo;
import com.evrovo.yyb.clazz.student.minegames.bean.MineDataBean;
import com.evrovo.yyb.clazz.student.minegames.bean.WordMineDataBean;
import com.evrovo.yyb.clazz.student.minegames.model.MineGamesPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;

/**
 * 口语排雷
 */
public class SpokeMineSpeechActivity extends BaseActivity<MineGamesPresenter> {
    /**
     * Identifies the session for loading and submitting, and is also used to derive the local path
     * where evaluator recordings are saved.
     */
    private String mainId;
    MRecyclerView mRecyclerView;
    SpokeMineSpeechAdapter mAdapter;
    AudioPlayer mAudioPlayer;
    /**
     * Detail items built by onRefreshView; the adapter's SpeechItem rows wrap these same objects
     * by index, so the submit check in onClick sees evaluation paths written through either.
     */
    List<SpeechEvaluationDetailItem> mDataList;
    MySpeech mySpeech;
    int totalItemCount;
    /**
     * Adapter index of the item whose audio was last started; the audio listener updates that
     * row's playing flags, and -1 means nothing has been played yet.
     */
    int playPosition = -1;
    int mNowEvaluationPosition = -1; //正在评测的句子位置

    /**
     * Index of the active item (view type 1), kept equal to the adapter's selected position
     * through setSelectedPos; -1 until the first item is opened.
     */
    int selectPosition = -1;//记录当前点击的位置
    /**
     * True while the reference mp3 rather than the user's recording is playing; the audio listener
     * uses it to choose which row flag to toggle.
     */
    boolean mIsPlaySoundtracking = false;//正在播放声音
    /**
     * True from startEvaluator until onResult or onError, or until a second record press; playback
     * and item switching are refused meanwhile.
     */
    private boolean isEvaluatoring = false;
    private boolean mIsSeleRecite = false;
    private LinearLayout llBottomContainer;

    private TextView tvStart;
    /**
     * 本次排雷是否完成
     */
    private boolean isMineComplete;
    /**
     * A value of 2 selects the 70-point pass threshold used in onRefreshView and uploadOss, and
     * any other value uses 80; read from the type extra with 2 as the default.
     */
    private int mineType;
    /**
     * Taken from the first weak sentence; onClick falls back to the global book info when this is
     * empty.
     */
    private String bookId;
    private String mStudentId;
    /**
     * Number of sentences already passing when loaded; uploadOss adds this session's new passes to
     * it to compute the submitted progress.
     */
    private int completeCount;

    /**
     * Overload for callers without a date range: it passes empty begin date, end date and select
     * type.
     */
    public static Intent newIntent(Context context, String mainId, int mineType, String studentId, String fromType) {
        return newIntent(context, mainId, mineType, studentId, "", "", "", fromType);
    }

    public static Intent newIntent(Context context, String mainId, int mineType, String studentId
            , String beginDate, String endDate, String selectType, String fromType) {
        // initView and initData read these extras back under the same keys; the int mine type
        // travels under the key type.
        Intent intent = new Intent(context, SpokeMineSpeechActivity.class);
        intent.putExtra("mainId", mainId);
        intent.putExtra("type", mineType);
        intent.putExtra("studentId", studentId);
        intent.putExtra("beginDate", beginDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("selectType", selectType);
        intent.putExtra("fromType", fromType);
        return intent;
    }

    @Override
    protected void initView() {
        mainId = getIntent().getStringExtra("mainId");
        mineType = getIntent().getIntExtra("type", 2);
        mStudentId = getIntent().getStringExtra("studentId");
        mPresenter = new MineGamesPresenter(this);
        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
        // Recordings go under a path derived from mainId; getEvaluatorPath is later queried with a
        // sentence id to find a row's file.
        final String userEvaluatorPath = DownLoadFileDefine.getSaveDownLoadPathByName("",
                DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, mainId);
        mySpeech = new MySpeech(this);
        mySpeech.setEvaluatorPath(userEvaluatorPath);
        mySpeech.setSpeechListener(speechListener);

        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        // With no item animator, the frequent notifyItemChanged calls during playback and
        // recording redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.showLoading();


        tvStart = getTextView(R.id.tv_start);
        // tv_start is not wired here; onRefreshView gives it a click listener only when some
        // sentences remain to clear.
        getImageView(R.id.iv_back).setOnClickListener(this);

        llBottomContainer = getLinearLayout(R.id.ll_bottom_container);
        llBottomContainer.setOnClickListener(this);


        enterFullScreen();
    }

    @Override
    public void onClick(View v) {
        // The start button has two roles chosen by its label: while it still shows the start
        // prompt a press activates the first sentence and relabels the button, afterwards a press
        // submits.
        if (v.getId() == R.id.tv_start) {
            if (tvStart.getText().toString().contains("开始排雷")) {
                selectPosition = 0;
                tvStart.setText("完成排雷");
                // View type 1 marks the active item; the item click handler and onAnimationFinish
                // switch the previous one back to 0.
                mAdapter.getItem(selectPosition).setItemViewType(1);
                mAdapter.notifyItemChanged(selectPosition);
            } else {
                if (BtnClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (mAudioPlayer != null) {
                    mAudioPlayer.pause();
                }

                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }


                // The first sentence still lacking an evaluation path shows one confirmation and
                // ends the loop; confirming uploads only if a score was stored this session
                // (isRecoder), otherwise the screen closes without submitting.
                for (int i = 0; i < mDataList.size(); i++) {
                    if (TextUtils.isEmpty(mDataList.get(i).getEvaluationPath())) {
                        ConfirmDialog.showDialog(this, "温馨提示", "你尚未完成全部排雷，确认要提交吗？", new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public boolean doLeftBtn() {

                                return true;
                            }

                            @Override
                            public boolean doRightBtn() {
                                if (isRecoder) {
                                    uploadOss();
                                } else {
                                    finish();
                                }
                                return true;
                            }
                        });
                        return;
                    }
                }
                // Every sentence has a recording path, so submission proceeds without asking.
                uploadOss();
            }
        } else if (v.getId() == R.id.iv_back) {
            exit();
        } else if (v.getId() == R.id.ll_bottom_container
                || v.getId() == R.id.ll_top_container) {
            // bookId normally comes from the first loaded sentence; when that gave nothing, the
            // globally selected book is used to open speech practice.
            if (TextUtils.isEmpty(bookId)) {
                bookId = GloableParams.getBookInfoItem().getId();
            }
            StatsMgr.clickSpokeGuideMineEvent(mineType);
            startActivity(NewSpeechMainActivity.newIntent(this, bookId, "2000", ""));
        }
    }

    /**
     * Splits sentences into recordings to upload and results to send as they are, uploads the
     * first group, then submits everything in one presenter call.
     */
    private void uploadOss() {
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }


        final List<String> needUploadList = new ArrayList<>();
        List<SpeechItem> listData = mAdapter.getListData();
        final List<WordMineDataBean> wordMineDataBeanList = new ArrayList<>();
        int thisCompleteCount = 0;
        // The pass rule matches onRefreshView: at least 70 when mineType is 2, else at least 80.
        // Example: mineType 3 with score 75 is not uploaded, and its current path goes straight
        // into the submission list.
        for (int i = 0; i < listData.size(); i++) {
            String evaluationPath = listData.get(i).getEvaluationPath();
            int score = listData.get(i).getScore();
            boolean isNeedUpload = false;
            if (mineType == 2) {
                isNeedUpload = score >= 70;
            } else if (score >= 80) {
                isNeedUpload = true;
            }
            // Sentences never recorded are left out entirely. Recorded ones whose file size reads
            // 0 or whose score fails are sent with their current path; only passing ones with data
            // are counted and queued for upload.
            if (!TextUtils.isEmpty(evaluationPath)) {
                if (FileHelper.getFileSize(new File(evaluationPath)) == 0 || !isNeedUpload) {
                    WordMineDataBean wordMineDataBean = new WordMineDataBean();
                    wordMineDataBean.setScore(listData.get(i).getScore());
                    wordMineDataBean.setUserMp3(listData.get(i).getEvaluationPath());
                    wordMineDataBean.setResourceId(listData.get(i).getItem().getId());
                    wordMineDataBeanList.add(wordMineDataBean);
                } else {
                    thisCompleteCount++;
                    needUploadList.add(evaluationPath);
                }
            }
        }

        // Progress counts sentences that already passed at load time plus this session's uploads.
        // Example: completeCount 2, 3 new passes and 10 sentences give 5 * 1.0 / 10 * 100 = 50;
        // the 1.0 forces floating division so 5 / 10 does not truncate to 0.
        int totalCount = completeCount + thisCompleteCount;
        int progress = (int) (totalCount * 1.0 / listData.size() * 100);


        // The dialog uploads the queued files and reports back a map from each local path to its
        // server path, plus any files that failed.
        UpLoadProgressDialog.showDialog(SpokeMineSpeechActivity.this, needUploadList, OssUploadItem.UPLOAD_RECORD, new UpLoadProgressDialog.OnUploadComplete() {
            @Override
            public void onComplete(boolean isSuccess, LinkedHashMap<String, String> sourMap_ServerMap, List<String> failList) {
                // Submission happens only when no file failed; otherwise nothing is sent from this
                // callback and the screen stays open.
                if (failList == null || failList.size() == 0) {
                    // Each uploaded path is matched back to its sentence by evaluation path, first
                    // match wins, and the server path is what goes into the submitted bean.
                    for (String key : sourMap_ServerMap.keySet()) {
                        for (int i = 0; i < listData.size(); i++) {
                            if (key.equals(listData.get(i).getEvaluationPath())) {
                                WordMineDataBean wordMineDataBean = new WordMineDataBean();
                                wordMineDataBean.setUserMp3(sourMap_ServerMap.get(key));
                                wordMineDataBean.setResourceId(listData.get(i).getItem().getId());
                                wordMineDataBean.setScore(listData.get(i).getScore());
                                wordMineDataBeanList.add(wordMineDataBean);
                                break;
                            }
                        }
                    }
                    // The xxda_weaknesses source saves through the weakness call using the begin
                    // date, end date and select type kept from the intent; every other source
                    // submits progress capped at 100 with the student id and mine type.
                    if ("xxda_weaknesses".equals(mFromType)) {
                        mPresenter.saveLPWeaknessesQuestionInfo(mainId, mBeginDate, mEndDate, "2", "", JSON.toJSONString(wordMineDataBeanList),
                                0, null, null, null, "", 0.0
                                , mSelectType, new BaseHttpViewListener<Boolean>() {
                                    @Override
                                    public void setSuccess(@Nullable Boolean obj, @Nullable List<Boolean> objList, int type, Object... args) {
                                        // Reports success to the launching screen before closing.
                                        setResult(Activity.RESULT_OK);
                                        showToast("提交成功");
                                        finish();
                                    }

                                    @Override
                                    public void setError(HttpErrorItem errorInfo, Object... args) {
                                        showToast(errorInfo.getMsg());
                                    }
                                });
                    } else {

                        mPresenter.submitminedata(mainId, mStudentId, Math.min(progress, 100), "2", "", JSON.toJSONString(wordMineDataBeanList), String.valueOf(mineType), 0, 0.0, "", null, null, null, new BaseHttpViewListener<Boolean>() {
                            @Override
                            public void setSuccess(Boolean obj, List<Boolean> objList, int type, Object... args) {
                                setResult(Activity.RESULT_OK);
                                showToast("提交成功");
                                finish();
                            }

                            @Override
                            public void setError(HttpErrorItem errorInfo, Object... args) {
                                showToast(errorInfo.getMsg());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Leaving needs no confirmation once every sentence was already cleared at load time;
     * otherwise confirming submits if a score was stored this session, or simply closes.
     */
    private void exit() {
        if (isMineComplete) {
            finish();
            return;
        }
        ConfirmDialog.showDialog(this, "温馨提示", "你尚未完成排雷，确认要退出吗？", new ConfirmDialog.OnConfirmListener() {
            @Override
            public boolean doLeftBtn() {
                return true;
            }

            @Override
            public boolean doRightBtn() {
                if (isRecoder) {
                    uploadOss();
                } else {
                    finish();
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        mNowEvaluationPosition = -1;

        // These converted extras are kept in fields for the weakness save in uploadOss.
        mFromType = TextTools.toString(getIntent().getStringExtra("fromType"));
        mBeginDate = TextTools.toString(getIntent().getStringExtra("beginDate"));
        mEndDate = TextTools.toString(getIntent().getStringExtra("endDate"));
        mSelectType = TextTools.toString(getIntent().getStringExtra("selectType"));

        // Both loaders end in onRefreshView with the same pair of lists: all weak sentences, and
        // the earlier results used to mark some of them cleared.
        if ("xxda_weaknesses".equals(mFromType)) {
            try {
                mPresenter.loadLPMineClearanceDetailInfo(mainId, getIntent().getStringExtra("beginDate"),
                        getIntent().getStringExtra("endDate"), "2", getIntent().getStringExtra("selectType"),
                        new BaseHttpViewListener<MineClearanceInfo>() {
                            @Override
                            public void setSuccess(@Nullable MineClearanceInfo obj, @Nullable List<MineClearanceInfo> objList,
                                                   int type, Object... args) {
                                // Sentence details arrive as a list while earlier results arrive
                                // as a JSON string, parsed only when non-empty; a null response
                                // passes two nulls, which onRefreshView reports as no data.
                                List<WordMineDataBean> wordMineDataList = null, wordMineProDataList = null;
                                if (obj != null) {
                                    wordMineDataList = obj.getSentenceDetails();
                                    if (!TextUtils.isEmpty(obj.getSentenceProData())) {
                                        wordMineProDataList = JSON.parseArray(obj.getSentenceProData(), WordMineDataBean.class);
                                    }
                                }
                                onRefreshView(wordMineDataList, wordMineProDataList);
                            }

                            @Override
                            public void setError(HttpErrorItem errorInfo, Object... args) {
                                showToast(errorInfo.getMsg());
                                // Ends the loading state shown in initView when the request fails.
                                if (mRecyclerView != null) {
                                    mRecyclerView.refreshComplete();
                                }
                            }
                        });
            } catch (Throwable tr) {
                LogUtils.e(tr);
            }
        } else {
            mPresenter.queryminedata(mainId, "2", mineType + "", new BaseHttpViewListener<MineDataBean>() {
                @Override
                public void setSuccess(MineDataBean obj, List<MineDataBean> objList, int type, Object... args) {
                    // A null body stops here with a message, so the list is never filled.
                    if (obj == null) {
                        showToast("数据不存在！");
                        return;
                    }
                    List<WordMineDataBean> wordMineDataList = null, wordMineProDataList = null;
                    // In this source both the weak sentences and the earlier results come as JSON
                    // strings.
                    wordMineDataList = JSON.parseArray(obj.getWeakData(), WordMineDataBean.class);
                    wordMineProDataList = JSON.parseArray(obj.getWeakProData(), WordMineDataBean.class);
                    onRefreshView(wordMineDataList, wordMineProDataList);
                }

                @Override
                public void setError(HttpErrorItem errorInfo, Object... args) {
                    showToast(errorInfo.getMsg());
                    if (mRecyclerView != null) {
                        mRecyclerView.refreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Intent values set in initData and read by the weakness save in uploadOss.
     */
    private String mBeginDate;
    private String mEndDate;
    private String mSelectType;
    private String mFromType;

    /**
     * Turns the loaded lists into detail items, counts sentences already cleared, sets up the
     * start button, and hands the items to initSpeechData.
     */
    private void onRefreshView(List<WordMineDataBean> wordWeakDataList, List<WordMineDataBean> wordProDataList) {
        // Returning here skips initSpeechData, so no adapter is set and the start button gets no
        // listener.
        if (TextTools.isEmpty(wordWeakDataList)) {
            showToast("暂无数据");
            return;
        }

        try {
            List<SpeechEvaluationDetailItem> list = new ArrayList<>();

            SpeechEvaluationDetailItem detailItem;
            WordMineDataBean wordMineDataBean;
            // Reset so a reload does not add to an earlier count.
            completeCount = 0;
            for (int i = 0; i < wordWeakDataList.size(); i++) {

                wordMineDataBean = wordWeakDataList.get(i);
                if (i == 0) {
                    bookId = wordMineDataBean.getBookId();
                }


                detailItem = new SpeechEvaluationDetailItem();
                detailItem.setText(wordMineDataBean.getResourcesName());
                detailItem.setSoundText(wordMineDataBean.getSoundText());
                detailItem.setMp3File(wordMineDataBean.getMp3File());
                detailItem.setReadTime(wordMineDataBean.getWaitTimes());
                detailItem.setId(wordMineDataBean.getResourcesId());
                detailItem.setBookId(wordMineDataBean.getBookId());
                detailItem.setType("2");

                // Each sentence is matched to its earlier result by id; results may carry the id
                // as resourcesId or resourceId, so the second is the fallback, and only the first
                // match is used.
                if (!TextTools.isEmpty(wordProDataList)) {
                    for (int j = 0; j < wordProDataList.size(); j++) {
                        String resourcesId = wordProDataList.get(j).getResourcesId();
                        if (TextUtils.isEmpty(resourcesId)) {
                            resourcesId = wordProDataList.get(j).getResourceId();
                        }
                        if (wordMineDataBean.getResourcesId().equals(resourcesId)) {
                            int score = wordProDataList.get(j).getScore();
                            boolean isComplete = false;
                            // Example: with mineType 2 a saved 72 counts as cleared and its score
                            // and userMp3 are copied; with any other mineType 72 is below 80, so
                            // nothing is copied and the sentence stays to clear.
                            if (mineType == 2) {
                                isComplete = score >= 70;
                            } else if (score >= 80) {
                                isComplete = true;
                            }
                            if (isComplete) {
                                completeCount++;
                                detailItem.setScore(score);
                                // A cleared sentence reuses its saved userMp3 as its evaluation
                                // path, so onClick no longer treats it as missing.
                                detailItem.setEvaluationPath(wordProDataList.get(j).getUserMp3());
                            }
                            break;
                        }
                    }
                }

                list.add(detailItem);
            }


            // Example: 6 weak sentences with 2 cleared gives remain 4, and the label shows 4 left
            // to clear.
            int remain = wordWeakDataList.size() - completeCount;

            tvStart.setVisibility(View.VISIBLE);
            // When all are cleared the button gets the gray background and never a click listener;
            // the top container is wired instead and opens speech practice.
            if (remain == 0) {
                isMineComplete = true;
                tvStart.setText("已全部排雷");
                getTextView(R.id.tv_remarks).setText("避免今后发音遇雷，请多进行口语训练");

                getImageView(R.id.iv_guide1).setVisibility(View.VISIBLE);
                getImageView(R.id.iv_easy_word1).setVisibility(View.VISIBLE);
                getLinearLayout(R.id.ll_top_container).setOnClickListener(this);

                llBottomContainer.setVisibility(View.GONE);
                tvStart.setBackgroundResource(R.drawable.word_mine_main_text_gray_bg);

            } else {
                tvStart.setText("开始排雷（待排" + remain + "个）");
                tvStart.setOnClickListener(this);
            }


            // Runs inside the try, so a failure while building the list is logged rather than
            // thrown.
            initSpeechData(list);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }

    /**
     * 根据句子数据生成列表项并设置适配器
     */
    private void initSpeechData(List<SpeechEvaluationDetailItem> list) {
        // totalItemCount records the sentence count; each adapter row below holds a reference to
        // the detail item at the same index.
        mDataList = list;
        totalItemCount = mDataList.size();

        List<SpeechItem> dataList = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            SpeechItem item = new SpeechItem();
            item.setItemViewType(0);
            // The row id is its list index.
            item.setId(i);
            item.setBookId(mDataList.get(i).getBookId());
            item.setScore(mDataList.get(i).getScore());
            item.setEvaluationPath(mDataList.get(i).getEvaluationPath());
            item.setItem(mDataList.get(i));
            dataList.add(item);
        }
        // The adapter receives isMineComplete, the shared audio player and onSpeechListener, so
        // buttons inside each row call back into the handlers below.
        mAdapter = new SpokeMineSpeechAdapter(SpokeMineSpeechActivity.this, dataList, isMineComplete, mAudioPlayer, mineType, onSpeechListener);
        mAdapter.setOnItemClickListener((view, position) -> {

            // Any item tap relabels the start button to the finish text, so its next press
            // submits.
            tvStart.setText("完成排雷");
            if (mAdapter.getItem(position) == null) {
                return;
            }
            // Tapping an inactive item makes it the active one: playback stops, the switch is
            // refused while recording, the old item goes back to type 0 with its playing,
            // evaluation and error flags reset, and the tapped one becomes type 1.
            if (mAdapter.getItemViewType(position) == 0) {//点击其它未处于播放状态的item
                if (position == selectPosition) {
                    return;
                }
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                if (isEvaluatoring) {
                    showToast("正在评测...");
                    return;
                }
                if (selectPosition != -1) {
                    mAdapter.stopAnimation();
                    mAdapter.getItem(selectPosition).setItemViewType(0);
                    mAdapter.getItem(selectPosition).setPlaySysAudio(false);
                    mAdapter.getItem(selectPosition).setPlayEvaluation(false);
                    mAdapter.getItem(selectPosition).setEvaluation(false);
                    mAdapter.getItem(selectPosition).setHideErrorTips(true);
                }

                if (mAdapter.getItem(position) != null) {
                    mAdapter.getItem(position).setItemViewType(1);
                }
                // A full refresh is used because two rows change at once.
                mAdapter.notifyDataSetChanged();

                selectPosition = position;
                mAdapter.setSelectedPos(selectPosition);

                // The new active row is brought into view by a smooth scroll to its position.
                RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(this);
                smoothScroller.setTargetPosition(position);
                mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            } else {
                // Tapping the already active item only hides its error tips.
                mAdapter.getItem(position).setHideErrorTips(true);
                mAdapter.notifyItemChanged(position);
            }

        });

        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Handlers for buttons inside each row; each receives the row's adapter position.
     */
    private final SpokeMineSpeechAdapter.OnSpeechListener onSpeechListener = new SpokeMineSpeechAdapter.OnSpeechListener() {
        @Override
        public void doScoreClick(int selectPosition) {
            SpeechItem item = mAdapter.getItem(selectPosition);
            // Only scores below 70 open the focused practice screen with request code 1;
            // onActivityResult applies the new score to the row position passed here.
            if (item.getScore() < 70) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                startActivityForResult(SpecialitySpeechActivity.newIntent(SpokeMineSpeechActivity.this, selectPosition, item, 5, item.getEvaluationPath(), item.getItem().getId(), false, "", true, mineType), 1);
            }
        }

        @Override
        public void doSpeechClick(int selectPosition) {
            if (mAdapter.getItem(selectPosition) == null) {
                return;
            }
            if (mIsSeleRecite) {
                mIsSeleRecite = false;
                return;
            }
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            // A tracked recording row is stopped and forgotten before reference audio plays.
            if (mNowEvaluationPosition != -1) {
                mySpeech.stopEvaluator();
                mNowEvaluationPosition = -1;
            }
            // Acts as a toggle: it pauses any audio already playing, or else starts this row's
            // reference mp3 and sets mIsPlaySoundtracking so the audio listener changes the
            // reference-audio flag.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                if (mAdapter.getItem(selectPosition) == null) {
                    return;
                }
                mAdapter.notifyDataSetChanged();
                playPosition = selectPosition;
                SpeechEvaluationDetailItem item = mAdapter.getItem(selectPosition).getItem();
                mAudioPlayer.setPath(item.getMp3File());
                mIsPlaySoundtracking = true;
                mAudioPlayer.play();
            }

        }

        @Override
        public void doEvaluationClick(int selectPosition) {
            // Recording needs the microphone permission and a network connection; either missing
            // ends here with a message.
            if (!Utils.checkPermission(SpokeMineSpeechActivity.this, Manifest.permission.RECORD_AUDIO)) {
                showToast("请打开麦克风录音权限！");
                return;
            }
            if (!Utils.isNetworkAvailable(SpokeMineSpeechActivity.this)) {
                showToast("网络不可用，请检查后重试！");
                return;
            }
            // A second press while recording stops the evaluator; the flag is cleared here, and
            // onResult or onError may still follow.
            if (isEvaluatoring) {
                isEvaluatoring = false;
                mySpeech.stopEvaluator();
            } else {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                if (selectPosition < 0) {
                    return;
                }
                final SpeechEvaluationDetailItem item = mAdapter.getItem(selectPosition).getItem();
                if (item == null) {
                    return;
                }
                // Remembered so the speech callbacks know which row to update.
                mNowEvaluationPosition = selectPosition;

                isEvaluatoring = true;
                // The item type string goes through Integer.parseInt, so it must hold a decimal
                // integer or a NumberFormatException is thrown.
                mySpeech.startEvaluator(Integer.parseInt(item.getType()), item.getId(), item.getSoundText(), item.getReadTime());
            }
        }

        @Override
        public void doPlayClick(int selectPosition) {
            if (mAdapter.getItem(selectPosition) == null) {
                return;
            }
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            // Reference playback in progress is stopped first, so the toggle below starts the
            // user's recording instead of just pausing.
            if (mIsPlaySoundtracking) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mIsPlaySoundtracking = false;
            }

            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            } else {
                playPosition = selectPosition;
                // The active row plays the recording path stored on its SpeechItem, which may be a
                // restored userMp3; an inactive row asks MySpeech for this sentence's file by id.
                if (mAdapter.getItemViewType(selectPosition) == 1) {
                    SpeechItem item = mAdapter.getItem(selectPosition);
                    if (TextUtils.isEmpty(item.getEvaluationPath())) {
                        showToast("请先评测~");
                        return;
                    }
                    mAudioPlayer.setPath(item.getEvaluationPath(), true);
                    mAudioPlayer.play();
                } else {
                    SpeechEvaluationDetailItem item = mAdapter.getItem(selectPosition).getItem();
                    String evaluatorPath = mySpeech.getEvaluatorPath(item.getId());
                    if (TextUtils.isEmpty(evaluatorPath)) {
                        showToast("请先评测~");
                        return;
                    }
                    mIsPlaySoundtracking = false;
                    // The same path already loaded is resumed without setPath; any other path is
                    // loaded only if the file exists.
                    if (mAudioPlayer.getPlayPath().equals(evaluatorPath)) {
                        mAudioPlayer.play();
                    } else if (FileHelper.fileIsExists(evaluatorPath)) {
                        mAudioPlayer.setPath(evaluatorPath);
                        mAudioPlayer.play();
                    } else {
                        showToast("请先评测~");
                    }
                }
            }

        }

        @Override
        public void onClick() {
            if (BtnClickUtils.isFastDoubleClick()) {
                return;
            }
            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }
        }

        /**
         * 动画结束后自动切换到下一句并播放原音
         */
        @Override
        public void onAnimationFinish(int position) {
            // Auto-advance runs only when the active row is not the last, no audio is playing and
            // the activity is not finishing. Example: with 5 rows and row 2 active it moves to row
            // 3 and plays its reference audio; with row 4 active nothing happens.
            if (mAdapter.getSelectedPos() < mAdapter.getItemCount() - 1) {
                if (!mAudioPlayer.isPlaying() && !isFinishing()) {
                    if (mAdapter.getSelectedPos() < mDataList.size() - 1) {
                        // This relies on selectPosition matching the adapter's selected position,
                        // which every selection change here keeps in step.
                        mAdapter.getItem(selectPosition).setItemViewType(0);
                        if (mAdapter.getItem(selectPosition + 1) != null) {
                            mAdapter.getItem(selectPosition + 1).setItemViewType(1);
                        }
                        mAdapter.notifyDataSetChanged();
                        selectPosition++;
                        // Plays the next row's reference audio through the same path as a user
                        // tap.
                        onSpeechListener.doSpeechClick(selectPosition);
                        mAdapter.setSelectedPos(selectPosition);

                        RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(SpokeMineSpeechActivity.this);
                        smoothScroller.setTargetPosition(selectPosition);
                        mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                    }
                }
            }
        }
    };

    /**
     * Maps player event types to row flags for playPosition; mIsPlaySoundtracking decides whether
     * the reference-audio or the recording flag changes.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int type, Object... args) {
            switch (type) {
                case 2:
                    // If recording is underway, this event stops the player so audio and recording
                    // do not run together.
                    if (isEvaluatoring) {
                        mAudioPlayer.stop();
                    }
                    if (!isFinishing()) {
                        if (mAdapter != null && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {

                            if (mIsPlaySoundtracking) {
                                mAdapter.getItem(playPosition).setPlaySysAudio(true);
                            } else {
                                mAdapter.getItem(playPosition).setPlayEvaluation(true);
                            }
                            mAdapter.getItem(playPosition).setHideErrorTips(true);
                            // The row's message is cleared as playback is marked.
                            mAdapter.getItem(playPosition).setMsg("");
                            mAdapter.notifyItemChanged(playPosition);
                        }
                    }
                    break;
                case 3:
                case 5:
                    if (!isFinishing()) {
                        if (mAdapter != null && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                            // Events for a row that is no longer active are ignored; an item tap
                            // already reset that row's flags when the selection moved.
                            if (playPosition != selectPosition) return;
                            if (mIsPlaySoundtracking) {
                                mAdapter.getItem(playPosition).setPlaySysAudio(false);
                            } else {
                                mAdapter.getItem(playPosition).setPlayEvaluation(false);
                            }
                            mAdapter.getItem(playPosition).setHideErrorTips(true);
                            mAdapter.notifyItemChanged(playPosition);
                        }
                    }
                    break;
                case 4:
                    if (!isFinishing()) {
                        if (mAdapter != null && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                            // Unlike the case above, this one still clears mIsPlaySoundtracking
                            // for an inactive row, so the flag does not carry into the next
                            // playback.
                            if (playPosition != selectPosition) {
                                mIsPlaySoundtracking = false;
                                return;
                            }
                            if (mIsPlaySoundtracking) {
                                mAdapter.getItem(playPosition).setPlaySysAudio(false);
                            } else {
                                mAdapter.getItem(playPosition).setPlayEvaluation(false);
                            }
                            mAdapter.getItem(playPosition).setHideErrorTips(true);
                            mAdapter.notifyItemChanged(playPosition);
                            // Cleared only after the if above has read it to pick the flag.
                            mIsPlaySoundtracking = false;
                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int type, Object... args) {
        }

        @Override
        public void audioPlayerError(int type, int code, Object... args) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.spoke_mine_main_activity;
    }

    @Override
    protected String[] getNeedPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released and the speech engine deleted before the base class
        // tears down.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        if (mySpeech != null) {
            mySpeech.delete();
        }

        super.onDestroy();
    }

    /**
     * Start time of the current recording, set in onBeginOfSpeech and reset to 0 after each
     * result.
     */
    private long speechTime = 0;
    /**
     * Set once a score has been stored for a row; decides whether confirming an early exit or an
     * incomplete submit uploads results or just closes.
     */
    private boolean isRecoder;
    /**
     * 评测回调
     */
    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            speechTime = System.currentTimeMillis();
            // Marks the recording row as being evaluated as soon as speech begins.
            if (mNowEvaluationPosition != -1) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
                mAdapter.getItem(mNowEvaluationPosition).setHideErrorTips(true);
            }

        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onProgress(int size, int allsize) {


        }

        @Override
        public void onEndOfSpeech() {
            if (mNowEvaluationPosition != -1) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
            }
        }

        @Override
        public void onResult(SpeechResult bean) {
            isEvaluatoring = false;
            long currentTimeMillis = System.currentTimeMillis();
            long timeDif = currentTimeMillis - speechTime;
            speechTime = 0;
            // Example: speech beginning at 1000 ms and a result at 1400 ms gives 400, which is
            // discarded; the row only loses its recording mark.
            if (timeDif < 500) {//如果评测时间太短，当作没评测
                if (mNowEvaluationPosition >= 0) {
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                }
                return;
            }
            // An overall score below 20 wipes the row's stored recording path, score and colored
            // text and asks for a new recording.
            if ((bean.getOverall() < 20 && mNowEvaluationPosition >= 0)) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);

                SpeechItem speechItem = mAdapter.getItem(mNowEvaluationPosition);
                speechItem.setEvaluationPath("");
                speechItem.setScore(0);
                speechItem.setResultContext("");
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
                Utils.showLongToast("此句录音得分较低，请重新录制!");
                return;
            }
            if (mNowEvaluationPosition == -1) return;
            if (mNowEvaluationPosition >= 0) {
                if (isFinishing()) return;

                if (mAdapter == null || mNowEvaluationPosition == -1) return;
                if (mAdapter.getItemCount() < mNowEvaluationPosition) return;
                SpeechItem speechItem = mAdapter.getItem(mNowEvaluationPosition);

                SpeechEvaluationDetailItem item = mAdapter.getItem(mNowEvaluationPosition).getItem();
                // The overall score is truncated to int and written, with the recording path from
                // MySpeech, into both the detail item and its SpeechItem, since onClick checks the
                // former and uploadOss reads the latter.
                item.setScore((int) bean.getOverall());
                item.setEvaluationPath(mySpeech.getEvaluatorPath(item.getId()));
                if (speechItem == null) return;
                speechItem.setScore((int) bean.getOverall());
                speechItem.setEvaluationPath(item.getEvaluationPath());
                speechItem.setSpeechResult(bean);

                speechItem.setResultContext(MySpeech.createColorText1(SpokeMineSpeechActivity.this, item.getText(), bean));

                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);

                // Example: 85 shows the near-best toast, 95 the excellent one, and exactly 70
                // shows neither.
                if (speechItem.getScore() > 70 && speechItem.getScore() < 90) {
                    Utils.showCenterToast(SpokeMineSpeechActivity.this, "离最好仅一步之遥，再接再励~");

                } else if (speechItem.getScore() >= 90) {
                    Utils.showCenterToast(SpokeMineSpeechActivity.this, "发音超级棒!");

                }
            }
            // Reached only after a score was stored, since every other path returns earlier.
            isRecoder = true;
        }

        @Override
        public void onUpdate(int type) {
        }

        @Override
        public void onError(int errorType, String strorInfo) {
            // Clearing the flag lets rows be switched and recording restarted after a failure.
            isEvaluatoring = false;
            showToast(strorInfo);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 with request code 1 carries a new score from the practice screen opened by
        // doScoreClick, and position is read from the bundle as the row index passed there.
        if (resultCode == 1) {
            if (data == null) return;
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                int score = bundle.getInt("score");
                int position = bundle.getInt("position");
                String evaluationPath = bundle.getString("evaluationPath", "");
                SpeechResult speechResult = bundle.getParcelable("speechResult");
                if (position != -1 && mAdapter.getItem(position) != null) {
                    mAdapter.getItem(position).setEvaluationPath(evaluationPath);
                    mAdapter.getItem(position).getItem().setEvaluationPath(evaluationPath);
                    mAdapter.getItem(position).setScore(score);
                    // The score here goes only to the SpeechItem, while the path goes to both
                    // items.
                    mAdapter.getItem(position).setResultContext(MySpeech.createColorText1(this, mAdapter.getItem(position).getItem().getText(), speechResult));
                    mAdapter.getItem(position).setSpeechResult(speechResult);
                    mAdapter.notifyItemChanged(position);
                }
            }
        } else if (resultCode == 0) {
            // Result code 0 with request code 0 closes this screen as well.
            if (requestCode == 0) {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the back icon.
        exit();
    }

}
