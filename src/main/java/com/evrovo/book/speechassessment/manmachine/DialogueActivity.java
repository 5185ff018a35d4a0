/*
 * Runs a two-role spoken dialogue exercise built from the line list passed in through the intent.
 * The list is created only when the speech engine's listener reports status 0, so mAdapter stays
 * null until then and most callbacks check for it. playAudio either plays a recording for one
 * speaker's line or starts speech evaluation for the other speaker's line. The player's completion
 * callback and the evaluator's result callback both call nextItem, which moves the adapter's
 * current position on and calls playAudio again. After the first pass the roles are swapped and
 * the dialogue runs again; after the second pass the adapter enters submitted mode, where the
 * user's recordings can be replayed, checked for a pass, and uploaded for sharing.
 */
package com.evrovo.book.speechassessment.manmachine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrovo.bean.UploadRecordItem;
import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.questionbank.dialog.RoleSwitchAnimDialog;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.manmachine.adapter.DialogueAdapter;
import com.evrovo.book.speechassessment.manmachine.dialog.DialogueResultDialog;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.dialog.ShareDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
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
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 人机对话页面
 */
public class DialogueActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {
    //跳转到对话页面
    public static Intent newIntent(Context context, String userId, String bookId, ModuleSubUnitItem unitItem, List<SpeechEvaluationDetailItem> dataList) {
        // The user and book ids go in as string extras and the unit and line list as parcelables,
        // under the keys initView reads back. The cast requires dataList to be an ArrayList at
        // runtime, or a ClassCastException is thrown.
        Intent intent = new Intent(context, DialogueActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("userId", userId);
        intent.putExtra("bookId", bookId);
        bundle.putParcelable("item", unitItem);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) dataList);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Assigned in initView from R.id.recyclerview, before any other method uses it.
     */
    MRecyclerView mRecyclerView;

    private ModuleSubUnitItem mUnitItem;
    private List<SpeechEvaluationDetailItem> mDataList;
    private String mUserId, mBookId;

    /**
     * Created by createList. It holds the current row position and the submitted flag that the
     * whole play, evaluate and advance loop keys on.
     */
    DialogueAdapter mAdapter;
    AudioPlayer mAudioPlayer;
    MySpeech mSpeech;
    /**
     * False during the first pass. nextItem sets it to true once, when the first pass ends, so the
     * roles are swapped only once and the second pass ends in submission instead.
     */
    private boolean isTransitionRole;//转换角色

    @Override
    protected int getLayoutId() {
        return R.layout.speech_dialogue_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dialogue, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_dialogue) {
            // Stops playback and cancels a running evaluation before the confirm dialog appears,
            // so nothing keeps playing or recording behind it.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            if (mSpeech != null) {
                if (mSpeech.isEvaluator()) {
                    mSpeech.cancel();
                }
            }
            ConfirmDialog.showDialog(this, "", "是否重新开始对话？", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doRightBtn() {
                    // A restart launches a fresh instance with the same extras and finishes this
                    // one, so every score and recording state on this page is dropped.
                    startActivity(newIntent(DialogueActivity.this, mUserId, mBookId, mUnitItem, mDataList));
                    finish();
                    return true;
                }

                @Override
                public boolean doLeftBtn() {
                    return true;
                }
            });
        } else if (id == android.R.id.home) {
            // The toolbar home arrow goes through the same exit check as the back key.
            exit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initView() {
        setToolBarTitle("人机对话");
        // These keys must match the ones newIntent writes.
        mUserId = getIntent().getStringExtra("userId");
        mBookId = getIntent().getStringExtra("bookId");
        mUnitItem = getIntent().getParcelableExtra("item");
        mDataList = getIntent().getParcelableArrayListExtra("list");

        FitUtils.setMargin(mRecyclerView = getMRecyclerView(R.id.recyclerview), 10.0, 10.0, 10.0, 10.0);
        // With no item animator, the frequent notifyItemChanged calls from progress callbacks
        // redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);

        // The presenter gets this activity as its view, so it can call back into
        // uploadRecordSuccess after a record upload.
        mPresenter = new SpeechPresenter(false, this);

        $(R.id.again_btn).setOnClickListener(this);
        $(R.id.share_btn).setOnClickListener(this);
        $(R.id.result_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.again_btn) {//重做
            // Redo restarts the page the same way the menu item does, but without asking for
            // confirmation.
            startActivity(newIntent(this, mUserId, mBookId, mUnitItem, mDataList));
            finish();
        } else if (v.getId() == R.id.share_btn) {//分享
            // Sharing uploads the recordings first, or reuses an id from an earlier upload.
            uploadAudio();
        } else if (v.getId() == R.id.result_btn) {//结果
            // Result shows the pass or fail dialog, with the outcome computed by isSuccess.
            DialogueResultDialog.showDialog(this, isSuccess());
        }
    }

    @Override
    protected void initData() {
        // Shows the loading state. The adapter is attached later by createList, once the speech
        // engine reports status 0.
        mRecyclerView.showLoading();
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
        }
        if (mSpeech == null) {
            // The evaluator's folder is derived from the book id and the oral unit id under the
            // speech evaluation download type, so mUnitItem must not be null here.
            String yypcPath = DownLoadFileDefine.getSaveDownLoadPathByName(mBookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, mUnitItem.getOralunitId());
            mSpeech = new MySpeech(this);
            mSpeech.setSpeechListener(speechListener);
            mSpeech.setEvaluatorPath(yypcPath);
        }
        // Keeps the screen on for the session; onDestroy turns this off again.
        Utils.keepScreenLongLight(this, true);
    }

    /**
     * Passes only if every row currently of view type 1 has a score of at least 70. Null rows and
     * type 0 rows are skipped. For example, scores 85 and 70 pass, while 85 and 69 fail. With no
     * adapter the result is false.
     */
    private boolean isSuccess() {
        if (mAdapter == null) {
            return false;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i) == null) {
                continue;
            }
            if (mAdapter.getItemViewType(i) == 0) {
                continue;
            }
            if (mAdapter.getItemViewType(i) == 1) {
                if (mAdapter.getItem(i).getScore() < 70) {
                    return false;
                }
            }
        }
        return true;
    }

    //创建列表
    private void createList() {
        // Without a line list nothing is built, and the loading state stays on screen.
        if (mDataList == null) {
            return;
        }
        List<DialogueListItem> list = new ArrayList<>();
        // The first reader name met becomes the played-back role. Each line read by that person
        // gets type 0 (played back) and every other line gets type 1 (evaluated). For example,
        // readers A, B, A, B give types 0, 1, 0, 1.
        String manReadPerson = "";
        for (int i = 0; i < mDataList.size(); i++) {
            DialogueListItem item = new DialogueListItem();
            item.setSpeechItem(mDataList.get(i));

            if (TextUtils.isEmpty(manReadPerson)) {
                manReadPerson = mDataList.get(i).getReadPeople();
            }

            if (TextUtils.equals(manReadPerson, mDataList.get(i).getReadPeople())) {//人录
                item.setItemViewType(0);
            } else {//机器评测
                item.setItemViewType(1);
            }
            // The line's read time sets the row's maximum progress, and startSpeech passes the
            // same read time to startEvaluator.
            item.setSpeechMaxProgress(mDataList.get(i).getReadTime());
            list.add(item);
        }

        mAdapter = new DialogueAdapter(this, list, new OnBaseRecyclerViewChildClick() {
            @Override
            public void childClick(int position, int viewId) {
                if (mAdapter.getItem(position) == null) {
                    return;
                }
                // The play button acts as a toggle. It pauses playback if audio is playing,
                // otherwise it cancels a running evaluation, and otherwise it plays the adapter's
                // current position, which may not be the clicked row.
                if (viewId == 0) {//播放
                    if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                        mAudioPlayer.pause();
                    } else if (mSpeech.isEvaluator()) {
                        mSpeech.cancel();
                    } else {
                        playAudio();
                    }
                } else if (viewId == 1) {//查看结果
                    // The raw result text can only be shown for rows that already hold an
                    // evaluation result.
                    if (mAdapter.getItem(position).getSpeechResult() != null) {
                        MyResultMsgDialog.ShowDialog(DialogueActivity.this, mAdapter.getItem(position).getSpeechResult().toString());
                    }
                } else {//条目
                    // Tapping a row only replays it in submitted mode, when it selects that row
                    // and plays the user's recording. During the exercise, row taps do nothing.
                    if (mAdapter.isSubmit()) {
                        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                            mAudioPlayer.pause();
                        }
                        mAdapter.setCurrentPosition(position);
                        playAudio();
                    }
                }
            }
        });
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // If the adapter reports no current position (-1), playback starts at row 0, which begins
        // the first pass automatically.
        if (mAdapter.getCurrentPosition() == -1) {
            mAdapter.setCurrentPosition(0);
            playAudio();
        }
    }

    //下一条
    private void nextItem() {
        if (mAdapter == null) {
            return;
        }
        // Advances by one row, and any negative position is clamped to 0.
        mAdapter.setCurrentPosition(mAdapter.getCurrentPosition() + 1);
        if (mAdapter.getCurrentPosition() < 0) {
            mAdapter.setCurrentPosition(0);
        }
        // Moving past the last row wraps back to row 0. What happens next depends on which pass
        // has just finished.
        if (mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {//播放完毕
            mAdapter.setCurrentPosition(0);

            // At the end of the second pass, the submitted flag is set only once. In submitted
            // mode, replay advances row by row through nextItem and stops here at the end, without
            // showing the dialog again.
            if (isTransitionRole) {//转换之后的阶段
                if (!mAdapter.isSubmit()) {
                    mAdapter.setSubmit(true);
                    $(R.id.bottom_box).setVisibility(View.VISIBLE);

                    DialogueResultDialog.showDialog(this, isSuccess());

                    // An event point is sent with the value "20" and the oral unit id when the
                    // exercise is finished.
                    BroadcastUtils.addPoint(this, "finish_speech_evaluation_challenge", "20", mUnitItem.getOralunitId());
                }
            } else {
                // At the end of the first pass, every row's type is swapped between 0 and 1, so
                // the user speaks the other role. For example, 0, 1, 0, 1 becomes 1, 0, 1, 0.
                // Scores from the first pass stay on their rows.
                isTransitionRole = true;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItemViewType(i) == 0) {
                        mAdapter.getItem(i).setItemViewType(1);
                    } else {
                        mAdapter.getItem(i).setItemViewType(0);
                    }
                }
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                // The second pass starts playing only after the role-switch animation reports that
                // it has completed.
                RoleSwitchAnimDialog.showDialog(this, new RoleSwitchAnimDialog.OnRoleSwitchAnimListener() {
                    @Override
                    public void animComplete() {
                        playAudio();
                    }
                });
            }
        } else {
            playAudio();
        }
    }

    //播放音频
    private void playAudio() {
        if (mAdapter == null) {
            return;
        }
        // An out-of-range position, a missing row or a row without a line ends the call quietly,
        // which stops the loop.
        if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
            return;
        }
        DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
        if (item == null) {
            return;
        }
        if (item.getSpeechItem() == null) {
            return;
        }
        mRecyclerView.scrollToPosition(mAdapter.getCurrentPosition());
        // In submitted mode, the user's own evaluation recording for the line is played if its
        // file exists; otherwise the line's mp3 field is used. After both passes, every line has
        // been evaluated once, so each line should have a recording.
        if (mAdapter.isSubmit()) {//查看结果阶段
            String mp3Path = mSpeech.getEvaluatorPath(item.getSpeechItem().getId());
            if (!FileHelper.fileIsExists(mp3Path)) {
                mp3Path = item.getSpeechItem().getMp3File();
            }
            if (mAudioPlayer != null) {
                // The source is reset only when the path changes, so replaying the same line keeps
                // the loaded source.
                if (TextUtils.isEmpty(mAudioPlayer.getPlayPath())
                        || !TextUtils.equals(mAudioPlayer.getPlayPath(), mp3Path)) {
                    mAudioPlayer.setPath(mp3Path);
                }
                mAudioPlayer.play();
            }
        } else {//答题阶段
            // During the exercise, type 0 rows play the downloaded line audio, falling back to the
            // mp3 field when no local file exists. Type 1 rows start an evaluation instead of
            // playing audio.
            if (mAdapter.getItemViewType(mAdapter.getCurrentPosition()) == 0) {
                String mp3Path = mPresenter.getDownSavePath(mBookId, item.getSpeechItem().getId(), item.getSpeechItem().getMp3File(), mUnitItem.getOralunitId());
                if (!FileHelper.fileIsExists(mp3Path)) {
                    mp3Path = item.getSpeechItem().getMp3File();
                }
                if (mAudioPlayer != null) {
                    if (TextUtils.isEmpty(mAudioPlayer.getPlayPath())
                            || !TextUtils.equals(mAudioPlayer.getPlayPath(), mp3Path)) {
                        mAudioPlayer.setPath(mp3Path);
                    }
                    mAudioPlayer.play();
                }
            } else {
                startSpeech(item);
            }
        }

    }

    //开始语音评测
    private void startSpeech(DialogueListItem item) {
        if (item == null) {
            return;
        }
        SpeechEvaluationDetailItem mSpeechItem = item.getSpeechItem();
        if (mSpeechItem == null) {
            return;
        }
        // The line's type string is parsed as an int, so a value that is not numeric throws a
        // NumberFormatException.
        mSpeech.startEvaluator(Integer.parseInt(mSpeechItem.getType()), mSpeechItem.getId(), mSpeechItem.getSoundText(), mSpeechItem.getReadTime());
    }

    //保存分享
    private void uploadAudio() {
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
        // After one successful upload, later share taps go straight to sharing with the stored id.
        if (!TextUtils.isEmpty(uploadId)) {
            startShare();
            return;
        }
        if (mAdapter == null || mSpeech == null) {
            showToast("未找到数据");
            return;
        }
        final ArrayList<String> fileList = new ArrayList<>();//需要上传的文件列表
        final Map<String, UploadRecordItem> dataMap = new HashMap<>();//需要上传的文件对象
        // Collects every row whose evaluation recording exists on disk. Each row's upload data is
        // keyed by its local file path, so the completion callback can match the uploaded files
        // back to their rows.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i) == null) {
                continue;
            }

            if (mAdapter.getItemViewType(i) == 0 || mAdapter.getItemViewType(i) == 1) {
                DialogueListItem item = mAdapter.getItem(i);
                if (item.getSpeechItem() == null) {
                    continue;
                }
                String savePath = mSpeech.getEvaluatorPath(item.getSpeechItem().getId());
                if (FileHelper.fileIsExists(savePath)) {
                    fileList.add(savePath);

                    UploadRecordItem data = new UploadRecordItem()
                            .setUnitId(mUnitItem.getUnitId())
                            .setSort(item.getSpeechItem().getSort())
                            .setOralunitDetailEn(item.getSpeechItem().getText())
                            .setOralunitDetailId(item.getSpeechItem().getId())
                            .setOralunitDetailZh(item.getSpeechItem().getTranslate())
                            .setUnitConfigId(mUnitItem.getUnitConfigId());
                    dataMap.put(savePath, data);
                }
            }

        }
        //上传阿里云
        UpLoadProgressDialog.showDialog(this, fileList, OssUploadItem.UPLOAD_MP3, new UpLoadProgressDialog.OnUploadComplete() {
            @Override
            public void onComplete(boolean allSuccess, LinkedHashMap<String, String> fileMap, List<String> arrayFail) {
                // Records are posted only if no file failed. Each uploaded file's local path is
                // looked up in dataMap and given its uploaded mp3 value, and the list is sent to
                // the presenter. The presenter then calls uploadRecordSuccess.
                if (arrayFail.size() == 0) {
                    List<UploadRecordItem> uploadList = new ArrayList<>();
                    for (String key : fileMap.keySet()) {
                        uploadList.add(dataMap.get(key)
                                .setMp3File(fileMap.get(key)));
                    }
                    mPresenter.uploadRecord(uploadList);
                } else {
                    AlertDialog.showDialog(DialogueActivity.this, "", "上传失败，请重试！");
                }
            }
        });
    }

    //开始分享
    private ShareDialog shareDialog;

    /**
     * Needs uploadId to be set. The share uses the unit name as the title, the current user's name
     * in the description, and a record page link that ends with the upload id.
     */
    private void startShare() {
        shareDialog = ShareDialog.newDialog(mUnitItem.getName(),
                "挑战人：" + GloableParams.getCurrUser().getName(),
                "https://res.app.example/oralunitRecordNew.html?recordId=" + uploadId, "");
        shareDialog.showDialog(this, shareDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on to the share dialog, but only if a share has been started.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The player and evaluator are released and set to null, and the screen-on setting is
        // turned off before the base class is destroyed.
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

    /**
     * Errors from the presenter are ignored here, so a failed record upload leaves the page as it
     * is.
     */
    @Override
    public void setError(HttpErrorItem errorItem) {

    }

    /**
     * Not used on this page, because the lines come in through the intent.
     */
    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> data) {

    }

    private String uploadId;//上传返回的信息ID

    /**
     * Storing the id lets later share taps skip the upload.
     */
    @Override
    public void uploadRecordSuccess(String uploadId) {
        this.uploadId = uploadId;

        startShare();
    }

    /**
     * All branches act on the adapter's current row, and only if the page is not finishing and the
     * position is in range.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int what, Object... obj) {
            switch (what) {
                // Marks the row as playing and sets its maximum progress to the clip's duration.
                case 2://准备完毕可以播放
                    if (!isFinishing() && mAdapter != null) {
                        if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                            return;
                        }
                        DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                        if (item != null) {
                            item.setPlaying(true);
                            if (mAudioPlayer != null) {
                                item.setPlayMaxProgress((int) mAudioPlayer.getDuration());
                            }
                            mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        }
                    }
                    break;
                // Resets the row and advances through nextItem. This is what moves the dialogue on
                // after each played line.
                case 5://播放完成
                    if (!isFinishing() && mAdapter != null) {
                        if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                            return;
                        }
                        DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                        if (item != null) {
                            item.setPlaying(false);
                            item.setPlayProgress(0);
                            mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        }
                        nextItem();
                    }
                    break;
                // Clears the playing flag and resets progress, but does not advance the dialogue.
                case 4:
                    if (!isFinishing() && mAdapter != null) {
                        if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                            return;
                        }
                        DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                        if (item != null) {
                            item.setPlaying(false);
                            item.setPlayProgress(0);
                            mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        }
                    }
                    break;
                // Clears only the playing flag and keeps the progress, but does not advance the
                // dialogue.
                case 3:
                    if (!isFinishing() && mAdapter != null) {
                        if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                            return;
                        }
                        DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                        if (item != null) {
                            item.setPlaying(false);
                            mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        }
                    }
                    break;
                // Copies the player's progress into the row, one redraw for each update.
                case 6://更新进度
                    if (!isFinishing() && mAdapter != null) {
                        if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                            return;
                        }
                        DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                        if (item != null && mAudioPlayer != null) {
                            item.setPlayProgress((int) mAudioPlayer.getProgress());
                            mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                        }
                    }
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int time, Object... object) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... obj) {

        }
    };

    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onUpdate(int status) {
            // A status of 0 is the only signal that builds the list and starts the first line.
            if (status == 0) {
                createList();
            }
        }

        @Override
        public void onBeginOfSpeech() {
            // Marks the current row as recording and resets its recording progress.
            if (!isFinishing() && mAdapter != null) {
                if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                    return;
                }
                DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                if (item != null) {
                    item.setPlaying(false);
                    item.setSpeeching(true);
                    item.setSpeechProgress(0);
                    mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (!isFinishing() && mAdapter != null) {
                if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                    return;
                }
                DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                if (item != null) {
                    item.setSpeechProgress(0);
                    mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                }
            }
        }

        @Override
        public void onResult(SpeechResult result) {
            if (!isFinishing() && mAdapter != null) {
                if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                    return;
                }
                DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                if (item != null) {
                    item.setPlaying(false);
                    item.setSpeeching(false);
                    item.setSpeechProgress(0);
                    // The overall score is truncated to an int, so 69.9 is stored as 69 and fails
                    // the 70 threshold in isSuccess. After the result is stored, nextItem advances
                    // the dialogue, just as a finished playback does.
                    item.setScore((int) result.getOverall());
                    item.setSpeechResult(result);
                    mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                }
                nextItem();
            }
        }

        @Override
        public void onError(int i, String msg) {
            if (!isFinishing() && mAdapter != null) {
                // The row is cleared only when the position is valid, but the dialog below is
                // shown even without an adapter.
                if (mAdapter.getCurrentPosition() >= 0 && mAdapter.getCurrentPosition() < mAdapter.getItemCount()) {
                    DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                    if (item != null) {
                        item.setPlaying(false);
                        item.setSpeeching(false);
                        item.setSpeechProgress(0);
                        mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                    }
                }
            }
            // Exit finishes the page. Retry calls playAudio at the same position, which evaluates
            // the same line again.
            ConfirmDialog.showDialog(DialogueActivity.this, "评测失败", msg, "退出", "重试", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doLeftBtn() {
                    finish();
                    return true;
                }

                @Override
                public boolean doRightBtn() {
                    playAudio();
                    return true;
                }
            });
        }

        @Override
        public void onVolumeChanged(int v) {

        }

        @Override
        public void onProgress(int progress, int score) {
            // Passes the evaluator's progress to the current row; the score argument is not used.
            if (!isFinishing() && mAdapter != null) {
                if (mAdapter.getCurrentPosition() < 0 || mAdapter.getCurrentPosition() >= mAdapter.getItemCount()) {
                    return;
                }
                DialogueListItem item = mAdapter.getItem(mAdapter.getCurrentPosition());
                if (item != null) {
                    item.setSpeechProgress(progress);
                    mAdapter.notifyItemChanged(mAdapter.getCurrentPosition());
                }
            }
        }
    };

    //页面退出
    private void exit() {
        // No prompt is shown before the list exists or after submission. In the middle of the
        // exercise, the user must confirm before leaving.
        if (mAdapter == null || mAdapter.isSubmit()) {
            finish();
        } else {
            ConfirmDialog.showDialog(this, "", "正在对话，是否确认退出？", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doRightBtn() {
                    finish();
                    return true;
                }

                @Override
                public boolean doLeftBtn() {
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same confirmation as the toolbar home arrow.
        exit();
    }
}
