/*
 * Runs a two-pass role-play dialogue: lines from the argument list become rows, and the app
 * alternates between playing reference audio for one speaker and scoring the user's speech for the
 * other. The adapter's current position is the shared cursor, and every callback updates the row
 * at that position. The order is fixed: initInfo creates the player and evaluator, the evaluator's
 * onUpdate(0) builds the list, and the ready dialog starts row 0. After that, audio status 5 and
 * speech onResult each call nextItem. At the end of the first pass nextItem swaps the roles and
 * replays the dialogue; at the end of the second it either uploads and posts the results or opens
 * a result screen. The isSuspended, canSpeech and isTransitionRole flags gate these transitions.
 */
package com.evrovo.book.newspeechassessment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.datalist.model.ModulePresenter;
import com.evrovo.book.datalist.model.bean.ModuleListItem;
import com.evrovo.book.newspeech.NewSpeechRolePlayPracticeDetailsActivity;
import com.evrovo.book.newspeech.bean.SpeechAnswerBean;
import com.evrovo.book.newspeech.bean.SpeechSubmitBean;
import com.evrovo.book.questionbank.dialog.NewRoleSwitchAnimDialog;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.manmachine.DialogueListItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.dialog.ShareDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.event.Event;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog2;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the ISpeechView for the ModulePresenter it builds in initInfo; that same presenter
 * instance is used by submitInfo, and uploadRecordSuccess leads into the share dialog.
 */
public class NewSpeechDialogueFragment extends BaseFragment<ModulePresenter> implements ISpeechView {

    MRecyclerView mRecyclerView;
    /**
     * Null until createList runs. Besides the rows, it holds the current position (-1 before the
     * first play) and the submit flag, which playAudio, nextItem and exit all read.
     */
    NewSpeechDialogueAdapter mAdapter;
    /**
     * Created once in initInfo and released and nulled in detoryViewAndThing; its listener is what
     * advances past reference lines.
     */
    AudioPlayer mAudioPlayer;
    /**
     * Recorder and scorer for the user's lines. Its listener builds the list and advances past
     * evaluated lines.
     */
    MySpeech mSpeech;


    private String mUserId;
    private String mBookId;
    private String moduleConfigId;//口语大模块ID
    private ModuleSubUnitItem mUnitItem;
    /**
     * Unfiltered lines from the arguments. createList keeps only rows whose roleStates is "1", so
     * an adapter position can point at a different element here.
     */
    private List<SpeechEvaluationDetailItem> mDataList;

    /**
     * Status icons and the progress ring are rewritten by both listeners to show whether the app
     * is playing or the user should speak.
     */
    private ImageView ivPlay;
    private CircleProgressView dialogueProgress;
    private ImageView dialogueBtn;


    /**
     * Not used during the exercise; passed on unchanged to the details screen after a successful
     * submission.
     */
    private List<ModuleListItem> listItems;
    private ModuleListItem mModuleListItem;

    //是否是新的学练测
    private boolean isFromNewTalk;
    private ModulePresenter modulePresenter;

    /**
     * Kept so that onActivityResult can forward results to it.
     */
    private ShareDialog shareDialog;

    /**
     * Set by uploadRecordSuccess and placed into the share link built by startShare.
     */
    private String uploadId;
    /**
     * False during the first pass. nextItem sets it when the first pass ends, and the next time
     * the end is reached triggers submission.
     */
    private boolean isTransitionRole;//是否已切换角色（第二阶段）
    /**
     * Packs the arguments that initInfo reads back. This variant omits moduleConfigId and the
     * module items, so they read as null and isFromNewTalk reads false. mDataList must really be
     * an ArrayList or the cast throws ClassCastException.
     */
    public static NewSpeechDialogueFragment newFragment(String mUserId, String mBookId, ModuleSubUnitItem mUnitItem, List<SpeechEvaluationDetailItem> mDataList) {
        NewSpeechDialogueFragment fragment = new NewSpeechDialogueFragment();
        Bundle args = new Bundle();
        args.putString("userId", mUserId);
        args.putString("bookId", mBookId);
        args.putParcelable("item", mUnitItem);
        args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mDataList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the short factory, but it also carries the new-talk flag and the module data that
     * submitInfo sends and forwards after a successful post.
     */
    public static NewSpeechDialogueFragment newFragment(String mUserId, String mBookId, ModuleSubUnitItem mUnitItem, List<SpeechEvaluationDetailItem> mDataList, boolean isFromNewTalk, String moduleConfigId, ModuleListItem mModuleListItem,
                                                        List<ModuleListItem> listItems) {
        NewSpeechDialogueFragment fragment = new NewSpeechDialogueFragment();
        Bundle args = new Bundle();
        args.putString("userId", mUserId);
        args.putString("bookId", mBookId);
        args.putParcelable("item", mUnitItem);
        args.putBoolean("isFromNewTalk", isFromNewTalk);
        args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mDataList);
        args.putString("moduleConfigId", moduleConfigId);
        args.putParcelable("moduleListItem", mModuleListItem);
        args.putParcelableArrayList("listItems", (ArrayList<? extends Parcelable>) listItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Releases and nulls the player and the evaluator, so that late callbacks and playAudio hit
     * their null checks and return. It also turns off the keep-screen-on set in initInfo.
     */
    @Override
    protected void detoryViewAndThing() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        if (mSpeech != null) {
            mSpeech.delete();
            mSpeech = null;
        }
        Utils.keepScreenLongLight(mActivity, false);

    }

    //角色练习部分是否全部达到70分
    private boolean isSuccess() {
        // Only rows with view type 1 are checked, so a list with no such rows, or an empty list,
        // passes. A null adapter fails.
        if (mAdapter == null) {
            return false;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i) != null && mAdapter.getItemViewType(i) == 1) {
                Log.e("isSuccess", "isSuccess: " + mAdapter.getItem(i).getScore() + "  " + mDataList.size());
                if (mAdapter.getItem(i).getScore() < 70) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.newspeech_dialogue_fragment;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        // All setup runs here once the root view exists.
        initInfo();
    }

    /**
     * Needs non-null arguments with a non-null unit item, because getParentId is called on it when
     * the evaluator path is built.
     */
    private void initInfo() {
        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        FitUtils.setMargin(mRecyclerView, 10, 10, 10, 10);
        // Without an item animator, the frequent notifyItemChanged calls from progress callbacks
        // redraw rows in place instead of running a change animation each time.
        mRecyclerView.setItemAnimator(null);
        modulePresenter = new ModulePresenter(this);
        ivPlay = (ImageView) $(R.id.iv_play);
        dialogueProgress = (CircleProgressView) $(R.id.dialogue_progress);
        // The ring starts empty; startEvaluatorTiming fills it from 0 to 100 while the user
        // speaks.
        dialogueProgress.setProgress(0);
        dialogueProgress.setProgressColor(ContextCompat.getColor(mActivity, R.color.green5));
        dialogueProgress.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        dialogueBtn = (ImageView) $(R.id.dialogue_btn);

        mUserId = getArguments().getString("userId");
        mBookId = getArguments().getString("bookId");
        moduleConfigId = getArguments().getString("moduleConfigId");
        mUnitItem = getArguments().getParcelable("item");
        // Defaults to false when the short factory created the fragment.
        isFromNewTalk = getArguments().getBoolean("isFromNewTalk", false);
        mDataList = getArguments().getParcelableArrayList("list");
        mModuleListItem = getArguments().getParcelable("moduleListItem");
        listItems = getArguments().getParcelableArrayList("listItems");

        // Loading is shown before the list exists; rows only appear after the evaluator reports
        // onUpdate(0).
        mRecyclerView.showLoading();
        // Reuses an existing player instead of creating a second one.
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        }
        mSpeech = new MySpeech(mActivity);
        // Recordings are stored in this per-book folder, keyed by the unit's parent id. onResult
        // and playAudio later look up each line's file by its id.
        String speechSavePath = DownLoadFileDefine.getSaveDownLoadPathByName(mBookId,
                DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, mUnitItem.getParentId(), "evaluator");
        mSpeech.setEvaluatorPath(speechSavePath);
        // Attaching the listener is what eventually calls createList, so nothing plays before the
        // evaluator reports onUpdate(0).
        mSpeech.setSpeechListener(speechListener);
        Utils.keepScreenLongLight(mActivity, true);
    }

    @Override
    public void uploadRecordSuccess(String id) {
        // Stores the record id before startShare reads it into the link.
        this.uploadId = id;
        startShare();
    }

    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> items) {

    }

    @Override
    public void setError(HttpErrorItem item) {

    }

    /**
     * Clears isSuspended first so that onBeginOfSpeech, onResult and the ring timer ignore work
     * while the choice is pending. It then pauses playback and stops any evaluation in progress.
     * Before submission it asks the user to continue, restart or leave; each choice sets
     * isSuspended back to true. After submission it closes at once.
     */
    public void exit(onAgainSpeechListener listener) {
        isSuspended = false;
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
        if (mSpeech != null && mSpeech.isEvaluator()) {
            mSpeech.stopEvaluator();
            stopEvaluatorTiming();
        }
        if (mAdapter != null && !mAdapter.isSubmit()) {
            NewSpeechDialogueExitDialog.showDialog(mActivity, new NewSpeechDialogueExitDialog.onClick() {
                @Override
                public void Continue() {
                    isSuspended = true;
                    // Continue replays from the current position, so the interrupted line starts
                    // again.
                    playAudio();
                }

                @Override
                public void Agin() {
                    isSuspended = true;
                    // The caller decides how to restart; the fragment only restores isSuspended.
                    listener.again();
                }

                @Override
                public void Exit() {
                    isSuspended = true;
                    // Result code 2 is the same one used by the error dialog's exit button.
                    mActivity.setResult(2);
                    mActivity.finish();
                }
            });
        } else {
            mActivity.setResult(2);
            mActivity.finish();
        }
    }

    public interface onAgainSpeechListener {
        void again();
    }


    /**
     * Each status branch touches the current row only when the activity is not finishing and the
     * position lies inside the adapter. Only status 5 moves the dialogue forward.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... args) {
            switch (status) {
                // Status 2 marks the row as playing and records the player's duration as the row's
                // maximum progress. A line whose speaker is "A" disables the play icon and hides
                // the ring; any other speaker enables it.
                case 2:
                    if (!mActivity.isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (mListItem != null) {
                                mListItem.setPlaying(true);
                                if (mAudioPlayer != null) {
                                    mListItem.setPlayMaxProgress((int) mAudioPlayer.getDuration());
                                }
                                // getReadPeople must be non-null here, because equals is called on
                                // it.
                                if (mListItem.getSpeechItem().getReadPeople().equals("A")) {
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
                                mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                            }
                        }
                    }
                    break;
                // Status 3 clears the row's playing flag. The button icon and the ring are reset
                // even when the guard fails.
                case 3:
                    if (!mActivity.isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (mListItem != null) {
                                mListItem.setPlaying(false);
                                mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                            }
                        }
                    }
                    dialogueBtn.setImageResource(R.drawable.newspeech_stop);
                    dialogueProgress.setVisibility(View.GONE);
                    break;
                // Status 4 clears playing and rewinds the row's progress without advancing.
                case 4:
                    if (!mActivity.isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (mListItem != null) {
                                mListItem.setPlaying(false);
                                mListItem.setPlayProgress(0);
                                mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                            }
                        }
                    }
                    break;
                // Status 6 copies the player's progress into the row, or 0 when the player is
                // gone, and keeps the play icon disabled.
                case 6:
                    if (!mActivity.isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (mListItem != null) {
                                mListItem.setPlayProgress(mAudioPlayer != null ? (int) mAudioPlayer.getProgress() : 0);
                                mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                                ivPlay.setEnabled(false);
                                ivPlay.setClickable(false);
                            }
                        }
                    }
                    break;
                // Status 5 resets the row and the ring, then calls nextItem, so a finished
                // reference line hands the turn to the next row. This happens only when the
                // position is in range.
                case 5:
                    if (!mActivity.isFinishing()) {
                        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                            DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                            if (mListItem != null) {
                                mListItem.setPlaying(false);
                                mListItem.setPlayProgress(0);
                                if (mAudioPlayer != null) {
                                    mAudioPlayer.setmTag();
                                }
                                // Only an "A" line disables the icon here, but every line makes it
                                // unclickable.
                                if (mListItem.getSpeechItem().getReadPeople().equals("A")) {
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
                            nextItem();
                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {

        }

        @Override
        public void audioPlayerError(int type, int status, Object... args) {

        }
    };

    /**
     * Start time of the current recording, set in onBeginOfSpeech and read by onResult to drop
     * results that arrive too soon.
     */
    private long speechTime;
    /**
     * Gate in startSpeech that blocks a second start. startSpeech closes it; onBeginOfSpeech,
     * onEndOfSpeech, onResult and onError reopen it.
     */
    private boolean canSpeech = true;
    private SpeechListener speechListener = new SpeechListener() {

        // Only type 0 builds the list, and every type-0 call builds a new adapter and shows the
        // ready dialog again.
        @Override
        public void onUpdate(int type) {
            if (type == 0) {
                createList();
            }
        }


        @Override
        public void onBeginOfSpeech() {
            Log.e("onBeginOfSpeech", "onBeginOfSpeech: ");
            // While the exit dialog is open, a recording that begins is stopped immediately and
            // the row is left untouched.
            if (!isSuspended) {
                if (mSpeech != null) {
                    mSpeech.stopEvaluator();
                }
                return;
            }
            if (!mActivity.isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (mListItem != null) {
                        // The dialogue button stays unclickable until onResult accepts a result.
                        dialogueBtn.setClickable(false);
                        mListItem.setPlaying(false);
                        mListItem.setSpeeching(true);
                        mListItem.setSpeechProgress(0);
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());

                        ivPlay.setEnabled(true);
                        ivPlay.setClickable(true);
                        ivPlay.setImageResource(R.drawable.newspeech_voice);
                        dialogueBtn.setImageResource(R.drawable.newspeech_voice);
                        dialogueProgress.setVisibility(View.VISIBLE);
                        dialogueProgress.setProgress(0);

                    }
                    // The timestamp and the ring timer start whenever the position is in range,
                    // even if the row itself is null.
                    speechTime = System.currentTimeMillis();
                    canSpeech = true;
                    startEvaluatorTiming();
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            // Stops the ring timer and shows an empty ring while the score is pending. canSpeech
            // is reopened only when the position is in range.
            if (!mActivity.isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                    canSpeech = true;
                    if (mListItem != null) {
                        mListItem.setSpeechProgress(0);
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
        public void onResult(SpeechResult result) {
            // The gate is reopened before either early return, so a dropped result still allows
            // the next start.
            canSpeech = true;
            long time = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            // For example, a result 300 ms after onBeginOfSpeech is discarded and the dialogue
            // does not advance. If speechTime was already 0, the difference is the whole clock
            // value and passes this check.
            if (time < 500) {
                return;
            }
            // A result that arrives while the exit dialog is open is thrown away.
            if (!isSuspended) {
                return;
            }
            dialogueBtn.setClickable(true);
            dialogueBtn.setImageResource(R.drawable.newspeech_voice);

            if (!mActivity.isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (mListItem != null) {
                        mListItem.setPlaying(false);
                        mListItem.setSpeeching(false);
                        mListItem.setSpeechProgress(0);
                        // The overall score is truncated to an int and stored on the row. It is
                        // also stored on the shared line object, which is the same object held in
                        // mDataList and passed to NewSpeechResultActivity.
                        mListItem.setScore((int) result.getOverall());
                        mListItem.setSpeechResult(result);
                        if (mSpeech != null) {
                            // This local recording path is what submitInfo uploads and what
                            // playAudio replays after submission.
                            mListItem.setEvaluationPath(mSpeech.getEvaluatorPath(mListItem.getSpeechItem().getId()));
                        }
                        mListItem.getSpeechItem().setScore((int) result.getOverall());
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                    }
                    // Moves to the next row before stopping the timer of the row just scored.
                    nextItem();
                    stopEvaluatorTiming();
                }
            }
        }

        @Override
        public void onVolumeChanged(int i) {

        }

        // Resets the row, pauses playback and cancels any running evaluation, then shows a dialog.
        // The left button leaves with result 2; the right button calls playAudio at the unchanged
        // position, so the same line is tried again.
        @Override
        public void onError(int i, String error) {
            canSpeech = true;
            if (!mActivity.isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (mListItem != null) {
                        mListItem.setPlaying(false);
                        mListItem.setSpeeching(false);
                        mListItem.setSpeechProgress(0);
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                    }
                }
            }
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            if (mSpeech != null && mSpeech.isEvaluator()) {
                mSpeech.cancel();
                stopEvaluatorTiming();
            }
            ConfirmDialog.showDialog(mActivity, "评测失败", error, "退出", "重试", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doLeftBtn() {
                    mActivity.setResult(2);
                    mActivity.finish();
                    return true;
                }

                @Override
                public boolean doRightBtn() {
                    playAudio();
                    return true;
                }
            });
        }

        // Puts the evaluator's progress value on the current row so its own progress bar moves.
        @Override
        public void onProgress(int i, int i1) {
            if (!mActivity.isFinishing()) {
                if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (mListItem != null) {
                        mListItem.setSpeechProgress(i);
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                    }
                }
            }
        }

    };

    /**
     * Does nothing when mDataList is null; the adapter then stays null and playAudio and nextItem
     * return early.
     */
    private void createList() {
        if (mDataList != null) {
            List<DialogueListItem> mList = new ArrayList<>();
            String mPeg = "";
            for (SpeechEvaluationDetailItem speechEvaluationDetailItem : mDataList) {
                if (speechEvaluationDetailItem != null && "1".equals(speechEvaluationDetailItem.getRoleStates())) {
                    DialogueListItem homeWorkListItem = new DialogueListItem();
                    homeWorkListItem.setSpeechItem(speechEvaluationDetailItem);
                    // mPeg takes the first non-empty speaker; the first pass plays that speaker's
                    // lines and evaluates the rest. For example, speakers A, B, A, B give view
                    // types 0, 1, 0, 1. Leading rows with an empty speaker also get type 0.
                    if (TextUtils.isEmpty(mPeg)) {
                        mPeg = speechEvaluationDetailItem.getReadPeople();
                    }
                    if (TextUtils.equals(mPeg, speechEvaluationDetailItem.getReadPeople())) {
                        homeWorkListItem.setItemViewType(0);
                    } else {
                        homeWorkListItem.setItemViewType(1);
                    }
                    // The line's readTime becomes the row's recording limit.
                    homeWorkListItem.setSpeechMaxProgress(speechEvaluationDetailItem.getReadTime());
                    mList.add(homeWorkListItem);
                }
            }
            // Type 0 acts on the current row, not the tapped one: it pauses playback if playing,
            // else cancels an evaluation if one runs, else plays. Type 1 shows the stored score
            // details. Any other type only works after submission, jumping to the tapped row and
            // replaying it.
            mAdapter = new NewSpeechDialogueAdapter(mActivity, mList, (position, type) -> {
                if (mAdapter.getItem(position) == null) {
                    return;
                }
                if (type == 0) {
                    if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                        mAudioPlayer.pause();
                    } else {
                        if (mSpeech != null && mSpeech.isEvaluator()) {
                            mSpeech.cancel();
                        } else {
                            playAudio();
                        }
                    }
                } else if (type == 1) {
                    if (mAdapter.getItem(position).getSpeechResult() != null)
                        MyResultMsgDialog.ShowDialog(mActivity, mAdapter.getItem(position).getSpeechResult().toString());
                } else {
                    if (mAdapter.isSubmit()) {
                        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                            mAudioPlayer.pause();
                        }
                        mAdapter.setCurrentPosition(position);
                        playAudio();
                    }
                }
            });
            mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mAdapter);

            // Starts at row 0 only if nothing has played yet, so showing the dialog again after a
            // rebuild does not restart a running dialogue.
            NewSpeewchReadyAnimDialog.showDialog(mActivity, () -> {
                if (mAdapter.getCurrentPosition() == -1) {
                    mAdapter.setCurrentPosition(0);
                    playAudio();
                }
            });
        }
    }


    /**
     * Advances the cursor; from -1 it lands on 0. Reaching the end wraps the cursor to 0 and then
     * either swaps roles or finishes, depending on isTransitionRole.
     */
    private void nextItem() {
        if (mAdapter == null) {
            return;
        }
        dialogueProgress.setProgress(0);
        mAdapter.setCurrentPosition(mAdapter.getCurrentPosition() + 1);
        if (mAdapter.getCurrentPosition() < 0) {
            mAdapter.setCurrentPosition(0);
        }

        // For example, with 4 rows, finishing row 3 makes the position 4, which is at least the
        // count of 4, so this branch runs.
        if (mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {//完成
            mAdapter.setCurrentPosition(0);
            if (isTransitionRole) {//第二阶段
                // The submit flag makes finishing happen once, even if the end is reached again
                // while replaying results.
                if (!mAdapter.isSubmit()) {
                    mAdapter.setSubmit(true);
                    if (isFromNewTalk) {
                        submitInfo();
                    } else {
                        // The result screen is started with request code 0; onActivityResult then
                        // closes this activity.
                        startActivityForResult(NewSpeechResultActivity.newIntent(mActivity, mUserId, mBookId, mUnitItem,
                                mDataList), 0);
                    }
                    BroadcastUtils.addPoint(mActivity, "finish_speech_evaluation_challenge", "20", mUnitItem.getOralunitId());
                }
            } else {//第一阶段结束
                // Each type-0 row becomes 1 and every other row becomes 0, so 0, 1, 0, 1 turns
                // into 1, 0, 1, 0. The user now speaks the lines that were played, and each row is
                // evaluated in one of the two passes.
                isTransitionRole = true;
                //切换角色
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItemViewType(i) == 0) {
                        mAdapter.getItem(i).setItemViewType(1);
                    } else {
                        mAdapter.getItem(i).setItemViewType(0);
                    }
                }
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);

                // The second pass starts at row 0 only after the role-switch animation finishes.
                NewRoleSwitchAnimDialog.showDialog(mActivity, () -> {
                    playAudio();
                    maxEvaluatorTime = getMaxEvaluatorTime();
                });
            }
        } else {
            // Plays or evaluates the new row, scrolls it to the top, and refreshes the recording
            // limit for it.
            playAudio();
            RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(mActivity);
            smoothScroller.setTargetPosition(mAdapter.getCurrentPosition());
            mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            maxEvaluatorTime = getMaxEvaluatorTime();
        }
    }

    /**
     * Uses the current row's readTime. If that throws, it tries the unfiltered list at the same
     * index, and failing that falls back to 5000. It also writes the field as a side effect.
     */
    private int getMaxEvaluatorTime() {
        try {
            maxEvaluatorTime = mAdapter.getItem(mAdapter.getCurrentPosition()).getSpeechItem().getReadTime();
        } catch (Throwable e) {
            LogUtils.e(e);
            try {
                maxEvaluatorTime = mDataList.get(mAdapter.getCurrentPosition()).getReadTime();
            } catch (Throwable ee) {
                maxEvaluatorTime = 5000;
            }
        }
        return maxEvaluatorTime;
    }

    /**
     * The total uses integer division; for example, scores 80, 75 and 90 sum to 245, and 245 / 3
     * gives 81. Each entry in the path list is the local recording path of one row.
     */
    private void submitInfo() {
        List<DialogueListItem> mListItems = mAdapter.getListData();
        List<String> stringList = new ArrayList<>();
        int result = 0;
        for (int i = 0; i < mListItems.size(); i++) {
            int score = mListItems.get(i).getScore();
            stringList.add(mListItems.get(i).getEvaluationPath());
            result = result + score;
        }
        result = result / mListItems.size();
        int finalResult = result;
        // The callback gets the failed uploads and a map from local path to uploaded URL.
        UpLoadProgressDialog2.showDialog(mActivity, stringList, OssUploadItem.UPLOAD_RECORD, (code, resultList, failUrlList) -> {
            // Any failed upload stops here and offers a retry of the upload, and nothing is posted.
            if (failUrlList != null && failUrlList.size() != 0) {
                ConfirmDialog.showDialog(mActivity, "上传失败", "上传失败，请重试！", "退出", "重试", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public boolean doLeftBtn() {
                        mActivity.setResult(2);
                        mActivity.finish();
                        return true;
                    }

                    @Override
                    public boolean doRightBtn() {
                        // Retry runs the whole method again: it recomputes the average and
                        // re-uploads every recording.
                        submitInfo();
                        return true;
                    }
                });
            } else {
                List<SpeechAnswerBean> list = new ArrayList<>();
                // Each uploaded path is matched to the first row with the same local path. The
                // answer's sort field carries the row index, because the map's key order decides
                // the list order.
                for (String url : resultList.keySet()) {
                    for (int i = 0; i < mListItems.size(); i++) {
                        if (url.equals(mListItems.get(i).getEvaluationPath())) {
                            DialogueListItem dialogueListItem = mListItems.get(i);
                            SpeechEvaluationDetailItem homeWorkDetailItem = dialogueListItem.getSpeechItem();
                            SpeechAnswerBean speechAnswerBean = new SpeechAnswerBean();
                            speechAnswerBean.setContent((MySpeech.createColorText1(mActivity, homeWorkDetailItem.getText(), dialogueListItem.getSpeechResult())));
                            speechAnswerBean.setTranslate(homeWorkDetailItem.getTranslate());
                            speechAnswerBean.setScore(dialogueListItem.getScore());
                            speechAnswerBean.setSort(i);
                            speechAnswerBean.setMp3Url(homeWorkDetailItem.getMp3File());
                            speechAnswerBean.setText(homeWorkDetailItem.getText());
                            speechAnswerBean.setWaitTimes(homeWorkDetailItem.getReadTime());
                            speechAnswerBean.setId(homeWorkDetailItem.getId());
                            speechAnswerBean.setUserMp3(resultList.get(url));
                            // The type is "2" when the text contains a space and "1" when it does
                            // not.
                            String type = "1";
                            if (homeWorkDetailItem.getText().contains(" ")) {
                                type = "2";
                            }
                            speechAnswerBean.setType(type);
                            list.add(speechAnswerBean);
                            break;
                        }
                    }
                }
                SpeechSubmitBean speechSubmitBean = new SpeechSubmitBean();
                speechSubmitBean.setModuleConfigId(moduleConfigId);
                speechSubmitBean.setModuleUnitConfigId(mUnitItem.getUnitConfigId());
                speechSubmitBean.setOralunitId(mUnitItem.getParentId());
                speechSubmitBean.setScore(finalResult);
                // The answers travel as one JSON string inside the submit bean.
                speechSubmitBean.setAnswers(JSON.toJSONString(list));
                showLoading();
                // On success, the returned string is parsed as a boolean and passed on as 1 or 0,
                // a refresh event is posted, and the activity closes. On error, only a toast
                // appears and the user stays here.
                modulePresenter.talkresult(speechSubmitBean, new BaseHttpViewListener<String>() {
                    @Override
                    public void setSuccess(@org.jetbrains.annotations.Nullable String result, @org.jetbrains.annotations.Nullable List<String> resultList, int status, Object... param) {
                        hideLoading();
                        showToast("提交成功");
                        EventBus.getDefault().post(new Event.RefreshNewSpeechSubmitEvent());
                        startActivity(NewSpeechRolePlayPracticeDetailsActivity.newIntent(mActivity, mUnitItem.getUnitId(), mUnitItem.getLanguage()
                                , mUnitItem.getParentId(), mUnitItem.getName(), mModuleListItem, listItems, Boolean.parseBoolean(result) ? 1 : 0, "恭喜完成角色扮演练习"));
                        mActivity.finish();
                    }

                    @Override
                    public void setError(HttpErrorItem httpErrorItem, Object... param) {
                        hideLoading();
                        showToast(httpErrorItem.getMsg());
                    }
                });

            }

        });
    }


    /**
     * A position of -1 becomes 0. After submission it plays the row's local recording, or the
     * reference audio if that file is missing. Before submission, type-0 rows play the reference
     * audio and other rows start evaluation.
     */
    private void playAudio() {
        if (mAudioPlayer == null || mAdapter == null) {
            return;
        }
        Log.e("playAudio", "playAudio: " + mAdapter.getCurrentPosition());
        if (mAdapter.getCurrentPosition() == -1) {
            mAdapter.setCurrentPosition(0);
        }
        if (mAdapter != null && mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
            DialogueListItem mListItem = mAdapter.getItem(mAdapter.getCurrentPosition());
            if (mListItem != null && mListItem.getSpeechItem() != null) {
                mRecyclerView.scrollToPosition(mAdapter.getCurrentPosition());
                if (mAdapter.isSubmit()) {//结算播放
                    try {
                        String path = "";
                        if (mSpeech != null) {
                            path = mSpeech.getEvaluatorPath(mListItem.getSpeechItem().getId());
                        }
                        // When the evaluator is gone, the path stays empty and the reference audio
                        // is used.
                        if (!FileHelper.fileIsExists(path)) {
                            path = mListItem.getSpeechItem().getMp3File();
                        }
                        if (mAudioPlayer != null) {
                            // The path is reset only when it changes, so replaying the same file
                            // reuses the loaded source.
                            if (TextUtils.isEmpty(mAudioPlayer.getPlayPath()) || !TextUtils.equals(mAudioPlayer.getPlayPath(), path)) {
                                mAudioPlayer.setPath(path);
                            }
                            mAudioPlayer.play();
                        }
                    } catch (Throwable e) {
                        LogUtils.e(e);
                    }
                } else {
                    if (mAdapter.getItemViewType(mAdapter.getCurrentPosition()) == 0) {
                        String path = mListItem.getSpeechItem().getMp3File();
                        if (mAudioPlayer != null) {
                            if (TextUtils.isEmpty(mAudioPlayer.getPlayPath()) || !TextUtils.equals(mAudioPlayer.getPlayPath(), path)) {
                                mAudioPlayer.setPath(path);
                            }
                            mAudioPlayer.play();
                        }
                    } else {//语音评测
                        startSpeech(mListItem);
                    }
                }
            }
        }
    }

    /**
     * If an evaluation is running, it stops it, then closes the gate if it was open. Otherwise it
     * starts a new evaluation only when the gate is open. getType must parse as an int or
     * startEvaluator is never reached.
     */
    private void startSpeech(DialogueListItem mListItem) {
        if (mSpeech == null) {
            return;
        }
        if (mSpeech.isEvaluator()) {
            mSpeech.stopEvaluator();
            if (!canSpeech) {
                return;
            }
            canSpeech = false;
        } else {
            if (mListItem != null) {
                SpeechEvaluationDetailItem speechEvaluationDetailItem = mListItem.getSpeechItem();
                if (speechEvaluationDetailItem != null) {
                    if (!canSpeech) {
                        return;
                    }
                    canSpeech = false;
                    mSpeech.startEvaluator(Integer.parseInt(speechEvaluationDetailItem.getType()), speechEvaluationDetailItem.getId(), speechEvaluationDetailItem.getSoundText(), speechEvaluationDetailItem.getReadTime());
                }
            }
        }
    }

    /**
     * Normally true. exit sets it false while its dialog is shown, and every choice in that dialog
     * sets it back.
     */
    private boolean isSuspended = true;

    /**
     * The runnable is built once and reused. Every 100 ms it adds 100 to the elapsed time and sets
     * the ring to that fraction of maxEvaluatorTime; for example, 1000 of 4000 gives 25. It stops
     * rescheduling at the limit, and also while suspended, in which case it does not resume by
     * itself.
     */
    private void startEvaluatorTiming() {
        Log.e("startEvaluatorTiming", "startEvaluatorTiming: " + maxEvaluatorTime);
        if (evaluatorTiming == null) {
            evaluatorTiming = new Runnable() {
                @Override
                public void run() {
                    if (evaluatorTime < maxEvaluatorTime) {
                        if (!isSuspended) {
                            return;
                        }
                        evaluatorTime += 100;
                        // With maxEvaluatorTime at 0, the check above fails on the first tick and
                        // the ring never moves.
                        double aDouble = (double) (evaluatorTime / (double) maxEvaluatorTime * 100);
                        dialogueProgress.setProgress((int) aDouble);
                        evaluatorHandler.postDelayed(this, 100);
                    }
                }
            };
        }
        // Each start restarts the count from zero.
        evaluatorTime = 0;
        evaluatorHandler.postDelayed(evaluatorTiming, 100);
    }

    private void stopEvaluatorTiming() {
        evaluatorHandler.removeCallbacks(evaluatorTiming);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler evaluatorHandler = new Handler();
    private Runnable evaluatorTiming;
    /**
     * Both values are in milliseconds: the elapsed recording time and the current line's limit.
     */
    private int evaluatorTime = 0;
    private int maxEvaluatorTime = 0;
    private int evaluatorAgain = 0;

    /**
     * Builds the share dialog from the unit name, the current user's name and the uploaded record
     * id, and keeps a reference for onActivityResult. GloableParams.getCurrUser must be non-null.
     */
    private void startShare() {
        ShareDialog shareDialog = ShareDialog.newDialog(mUnitItem.getName(), "挑战人：" + GloableParams.getCurrUser().getName(), "https://share.app.example/oralunitRecordNew.html?recordId=" + uploadId, "");
        this.shareDialog = shareDialog;
        shareDialog.showDialog(mActivity, this.shareDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the share dialog first. After that, any result, including the
        // one from the result screen, closes the activity with code 0.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
        mActivity.setResult(0);
        mActivity.finish();
    }

}
