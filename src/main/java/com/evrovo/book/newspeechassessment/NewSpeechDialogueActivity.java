/*
 * Runs a two-role spoken dialogue exercise. Lines from the intent are listed, the lines of one
 * speaker are played as audio, and the other speaker's lines are recorded and scored by the speech
 * evaluator. Control moves as a chain of callbacks: playAudio either plays a clip or starts a
 * recording, and both the player's finish event and the evaluator's result call nextItem, which
 * advances the adapter's current position and calls playAudio again. After the first pass the
 * roles are swapped and the dialogue runs once more, then the result screen opens. isSuspended and
 * canSpeech gate the evaluator callbacks, and recorded files can be uploaded and shared.
 */
package com.evrovo.book.newspeechassessment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.bean.UploadRecordItem;
import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.questionbank.dialog.NewRoleSwitchAnimDialog;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.manmachine.DialogueListItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.dialog.ShareDialog;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the SpeechPresenter's view: the presenter builds paths, saves scores and uploads
 * records, and it answers back through uploadRecordSuccess.
 */
public class NewSpeechDialogueActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {
    private String mUserId;
    private String mBookId;
    private ModuleSubUnitItem mUnitItem;
    MRecyclerView mRecyclerView;
    AudioPlayer mAudioPlayer;
    NewSpeechDialogueAdapter mAdapter;
    MySpeech mSpeech;
    /**
     * Holds the lines passed in by newIntent; onResult writes each saved score back into it, and
     * it is handed on to the result screen and to a restarted run.
     */
    private List<SpeechEvaluationDetailItem> mDataList;
    /**
     * Created with the activity, so its ticks run on the thread that built the activity; it drives
     * the 100 ms progress ticks of evaluatorTiming.
     */
    private Handler evaluatorHandler = new Handler();
    private TextView tvCurCount;
    private ImageView ivPlay;

    /**
     * Puts the two ids in as string extras and the unit and line list in a bundle. The list passed
     * in must really be an ArrayList, or the cast throws ClassCastException.
     */
    public static Intent newIntent(Context context, String userId, String bookId, ModuleSubUnitItem unitItem, List<SpeechEvaluationDetailItem> mDataList) {
        Intent intent = new Intent(context, NewSpeechDialogueActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("userId", userId);
        intent.putExtra("bookId", bookId);
        bundle.putParcelable("item", unitItem);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mDataList);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newspeech_dialogue_activity;
    }

    @Override
    protected void initView() {
        setToolBarTitle("人机对话");
        // Assigns mRecyclerView inside the call, then gives it a margin of 10 on every side.
        FitUtils.setMargin(mRecyclerView = getMRecyclerView(R.id.recyclerview), 10.0, 10.0, 10.0, 10.0);
        // Drops item animations; the current row is re-bound with notifyItemChanged on every
        // playback and recording progress update.
        mRecyclerView.setItemAnimator(null);
        // initData calls mPresenter.getEvaluatorPath, so the presenter has to exist before that.
        mPresenter = new SpeechPresenter(false, this);
        tvCurCount = (TextView) $(R.id.tv_cur_count);
        ivPlay = (ImageView) $(R.id.iv_play);
        $(R.id.iv_share).setOnClickListener(this);
        // The ring shows recording progress as a percentage from 0 to 100, green on a transparent
        // background.
        dialogueProgress = (CircleProgressView) findViewById(R.id.dialogue_progress);
        dialogueProgress.setProgress(0);
        dialogueProgress.setProgressColor(ContextCompat.getColor(this, R.color.green5));
        dialogueProgress.setBgColor(ContextCompat.getColor(this, R.color.transparent));
        dialogueBtn = (ImageView) findViewById(R.id.dialogue_btn);
        // The centre button only logs the evaluator and player states; its image is switched by
        // the player and evaluator callbacks.
        dialogueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onClick", "onClick: " + mSpeech.isEvaluator() + "  " + mAudioPlayer.isPlaying());
            }
        });
    }

    /**
     * Left empty because this screen gets its lines from the intent, not from the presenter.
     */
    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> data) {

    }

    /**
     * Left empty; upload failures are reported by UpLoadProgressDialog instead.
     */
    @Override
    public void setError(HttpErrorItem item) {

    }

    @Override
    public void onClick(View v) {
        // The share icon uploads recordings first, or shares straight away once an upload id
        // exists.
        if (v.getId() == R.id.iv_share) uploadAudio();
    }

    @Override
    protected void initData() {
        // Reads back the extras written by newIntent.
        mUserId = getIntent().getStringExtra("userId");
        mBookId = getIntent().getStringExtra("bookId");
        mUnitItem = (ModuleSubUnitItem) getIntent().getParcelableExtra("item");
        mDataList = getIntent().getParcelableArrayListExtra("list");
        Log.e("initData", "initData: " + mUnitItem.getOralunitId() + "  " + mUnitItem);
        // The adapter is not made here; createList builds it only after the speech engine reports
        // update code 0.
        mRecyclerView.showLoading();
        // Keeps one player for the whole screen; onDestroy releases it.
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
        }
        // Shows the line counter as 1 of the total before anything plays, e.g. "1/8" for eight
        // lines.
        tvCurCount.setText("1/" + mDataList.size());
        mSpeech = new MySpeech(this);
        // Recordings are stored under a directory the presenter derives from the book and
        // oral-unit ids; playAudio and uploadAudio later look up each line's file through
        // mSpeech.getEvaluatorPath with the line id.
        String savePath = mPresenter.getEvaluatorPath(mBookId, mUnitItem.getOralunitId());
        mSpeech.setEvaluatorPath(savePath);
        // Setting the listener is what leads to onUpdate(0) and so to createList.
        mSpeech.setSpeechListener(speechListener);
        // Keeps the screen on during the exercise; onDestroy turns this off again.
        Utils.keepScreenLongLight(this, true);
    }

    /**
     * Returns false with no adapter. Otherwise it scans the rows, skips null rows and type-0 rows,
     * and fails as soon as a type-1 row scores under 70. Example: recorded scores 80 and 65 give
     * false at 65, and a list with no type-1 rows gives true.
     */
    private boolean isSuccess() {
        if (mAdapter == null) return false;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i) == null) continue;
            if (mAdapter.getItemViewType(i) == 0) continue;
            if (mAdapter.getItemViewType(i) == 1) {
                Log.e("isSuccess", "isSuccess: " + mAdapter.getItem(i).getScore() + "  " + mDataList.size());
                if (mAdapter.getItem(i).getScore() < 70) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds one row per line. The first non-empty speaker name becomes the played role: lines by
     * that speaker get type 0 and every other line gets type 1, e.g. speakers A, B, A, C give
     * types 0, 1, 0, 1. Each row's speech maximum is the line's read time.
     */
    private void createList() {
        if (mDataList != null) {
            List<DialogueListItem> list = new ArrayList<>();
            String speakerType1 = "";
            for (int i = 0; i < mDataList.size(); i++) {
                DialogueListItem item = new DialogueListItem();
                item.setSpeechItem(mDataList.get(i));
                // While the name stays empty the check repeats on each line, so a leading line
                // with no speaker matches the empty name and also gets type 0.
                if (TextUtils.isEmpty(speakerType1)) {
                    speakerType1 = mDataList.get(i).getReadPeople();
                }
                if (TextUtils.equals(speakerType1, mDataList.get(i).getReadPeople())) {
                    item.setItemViewType(0);
                } else {
                    item.setItemViewType(1);
                }
                item.setSpeechMaxProgress(mDataList.get(i).getReadTime());
                list.add(item);
            }
            // clickId 0 toggles the current line, not the clicked one: it pauses playback, else
            // cancels a running evaluation, else plays. clickId 1 shows the stored evaluation
            // result as text. Any other id replays the clicked line, but only after submission.
            mAdapter = new NewSpeechDialogueAdapter(this, list, new OnBaseRecyclerViewChildClick() {
                @Override
                public void childClick(int clickPosition, int clickId) {
                    if (mAdapter.getItem(clickPosition) == null) {
                        return;
                    }
                    if (clickId == 0) {
                        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                            mAudioPlayer.pause();
                        } else if (mSpeech.isEvaluator()) {
                            mSpeech.cancel();
                        } else {
                            playAudio();
                        }
                    } else if (clickId == 1) {
                        if (mAdapter.getItem(clickPosition).getSpeechResult() != null) {
                            MyResultMsgDialog.ShowDialog(NewSpeechDialogueActivity.this, mAdapter.getItem(clickPosition).getSpeechResult().toString());
                        }
                    } else {
                        if (mAdapter.isSubmit()) {
                            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                                mAudioPlayer.pause();
                            }
                            mAdapter.setCurrentPosition(clickPosition);
                            playAudio();
                        }
                    }
                }
            });
            mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
            mRecyclerView.setAdapter(mAdapter);
            // Plays a countdown before the first line. A current position of -1 means nothing has
            // started, so the dialogue begins at row 0 only in that case.
            NewSpeewchReadyAnimDialog.showDialog(this, new NewSpeewchReadyAnimDialog.OnCountDownTimeAnimListener() {
                @Override
                public void animComplete() {
                    if (mAdapter.getCurrentPosition() == -1) {
                        mAdapter.setCurrentPosition(0);
                        playAudio();
                    }
                }
            });
        }
    }

    // 执行下一个操作
    private void nextItem() {
        // Advances to the next row and plays it. Past the last row it either swaps roles for a
        // second pass or, after that pass, submits once and opens the result screen.
        if (mAdapter == null) return;
        // Resets the ring so the next recording starts from zero.
        dialogueProgress.setProgress(0);
        mAdapter.setCurrentPosition(mAdapter.getCurrentPosition() + 1);
        if (mAdapter.getCurrentPosition() < 0) {
            mAdapter.setCurrentPosition(0);
        }
        // Past the end the position wraps to 0, e.g. after row 7 of 8 the position becomes 8,
        // which is reset to 0.
        if (mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
            mAdapter.setCurrentPosition(0);
            // 说明已经切换了角色
            if (isTransitionRole) {
                // isSubmit guards against opening the result screen twice. Setting it also
                // switches playAudio into replay mode and enables per-line replays in the click
                // handler.
                if (!mAdapter.isSubmit()) {
                    mAdapter.setSubmit(true);
                    // Request code 0 is what onActivityResult uses to close this screen when the
                    // result screen returns.
                    startActivityForResult(NewSpeechResultActivity.newIntent(this, mUserId, mBookId, mUnitItem, mDataList), 0);
                    BroadcastUtils.addPoint(this, "finish_speech_evaluation_challenge",
                            String.valueOf(20), mUnitItem.getOralunitId());
                }
            } else {
                // Marks the swap so the next wrap-around ends the exercise instead of swapping
                // again.
                isTransitionRole = true;
                // 切换了角色，
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItemViewType(i) == 0) {
                        mAdapter.getItem(i).setItemViewType(1);
                    } else {
                        mAdapter.getItem(i).setItemViewType(0);
                    }
                }
                // Rebinds every row because all view types changed, then jumps to the top for the
                // second pass.
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                NewRoleSwitchAnimDialog.showDialog(this, new NewRoleSwitchAnimDialog.OnRoleSwitchAnimListener() {
                    @Override
                    public void animComplete() {
                        // Starts row 0 of the second pass only after the role-switch animation
                        // ends, then takes that line's read time as the ring's full scale.
                        playAudio();
                        maxEvaluatorTime = mDataList.get(mAdapter.getCurrentPosition()).getReadTime();
                    }
                });
            }
        } else {
            // 继续播放下一个
            playAudio();
            RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(NewSpeechDialogueActivity.this);
            smoothScroller.setTargetPosition(mAdapter.getCurrentPosition());
            mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            // Sets the ring's full scale for the new line from its read time.
            maxEvaluatorTime = mDataList.get(mAdapter.getCurrentPosition()).getReadTime();
        }
    }

    /**
     * Maps the player's event codes onto the current row; every branch checks that the activity is
     * not finishing and that the current position lies inside the adapter before it touches a row.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void audioPlayerUpdate(int type, Object... args) {
            switch (type) {
                case 2:
                    // 开始播放
                    if (!isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (item == null) return;
                            item.setPlaying(true);
                            // The row's playback maximum is the clip duration, so progress events
                            // can be shown against it.
                            item.setPlayMaxProgress((int) mAudioPlayer.getDuration());
                            // For lines whose speaker is "A" the play icon is disabled with the
                            // stop image and the ring is hidden; for other speakers the icon is
                            // enabled with the play image.
                            if (item.getSpeechItem().getReadPeople().equals("A")) {
                                ivPlay.setEnabled(false);
                                ivPlay.setClickable(false);
                                ivPlay.setImageResource(R.drawable.newspeech_stop);
                                dialogueProgress.setVisibility(View.GONE);
                            } else {
                                ivPlay.setEnabled(true);
                                ivPlay.setClickable(true);
                                ivPlay.setImageResource(R.drawable.newspeech_play);
                            }
                            dialogueBtn.setImageResource(R.drawable.newspeech_sys_maingouge);
                            // Shows the position one-based, e.g. position 2 of 5 lines reads
                            // "3/5".
                            tvCurCount.setText((mAdapter.getCurrentPosition() + 1) + "/" + mDataList.size());
                            mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        }
                    }
                    break;
                case 6:
                    // 播放进度
                    if (!isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (item == null) return;
                            // Copies the player's progress into the row, or 0 if the player has
                            // been released.
                            item.setPlayProgress((int) (mAudioPlayer != null ? mAudioPlayer.getProgress() : 0));
                            mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                            ivPlay.setEnabled(false);
                            ivPlay.setClickable(false);
                        }
                    }
                    break;
                case 5:
                    if (!isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (item != null) {
                                // 播放结束，开始播放下一个
                                item.setPlaying(false);
                                item.setPlayProgress(0);
                                // Clears the player's tag before moving on.
                                mAudioPlayer.setmTag();

                                if (item.getSpeechItem().getReadPeople().equals("A")) {
                                    ivPlay.setEnabled(false);
                                }
                                ivPlay.setClickable(false);
                                ivPlay.setImageResource(R.drawable.newspeech_stop);
                                dialogueProgress.setVisibility(View.GONE);
                                mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                            }
                            dialogueProgress.setProgress(0);
                            dialogueBtn.setImageResource(R.drawable.newspeech_stop);
                            dialogueProgress.setVisibility(View.GONE);
                            // This is what chains a played line to the next one; it runs even if
                            // the row itself was null.
                            nextItem();
                        }
                    }
                    break;
                case 3:
                    // 重置播放状态
                    if (!isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (item != null) {
                                item.setPlaying(false);
                                mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                            }
                        }
                    }
                    // These resets run even when the activity is finishing, unlike the row update
                    // above.
                    dialogueBtn.setImageResource(R.drawable.newspeech_stop);
                    dialogueProgress.setVisibility(View.GONE);
                    break;
                // Like the previous case, but also rewinds the row's progress bar to zero.
                case 4:
                    // 重置播放状态和进度
                    if (!isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (item != null) {
                                item.setPlaying(false);
                                item.setPlayProgress(0);
                                mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int type, Object... args) {

        }

        @Override
        public void audioPlayerError(int type, int position, Object... args) {
        }

    };

    /**
     * Milliseconds counted since the current recording began, in steps of 100.
     */
    private int evaluatorTime = 0;

    /**
     * Built once on first use and reposted for each tick.
     */
    private Runnable evaluatorTiming;
    /**
     * Full scale for the ring, set from the current line's read time. Because evaluatorTime grows
     * by 100 per 100 ms tick, it is treated as milliseconds.
     */
    private int maxEvaluatorTime = 0;
    private int evaluatorAgain = 0;
    /**
     * Set false by startSpeech when it starts or stops a recording; set back to true by each of
     * the begin, end, result and error callbacks, so startSpeech cannot issue a second start in
     * between.
     */
    private boolean canSpeech = true;
    /**
     * Time at which recording began. onResult drops results that arrive under 500 ms after it;
     * when it is 0 the difference is huge and the result is kept.
     */
    private long speechTime = 0;
    /**
     * False on the first pass and true once the roles have been swapped by nextItem.
     */
    private boolean isTransitionRole;

    /**
     * Receives the evaluator's events for the current row and drives the ring, the row state and
     * the move to the next line.
     */
    private SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onUpdate(int updateCode) {
            // Code 0 is the only update handled; it builds the list and so starts the countdown.
            if (updateCode == 0) {
                // 创建列表
                createList();
            }
        }

        @Override
        public void onBeginOfSpeech() {
            Log.e("onBeginOfSpeech", "onBeginOfSpeech: ");
            // A recording that starts while the exit dialog is open, with isSuspended false, is
            // stopped at once.
            if (!isSuspended) {
                mSpeech.stopEvaluator();
                return;
            }
            if (!isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (item != null) {
                        // The centre button stays unclickable until onResult runs.
                        dialogueBtn.setClickable(false);
                        item.setPlaying(false);
                        item.setSpeeching(true);
                        item.setSpeechProgress(0);
                        tvCurCount.setText((mAdapter.getCurrentPosition() + 1) + "/" + mDataList.size());
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        ivPlay.setEnabled(true);
                        ivPlay.setClickable(true);
                        ivPlay.setImageResource(R.drawable.newspeech_voice);
                        dialogueBtn.setImageResource(R.drawable.newspeech_voice);
                        dialogueProgress.setVisibility(View.VISIBLE);
                        dialogueProgress.setProgress(0);
                    }
                    // Remembers when recording began and restarts the ring timer from zero.
                    speechTime = System.currentTimeMillis();
                    canSpeech = true;
                    startEvaluatorTiming();
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (!isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                    // Reset before the range check, so a new recording is allowed even when the
                    // row cannot be updated.
                    canSpeech = true;
                    if (item != null) {
                        item.setSpeechProgress(0);
                        // Stops the ring, but leaves it visible at zero until the result arrives.
                        stopEvaluatorTiming();
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        dialogueBtn.setImageResource(R.drawable.newspeech_voice);
                        dialogueProgress.setVisibility(View.VISIBLE);
                        dialogueProgress.setProgress(0);
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onResult(SpeechResult result) {
            canSpeech = true;
            // Example: recording began at 10 000 ms and the result came at 10 300 ms, so 300 < 500
            // and the result is dropped without scoring or advancing.
            long time450 = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            if (time450 < 500) {
                return;
            }
            // Results that arrive while the exit dialog is open are ignored.
            if (!isSuspended) {
                return;
            }
            dialogueBtn.setClickable(true);
            dialogueBtn.setImageResource(R.drawable.newspeech_voice);
            if (!isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (item != null) {
                        item.setPlaying(false);
                        item.setSpeeching(false);
                        item.setSpeechProgress(0);
                        // Truncates the overall score, e.g. 87.6 becomes 87.
                        int score = (int) result.getOverall();
                        item.setScore(score);
                        item.setSpeechResult(result);
                        SpeechEvaluationDetailItem detailItem = item.getSpeechItem();
                        // 保存数据
                        SpokenInfo spokenInfo = mPresenter.saveSqlSpoken(mUnitItem.getOralunitId(), detailItem, mSpeech.getEvaluatorPath(detailItem.getId()), result);
                        mDataList.get(mAdapter.getCurrentPosition()).setScore(spokenInfo.getScore());
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                    }
                    // Advances whenever the position is in range, even if the row was null, then
                    // stops the ring timer.
                    nextItem();
                    stopEvaluatorTiming();
                }
            }
        }

        @Override
        public void onProgress(int progress, int max) {
            if (!isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (item != null) {
                        // Shows the evaluator's own progress on the current row's bar.
                        item.setSpeechProgress(progress);
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                    }
                }
            }
        }

        @Override
        public void onError(int error, String msg) {
            canSpeech = true;
            if (!isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (item != null) {
                        item.setPlaying(false);
                        item.setSpeeching(false);
                        item.setSpeechProgress(0);
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                    }
                }
            }
            // Stops any playback and cancels any running evaluation before asking the user what to
            // do.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            if (mSpeech.isEvaluator()) {
                mSpeech.cancel();
                stopEvaluatorTiming();
            }
            ConfirmDialog.showDialog(NewSpeechDialogueActivity.this, "评测失败", msg, "退出", "重试", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doLeftBtn() {
                    // Exit closes the screen with result code 2, the same code the exit dialog
                    // uses.
                    setResult(2);
                    finish();
                    return true;
                }

                @Override
                public boolean doRightBtn() {
                    // Retry replays the current line, because the position was not advanced.
                    playAudio();
                    return true;
                }
            });
        }
    };

    /**
     * Plays or records whatever row is current. It needs both the player and the adapter, and
     * treats position -1 as row 0.
     */
    private void playAudio() {
        if (mAudioPlayer == null || mAdapter == null) return;
        Log.e("playAudio", "playAudio: " + mAdapter.getCurrentPosition());
        if (mAdapter.getCurrentPosition() == -1) {
            mAdapter.setCurrentPosition(0);
        }
        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
            DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
            if (item == null || item.getSpeechItem() == null) {
                return;

            }
            mRecyclerView.scrollToPosition(mAdapter.getCurrentPosition());
            // After submission every row replays the user's own recording if its file exists,
            // otherwise the line's mp3 source.
            if (mAdapter.isSubmit()) {
                // 成绩界面
                String evaluatorPath = mSpeech.getEvaluatorPath(item.getSpeechItem().getId());
                if (!FileHelper.fileIsExists(evaluatorPath)) {
                    evaluatorPath = item.getSpeechItem().getMp3File();
                }
                // Sets the path only when it differs from the one already loaded, so replaying the
                // same clip does not reset the source.
                if (TextUtils.isEmpty(mAudioPlayer.getPlayPath()) || !TextUtils.equals(mAudioPlayer.getPlayPath(), evaluatorPath)) {
                    mAudioPlayer.setPath(evaluatorPath);
                }
                mAudioPlayer.play();
            } else {
                // Before submission, type-0 rows play the downloaded copy of the line, falling
                // back to the mp3 value when the file is not on disk. Type-1 rows start a
                // recording.
                if (mAdapter.getItemViewType(mAdapter.getCurrentPosition()) == 0) {
                    // 人物 播放mp3
                    String savePath = mPresenter.getDownSavePath(mBookId, item.getSpeechItem().getId(), item.getSpeechItem().getMp3File(), mUnitItem.getOralunitId());
                    if (!FileHelper.fileIsExists(savePath)) {
                        savePath = item.getSpeechItem().getMp3File();
                    }
                    if (TextUtils.isEmpty(mAudioPlayer.getPlayPath()) || !TextUtils.equals(mAudioPlayer.getPlayPath(), savePath)) {
                        mAudioPlayer.setPath(savePath);
                    }
                    mAudioPlayer.play();
                } else {
                    //录制
                    startSpeech(item);
                }
            }
        }
    }

    /**
     * If an evaluation is running it is stopped, and canSpeech then decides only whether the flag
     * is cleared; no new start is made in that branch. Otherwise one start is allowed while
     * canSpeech is true. The line type must be a numeric string, or parseInt throws
     * NumberFormatException.
     */
    private void startSpeech(DialogueListItem item) {
        if (mSpeech != null && mSpeech.isEvaluator()) {
            mSpeech.stopEvaluator();
            if (!canSpeech) {
                return;
            }
            canSpeech = false;
        } else {
            if (item == null) {
                return;
            }
            SpeechEvaluationDetailItem detailItem = item.getSpeechItem();
            if (detailItem == null) {
                return;
            }
            if (!canSpeech) {
                return;
            }
            canSpeech = false;
            mSpeech.startEvaluator(Integer.parseInt(detailItem.getType()), detailItem.getId(), detailItem.getSoundText(), detailItem.getReadTime());
        }
    }

    private ShareDialog shareDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the share dialog first, so its share flow still receives them.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
        // Code 0 is the result screen started by nextItem; when it returns, this screen closes
        // with RESULT_CANCELED.
        if (requestCode == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Resets the count and posts the first tick after 100 ms. Each tick adds 100 and sets the ring
     * to the elapsed share of maxEvaluatorTime, e.g. with a maximum of 2000 each tick adds 5
     * percent and the ticks end after 20.
     */
    private void startEvaluatorTiming() {
        Log.e("startEvaluatorTiming", "startEvaluatorTiming: " + maxEvaluatorTime);
        if (evaluatorTiming == null) {
            evaluatorTiming = new Runnable() {
                @Override
                public void run() {
                    // Ticks stop reposting once the count reaches the maximum, and also while the
                    // exit dialog has isSuspended false; with a maximum of 0 the first tick does
                    // nothing.
                    if (evaluatorTime < maxEvaluatorTime) {
                        if (!isSuspended) {
                            return;
                        }
                        evaluatorTime = evaluatorTime + 100;
                        double progress = (double) evaluatorTime / (double) maxEvaluatorTime;
                        dialogueProgress.setProgress((int) (progress * 100));
                        evaluatorHandler.postDelayed(evaluatorTiming, 100);
                    }
                }
            };
        }
        evaluatorTime = 0;
        evaluatorHandler.postDelayed(evaluatorTiming, 100);
    }

    private void stopEvaluatorTiming() {
        // Removes only the pending tick; the count is reset by the next start.
        evaluatorHandler.removeCallbacks(evaluatorTiming);
    }

    /**
     * Record id returned by the presenter. Once it is set, the share icon reuses it without
     * uploading again.
     */
    private String uploadId;

    private CircleProgressView dialogueProgress;

    private ImageView dialogueBtn;

    /**
     * Collects the recording file of every type-0 or type-1 row that has one on disk and maps each
     * local path to a record describing its line. It uploads the files as mp3, then sends the
     * records to the presenter, which answers through uploadRecordSuccess.
     */
    private void uploadAudio() {
        // Pauses playback so it does not keep playing behind the upload dialog.
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
        if (!TextUtils.isEmpty(uploadId)) {
            startShare();
            return;
        }
        if (mAdapter == null || mSpeech == null) {
            showToast("未找到数据");
            return;
        }
        final ArrayList<String> files = new ArrayList<>();
        final Map<String, UploadRecordItem> map = new HashMap<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i) != null && (mAdapter.getItemViewType(i) == 0 || mAdapter.getItemViewType(i) == 1)) {
                DialogueListItem item = mAdapter.getItem(i);
                if (item.getSpeechItem() != null) {
                    String evaluatorPath = mSpeech.getEvaluatorPath(item.getSpeechItem().getId());
                    if (FileHelper.fileIsExists(evaluatorPath)) {
                        files.add(evaluatorPath);
                        UploadRecordItem uploadRecordItem = new UploadRecordItem()
                                .setUnitId((mUnitItem.getUnitId())) // 单元id
                                .setSort((item.getSpeechItem().getSort()))
                                .setOralunitDetailEn((item.getSpeechItem().getText())) // 英语文字
                                .setOralunitDetailId((item.getSpeechItem().getId())) // 英语文字id
                                .setOralunitDetailZh((item.getSpeechItem().getTranslate())) // 中文文字
                                .setUnitConfigId((mUnitItem.getUnitConfigId()));
                        map.put(evaluatorPath, uploadRecordItem);
                    }
                }
            }
        }
        UpLoadProgressDialog.showDialog(this, files, OssUploadItem.UPLOAD_MP3, new UpLoadProgressDialog.OnUploadComplete() {
            @Override
            public void onComplete(boolean isSingle, LinkedHashMap<String, String> fileNameMap, List<String> errorFileList) {
                // Records are sent only if no file failed. Each key of fileNameMap is looked up in
                // map, so the keys must be the local paths from files; each value becomes the
                // record's mp3 name.
                if (errorFileList.size() == 0) {
                    List<UploadRecordItem> itemList = new ArrayList<>();
                    for (String key : fileNameMap.keySet()) {
                        UploadRecordItem item = map.get(key);
                        item.setMp3File((fileNameMap.get(key)));
                        itemList.add(item);
                    }
                    mPresenter.uploadRecord(itemList);
                } else {
                    // Any failed file shows an upload-failed message instead.
                    AlertDialog.showDialog(NewSpeechDialogueActivity.this, "", "上传失败，请重试！");
                }
            }
        });
    }

    /**
     * The share dialog carries the unit name, the current user's name and a link built from
     * uploadId.
     */
    private void startShare() {
        shareDialog = ShareDialog.newDialog(mUnitItem.getName(),
                "挑战人：" + GloableParams.getCurrUser().getName(),
                "https://res.dialogue-share.example/oralunitRecordNew.html?recordId=" + uploadId, "");
        shareDialog.showDialog(this, shareDialog);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and deletes the speech engine, then nulls both fields so later null
        // checks treat them as gone.
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (mSpeech != null) {
            mSpeech.delete();
            mSpeech = null;
        }
        Utils.keepScreenLongLight(this, false);
        super.onDestroy();
    }

    @Override
    public void uploadRecordSuccess(String recordId) {
        // Stores the id so the next press of the share icon skips the upload.
        uploadId = recordId;
        startShare();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow leads to the same exit flow as the back key.
        if (item.getItemId() == android.R.id.home) {
            exit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets isSuspended false first, so evaluator callbacks that come in while playback and
     * recording are stopped are ignored. Before submission it asks whether to continue, restart or
     * exit; after submission it exits straight away.
     */
    private void exit() {
        isSuspended = false;
        Log.e("NewSpeechDialogueexit", "exit: " + mSpeech.isEvaluator() + "  " + mAudioPlayer.isPlaying());
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
        if (mSpeech.isEvaluator()) {
            mSpeech.stopEvaluator();
            stopEvaluatorTiming();
        }
        if (mAdapter != null && !mAdapter.isSubmit()) {
            NewSpeechDialogueExitDialog.showDialog(this, new NewSpeechDialogueExitDialog.onClick() {
                @Override
                public void Continue() {
                    isSuspended = true;
                    // Continue replays the current line, because the position was left unchanged.
                    playAudio();
                }

                @Override
                public void Agin() {
                    isSuspended = true;
                    // Starts a fresh run with the same data, which still holds the scores saved in
                    // this run, and closes this one.
                    startActivity(NewSpeechDialogueActivity.newIntent(NewSpeechDialogueActivity.this, mUserId, mBookId, mUnitItem, mDataList));
                    finish();

                }

                @Override
                public void Exit() {
                    isSuspended = true;
                    // Result code 2 is set on every exit path of this screen.
                    setResult(2);
                    finish();
                }
            });
        } else {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same exit flow as the toolbar.
        exit();
    }

    /**
     * True in normal play. exit sets it false while its dialog is open, and each dialog choice
     * sets it back to true. While it is false, begin events stop the evaluator, results are
     * dropped and the ring timer stops ticking.
     */
    private boolean isSuspended = true;
}
