/*
 * Shows a per-sentence pronunciation report for a dubbing work, where each row can replay its
 * slice of the original track or the user's evaluated recording, or open training for one word.
 * newIntent packs the item list, track path, unit id and open type, and initData reads them back.
 * initData then builds one MySpeech for recording paths and one AudioPlayer, and wires the
 * adapter's child clicks. The click handler sets mEvaluationPosition and mIsPlaySoundtracking
 * before starting playback. The player listener reads both fields to decide which row shows which
 * play state on start and to clear it on completion.
 */
package com.evrovo.activities.dubbing;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbing.adapter.NewDubbingReportDetailsAdapter;
import com.evrovo.activities.dubbing.adapter.NewVideoProfessionalStrengthenAdapter;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingSpeechItem;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.ViewUtils;
import com.evrovo.framework.widget.MyRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.ArrayList;
import java.util.List;

public class NewDubbingReportDetailsActivity extends BaseActivity<SpeechPresenter> {

    MyRecyclerView myRecyclerView;
    NewDubbingReportDetailsAdapter mAdapter;
    MySpeech mySpeech;
    AudioPlayer mAudioPlayer;
    List<VideoDubbingItem> listResult;
    /**
     * Not used for playback; unitId and openType are only forwarded to the word training screen.
     */
    String openType;
    String unitId;

    /**
     * 作品音轨路径
     */
    private String mBgAudioPath;
    //播放系统音或者录音的状态标志
    boolean mIsPlaySoundtracking = false;

    /**
     * Index of the row that owns the current or most recent playback, or -1 before the first
     * click.
     */
    private int mEvaluationPosition = -1;

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList of Parcelable items or the
     * cast throws.
     */
    public static Intent newIntent(Context context, List<VideoDubbingItem> listResult, String mBgAudioPath, String unitId, String openType) {
        Intent intent = new Intent(context, NewDubbingReportDetailsActivity.class);
        intent.putParcelableArrayListExtra("listResult", (ArrayList<? extends Parcelable>) listResult);
        intent.putExtra("mBgAudioPath", mBgAudioPath);
        intent.putExtra("unitId", unitId);
        intent.putExtra("openType", openType);
        return intent;
    }

    @Override
    protected void initView() {
        myRecyclerView = (MyRecyclerView) $(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        setToolBarTitle("发音详情");
        mySpeech = new MySpeech(this);
        // The dubbing-show download folder for the current user becomes the evaluator path, from
        // which getEvaluatorPath later builds each row's recording path by item id.
        String pathTask = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDubbingShow, GloableParams.getCurrUserId());
        mySpeech.setEvaluatorPath(pathTask);
        mySpeech.setSpeechListener(speechListener);
        listResult = getIntent().getParcelableArrayListExtra("listResult");
        mBgAudioPath = getIntent().getStringExtra("mBgAudioPath");
        unitId = getIntent().getStringExtra("unitId");
        openType = getIntent().getStringExtra("openType");
        //原音
        mAudioPlayer = new AudioPlayer(this, mBgAudioPath, audioPlayerListener, false);
        myRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        ((DefaultItemAnimator) myRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Stores each row's index as its msg text, so the third item gets "2".
        for (int j = 0; j < listResult.size(); j++) {
            listResult.get(j).setMsg(j + "");
        }

        // viewId -1 is the original-audio button, -2 is the recording button, and any other value
        // is a word index inside that row.
        mAdapter = new NewDubbingReportDetailsAdapter(NewDubbingReportDetailsActivity.this, listResult, new OnBaseRecyclerViewChildClick() {
            @Override
            public void childClick(int position, int viewId) {//-1是原音播放按钮，-2是评测音播放按钮，其他的是word单词点击
                VideoDubbingItem item = listResult.get(position);
                VideoDubbingSpeechItem Videoitem = item.getItem();
                // On the first click the clicked row is adopted, so the reset blocks below find no
                // other row to clear.
                if (mEvaluationPosition == -1)
                    mEvaluationPosition = position;
                if (viewId == -1) {
                    //播放原音片段
                    if (listResult.get(position).isPlaySysAudio()) {
                        // Stops the player if this row is already marked as playing, then again if
                        // the player reports it is still busy.
                        mAudioPlayer.stop();
                    }
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.stop();
                    }
                    // Clears the flags of the previously playing row and redraws it, so only one
                    // row ever shows a playing state.
                    if (mEvaluationPosition != position) {
                        mAdapter.getItem(mEvaluationPosition).setPlayEvaluation(false);
                        mAdapter.getItem(mEvaluationPosition).setPlaySysAudio(false);
                        mAdapter.notifyItemChanged(mEvaluationPosition);
                    }
                    // A fresh player on the original track is created for every original-audio
                    // click, and its progress is read right after.
                    mAudioPlayer.release();
                    mAudioPlayer = new AudioPlayer(NewDubbingReportDetailsActivity.this, mBgAudioPath, audioPlayerListener, false);
                    // Resumes only if progress lies inside the segment with more than 500 left.
                    // With start 2000 and end 5000, progress 3000 plays 3000 to 5000. Progress
                    // 4700 fails because 4700 + 500 is not below 5000, so the whole 2000 to 5000
                    // segment plays.
                    if (mAudioPlayer.getProgress() + 500 < Videoitem.getEnd() && mAudioPlayer.getProgress() >= Videoitem.getStart()) {
                        mAudioPlayer.playByRange((int) mAudioPlayer.getProgress(), Videoitem.getEnd());
                    } else {
                        mAudioPlayer.playByRange(Videoitem.getStart(), Videoitem.getEnd());
                    }
                    // Tells the listener that this playback is the original track, so the start
                    // event marks the sys-audio flag.
                    mIsPlaySoundtracking = true;
                    mEvaluationPosition = position;
                } else if (viewId == -2) {
                    //播放评测音片段
                    String path = mySpeech.getEvaluatorPath(Videoitem.getId());
                    if (listResult.get(position).isPlayEvaluation()) {
                        mAudioPlayer.stop();
                    }
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.stop();
                    }
                    if (mEvaluationPosition != position) {
                        mAdapter.getItem(mEvaluationPosition).setPlayEvaluation(false);
                        mAdapter.getItem(mEvaluationPosition).setPlaySysAudio(false);
                        mAdapter.notifyItemChanged(mEvaluationPosition);
                    }
                    Log.e("onClick", "childClick: " + mBgAudioPath + "  " + viewId + "  " + path);
                    // Records the resolved recording path on the sentence item before the same
                    // player instance is pointed at it.
                    Videoitem.setEvaluationPath(path);
                    mAudioPlayer.setPath(path);
                    mAudioPlayer.play();
                    // False makes the listener mark the row as playing its evaluation instead of
                    // the original track.
                    mIsPlaySoundtracking = false;
                    mEvaluationPosition = position;
                } else {
                    //跳转单词专项训练
                    Log.e("childClickchildClick", "childClick: " + ((NewVideoProfessionalStrengthenAdapter) mAdapter.getStrengthenAdapterList().get(position)).toString());
                    Log.e("childClickchildClick", "childClick: " + ((NewVideoProfessionalStrengthenAdapter) mAdapter.getStrengthenAdapterList().get(position)).getItem(viewId).toString());
                    // The row's strengthen adapter supplies the clicked word's item, content and
                    // score. These go to the training screen together with the row item, unit id
                    // and open type.
                    startActivity(NewVideoDubbingWordProfessionalActivity.newIntent(
                            NewDubbingReportDetailsActivity.this,
                            ((NewVideoProfessionalStrengthenAdapter) mAdapter.getStrengthenAdapterList().get(position)).getItem(viewId),
                            ((NewVideoProfessionalStrengthenAdapter) mAdapter.getStrengthenAdapterList().get(position)).getItem(viewId).getContent(),
                            ((NewVideoProfessionalStrengthenAdapter) mAdapter.getStrengthenAdapterList().get(position)).getItem(viewId).getScore(),
                            mAdapter.getItem(position), unitId, openType, "0"));
                }
            }
        });
        myRecyclerView.setAdapter(mAdapter);
        myRecyclerView.setNestedScrollingEnabled(false);
        // The teacher app hides the banner, while other builds make it open another screen through
        // BroadcastUtils.
        if (GloableParams.isIsTeacherApp()) {
            ViewUtils.setVisibility(getImageView(R.id.iv_banner), View.GONE);
        } else {
            getImageView(R.id.iv_banner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastUtils.openActivity(NewDubbingReportDetailsActivity.this, 120, null);
                }
            });
        }
    }


    /**
     * Every callback is empty, so MySpeech here serves only to set and resolve recording paths.
     */
    private final SpeechListener speechListener = new SpeechListener() {


        @Override
        public void onResult(SpeechResult speechEvaluatorResult) {
        }

        @Override
        public void onVolumeChanged(int i) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onUpdate(int i) {

        }

        @Override
        public void onProgress(int i, int i1) {

        }
    };

    /**
     * Drives row play states from player events, using the row and source chosen by the last
     * click.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void audioPlayerUpdate(int what, Object... params) {
            // Looks up the row again on every event, so a click that changed mEvaluationPosition
            // redirects the update, and a null item is skipped.
            VideoDubbingItem listResult = mAdapter.getItem(mEvaluationPosition);

            switch (what) {
                // On start, exactly one of the two flags is set according to the source chosen by
                // the click.
                case 2:
                    // 开始播放
                    if (mIsPlaySoundtracking) {
                        if (listResult != null) {
                            listResult.setPlaySysAudio(true);
                            listResult.setPlayEvaluation(false);
                        }
                    } else {
                        if (listResult != null) {
                            listResult.setPlayEvaluation(true);
                            listResult.setPlaySysAudio(false);
                        }
                    }
                    // Redraws only the affected row, because change animations were turned off in
                    // initData.
                    mAdapter.notifyItemChanged(mEvaluationPosition);
                    break;
                // On completion both flags are cleared whichever source played, then the player is
                // stopped and released before the row is redrawn. Other event codes are ignored.
                case 5:
                    // 播放完成
                    if (mIsPlaySoundtracking) {
                        if (listResult != null) {
                            listResult.setPlaySysAudio(false);
                            listResult.setPlayEvaluation(false);
                        }
                    } else {
                        if (listResult != null) {
                            listResult.setPlayEvaluation(false);
                            listResult.setPlaySysAudio(false);
                        }
                    }
                    mAudioPlayer.stop();
                    mAudioPlayer.release();
                    mAdapter.notifyItemChanged(mEvaluationPosition);
                    break;
            }

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... params) {
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... params) {
        }
    };

    /**
     * Supplies the layout that holds the recycler view and the iv_banner image used above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.newdubbingreportdetails_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the player instance current at destroy time is stopped and released, since each
        // original-audio click replaces the field.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
    }
}
