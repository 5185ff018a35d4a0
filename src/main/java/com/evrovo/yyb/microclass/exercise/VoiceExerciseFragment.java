/*
 * Runs a read-aloud pronunciation exercise as a list in which one exercise row is selected and a
 * single control row sits directly after it. Selecting a row plays its original audio through the
 * shared AudioPlayer. When that playback ends, the audio listener starts the MySpeech evaluator
 * for the same exercise. The speech listener then draws recording progress on the control row,
 * stores the score on the exercise row and plays the recording back. Both listeners find their
 * rows through mEvaluationPosition, and mIsPlaySoundtracking tells them whether the current sound
 * is the original or the learner's recording.
 */
package com.evrovo.yyb.microclass.exercise;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.yyb.R;
import com.evrovo.yyb.microclass.exercise.adapter.VoiceExerciseAdapter;
import com.evrovo.yyb.microclass.exercise.bean.VoiceExerciseItem;
import com.evrovo.yyb.microclass.exercise.bean.VoiceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟读评测
 */
public class VoiceExerciseFragment extends BaseFragment {

    /**
     * Found in initViewsAndEvents; its adapter is only attached in onFirstUserVisible.
     */
    MRecyclerView mRecyclerView;

    /**
     * Holds exercise rows (view type 0) plus one control row (view type 1) just after the selected
     * exercise row. It is created in onFirstUserVisible, so it is null until the fragment is first
     * shown.
     */
    VoiceExerciseAdapter mAdapter;

    /**
     * Exercises read back from the "list" argument that newFragment packs; when null, no exercise
     * rows are built.
     */
    List<VoiceExerciseItem> voiceExercises;

    /**
     * This flag and mIsRecite are passed by value to the adapter when it is built and are never
     * changed here, so changing them later would not reach the adapter.
     */
    boolean mIsShowTranslate = true;

    boolean mIsRecite = false;

    // 评测对象索引
    int mEvaluationPosition = -1;

    // 当前正在评测的索引
    int mNowEvaluationPosition = -1;

    // 是否正在播放原音
    boolean mIsPlaySoundtracking = false;

    // 评测路径
    String saveFileDirPath;

    /**
     * Collects the ids of exercises that produced an evaluation result, each id once; it is
     * created in onFirstUserVisible.
     */
    List<String> listPointSpeech;

    /**
     * Its evaluator path and listener are set in initViewsAndEvents before any row can start an
     * evaluation.
     */
    MySpeech mySpeech;

    /**
     * One player serves both the original audio and the recorded playback, so starting either one
     * replaces the other's path; mIsPlaySoundtracking records which one it is serving.
     */
    AudioPlayer mAudioPlayer;

    /**
     * Handles the row buttons. Apart from doScoreClick, each method receives the position of the
     * control row, so the exercise it belongs to is read at position - 1.
     */
    VoiceExerciseAdapter.OnSpeechListener onSpeechListener = new VoiceExerciseAdapter.OnSpeechListener() {
        // Shows the stored evaluation result of an exercise row in a dialog; it does nothing for
        // control rows or for rows not yet evaluated.
        @Override
        public void doScoreClick(int position) {
            if (mAdapter.getItem(position) == null) return;
            if (mAdapter.getItemViewType(position) == 0) {
                if (mAdapter.getItem(position).getEvaluationResult() == null)
                    return;
                MyResultMsgDialog.ShowDialog(mActivity, mAdapter.getItem(position).getEvaluationResult().toString());
            }
        }

        // Stops any evaluation, then toggles the original audio of the exercise above the control
        // row: it pauses if anything is playing and otherwise plays the exercise's mp3. Playing
        // sets mIsPlaySoundtracking, so the audio listener starts the evaluator when playback
        // ends; this is how both row selection and the evaluation button begin a recording.
        @Override
        public void doSpeechClick(int position) {
            // 如果正在评测则停止
            if (mySpeech != null) {
                // mNowEvaluationPosition is checked as well because it can be set while
                // isEvaluator() is false. Resetting it to -1 makes onResult skip storing a score
                // for the stopped run.
                if (mySpeech.isEvaluator() || mNowEvaluationPosition != -1) {
                    mySpeech.stopEvaluator();
                    mNowEvaluationPosition = -1;
                }
            }
            if (mAudioPlayer != null) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                } else {
                    // The exercise row lies one above the control row passed in.
                    VoiceExerciseItem voiceExerciseItem = mAdapter.getItem(position - 1).getItem();
                    String path = voiceExerciseItem.getMp3File();
                    if (!TextUtils.isEmpty(path)) {
                        mIsPlaySoundtracking = true;
                        if (mAudioPlayer.getPlayPath().equals(path)) {
                            mAudioPlayer.play();
                        } else {
                            mAudioPlayer.setPath(path);
                            mAudioPlayer.play();
                        }
                    }
                }
            }
        }

        // A press while the evaluator runs stops it. Otherwise the press goes back to the original
        // audio through doSpeechClick, and a new recording follows once that audio ends.
        @Override
        public void doEvaluationClick(int position) {
            // 如果正在评测则停止
            if (mySpeech != null && mySpeech.isEvaluator()) {
                mySpeech.stopEvaluator();
            } else {
                // Ignored while an evaluation is pending or the original audio is playing, so a
                // press cannot break into the listen-then-record sequence.
                if (mNowEvaluationPosition != -1) return;
                if (mIsPlaySoundtracking) return;
                // Only the learner's recording can be playing at this point, because the
                // original-audio case returned above. Pausing it first stops doSpeechClick from
                // reading the press as a pause toggle.
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                }
                onSpeechListener.doSpeechClick(position);
            }
        }

        // Plays or pauses the learner's recording for the exercise above the control row. If the
        // original audio is playing, it is paused and mIsPlaySoundtracking is cleared first. The
        // check below then sees an idle player and starts the recording, and the end of playback
        // will not start an evaluation.
        @Override
        public void doPlayClick(int position) {
            // 停止原音
            if (mIsPlaySoundtracking) {
                // 如果正在播放则停止
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                }
                mIsPlaySoundtracking = false;
            }

            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                VoiceExerciseItem voiceExerciseItem = mAdapter.getItem(position - 1).getItem();
                // MySpeech returns the recording path by exercise id; an empty path means this
                // exercise has no recording yet, hence the "请先评测" toast.
                String path = mySpeech.getEvaluatorPath(voiceExerciseItem.getId());
                if (TextUtils.isEmpty(path)) {
                    showToast("请先评测");
                    return;
                }

                if (mAudioPlayer.getPlayPath().equals(path)) {
                    mAudioPlayer.play();
                } else {
                    // The path can be known while the file is missing from disk, which gets the
                    // same toast.
                    if (FileHelper.fileIsExists(path)) {
                        mAudioPlayer.setPath(path);
                        mAudioPlayer.play();
                    } else {
                        showToast("请先评测");
                    }
                }
            }
        }
    };



    /**
     * Mirrors player events onto the control row at mEvaluationPosition + 1. Each event writes
     * either the original-audio fields or the recording fields, depending on mIsPlaySoundtracking.
     * Every branch first checks that the activity is not finishing and that the control row index
     * lies inside the adapter.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int what, Object... arg1) {
            switch (what) {
                // 开始播放
                case 2:
                    if (!mActivity.isFinishing()) {
                        // mEvaluationPosition of -1 means no row is selected; the upper bound
                        // keeps getItem inside the list.
                        if (mEvaluationPosition >= 0 && mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                if (mIsPlaySoundtracking) {
                                    voiceItem.setPlayAudio(true);
                                    // The duration is narrowed to int to serve as the progress
                                    // maximum, and progress restarts at 0.
                                    voiceItem.setPlayAudioMaxProgress((int) mAudioPlayer.getDuration());
                                    voiceItem.setPlayAudioProgress(0);
                                } else {
                                    voiceItem.setPlayEvaluation(true);
                                    voiceItem.setPlayEvaluationMaxProgress((int) mAudioPlayer.getDuration());
                                    voiceItem.setPlayEvaluationProgress(0);
                                }

                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                    break;
                // Clears only the playing flag and leaves the progress values unchanged.
                case 3:
                    if (!mActivity.isFinishing()) {
                        if (mEvaluationPosition >= 0 && mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                if (mIsPlaySoundtracking) {
                                    voiceItem.setPlayAudio(false);
                                } else {
                                    voiceItem.setPlayEvaluation(false);
                                }

                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                    break;
                // Clears the flag and both progress values, and also clears mIsPlaySoundtracking,
                // so a later event 5 will not start an evaluation.
                case 4:
                    if (!mActivity.isFinishing()) {
                        if (mEvaluationPosition >= 0 && mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                if (mIsPlaySoundtracking) {
                                    voiceItem.setPlayAudio(false);
                                    voiceItem.setPlayAudioMaxProgress(0);
                                    voiceItem.setPlayAudioProgress(0);
                                } else {
                                    voiceItem.setPlayEvaluation(false);
                                    voiceItem.setPlayEvaluationMaxProgress(0);
                                    voiceItem.setPlayEvaluationProgress(0);
                                }

                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                    mIsPlaySoundtracking = false;
                    break;
                // Resets the control row as event 4 does; in addition, when the original audio was
                // the one playing, this is where the recording begins.
                case 5:
                    if (!mActivity.isFinishing()) {
                        if (mEvaluationPosition >= 0 && mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                if (mIsPlaySoundtracking) {
                                    voiceItem.setPlayAudio(false);
                                    voiceItem.setPlayAudioMaxProgress(0);
                                    voiceItem.setPlayAudioProgress(0);
                                } else {
                                    voiceItem.setPlayEvaluation(false);
                                    voiceItem.setPlayEvaluationMaxProgress(0);
                                    voiceItem.setPlayEvaluationProgress(0);
                                }

                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                    // The flag is cleared before the evaluator starts, so later player events are
                    // read as recording playback rather than the original audio.
                    if (mIsPlaySoundtracking) {
                        mIsPlaySoundtracking = false;
                        if (mEvaluationPosition >= 0) {

                            // The exercise row itself sits at mEvaluationPosition, one above the
                            // control row.
                            VoiceExerciseItem voiceExerciseItem = mAdapter.getItem(mEvaluationPosition).getItem();

                            if (voiceExerciseItem == null) {
                                return;
                            }

                            // 原音播放结束后开始评测
                            mNowEvaluationPosition = mEvaluationPosition;
                            // mNowEvaluationPosition is set first so the speech callbacks can
                            // check that the row being recorded is still the selected one. getType
                            // must hold an integer string, because a non-numeric value makes
                            // parseInt throw NumberFormatException.
                            mySpeech.startEvaluator(
                                    Integer.parseInt(voiceExerciseItem.getType()),
                                    voiceExerciseItem.getId(),
                                    voiceExerciseItem.getText(),
                                    voiceExerciseItem.getReadTime());
                        }
                    }

                    break;
                // 播放进度
                case 6:
                    // Re-sends the duration and position on every tick and sets the playing flag
                    // again, so the row's bar follows the player.
                    if (!mActivity.isFinishing()) {
                        if (mEvaluationPosition >= 0 && mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                if (mIsPlaySoundtracking) {
                                    voiceItem.setPlayAudio(true);
                                    voiceItem.setPlayAudioMaxProgress((int) mAudioPlayer.getDuration());
                                    voiceItem.setPlayAudioProgress((int) mAudioPlayer.getProgress());
                                } else {
                                    voiceItem.setPlayEvaluation(true);
                                    voiceItem.setPlayEvaluationMaxProgress((int) mAudioPlayer.getDuration());
                                    voiceItem.setPlayEvaluationProgress((int) mAudioPlayer.getProgress());
                                }
                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int Percentage, Object... arg1) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... arg2) {

        }

    };

    /**
     * 评测回调
     */
    private SpeechListener speechListener = new SpeechListener() {
        // Recording has started. If the selection moved since the evaluation began, the run is
        // stopped. Otherwise the control row is marked as recording with its bar set by the
        // exercise's read time.
        @Override
        public void onBeginOfSpeech() {
            if (mNowEvaluationPosition != mEvaluationPosition) {
                mySpeech.stopEvaluator();
                return;
            }
            VoiceExerciseItem voiceExerciseItem = mAdapter.getItem(mEvaluationPosition).getItem();
            if (!mActivity.isFinishing()) {
                if (mEvaluationPosition >= 0 && mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                    if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                        VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                        voiceItem.setEvaluation(true);
                        // Maximum and progress both start at getReadTime, so the bar begins full
                        // until onProgress updates it.
                        voiceItem.setEvaluationMaxProgress(voiceExerciseItem.getReadTime());
                        voiceItem.setEvaluationProgress(voiceExerciseItem.getReadTime());

                        mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onUpdate(int time) {

        }

        // Clears the recording state on the control row. Then, unless the run was cancelled, it
        // stores the result on the exercise row and plays the recording back.
        @Override
        public void onResult(SpeechResult result) {
            if (mEvaluationPosition >= 0) {
                if (!mActivity.isFinishing()) {
                    if (mEvaluationPosition >= 0) {
                        if (mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                voiceItem.setEvaluation(false);
                                voiceItem.setEvaluationMaxProgress(0);
                                voiceItem.setEvaluationProgress(0);

                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                }
            }

            // mNowEvaluationPosition is -1 when doSpeechClick stopped this run, so its result is
            // dropped. Setting it to -1 here also lets doEvaluationClick accept the next press.
            if (mNowEvaluationPosition == -1) return;

            mNowEvaluationPosition = -1;

            if (mEvaluationPosition >= 0) {

                // Nothing is stored if the control row is missing, because the null check comes
                // before the exercise row is changed.
                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                VoiceExerciseItem voiceExerciseItem = mAdapter.getItem(mEvaluationPosition).getItem();

                if (voiceItem == null) {
                    return;
                }
                voiceItem.setEvaluationProgress(0);
                voiceItem.setEvaluation(false);

                // The result, score and coloured text belong to the exercise row, not the control
                // row.
                voiceItem = mAdapter.getItem(mEvaluationPosition);
                voiceItem.setEvaluationResult(result);
                // If getOverall returns a fractional value, the cast drops the fraction, so 87.6
                // is stored as 87.
                voiceItem.setEvaluationSocre((int)result.getOverall());
                voiceItem.setContextSpannable(MySpeech.createColorText(mActivity, voiceExerciseItem.getText(), result));

                mAdapter.notifyItemChanged(mEvaluationPosition);
                mAdapter.notifyItemChanged(mEvaluationPosition + 1);

                // 播放评测音频
                if (!mAudioPlayer.isPlaying()) {

                    // A single-shot timer, since its interval equals its 200 ms length, plays the
                    // recording back shortly after the result arrives. It is only started when the
                    // player is idle, so it does not cut off other audio.
                    new CountDownTimer(200, 200) {


                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            if (!mActivity.isFinishing()) {
                                // doPlayClick expects the control row position, hence the + 1.
                                onSpeechListener.doPlayClick(mEvaluationPosition + 1);
                            }
                        }
                    }.start();
                }

                // Each exercise id is added once, however many times it is evaluated.
                if (!listPointSpeech.contains(voiceExerciseItem.getId())) {
                    listPointSpeech.add(voiceExerciseItem.getId());
                }
            }
        }

        // Clears the control row's recording state and shows the evaluator's message; the exercise
        // row keeps any earlier score.
        @Override
        public void onError(int error, String message) {
            if (mEvaluationPosition >= 0) {
                if (!mActivity.isFinishing()) {
                    if (mEvaluationPosition >= 0) {
                        if (mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                voiceItem.setEvaluation(false);
                                voiceItem.setEvaluationMaxProgress(0);
                                voiceItem.setEvaluationProgress(0);

                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                }
            }
            mNowEvaluationPosition = -1;
            showToast(message);
        }

        @Override
        public void onEndOfSpeech() {

        }

        // Stops the run if the selection changed. Otherwise it copies progress and max onto the
        // control row, and writes the maximum only when it differs.
        @Override
        public void onProgress(int progress, int max) {
            if (!mActivity.isFinishing()) {
                if (mNowEvaluationPosition != mEvaluationPosition) {
                    mySpeech.stopEvaluator();
                    return;
                }

                if (!mActivity.isFinishing()) {
                    if (mEvaluationPosition >= 0) {
                        if (mEvaluationPosition + 1 < mAdapter.getItemCount()) {
                            if (mAdapter.getItem(mEvaluationPosition + 1) != null) {
                                VoiceItem voiceItem = mAdapter.getItem(mEvaluationPosition + 1);
                                voiceItem.setEvaluation(true);
                                if (voiceItem.getEvaluationMaxProgress() != max) {
                                    voiceItem.setEvaluationMaxProgress(max);
                                }
                                voiceItem.setEvaluationProgress(progress);

                                mAdapter.notifyItemChanged(mEvaluationPosition + 1);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the fragment with its exercises under the "list" argument key. Because of the cast,
     * the list passed in must be an ArrayList or a ClassCastException is thrown.
     */
    public static VoiceExerciseFragment newFragment(List<VoiceExerciseItem> voiceExerciseItemList) {
        VoiceExerciseFragment fragment = new VoiceExerciseFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("list", (ArrayList) voiceExerciseItemList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {

        // Hides the toolbar in the shared layout.
        $(R.id.toolbar).setVisibility(View.GONE);

        // Reads back what newFragment stored under "list".
        voiceExercises = getArguments().getParcelableArrayList("list");

        mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);

        mySpeech = new MySpeech(mActivity);

        // The evaluator directory is computed once and given to MySpeech as its evaluator path,
        // which getEvaluatorPath later builds on.
        saveFileDirPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe,
                "microclass", "evaluator");

        mySpeech.setEvaluatorPath(saveFileDirPath);

        mySpeech.setSpeechListener(speechListener);

        mRecyclerView = getMRecyclerView(R.id.recyclerview);

        // Without an item animator, the frequent notifyItemChanged calls from progress events do
        // not run a change animation on every tick.
        mRecyclerView.setItemAnimator(null);

        // The loading state stays until onFirstUserVisible calls refreshComplete.
        mRecyclerView.showLoading();
    }

    @Override
    protected void onFirstUserVisible() {

        mRecyclerView.refreshComplete();

        // Recreated here, so the set of evaluated ids starts empty when the list is first shown.
        listPointSpeech = new ArrayList<>();

        List<VoiceItem> voiceItems = new ArrayList<>();

        if (voiceExercises != null) {

            for (int index = 0; index<voiceExercises.size(); index++) {
                // Every exercise starts as a view type 0 row; control rows are only added
                // afterwards.
                voiceItems.add(new VoiceItem().setItemViewType(0).setItem(voiceExercises.get(index)));
            }
        }

        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity));

        mAdapter = new VoiceExerciseAdapter(mActivity, voiceItems, mIsShowTranslate, mIsRecite, onSpeechListener);

        mAdapter.setOnItemClickListener(new MRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Clicks on missing rows and on control rows (type 1) are ignored.
                if (mAdapter.getItem(position) == null) return;

                if (mAdapter.getItemViewType(position) == 0) {
                    // 如果是重复点击则不处理
                    if (position == mEvaluationPosition) {
                        return;
                    }

                    // 如果音频播放则停止
                    if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                        mAudioPlayer.stop();
                    }
                    // 如果是正在评测则停止，不产生结果
                    if (mySpeech != null && mySpeech.isEvaluator()) {
                        mySpeech.stopEvaluator();
                    }

                    // 收缩上个展开
                    if (mEvaluationPosition != -1) {
                        // A new row can be chosen only after the selected one has a result. The
                        // audio and evaluator were already stopped above, so this dialog also ends
                        // them.
                        if (mAdapter.getItem(mEvaluationPosition).getEvaluationResult() == null) {
                            AlertDialog.showDialog(mActivity, "", "请先完成上一个评测");
                            return;
                        } else {
                            mAdapter.update(mEvaluationPosition, mAdapter.getItem(mEvaluationPosition).setExpansion(false));
                            mAdapter.delete(mEvaluationPosition + 1);
                            // Deleting the old control row shifts later rows up by one. With the
                            // old selection at 2, its control row at 3 and a click at 5, the
                            // clicked row is at 4 after the delete.
                            if (position > mEvaluationPosition) {
                                position = position - 1;
                            }
                            mEvaluationPosition = -1;
                        }
                    }

                    mEvaluationPosition = position;
                    // 展开
                    mAdapter.update(mEvaluationPosition, mAdapter.getItem(mEvaluationPosition).setExpansion(true));
                    // Inserting directly after the selection keeps the control row at
                    // mEvaluationPosition + 1, which every listener relies on.
                    mAdapter.add(mEvaluationPosition + 1, new VoiceItem().setItemViewType(1));
                    // Starts the original audio at once; its end begins the recording.
                    onSpeechListener.doSpeechClick(mEvaluationPosition + 1);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // The first exercise starts selected with its control row. Unlike a click, it is not
        // marked expanded and no audio starts.
        if (!voiceItems.isEmpty()) {
            mEvaluationPosition = 0;
            mAdapter.add(1, new VoiceItem().setItemViewType(1));
        }
    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * Pauses the audio and stops any running evaluation when the fragment is hidden, so playback
     * and recording do not go on behind another page.
     */
    @Override
    protected void onUserInvisible() {
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }

        // 如果是正在评测则停止，不产生结果
        if (mySpeech != null && mySpeech.isEvaluator()) {
            mySpeech.stopEvaluator();
        }
    }

    @Override
    protected void detoryViewAndThing() {
        // Releases the player when the views are destroyed.
        if (mAudioPlayer != null)
            mAudioPlayer.release();
    }

    @Override
    protected int getContentViewLayoutID() {
        // The layout supplies the R.id.recyclerview and R.id.toolbar views looked up in
        // initViewsAndEvents.
        return R.layout.simple_pulldown_recyclerview;
    }
}
