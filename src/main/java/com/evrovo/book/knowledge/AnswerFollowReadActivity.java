/*
 * Shows a list of answer texts in which the user can play each text's original audio, record and
 * score a reading of it, and replay that recording. newIntent packs the options, title and time
 * limit. initView builds the player and the speech evaluator, and loadData turns each option into
 * a SpeechItem row. The adapter's OnSpeechListener starts each action, and the player and speech
 * listeners write the outcomes back into the rows and refresh them. One AudioPlayer serves both
 * original and recorded audio, so mIsPlaySoundtracking tells the player callbacks which row flag
 * to change. playPosition, selectPosition and mNowEvaluationPosition tell those callbacks which
 * row to touch.
 */
package com.evrovo.book.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.knowledge.adapter.AnswerFollowReadAdapter;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 中考录音复读机  --答案
 */
public class AnswerFollowReadActivity extends BaseActivity {

    /**
     * 播放内容的位置
     */
    int playPosition = -1;

    //正在评测的position
    int mNowEvaluationPosition = -1;

    //选中的
    int selectPosition = -1;

    //播放原音
    boolean mIsPlaySoundtracking = false;

    /**
     * 播放模块
     */
    AudioPlayer mAudioPlayer;

    /**
     * 语音评测
     */
    MySpeech mySpeech;

    MRecyclerView mRecyclerView;

    /**
     * Created in loadData, so it is null until initData has run; several callbacks check for null
     * before using it.
     */
    AnswerFollowReadAdapter mAdapter;

    /**
     * Cleared when a mic tap requests or stops an evaluation, and set back by the network check
     * and by each speech callback (begin, end, result, error). While it is false, mic taps can
     * still stop a running evaluation but cannot start another.
     */
    private boolean canSpeech = true;

    /**
     * Limit in seconds, stored on each row and multiplied by 1000 for startEvaluator.
     */
    private int time;//录音的时长(规定的时间)
    private FrameAnimation replayAnimation;//播放录音时的帧动画


    /**
     * The list is cast to ArrayList, so the caller must pass an ArrayList of Parcelable items or
     * the cast throws. The extra keys must match the ones read in initView and initData.
     */
    public static Intent newIntent(Context context, List<QuestionOptionItem> questionOptionList, String title, int speechTime) {

        Intent intent = new Intent(context, AnswerFollowReadActivity.class);
        intent.putParcelableArrayListExtra("questionOptionList", (ArrayList<? extends Parcelable>) questionOptionList);
        intent.putExtra("title", title);
        intent.putExtra("speechTime", speechTime);
        return intent;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.answer_follow_read_activity;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        // Both a missing extra and a stored 0 fall back to 10, so speechTime 0 gives a limit of
        // 10000 ms.
        time = getIntent().getIntExtra("speechTime", 10);
        if (time == 0)
            time = 10;
        setToolBarTitle(title);

        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);

        mySpeech = new MySpeech(this);
        // 设置评测结果存放的路径
        String filePath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, GloableParams.getCurrUserId());
        // Scored recordings go under the current user's download directory, and every evaluator
        // event is routed to speechListener.
        mySpeech.setEvaluatorPath(filePath);
        mySpeech.setSpeechListener(speechListener);

        // Only fetched here; the adapter is attached to it at the end of loadData.
        mRecyclerView = getMRecyclerView(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        mNowEvaluationPosition = -1;
        // loadData calls size() on this list, so the intent must carry it.
        List<QuestionOptionItem> questionOptionList = getIntent().getParcelableArrayListExtra("questionOptionList");
        loadData(questionOptionList);
    }

    public void loadData(List<QuestionOptionItem> questionOptionList) {

        List<SpeechItem> list = new ArrayList<>();

        // Each row starts collapsed (view type 0), with its list index as id, its option, and the
        // shared time limit.
        for (int i = 0; i < questionOptionList.size(); i++) {
            list.add(new SpeechItem().setItemViewType(0).setId(i).setQuestionOptionItem(questionOptionList.get(i)).setReadTime(time));
        }

        mAdapter = new AnswerFollowReadAdapter(this, list, onSpeechListener);
        // Row 0 starts expanded (type 1), matching selectPosition 0.
        mAdapter.getItem(0).setItemViewType(1);
        selectPosition = 0;

        mAdapter.setOnItemClickListener(new MRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Only collapsed rows react; tapping the expanded row, or a row whose item is
                // null, does nothing.
                if (mAdapter.getItem(position) == null)
                    return;
                if (mAdapter.getItemViewType(position) == 0) {
                    //选中
                    if (position == selectPosition)
                        return;
                    // Playback is stopped before the evaluation check, so a tap during an
                    // evaluation still stops audio even though the switch is refused.
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.stop();
                    }
                    if (mySpeech != null && mySpeech.isEvaluator()) {
                        showToast("正在评测...");
                        return;
                    }
                    if (replayAnimation != null) {
                        replayAnimation.pauseAnimation();
                    }
                    // The old row is collapsed and loses its play and evaluation flags, so it
                    // never redraws as still active.
                    mAdapter.getItem(selectPosition).setItemViewType(0);
                    mAdapter.getItem(selectPosition).setPlaySysAudio(false);
                    mAdapter.getItem(selectPosition).setPlayEvaluation(false);
                    mAdapter.getItem(selectPosition).setEvaluation(false);
                    if (mAdapter.getItem(position) != null) {
                        mAdapter.getItem(position).setItemViewType(1);
                    }
                    mAdapter.notifyDataSetChanged();//刷新界面，因为是切换选中的位置，老位置和新位置和其他的位置都可能需要刷新
                    selectPosition = position;
                    // Keeps the adapter's own selected position in step with selectPosition.
                    mAdapter.setSelectedPos(position);

                    // Smooth-scrolls the newly opened row into place through the list's layout
                    // manager.
                    RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(AnswerFollowReadActivity.this);
                    smoothScroller.setTargetPosition(position);
                    mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * 语音评测、播放原文、播放录音监听
     */
    private final AnswerFollowReadAdapter.OnSpeechListener onSpeechListener = new AnswerFollowReadAdapter.OnSpeechListener() {
        // Toggles the original audio. If anything is playing it pauses; otherwise it loads and
        // plays this row's content audio. An empty audio url plays nothing.
        @Override
        public void doSpeechClick(int item) {//播放原音
            if (mAdapter.getItem(item) == null)
                return;
            if (mySpeech.isEvaluator()) {
                showToast("正在评测...");
                return;
            }
            //如果在播放图片这时滚动暂停
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            // An active evaluator has already returned above, so this branch runs when a row is
            // still marked as under evaluation; stopping it clears that mark.
            if (mySpeech.isEvaluator() || mNowEvaluationPosition != -1) {
                mySpeech.stopEvaluator();
                mNowEvaluationPosition = -1;
            }
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                if (mAdapter.getItem(item) == null)
                    return;

                mAdapter.notifyDataSetChanged();

                // Set before play() so the player callbacks update this row.
                playPosition = item;

                QuestionOptionItem objsBean = mAdapter.getItem(item).getQuestionOptionItem();
                String url = objsBean.getContentAudio();
                if (!TextUtils.isEmpty(url)) {
                    // If the player already holds this url, play() is called without setPath;
                    // otherwise the url is loaded first. Both paths set mIsPlaySoundtracking, so
                    // the callbacks update the original-audio flag.
                    if (mAudioPlayer.getPlayPath().equals(url)) {
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.play();
                    } else {
                        mAudioPlayer.setPath(url);
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.play();
                    }
                }
            }

        }

        // Mic tap. With no network it resets canSpeech, shows a message and does nothing else.
        @Override
        public void doEvaluationClick(int item) {//点击麦克风
            if (!Utils.isNetworkAvailable(AnswerFollowReadActivity.this)) {
                canSpeech = true;
                showToast("网络不可用，请检查后重试！");
                return;
            }
            //点击麦克风停止播放图片动作
            if (replayAnimation != null) {
                replayAnimation.pauseAnimation();
            }
            //正在评测则停止评测，否则停止播放
            if (mySpeech != null && mySpeech.isEvaluator()) {
                mySpeech.stopEvaluator();
                if (!canSpeech)
                    return;
                canSpeech = false;
            } else {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                // Blocks a second start between startEvaluator and the evaluator's first callback.
                if (!canSpeech)
                    return;
                canSpeech = false;
                if (item >= 0) {
                    QuestionOptionItem objsBean = mAdapter.getItem(item).getQuestionOptionItem();
                    if (objsBean == null)
                        return;
                    //开始评测
                    String text = objsBean.getContent();//获取答案文字
                    // Set before starting so the speech callbacks write into this row. For
                    // example, time 10 gives a 10000 ms limit.
                    mNowEvaluationPosition = item;
                    mySpeech.startEvaluator(2, "id", text, 1000 * time);

                }
            }
        }

        // Plays the user's recording. If the original audio was playing it is stopped and its flag
        // cleared, so isPlaying is false below and the same tap goes on to start the recording.
        @Override
        public void doPlayClick(int item) {//播放录音

            if (mAdapter.getItem(item) == null)
                return;
            if (mySpeech != null && mySpeech.isEvaluator()) {
                showToast("正在评测...");
                return;
            }
            if (mIsPlaySoundtracking) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mIsPlaySoundtracking = false;
            }


            // A second tap while the recording plays stops it.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            } else {
                playPosition = item;
                SpeechItem itemBen = mAdapter.getItem(item);
                LogUtils.e(itemBen.getEvaluationPath());
                // A row with no recorded path has nothing to replay yet.
                if (TextUtils.isEmpty(itemBen.getEvaluationPath())) {
                    showToast("请先评测~");
                    return;
                }
                // The old animation is released before a new one is bound to the adapter's record
                // image.
                if (replayAnimation != null) {
                    replayAnimation.pauseAnimation();
                    replayAnimation.release();
                    replayAnimation = null;
                }
                replayAnimation = new FrameAnimation(AnswerFollowReadActivity.this, mAdapter.getIvRecord(), R.drawable.yellow_replay_play_anmilist, true);

                // mIsPlaySoundtracking is false at this point, so the player callbacks update the
                // recording-playback flag.
                mAudioPlayer.setPath(itemBen.getEvaluationPath(), true);
                mAudioPlayer.play();
            }
        }
    };

    /**
     * 声音播放监听
     */
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerBufferingUpdate(int state, Object... args) {
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... args) {

        }

        @Override
        public void audioPlayerUpdate(int state, Object... args) {

            // Each case refuses to act once the activity is finishing, while the adapter is null,
            // or while no row is set to play.
            switch (state) {
                case 2://开始播放
                    // Playback is not allowed to overlap a running evaluation.
                    if (mySpeech != null && mySpeech.isEvaluator()) {
                        mAudioPlayer.stop();
                    }

                    if (!isFinishing()) {
                        if (mAdapter == null || playPosition == -1 || mAdapter.getItemCount() < playPosition)
                            return;
                        // For original audio the row's flag is set, its message is cleared and the
                        // row is redrawn. For a recording only the flag is set.
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(true);
                            mAdapter.getItem(playPosition).setMsg("");
                            mAdapter.notifyItemChanged(playPosition);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(true);
                        }
                    }
                    break;
                // States 3 and 5 share this branch. It acts only on the selected row: it restores
                // the record icon and clears whichever play flag applies. Unlike state 4, it
                // leaves mIsPlaySoundtracking as it is.
                case 3:
                case 5:
                    if (!isFinishing()) {
                        if (mAdapter == null || playPosition == -1 || mAdapter.getItemCount() < playPosition)
                            return;
                        if (playPosition != selectPosition)
                            return;
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        mAdapter.getIvRecord().setImageResource(R.drawable.replay_yellow_icon);
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        }
                        mAdapter.notifyItemChanged(playPosition);
                    }
                    break;
                // State 4 clears the play flag on the selected row. It resets mIsPlaySoundtracking
                // in both cases, even when the playing row is no longer selected.
                case 4:
                    if (!isFinishing()) {
                        if (mAdapter == null || playPosition == -1 || mAdapter.getItemCount() < playPosition)
                            return;
                        if ((playPosition != selectPosition)) {//如果不是当前进行时的position
                            mIsPlaySoundtracking = false;
                            return;
                        }
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        }
                        if (replayAnimation != null) {
                            replayAnimation.pauseAnimation();
                        }
                        mAdapter.notifyItemChanged(playPosition);
                        mIsPlaySoundtracking = false;

                    }
                    break;
            }
        }
    };


    /**
     * Timestamp in milliseconds taken in onBeginOfSpeech and set back to 0 after each result;
     * onResult uses it to measure the take.
     */
    private long speechTime = 0;

    /**
     * 语音评测监听
     */
    private final SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onUpdate(int value) {

        }

        // A take shorter than 500 ms is discarded. For example, begin at t and result at t+300
        // gives userTime 300, so the row's evaluation flag is cleared and no score is stored. If
        // no begin was seen, speechTime is 0 and userTime is the whole clock value, so the take
        // counts.
        @Override
        public void onResult(SpeechResult result) {//评测结果

            canSpeech = true;
            long userTime = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            if (userTime < 500) {//如果评测的时间少于500毫秒，就无视
                if (mNowEvaluationPosition != -1 && mAdapter != null && !isFinishing()) {
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                }
                return;
            }
            if (mNowEvaluationPosition == -1)
                return;
            if (mNowEvaluationPosition < 0 || isFinishing())
                return;
            if (mAdapter == null || mNowEvaluationPosition == -1 || mAdapter.getItemCount() < mNowEvaluationPosition)
                return;
            // The row gets the overall score cast to int, the raw result, colour-marked text built
            // from the answer content, and the audio url that doPlayClick later replays.
            final SpeechItem bean = mAdapter.getItem(mNowEvaluationPosition);
            bean.setScore((int) result.getOverall());
            bean.setSpeechResult(result);
            bean.setResultContext(MySpeech.createColorText1(AnswerFollowReadActivity.this, bean.getQuestionOptionItem().getContent(), result));
            bean.setEvaluationPath(result.getAudioUrl());
            mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);

            mAdapter.notifyItemChanged(mNowEvaluationPosition);
        }

        @Override
        public void onProgress(int progress, int max) {
            if (isFinishing())
                return;
            // The seek bar comes from the adapter; its max is reset only when the evaluator
            // reports a different one.
            if (mAdapter.getSeekBar() == null)
                return;
            if (mAdapter.getSeekBar().getMax() != max) {
                mAdapter.getSeekBar().setMax(max);
            }
            mAdapter.getSeekBar().setProgress(progress);
        }

        // Like onBeginOfSpeech, this marks the row as under evaluation; onResult is what clears
        // the mark.
        @Override
        public void onEndOfSpeech() {
            canSpeech = true;
            if (mNowEvaluationPosition != -1) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
            }
        }

        // Only canSpeech and a message change here; the row's flags stay as they were.
        @Override
        public void onError(int code, String message) {
            canSpeech = true;
            showToast(message);
        }

        @Override
        public void onBeginOfSpeech() {
            // Start of the timing that onResult compares against 500 ms.
            speechTime = System.currentTimeMillis();
            canSpeech = true;
            if (mNowEvaluationPosition != -1) {
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
            }
        }
    };


    /**
     * The player, evaluator and animation are released before super.onDestroy, and the evaluator
     * and animation references are nulled.
     */
    @Override
    protected void onDestroy() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }
        if (replayAnimation != null) {
            replayAnimation.pauseAnimation();
            replayAnimation.release();
            replayAnimation = null;
        }
        super.onDestroy();
    }


}
