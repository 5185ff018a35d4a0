/*
 * Builds a scrolling practice list for one section from the IceBreakDetailBean passed in the
 * arguments, and lets the learner play each item's model audio, record an attempt through MySpeech
 * and replay that recording. initViewsAndEvents only creates the presenter, AudioPlayer and
 * MySpeech; the rows are built later in initData when the fragment first becomes visible, so
 * mAdapter is null until then. The row-click listener, the adapter's button callbacks, the audio
 * callback and the speech callback share playPosition, selectPosition, mNowEvaluationPosition,
 * isEvaluatoring and mIsPlaySoundtracking to decide which row's flags to change. Accepted scores
 * are tracked by item id in listPointSpeech and reported to BtnStatusListener, which gets
 * showBtn(1) once every practice item has been scored.
 */
package com.evrovo.book.speechhomework;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechhomework.adapter.SpeechIceBreakPlanAdapter;
import com.evrovo.book.speechhomework.bean.IceBreakDetailBean;
import com.evrovo.book.speechhomework.model.NewSpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Per-row display state lives in the adapter's SpeechItem objects; the int fields here only say
 * which row is selected, playing or recording, with -1 meaning none.
 */
public class SpeechIceBreakPlanFragment extends BaseFragment<NewSpeechPresenter> {

    /**
     * Receives button and progress events; it is assigned only in newFragment and is not carried
     * in the arguments Bundle.
     */
    private BtnStatusListener listener;

    /**
     * Row whose audio was last started; audioPlayerListener uses it to choose which row's playing
     * flags to toggle.
     */
    int playPosition = -1;

    /**
     * Row being recorded, set when recording starts; onResult does not reset it, so it still
     * points at the last recorded row until doSpeechClick clears it.
     */
    int mNowEvaluationPosition = -1;
    private SpeechIceBreakPlanAdapter mAdapter;
    private MRecyclerView mRecyclerView;
    /**
     * Row currently shown with view type 1; initData sets it to the first practice row before any
     * listener can run.
     */
    int selectPosition = -1;
    /**
     * True while the model mp3 is playing, false for the learner's own recording; the audio
     * callback uses it to pick setPlaySysAudio or setPlayEvaluation.
     */
    boolean mIsPlaySoundtracking = false;
    /**
     * qryType comes from the bean's item type and chooses both the row layout in initData and
     * whether the letter or the sound text is evaluated.
     */
    private String mainId, unitId, qryType;
    private IceBreakDetailBean iceBreakDetailBean;
    private boolean isLast;


    /**
     * Clicking a view-type-0 row makes it the selected row: the old selection is reset to type 0
     * with its play, recording and error-tip flags cleared, the clicked row becomes type 1, and
     * the list scrolls to it. Playback is stopped before the evaluation check, so a click during
     * recording still stops audio but keeps the selection.
     */
    private final MRecyclerAdapter.OnItemClickListener onItemClickListener = new MRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (mAdapter.getItem(position) == null) return;
            if (mAdapter.getItemViewType(position) == 0) {

                // Clicking the row that is already selected does nothing.
                if (position == selectPosition) return;
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                if (isEvaluatoring) {
                    showToast("正在评测...");
                    return;
                }
                mAdapter.stopAnimation();
                mAdapter.getItem(selectPosition).setItemViewType(0);
                mAdapter.getItem(selectPosition).setPlaySysAudio(false);
                mAdapter.getItem(selectPosition).setPlayEvaluation(false);
                mAdapter.getItem(selectPosition).setEvaluation(false);
                mAdapter.getItem(selectPosition).setHideErrorTips(true);
                if (mAdapter.getItem(position) != null) {
                    mAdapter.getItem(position).setItemViewType(1);
                }
                // A full refresh is used because two rows change type at once.
                mAdapter.notifyDataSetChanged();
                selectPosition = position;
                mAdapter.setSelectedPos(selectPosition);
                RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(mActivity);
                smoothScroller.setTargetPosition(position);
                mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            } else {
                // Rows of any other type, including the selected type-1 row, only have their error
                // tips hidden.
                mAdapter.getItem(position).setHideErrorTips(true);
                mAdapter.notifyItemChanged(position);
            }
        }
    };

    private final SpeechIceBreakPlanAdapter.OnSpeechListener onSpeechListener = new SpeechIceBreakPlanAdapter.OnSpeechListener() {
        @Override
        public void doSpeechClick(int position) {
            if (mAdapter.getItem(position) == null) return;
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            mAdapter.pauseVideo();
            if (mNowEvaluationPosition != -1) {
                mySpeech.stopEvaluator();
                mNowEvaluationPosition = -1;
            }
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                if (mAdapter.getItem(position) == null) return;
                mAdapter.notifyDataSetChanged();
                playPosition = position;
                SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                isPlayTips = false;
                // If the player already holds this mp3, play() resumes it without reloading; both
                // branches mark the playback as model audio.
                if (mAudioPlayer.getPlayPath().equals(item.getMp3File())) {
                    mIsPlaySoundtracking = true;
                    mAudioPlayer.play();
                } else {
                    mAudioPlayer.setPath(item.getMp3File());
                    mIsPlaySoundtracking = true;
                    mAudioPlayer.play();
                }
            }
        }

        @Override
        public void doEvaluationClick(int position) {
            if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                showToast("请打开麦克风录音权限！");
                return;
            }
            if (!Utils.isNetworkAvailable(mActivity)) {
                showToast("网络不可用，请检查后重试！");
                return;
            }
            if (isEvaluatoring) {
                isEvaluatoring = false;
                mySpeech.stopEvaluator();
            } else {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mAdapter.pauseVideo();
                mAdapter.prohibitVideo(true);
                //开始评测
                if (position >= 0) {
                    SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                    if (item == null) return;
                    mNowEvaluationPosition = position;
                    // A random UUID has 36 characters with four dashes, so removing them leaves a
                    // 32-character id that is stored globally before the evaluator starts.
                    String rId = UUID.randomUUID().toString().replace("-", "");
                    GloableParams.setRequestId(rId);//标记requestId
                    isEvaluatoring = true;
                    String soundText = "";
                    // For "zm" the letter is evaluated; every other qryType evaluates the sound
                    // text.
                    if ("zm".equals(qryType)) {
                        soundText = item.getLetter();
                    } else {
                        soundText = item.getSoundText();
                    }
                    // readTime is passed to the evaluator and also sets the countdown length in
                    // onBeginOfSpeech.
                    mySpeech.startEvaluator(0, item.getId(), soundText, item.getReadTime());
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
            mAdapter.pauseVideo();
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
                // The selected row reads the path stored on the SpeechItem by onResult or
                // onActivityResult; other rows ask mySpeech for the path by item id.
                if (mAdapter.getItemViewType(position) == 1) {
                    SpeechItem item = mAdapter.getItem(position);
                    LogUtils.e(item.getEvaluationPath());
                    if (TextUtils.isEmpty(item.getEvaluationPath())) {
                        showToast("请先评测~");
                        return;
                    }
                    isPlayTips = false;
                    mAudioPlayer.setPath(item.getEvaluationPath(), true);
                    mAudioPlayer.play();
                } else {
                    SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                    String evaPath = mySpeech.getEvaluatorPath(item.getId());
                    if (TextUtils.isEmpty(evaPath)) {
                        showToast("请先评测~");
                        return;
                    }
                    isPlayTips = false;
                    mIsPlaySoundtracking = false;
                    if (mAudioPlayer.getPlayPath().equals(evaPath)) {
                        mAudioPlayer.play();
                    } else {
                        // The file must exist on disk; otherwise the same "record first" toast is
                        // shown as for an empty path.
                        if (FileHelper.fileIsExists(evaPath)) {
                            mAudioPlayer.setPath(evaPath);
                            mAudioPlayer.play();
                        } else {
                            showToast("请先评测~");
                        }
                    }
                }
            }
        }

        @Override
        public void doPlayTips(int position) {
            if (mAdapter.getItem(position) == null) return;
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                String mp3 = mAdapter.getItem(position).getTipUrl();
                isPlayTips = true;
                if (mAudioPlayer.getPlayPath().equals(mp3)) {
                    mAudioPlayer.play();
                } else {
                    mAudioPlayer.setPath(mp3);
                    mAudioPlayer.play();
                }
            }
        }

        @Override
        public void doScoreClick(int position) {
            SpeechItem item = mAdapter.getItem(position);
            item.setBookId(unitId);
            startActivityForResult(SpecialitySpeechActivity.newIntent(mActivity, position, item, 5, item.getEvaluationPath(), item.getItem().getId()), 1);
        }

        @Override
        public void onClick() {

        }
    };
    /**
     * True from startEvaluator until onResult, onError or a second tap on the record button; while
     * true the other buttons only show a toast.
     */
    private boolean isEvaluatoring = false;

    /**
     * When true, audioPlayerListener skips all row updates.
     */
    private boolean isPlayTips; //是否正在播放提示音频

    /**
     * Maps player status codes to the playing flags of the row at playPosition. Each case first
     * returns if the activity is finishing, no list exists, nothing was played yet, tip audio is
     * playing, or playPosition is beyond the item count.
     */
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... data) {
            switch (status) {
                case 2: // 开始播放
                    // Playback that starts while a recording is in progress is stopped at once.
                    if (isEvaluatoring) {
                        mAudioPlayer.stop();
                    }
                    if (mActivity.isFinishing()) return;
                    if (mAdapter == null || playPosition == -1 || isPlayTips || mAdapter.getItemCount() < playPosition)
                        return;
                    if (mIsPlaySoundtracking) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(true);
                    } else {
                        mAdapter.getItem(playPosition).setPlayEvaluation(true);
                    }
                    // Starting playback clears the row's message.
                    mAdapter.getItem(playPosition).setMsg("");
                    mAdapter.notifyItemChanged(playPosition);
                    break;
                case 3: // 暂停/停止
                case 5:
                    if (mActivity.isFinishing()) return;
                    if (mAdapter == null || playPosition == -1 || isPlayTips || mAdapter.getItemCount() < playPosition)
                        return;
                    // Pause and stop on a row other than the selected row clear both playing flags
                    // of that row.
                    if (playPosition != selectPosition) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        mAdapter.notifyItemChanged(playPosition);
                        return;
                    }
                    if (mIsPlaySoundtracking) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(false);
                    } else {
                        mAdapter.getItem(playPosition).setPlayEvaluation(false);
                    }
                    mAdapter.notifyItemChanged(playPosition);
                    break;
                case 4: // 播放完成
                    if (mActivity.isFinishing()) return;
                    if (mAdapter == null || playPosition == -1 || isPlayTips || mAdapter.getItemCount() < playPosition)
                        return;
                    // Completion on an unselected row still resets mIsPlaySoundtracking so the
                    // next playback defaults to recording mode.
                    if (playPosition != selectPosition) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        mAdapter.notifyItemChanged(playPosition);
                        mIsPlaySoundtracking = false;
                        return;
                    }
                    if (mIsPlaySoundtracking) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(false);
                    } else {
                        mAdapter.getItem(playPosition).setPlayEvaluation(false);
                    }
                    mAdapter.notifyItemChanged(playPosition);
                    mIsPlaySoundtracking = false;
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int buff, Object... data) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... datas) {

        }
    };

    /**
     * One player is shared by model audio, recordings and tips and is also handed to the adapter,
     * so starting one source replaces whatever was loaded before.
     */
    private AudioPlayer mAudioPlayer;

    /**
     * Ids of items whose latest score was accepted (20 or more); the contains check keeps each id
     * once, and a later low score removes it again.
     */
    List<String> listPointSpeech;

    /**
     * Every practice item built by initData, in row order; null until the fragment is first
     * visible.
     */
    private List<SpeechEvaluationDetailItem> evaluationDetailItems;

    // 评测录音进度计时器
    CountDownTimer mEvaluationTimer;
    private MySpeech mySpeech;

    /**
     * Time the current recording began, in milliseconds; onResult uses it to drop results that
     * arrive within 500 ms.
     */
    private long speechTime = 0;

    /**
     * Number of practice items; listPointSpeech reaching this size triggers showBtn(1).
     */
    int totalItemCount = 0;


    @Override
    protected void initViewsAndEvents(View view) {
        mPresenter = new NewSpeechPresenter(this);
        Bundle bundle = getArguments();
        mainId = bundle.getString("id");
        unitId = bundle.getString("unitId");
        iceBreakDetailBean = getArguments().getParcelable("detailBean");
        if (iceBreakDetailBean != null) {
            qryType = iceBreakDetailBean.getItemType();
            isLast = iceBreakDetailBean.isLast();
        }
        mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        String evaPath = mPresenter.getEvaluatorPath(mainId, "speech");
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(evaPath);
        mySpeech.setSpeechListener(speechListener);
        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        // With no item animator, the notifyItemChanged calls every 50 ms during recording redraw
        // the row without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.showLoading();
    }

    /**
     * Time the fragment first became visible, returned by getDoStartTime.
     */
    private long doStartTime;

    @Override
    protected void onFirstUserVisible() {
        doStartTime = Calendar.getInstance().getTimeInMillis();
        initData();
        if (listener != null) {
            listener.showBtn(0);
        }
    }

    /**
     * Builds the rows for qryType: each branch starts with a -9 heading row, adds rows of other
     * negative view types carrying titles, tips, images or videos, and adds view-type-0 practice
     * rows that each wrap a SpeechEvaluationDetailItem. For "dccz" with three words the rows are
     * heading 0, title 1 and words 2 to 4, giving selectPos 2, pos values 1 to 3 with total 3, and
     * totalItemCount 3.
     */
    private void initData() {
        List<SpeechItem> list = new ArrayList<>();
        evaluationDetailItems = new ArrayList<>();
        listPointSpeech = new ArrayList<>();
        totalItemCount = 0;
        // Zero means no practice row seen yet; row 0 is always a heading, so it cannot be a real
        // first practice row.
        int selectPos = 0;

        // "zm" yields one practice item with pos -1; the three video-related rows are added only
        // when a video file is present.
        if ("zm".equals(qryType)) {
            list.add(new SpeechItem().setItemViewType(-9).setTitle("字母"));
            if (!TextUtils.isEmpty(iceBreakDetailBean.getVideoFile())) {
                list.add(new SpeechItem().setItemViewType(-4).setTitle("<font color='#FE3B14'>" + iceBreakDetailBean.getUpperName() + "</font> 字母怎么读标准？写标准？学习一下字母课程让你秒会~"));
                list.add(new SpeechItem().setItemViewType(-5).setVideoUrl(iceBreakDetailBean.getVideoFile()).setImageUrl(iceBreakDetailBean.getFrontImage()));
                list.add(new SpeechItem().setItemViewType(-4).setTitle("轮到你开口了~ 模仿原音朗读"));
            }
            SpeechEvaluationDetailItem item = new SpeechEvaluationDetailItem();
            item.setText(iceBreakDetailBean.getContent());
            item.setLetter(iceBreakDetailBean.getUpperName());
            item.setReadTime(iceBreakDetailBean.getWaitTimes());
            item.setId(iceBreakDetailBean.getId());
            item.setMp3File(iceBreakDetailBean.getVoiceUrl());
            list.add(new SpeechItem().setItemViewType(0).setPos(-1).setItem(item));
            selectPos = list.size() - 1;
            evaluationDetailItems.add(item);
        } else if ("zrpd".equals(qryType)) {
            list.add(new SpeechItem().setItemViewType(-9).setTitle("自然拼读"));
            // Type "1" places the optional video before the tip and practice rows; any other type
            // places it after them.
            if ("1".equals(iceBreakDetailBean.getType())) {
                if (!TextUtils.isEmpty(iceBreakDetailBean.getVideoFile())) {
                    list.add(new SpeechItem().setItemViewType(-4).setTitle("字母" + iceBreakDetailBean.getVocal() + "，你能读出来吗？请观看动画，跟读句子，感受该字母的发音规则。").setMainTitle(iceBreakDetailBean.getName()));
                    list.add(new SpeechItem().setItemViewType(-5).setVideoUrl(iceBreakDetailBean.getVideoFile()).setImageUrl(iceBreakDetailBean.getFrontImage()));
                }
                list.add(new SpeechItem().setItemViewType(-3).setTipUrl(iceBreakDetailBean.getTipUrl()).setTips(iceBreakDetailBean.getTip()));
                int posIndex = 0;
                for (int i = 0; i < iceBreakDetailBean.getList().size(); i++) {
                    IceBreakDetailBean detailBean = iceBreakDetailBean.getList().get(i);
                    SpeechEvaluationDetailItem item = new SpeechEvaluationDetailItem();
                    item.setText(detailBean.getContent());
                    item.setReadTime(detailBean.getWaitTimes());
                    item.setId(detailBean.getId());
                    item.setMp3File(detailBean.getVoiceUrl());
                    item.setTranslate(detailBean.getTranslate());
                    list.add(new SpeechItem().setItemViewType(0).setPos(++posIndex).setTotal(iceBreakDetailBean.getList().size()).setItem(item));
                    // Only the first practice row sets selectPos; later rows leave it unchanged.
                    if (selectPos == 0) selectPos = list.size() - 1;
                    evaluationDetailItems.add(item);
                }
            } else {
                list.add(new SpeechItem().setItemViewType(-4).setMainTitle(iceBreakDetailBean.getName()));
                list.add(new SpeechItem().setItemViewType(-3).setTipUrl(iceBreakDetailBean.getTipUrl()).setTips(iceBreakDetailBean.getTip()));
                int posIndex = 0;
                for (int i = 0; i < iceBreakDetailBean.getList().size(); i++) {
                    IceBreakDetailBean detailBean = iceBreakDetailBean.getList().get(i);
                    SpeechEvaluationDetailItem item = new SpeechEvaluationDetailItem();
                    item.setText(detailBean.getContent());
                    item.setReadTime(detailBean.getWaitTimes());
                    item.setId(detailBean.getId());
                    item.setMp3File(detailBean.getVoiceUrl());
                    item.setTranslate(detailBean.getTranslate());
                    list.add(new SpeechItem().setItemViewType(0).setPos(++posIndex).setTotal(iceBreakDetailBean.getList().size()).setItem(item));
                    if (selectPos == 0) selectPos = list.size() - 1;
                    evaluationDetailItems.add(item);
                }
                if (!TextUtils.isEmpty(iceBreakDetailBean.getVideoFile())) {
                    list.add(new SpeechItem().setItemViewType(-4).setTitle("如果以上的发音练习都轻松过关，那可以多学点点该字母的发音规则的知识哦~"));
                    list.add(new SpeechItem().setItemViewType(-5).setVideoUrl(iceBreakDetailBean.getVideoFile()).setImageUrl(iceBreakDetailBean.getFrontImage()));
                }
            }

        } else if ("dccz".equals(qryType)) {
            list.add(new SpeechItem().setItemViewType(-9).setTitle("单词词组"));
            list.add(new SpeechItem().setItemViewType(-4).setTitle("来练练作业中发音不太熟练的单词吧！"));
            int posIndex = 0;
            for (int i = 0; i < iceBreakDetailBean.getList().size(); i++) {
                IceBreakDetailBean detailBean = iceBreakDetailBean.getList().get(i);
                SpeechEvaluationDetailItem item = new SpeechEvaluationDetailItem();
                item.setText(detailBean.getContent());
                item.setReadTime(detailBean.getWaitTimes());
                item.setId(detailBean.getId());
                item.setMp3File(detailBean.getVoiceUrl());
                item.setTranslate(detailBean.getTranslate());
                list.add(new SpeechItem().setItemViewType(0).setPos(++posIndex).setTotal(iceBreakDetailBean.getList().size()).setItem(item));
                if (selectPos == 0) selectPos = list.size() - 1;
                evaluationDetailItems.add(item);
            }
        } else {
            // Any other qryType, including null, builds groups from getChildList, each with its
            // own tip row; pos restarts per group, so groups of 2 and 3 show 1-2 and 1-3 while
            // totalItemCount becomes 5.
            list.add(new SpeechItem().setItemViewType(-9).setTitle("句型"));
            list.add(new SpeechItem().setItemViewType(-6).setImageUrl(iceBreakDetailBean.getUrl()).setMainTitle(iceBreakDetailBean.getCategoryName()).setTitle(iceBreakDetailBean.getName()));
            for (int i = 0; i < iceBreakDetailBean.getChildList().size(); i++) {
                IceBreakDetailBean.ChildListBean childListBean = iceBreakDetailBean.getChildList().get(i);
                list.add(new SpeechItem().setItemViewType(-4).setTitle(childListBean.getTip()));
                int posIndex = 0;
                for (int j = 0; j < childListBean.getList().size(); j++) {
                    IceBreakDetailBean detailBean = childListBean.getList().get(j);
                    SpeechEvaluationDetailItem item = new SpeechEvaluationDetailItem();
                    item.setText(detailBean.getContent());
                    item.setReadTime(detailBean.getWaitTimes());
                    item.setId(detailBean.getId());
                    item.setMp3File(detailBean.getVoiceUrl());
                    item.setTranslate(detailBean.getTranslate());
                    list.add(new SpeechItem().setItemViewType(0).setPos(++posIndex).setTotal(childListBean.getList().size()).setItem(item));
                    if (selectPos == 0) selectPos = list.size() - 1;
                    evaluationDetailItems.add(item);
                }
            }
        }
        totalItemCount = evaluationDetailItems.size();

        mAdapter = new SpeechIceBreakPlanAdapter(mActivity, list, unitId, qryType, mAudioPlayer, onSpeechListener);
        // With no practice items selectPos stays 0, so the heading row is the one set to type 1.
        mAdapter.getItem(selectPos).setItemViewType(1);
        selectPosition = selectPos;
        mAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Callbacks from MySpeech for the recording started in doEvaluationClick, applied to the row
     * at mNowEvaluationPosition.
     */
    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            // The start time is taken before the position check, so onResult's 500 ms check still
            // works when no row is set.
            speechTime = System.currentTimeMillis();
            if (mNowEvaluationPosition == -1) return;
            SpeechEvaluationDetailItem item = mAdapter.getItem(mNowEvaluationPosition).getItem();
            mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationMaxProgress(item.getReadTime());
            mAdapter.getItem(mNowEvaluationPosition).setPlaySysAudio(false);
            mAdapter.getItem(mNowEvaluationPosition).setPlayEvaluation(false);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationPath("");
            mAdapter.getItem(mNowEvaluationPosition).setScore(0);
            mAdapter.getItem(mNowEvaluationPosition).setHideErrorTips(true);
            // Counts down readTime ms in 50 ms ticks, setting progress to the time left; a
            // readTime of 3000 gives about 60 ticks from 3000 toward 0 against a maximum of 3000.
            mEvaluationTimer = new CountDownTimer(item.getReadTime(), 50) {
                public void onTick(long millisUntilFinished) {
                    if (mActivity.isFinishing()) return;
                    // If the list or row is gone, the evaluator is stopped instead of updating
                    // progress.
                    if (mAdapter == null || mNowEvaluationPosition == -1 || mAdapter.getItemCount() < mNowEvaluationPosition) {
                        mySpeech.stopEvaluator();
                        return;
                    }
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress((int) millisUntilFinished);
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                }

                // Nothing happens at the end of the countdown; the result or error callback ends
                // the recording state.
                public void onFinish() {

                }
            };
            mEvaluationTimer.start();
        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(final SpeechResult result) {
            // Video is unblocked and the timer cancelled first, so this happens even when the
            // result is dropped below.
            mAdapter.prohibitVideo(false);
            isEvaluatoring = false;
            long time = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }
            // A result arriving under 500 ms after the start is dropped, only clearing the row's
            // recording state; if no start was seen, speechTime is 0 and the gap is large, so the
            // result is kept.
            if (time < 500) {
                if (mNowEvaluationPosition >= 0) {
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                }
                return;
            }
            // A score under 20 clears the recording, removes the id from the scored set, tells the
            // listener to delete it and to show button type 0, so one bad retry withdraws an
            // earlier pass.
            if (result.getOverall() < 20) {
                if (mNowEvaluationPosition >= 0) {
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);
                    SpeechItem speechItem = mAdapter.getItem(mNowEvaluationPosition);
                    speechItem.setEvaluationPath("");
                    listPointSpeech.remove(speechItem.getItem().getId());
                    if (listener != null) {
                        listener.deleteItem(speechItem.getItem().getId());
                    }
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                    if (listener != null) {
                        listener.showBtn(0);
                    }
                    Utils.showLongToast("此句录音得分较低，请重新录制!");
                    return;
                }
            }
            if (mNowEvaluationPosition == -1) {
                return;
            }
            if (mNowEvaluationPosition >= 0) {
                if (mActivity.isFinishing()) return;
                if (mAdapter == null || mNowEvaluationPosition == -1 || mAdapter.getItemCount() < mNowEvaluationPosition)
                    return;
                //把评测识别结果保存
                SpeechItem speechItem = mAdapter.getItem(mNowEvaluationPosition);
                SpeechEvaluationDetailItem detailItem = mAdapter.getItem(mNowEvaluationPosition).getItem();
                if (speechItem == null) return;
                // The score, recording path, result and colored text are stored both on the detail
                // item and on the SpeechItem row.
                detailItem.setScore((int) result.getOverall());
                detailItem.setEvaluationPath(mySpeech.getEvaluatorPath(detailItem.getId()));
                speechItem.setEvaluationPath(mySpeech.getEvaluatorPath(detailItem.getId()));
                speechItem.setScore((int) result.getOverall());
                speechItem.setSpeechResult(result);
                speechItem.setResultContext(MySpeech.createColorText1(mActivity, detailItem.getText(), result));
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
                // Feedback toasts appear only the first time an id is accepted: under 80, 80 to
                // 89, or 90 and up, so 85 gets the middle message.
                if (!listPointSpeech.contains(detailItem.getId())) {
                    listPointSpeech.add(detailItem.getId());
                    if (speechItem.getScore() < 80) {
                        Utils.showTopToast(mActivity, "加油");
                    } else if (speechItem.getScore() < 90) {
                        Utils.showTopToast(mActivity, "不错哦");
                    } else {
                        Utils.showTopToast(mActivity, "真棒，非常好，优秀");
                    }
                }
                // completeItem is sent on every accepted result, including repeats.
                if (listener != null) {
                    listener.completeItem(detailItem.getId());
                }
                if (listener != null && totalItemCount == listPointSpeech.size()) {
                    listener.showBtn(1);
                }
            }
        }

        @Override
        public void onError(int i, String s) {
            mAdapter.prohibitVideo(false);
            isEvaluatoring = false;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }
            if (mNowEvaluationPosition >= 0) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
            }
            showToast(s);
        }

        @Override
        public void onVolumeChanged(int i) {

        }

        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onUpdate(int i) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null && requestCode == 1) {
            Bundle bundle = data.getExtras();
            int score = bundle.getInt("score");
            int position = bundle.getInt("position");
            String path = bundle.getString("evaluationPath");
            SpeechResult result = bundle.getParcelable("speechResult");
            if (position == -1 || mAdapter.getItem(position) == null) return;
            mAdapter.getItem(position).setScore(score);
            mAdapter.getItem(position).setResultContext(MySpeech.createColorText1(mActivity, mAdapter.getItem(position).getItem().getText(), result));
            mAdapter.getItem(position).setSpeechResult(result);
            mAdapter.getItem(position).setEvaluationPath(path);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (mAdapter != null) {
            mAdapter.pauseVideo();
        }
    }

    /**
     * Packs id, unitId and the bean into the arguments for initViewsAndEvents; the listener is set
     * directly on the new instance.
     */
    public static SpeechIceBreakPlanFragment newFragment(String id, IceBreakDetailBean bean, String unitId, BtnStatusListener listener) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("unitId", unitId);
        args.putParcelable("detailBean", bean);
        SpeechIceBreakPlanFragment fragment = new SpeechIceBreakPlanFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void detoryViewAndThing() {
        if (mAdapter != null) {
            mAdapter.releaseAnimation();
            mAdapter.releaseVideo();
        }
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
        if (mAdapter != null) {
            mAdapter.releaseAnimation();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.speech_ice_break_plan_fragment;
    }

    public int getVideoNum() {
        // Returns the adapter's lookCount, or 0 before the list is built.
        return mAdapter != null ? mAdapter.lookCount() : 0;
    }

    /**
     * Events from this fragment: showBtn(0) when first visible and after a low score, showBtn(1)
     * once every item is scored, completeItem after each accepted score, deleteItem after a low
     * score.
     */
    public interface BtnStatusListener {
        void showBtn(int type);

        void completeItem(String id);

        void deleteItem(String id);
    }

    /**
     * Zero until the fragment has first been visible.
     */
    public long getDoStartTime() {
        return doStartTime;
    }

    /**
     * Null until initData has run.
     */
    public List<SpeechEvaluationDetailItem> getEvaluationDetailItems() {
        return evaluationDetailItems;
    }

    public String getQryType() {
        return qryType;
    }

    /**
     * False when no bean was passed.
     */
    public boolean isLast() {
        return isLast;
    }
}
