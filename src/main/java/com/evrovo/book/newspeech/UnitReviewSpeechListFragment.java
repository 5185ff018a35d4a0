/*
 * Shows one unit-review group as a list of sentences the learner can hear, record and have scored,
 * and reports when every sentence has passed. Setup reads the arguments and builds the audio
 * player and the speech evaluator. It then loads the group's sentences through the presenter and
 * turns them into adapter rows, with the first sentence row selected. Row taps and the adapter's
 * speech callbacks drive the player and the evaluator, whose listeners write progress back onto
 * the rows at playPosition and mNowEvaluationPosition. While a recording runs, isEvaluatoring
 * blocks the other actions, and each passing result adds a sentence id to listPointSpeech until
 * its size matches totalItemCount.
 */
package com.evrovo.book.newspeech;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.evrovo.book.R;
import com.evrovo.book.datalist.model.ModulePresenter;
import com.evrovo.book.newspeech.adapter.UnitReviewSpeechListAdapter;
import com.evrovo.book.newspeech.bean.UnitReviewListBean;
import com.evrovo.book.newspeech.bean.UnitSpeechBean;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechhomework.SpecialitySpeechActivity;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.event.Event;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 根据单元复习列表数据输出列表页面
 */
public class UnitReviewSpeechListFragment extends BaseFragment<ModulePresenter> {
    private String parentId;//父模块
    private String mainId; //主题id
    /**
     * Taken from listBean's id, or from its review category id when the id is empty; it keys both
     * the data request and the evaluator's recording folder.
     */
    private String groupId; //子模块id
    /**
     * When "1", the evaluator scores the letter instead of the sound text and the retry screen is
     * told so; when "2", tapping a score opens no retry.
     */
    private String sType;//类型
    private UnitReviewListBean.ListBean listBean;
    private MRecyclerView mRecyclerView;
    private UnitReviewSpeechListAdapter mAdapter;
    private AudioPlayer mAudioPlayer;
    /**
     * Row that the last sentence or recording playback started on; the player listener updates
     * this row, and -1 means none.
     */
    int playPosition = -1;//播放指针
    /**
     * Counts down the current sentence's read time in 50 ms ticks to drive the row's progress bar;
     * it is cancelled on result, error and teardown.
     */
    CountDownTimer mEvaluationTimer;
    /**
     * Row being recorded, or -1; it stays set after a result until doSpeechClick clears it.
     */
    int mNowEvaluationPosition = -1; //评测指针
    /**
     * Adapter index of the expanded row; initData sets it to the first sentence row, after any
     * header rows.
     */
    int selectPosition = -1;//当前选中的指针
    /**
     * Ids of sentences whose latest result scored at least 20; each id is added once and removed
     * again on a low score.
     */
    List<String> listPointSpeech;//已评测通过的item id列表
    /**
     * Number of sentence rows only, header rows excluded; reaching it with listPointSpeech
     * triggers showBtn(1).
     */
    int totalItemCount;//总共多少条item,判断是否显示按钮的条件

    /**
     * One detail object per sentence, the same objects the rows hold, so scores written in
     * onResult and onActivityResult are seen by callers of getEvaluationDetailItems.
     */
    private List<SpeechEvaluationDetailItem> evaluationDetailItems;


    /**
     * True while the player is on the sentence's original audio rather than the learner's
     * recording; it decides which playing flag the player listener sets or clears.
     */
    boolean mIsPlaySoundtracking = false; //是否播放原音，默认不播放

    /**
     * The ids and list bean go into the arguments Bundle, while the button listener is kept only
     * in the field, not in the Bundle.
     */
    public static UnitReviewSpeechListFragment newFragment(String parentId, UnitReviewListBean.ListBean listBean, String sType, String unitId, BtnStatusListener listener) {
        UnitReviewSpeechListFragment fragment = new UnitReviewSpeechListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        bundle.putParcelable("listBean", listBean);
        bundle.putString("sType", sType);
        bundle.putString("unitId", unitId);
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handed to every adapter this fragment builds and replaced by each RefreshSpeechEvent.
     */
    private boolean isShowTranslate = true;
    /**
     * Receives 0 when loading starts and on a low score, and 1 once every sentence has a passing
     * result.
     */
    private BtnStatusListener listener;

    /**
     * Tapping a collapsed row (view type 0) moves the selection: the old selected row is reset to
     * type 0 with its playing, recording and error states cleared, the tapped row becomes type 1,
     * and the list scrolls toward it. Tapping a row of any other type only hides its error tips.
     */
    private final MRecyclerAdapter.OnItemClickListener onItemClickListener = new MRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (mAdapter.getItem(position) == null) return;
            switch (mAdapter.getItemViewType(position)) {
                case 0:
                    if (position == selectPosition)
                        return;
                    // Playback is stopped even when the switch is then refused because a recording
                    // is running.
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

                    if(mAdapter.getItem(position)!=null){
                        mAdapter.getItem(position).setItemViewType(1);
                    }
                    // A full refresh is used because two rows changed view type at once.
                    mAdapter.notifyDataSetChanged();
                    selectPosition = position;
                    mAdapter.setSelectedPos(selectPosition);

                    TopSmoothScroller smoothScroller = new TopSmoothScroller(mActivity);
                    smoothScroller.setTargetPosition(position);
                    mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                    break;
                default:
                    // Rows that are not collapsed sentence rows only get their error tips hidden
                    // and are redrawn alone.
                    mAdapter.getItem(position).setHideErrorTips(true);
                    mAdapter.notifyItemChanged(position);
                    break;
            }
        }
    };

    /**
     * 评测中标志
     */
    private boolean isEvaluatoring = false;

    /**
     * listview中发音监听
     */
    private final UnitReviewSpeechListAdapter.OnSpeechListener onSpeechListener = new UnitReviewSpeechListAdapter.OnSpeechListener() {
        // Plays the sentence's original audio as a toggle: if anything is playing it is paused,
        // otherwise the row's mp3 plays, resuming when the player already holds that path.
        // mIsPlaySoundtracking is set so the player listener updates the row's original-audio
        // flag.
        @Override
        public void doSpeechClick(int position) {
            if (mAdapter.getItem(position) == null) return;

            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            mAdapter.pauseVideo();
            // mNowEvaluationPosition survives a finished result, so it is cleared here and the
            // evaluator stopped before any playback.
            if (mNowEvaluationPosition != -1) {
                //停止录音
                mySpeech.stopEvaluator();
                mNowEvaluationPosition = -1;
            }

            //正在播放
            if (mAudioPlayer.isPlaying()) {
                //暂停播放
                mAudioPlayer.pause();
            } else {
                //空句子不播放,不切换
                if (mAdapter.getItem(position) == null) return;

                mAdapter.notifyDataSetChanged();
                playPosition = position;
                SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                // Tip playback mode is cleared so the player listener updates this row again.
                isPlayTips = false;
                // The same path means the audio was paused, so play resumes rather than loading
                // the file again.
                if (mAudioPlayer.getPlayPath().equals(item.getMp3File())) {
                    //同一音频，继续播放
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
        public void doPlayClick(int position) {
            if (mAdapter.getItem(position) == null) return;

            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            mAdapter.pauseVideo();
            //正在播放原音时先停止
            if (mIsPlaySoundtracking) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mIsPlaySoundtracking = false;
            }

            // Reached with the player still running only when it was playing a recording, which
            // this tap stops.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            } else {
                playPosition = position;
                if (mAdapter.getItemViewType(position) == 1) {
                    SpeechItem item = mAdapter.getItem(position);
                    LogUtils.e(item.getEvaluationPath());
                    // An empty path means there is no recording yet, since onBeginOfSpeech and a
                    // low score both clear it.
                    if (TextUtils.isEmpty(item.getEvaluationPath())) {
                        showToast("请先评测~");
                        return;
                    }
                    isPlayTips = false;
                    mAudioPlayer.setPath(item.getEvaluationPath(), true);
                    mAudioPlayer.play();
                } else {
                    SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                    String evaluatorPath = mySpeech.getEvaluatorPath(item.getId());
                    if (TextUtils.isEmpty(evaluatorPath)) {
                        showToast("请先评测~");
                        return;
                    }
                    isPlayTips = false;
                    mIsPlaySoundtracking = false;
                    // Resumes when the player already holds this recording; otherwise the file
                    // must exist before it is loaded.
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
        public void doScoreClick(int position) {
            SpeechItem item = mAdapter.getItem(position);
            if (!"2".equals(sType)) {
                if (item.getScore() < 80) {
                    item.setBookId(unitId);
                    item.setParentId(parentId);
                    // The row's position is passed along; onActivityResult finds the row again
                    // from the position extra of the result.
                    startActivityForResult(SpecialitySpeechActivity.newIntent(mActivity, position, item, 5, item.getEvaluationPath(), item.getItem().getId(), "1".equals(sType), "2000", "", ""), 1);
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
                String tipsPath = mAdapter.getItem(position).getTipUrl();
                isPlayTips = true;
                if (mAudioPlayer.getPlayPath().equals(tipsPath)) {
                    mAudioPlayer.play();
                } else {
                    mAudioPlayer.setPath(tipsPath);
                    mAudioPlayer.play();
                }
            }
        }

        @Override
        public void onClick() {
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
                // The flag is cleared at once so taps are accepted before the evaluator's callback
                // arrives.
                isEvaluatoring = false;
                //停止语音评测
                mySpeech.stopEvaluator();
            } else {
                //停止播放
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mAdapter.pauseVideo();
                mAdapter.prohibitVideo(true);

                if (position >= 0) {
                    SpeechEvaluationDetailItem item = mAdapter.getItem(position).getItem();
                    if (item == null) return;
                    mNowEvaluationPosition = position;
                    // Each attempt gets a new request id: a random UUID with its dashes removed,
                    // 32 hex characters.
                    GloableParams.setRequestId(UUID.randomUUID().toString().replace("-", ""));
                    isEvaluatoring = true;
                    String word = "1".equals(sType) ? item.getLetter() : item.getSoundText();
                    // The read time passed here also sets the length of the countdown started in
                    // onBeginOfSpeech.
                    mySpeech.startEvaluator(0, item.getId(), word, item.getReadTime());
                }
            }
        }
    };

    /**
     * 播放状态监听
     */
    private boolean isPlayTips;  //播放tips音，不用更新item
    /**
     * Copies player state onto the playPosition row and ignores events while isPlayTips is set.
     * The row's flag chosen depends on mIsPlaySoundtracking, so that field must be set before
     * play() is called.
     */
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerError(int why, int extra, Object... otherInformation) {

        }

        @Override
        public void audioPlayerUpdate(int flag, Object... otherInformation) {
            //播放状态
            switch (flag) {
                case 2:
                    // A start that happens while a recording runs is stopped at once; the row is
                    // still marked as playing and its message cleared.
                    if (isEvaluatoring) mAudioPlayer.stop();
                    if (mActivity.isFinishing() || mAdapter == null) return;
                    // Guards against tip playback, no row yet, or a position beyond the adapter's
                    // count.
                    if (!isPlayTips && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                        //开始播放媒体
                        if (mIsPlaySoundtracking)
                            mAdapter.getItem(playPosition).setPlaySysAudio(true);
                        else mAdapter.getItem(playPosition).setPlayEvaluation(true);
                        mAdapter.getItem(playPosition).setHideErrorTips(true);
                        mAdapter.getItem(playPosition).setMsg("");
                        mAdapter.notifyItemChanged(playPosition);
                    }
                    break;
                case 3:
                // On the selected row only the flag for the current audio kind is cleared and
                // error tips stay hidden.
                case 5:
                    if (mActivity.isFinishing() || mAdapter == null) return;
                    if (!isPlayTips && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                        // Pause and stop on a row other than the selected row clear both playing
                        // flags of that row.
                        if (playPosition != selectPosition) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                            mAdapter.notifyItemChanged(playPosition);
                            return;
                        }
                        if (mIsPlaySoundtracking)
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        else mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        mAdapter.getItem(playPosition).setHideErrorTips(true);
                        mAdapter.notifyItemChanged(playPosition);
                    }
                    break;
                // Same as pause and stop for the selected row, but mIsPlaySoundtracking is also
                // reset for the next playback.
                case 4:
                    if (mActivity.isFinishing() || mAdapter == null) return;
                    if (!isPlayTips && playPosition != -1 && mAdapter.getItemCount() >= playPosition) {
                        // Completion on a row other than the selected row clears both playing
                        // flags of that row, and mIsPlaySoundtracking is cleared so the next
                        // playback is not taken as original audio.
                        if (playPosition != selectPosition) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                            mAdapter.notifyItemChanged(playPosition);
                            mIsPlaySoundtracking = false;
                            return;
                        }
                        //恢复初始状态
                        if (mIsPlaySoundtracking)
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        else mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        mAdapter.getItem(playPosition).setHideErrorTips(true);
                        mAdapter.notifyItemChanged(playPosition);
                        mIsPlaySoundtracking = false;
                    }
                    break;
            }

        }

        @Override
        public void audioPlayerBufferingUpdate(int flag, Object... otherInformation) {
        }
    };


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.speech_ice_break_plan_fragment;
    }


    /**
     * 语音评测引擎
     */
    private MySpeech mySpeech;

    @Override
    protected void initViewsAndEvents(View view) {
        // Registration is paired with the unregister call in detoryViewAndThing.
        EventBus.getDefault().register(this);
        mPresenter = new ModulePresenter(this);
        // Arguments must be present, as newFragment sets them; listBean must not be null because
        // groupId is read from it next.
        parentId = getArguments().getString("parentId");
        unitId = getArguments().getString("unitId");
        listBean = getArguments().getParcelable("listBean");
        sType = getArguments().getString("sType");

        mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);

        //录音资源存放路径
        groupId = !TextUtils.isEmpty(listBean.getId()) ? listBean.getId() : listBean.getReviewCategoryId();
        // The evaluator's storage path is built from parentId and groupId, so groupId has to be
        // set first.
        String apkFile = DownLoadFileDefine.getSaveDownLoadPathByName(parentId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, groupId, "module", "evaluator");
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(apkFile);
        // The listener is attached before any startEvaluator call can happen from a row tap.
        mySpeech.setSpeechListener(speechListener);

        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        // With no item animator, the frequent notifyItemChanged calls from timer ticks redraw rows
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.showLoading();
        loadData();

    }

    private String unitId;
    /**
     * Stamps the request time and asks the presenter for the group's sentences. An empty list gets
     * an adapter with no rows, no player and no click listener; an error only shows its message.
     * showBtn(0) is sent as soon as the request is issued, not when it completes.
     */
    private void loadData() {
        doStartTime = Calendar.getInstance().getTimeInMillis();
        mPresenter.loadUnitReviewData(parentId, groupId, sType, new BaseHttpViewListener<UnitSpeechBean>() {
            @Override
            public void setSuccess(UnitSpeechBean t, List<UnitSpeechBean> list, int type, Object... otherParams) {
                if (TextTools.isEmpty(list)) {
                    mRecyclerView.setAdapter(new UnitReviewSpeechListAdapter(mActivity, null,unitId, sType, isShowTranslate, null,
                            onSpeechListener));
                    return;
                }

                initData(list);
            }

            @Override
            public void setError(HttpErrorItem t, Object... otherParams) {
                showToast(t.getMsg());
            }
        });
        if (listener != null) {
            listener.showBtn(0);
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (mAdapter != null) {
            mAdapter.pauseVideo();
        }
        if (mAudioPlayer != null && mAudioPlayer.isPlaying())
            mAudioPlayer.pause();
    }

    //开始请求数据时间
    private long doStartTime;

    /**
     * Builds up to two header rows (view type -3) from the vocal tip and the description, then one
     * type-0 row per non-null bean. Example: five beans, one of them null, plus a vocal tip give
     * rows [tip, 1, 2, 3, 4]; each sentence row has total 5 because total is the raw list size,
     * selectPos is 1 and totalItemCount is 4.
     */
    private void initData(List<UnitSpeechBean> list) {
        List<SpeechItem> data = new ArrayList<>();
        evaluationDetailItems = new ArrayList<>();
        listPointSpeech = new ArrayList<>();
        totalItemCount = 0;

        //标题信息
        if (!TextUtils.isEmpty(listBean.getVocalTip())) {
            data.add(new SpeechItem().setItemViewType(-3).setTipUrl(listBean.getVocalTipUrl()).setTips(listBean.getVocalTip()));

        }
        if (!TextUtils.isEmpty(listBean.getDescName())) {
            data.add(new SpeechItem().setItemViewType(-3).setTips(listBean.getDescName()));
        }

        int selectPos = -1;
        for (int i = 0, c = 0, length = list.size(); i < length; i++) {
            UnitSpeechBean bean = list.get(i);
            if (bean == null) continue;

            //添加数据
            SpeechEvaluationDetailItem item = new SpeechEvaluationDetailItem();
            item.setText(bean.getContent());
            item.setSoundText(bean.getSoundText2());
            item.setReadTime(bean.getWaitTimes());
            item.setId(bean.getId());
            item.setLetter(bean.getUpperName());
            item.setMp3File(bean.getVoiceUrl());
            item.setTranslate(bean.getTranslate());

            SpeechItem speechItem = new SpeechItem();
            speechItem.setItemViewType(0);
            // pos counts only non-null beans and starts at 1.
            data.add(speechItem.setPos(++c).setTotal(length).setItem(item));
            // Remembers the first sentence row, which becomes the selected row.
            if (selectPos == -1) selectPos = data.size() - 1;
            evaluationDetailItems.add(item);
        }
        //总item
        totalItemCount = evaluationDetailItems.size();

        mAdapter = new UnitReviewSpeechListAdapter(mActivity, data,unitId, sType, isShowTranslate, mAudioPlayer, onSpeechListener);
        mAdapter.getItem(selectPos).setItemViewType(1);
        selectPosition = selectPos;
        mAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);

    }


    /**
     * 切换是否显示翻译
     *
     * @param event 事件类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Event.RefreshSpeechEvent event) {
        // Kept so an adapter built later also starts with the current setting.
        isShowTranslate = event.isShowTranslate();
        if (mAdapter != null) {
            mAdapter.setShowTranslate(event.isShowTranslate());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Time of the last onBeginOfSpeech in epoch milliseconds; onResult measures the recording
     * length from it and resets it to 0.
     */
    private long speechTime = 0;
    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onBeginOfSpeech() {
            //录音开始
            //评测条计时
            speechTime = System.currentTimeMillis();
            // The timing is still recorded, but with no row there is nothing to display or count
            // down.
            if (mNowEvaluationPosition == -1) return;

            SpeechEvaluationDetailItem item = mAdapter.getItem(mNowEvaluationPosition).getItem();

            mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationMaxProgress(item.getReadTime());
            mAdapter.getItem(mNowEvaluationPosition).setPlaySysAudio(false);
            mAdapter.getItem(mNowEvaluationPosition).setPlayEvaluation(false);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationPath("");
            mAdapter.getItem(mNowEvaluationPosition).setScore(0);
            mAdapter.getItem(mNowEvaluationPosition).setHideErrorTips(true);

            mEvaluationTimer = new CountDownTimer(item.getReadTime(), 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mActivity.isFinishing()) return;
                    if (mAdapter != null && mNowEvaluationPosition != -1 && mAdapter.getItemCount() >= mNowEvaluationPosition) {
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
        public void onEndOfSpeech() {

        }

        @Override
        public void onProgress(int volume, int errorCode) {

        }

        @Override
        public void onResult(SpeechResult result) {
            //评测结束
            mAdapter.prohibitVideo(false);
            isEvaluatoring = false;
            //判断是否录入
            long lTime = System.currentTimeMillis();
            long distance = lTime - speechTime;
            speechTime = 0;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }

            // A result arriving under 500 ms after onBeginOfSpeech is dropped. isEvaluatoring and
            // the timer are already cleared above, so new taps are accepted again. The row's
            // recording state is cleared.
            if (distance < 500) {
                if (mNowEvaluationPosition >= 0) {
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                }
                return;
            }

            SpeechEvaluationDetailItem item;

            // An overall score under 20 is rejected: the recording, score and colored text are
            // cleared, the id leaves the passed list and the button is hidden again. For example
            // 19.5 is rejected while 20 is stored.
            if (result.getOverall() < 20 && mNowEvaluationPosition >= 0) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);
                SpeechItem itemN = mAdapter.getItem(mNowEvaluationPosition);
                item = itemN.getItem();
                itemN.setEvaluationPath("");
                itemN.setScore(0);
                itemN.setResultContext("");
                listPointSpeech.remove(item.getId());
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
                //非法评测,给出警示！
                if (listener != null) {
                    listener.showBtn(0);
                }
                Utils.showLongToast("此句录音得分较低，请重新录制!");
                return;
            }
            //录音存在
            if (mNowEvaluationPosition == -1 || mNowEvaluationPosition < 0
                    || mActivity.isFinishing() || mAdapter == null || mNowEvaluationPosition == -1
                    || mAdapter.getItemCount() < mNowEvaluationPosition)
                return;
            SpeechItem itemN = mAdapter.getItem(mNowEvaluationPosition);

            //评测完成
            SpeechEvaluationDetailItem itemDetail = mAdapter.getItem(mNowEvaluationPosition).getItem();
            if (itemN == null) return;

            // The score is truncated to an int, so 86.7 is stored as 86, and it is written to both
            // the detail item and the row so both views agree.
            itemDetail.setScore((int) result.getOverall());           //评测总分数
            itemDetail.setEvaluationPath(mySpeech.getEvaluatorPath(itemDetail.getId()));
            itemDetail.setSpeechResult(result);
            itemDetail.setResultContext(MySpeech.createColorText1(mActivity, itemDetail.getText(), result));

            itemN.setEvaluationPath(mySpeech.getEvaluatorPath(itemDetail.getId()));
            itemN.setScore((int) result.getOverall());           //评测总分数
            itemN.setSpeechResult(result);
            itemN.setResultContext(MySpeech.createColorText1(mActivity, itemDetail.getText(), result));
            mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);

            mAdapter.notifyItemChanged(mNowEvaluationPosition);
            // A sentence recorded again counts only once toward the total.
            if (!listPointSpeech.contains(itemDetail.getId())) {
                listPointSpeech.add(itemDetail.getId());
            }

            //判断item的总个数和已评测的个数,全部评测过，显示按钮
            if (totalItemCount == listPointSpeech.size()) {
                // Example: with 4 sentence rows, the button is shown only when the fourth distinct
                // id passes; a later low score removes an id and sends 0.
                if (listener != null) {
                    listener.showBtn(1);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            //录音结束
            mAdapter.prohibitVideo(false);
            isEvaluatoring = false;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }
            if (mNowEvaluationPosition >= 0 && mAdapter.getItem(mNowEvaluationPosition) != null) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
            }
            showToast(errorMessage);
        }

        @Override
        public void onUpdate(int position) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null && requestCode == 1) {
            Bundle bundle = data.getExtras();
            int score = bundle.getInt("score");
            int currentPosition = bundle.getInt("position");
            String evaluationPath = bundle.getString("evaluationPath");
            SpeechResult speechResult = bundle.getParcelable("speechResult");

            SpeechItem item = mAdapter.getItem(currentPosition);

            if (currentPosition == -1 || item == null) return;

            SpeechEvaluationDetailItem detailItem = item.getItem();

            item.setScore(score);
            item.setResultContext(MySpeech.createColorText1(mActivity, item.getItem().getText(), speechResult));
            item.setSpeechResult(speechResult);
            item.setEvaluationPath(evaluationPath);
            mAdapter.notifyItemChanged(currentPosition);

            detailItem.setScore(score);
            detailItem.setEvaluationPath(evaluationPath);
        }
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

        //关闭语音评测
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        if (mAdapter != null) mAdapter.releaseAnimation();
        EventBus.getDefault().unregister(this);


    }

    /**
     * Status values sent are 0 and 1, as described at the listener field.
     */
    public interface BtnStatusListener {
        void showBtn(int status);
    }

    /**
     * Epoch milliseconds at which loadData last issued its request.
     */
    public long getDoStartTime() {
        return doStartTime;
    }

    /**
     * Null until initData runs, which happens only when the loaded list is not empty.
     */
    public List<SpeechEvaluationDetailItem> getEvaluationDetailItems() {
        return evaluationDetailItems;
    }

    /**
     * Null until initViewsAndEvents has read the list bean.
     */
    public String getGroupId() {
        return groupId;
    }
}
