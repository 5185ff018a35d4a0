/*
 * Shows the results of a speech assessment passed in through the launching Intent. initData
 * averages the item scores into star images and builds one audio path per item. It then plays
 * those recordings one after another through a single AudioPlayer, and a play button toggles pause
 * and resume. The player listener advances a shared index through the clips and resets it at the
 * end. initData reads myRecyclerView, which initView assigns, so initView has to run first. The
 * other buttons close the screen, restart the dialogue with the same data, or send the average
 * score for sharing.
 */
package com.evrovo.book.newspeechassessment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.widget.MyRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:新视听说成绩详情
 */
public class NewSpeechResultActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {

    /**
     * count is the index in listPath of the clip now loaded; isPlay mirrors the play button's
     * toggle; isPlayFinish marks that every clip has played, so the next press reloads from count.
     */
    NewSpeechResultAdapter mAdapter;
    List<SpeechEvaluationDetailItem> mDataList;
    MyRecyclerView myRecyclerView;
    MySpeech mySpeech;
    List<String> listPath = new ArrayList<String>();
    private ModuleSubUnitItem mUnitItem;
    private String mBookId;
    private int count = 0;
    private AudioPlayer audioPlayer;
    private boolean isPlay = false;
    private int avScore = 0;
    private int allScore = 0;
    private boolean isPlayFinish = false;
    private String mUserId;

    /**
     * The extra keys written here must match the ones initData reads. The list must really be an
     * ArrayList of Parcelable items, or the cast throws a ClassCastException.
     */
    public static Intent newIntent(Context context, String userId, String bookId,
                                   ModuleSubUnitItem item, List<SpeechEvaluationDetailItem> list) {
        Intent intent = new Intent(context, NewSpeechResultActivity.class);
        Bundle mBundle = new Bundle();
        intent.putExtra("userId", userId);
        intent.putExtra("bookId", bookId);
        mBundle.putParcelable("item", item);
        mBundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        intent.putExtras(mBundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newspeech_result_activity;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);//修改状态栏颜色
        setStatusFontColorDark(true);//修改状态栏字体为深色
        myRecyclerView = (MyRecyclerView) $(R.id.recyclerview);
        // Passing this routes share taps to the activity's own onClick below.
        $(R.id.iv_share).setOnClickListener(this);
        ImageLoaderUtil.getUserBitmap(this, getImageView(R.id.iv_head), GloableParams.getCurrUser().getPhoto());
    }

    @Override
    protected void initData() {
        mDataList = getIntent().getParcelableArrayListExtra("list");
        mBookId = getIntent().getStringExtra("bookId");
        mUnitItem = getIntent().getParcelableExtra("item");
        mUserId = getIntent().getStringExtra("userId");
        myRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mAdapter = new NewSpeechResultAdapter(this, mDataList);
        myRecyclerView.setAdapter(mAdapter);
        Log.e("initData", "initData: " + mUnitItem.getOralunitId() + "  " + mUnitItem);
        // The presenter is built here and is used only for getEvaluatorPath; the ISpeechView
        // callbacks below leave it otherwise idle.
        mPresenter = new SpeechPresenter(false, this);
        mySpeech = new MySpeech(this);
        String path = mPresenter.getEvaluatorPath(mBookId, mUnitItem.getOralunitId());
        Log.e("audioPlayerUpdate", "initData:1 " + path);
        // This is set before the loop below asks mySpeech for each item's path.
        mySpeech.setEvaluatorPath(path);
        // listPath keeps the same order as mDataList, so count indexes both lists.
        for (int i = 0; i < mDataList.size(); i++) {
            SpeechEvaluationDetailItem item = mDataList.get(i);
            listPath.add(mySpeech.getEvaluatorPath(item.getId()));
            allScore += item.getScore();
            Log.e("onResult1111", "initData: " + item.getScore());
        }
        // The list is expected to hold at least one item, since this divides by its size and the
        // player starts on element 0. Integer division truncates: scores 85, 70 and 66 sum to 221,
        // and 221 / 3 gives 73. That value falls in the <80 band, so star 2 is full and star 3
        // empty.
        avScore = allScore / mDataList.size();
        Log.e("onResult1111", "initData: " + allScore + "  " + avScore);
        if (avScore < 60) {
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_2), R.drawable.newspeech_empty_star1);
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_3), R.drawable.newspeech_empty_star1);
        } else if (avScore < 70) {
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_2), R.drawable.newspeech_half_star1);
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_3), R.drawable.newspeech_empty_star1);
        } else if (avScore < 80) {
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_2), R.drawable.newspeech_full_star);
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_3), R.drawable.newspeech_empty_star1);
        } else if (avScore < 90) {
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_2), R.drawable.newspeech_full_star);
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_3), R.drawable.newspeech_half_star1);
        } else {
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_2), R.drawable.newspeech_full_star);
            ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_star_3), R.drawable.newspeech_full_star);
        }
        audioPlayer = new AudioPlayer(this, audioPlayerListener);
        audioPlayer.setCallBackinterval(100);//回调时间间隔
        // Only the first clip is loaded, so the first press of play starts at index 0; later clips
        // are chained by nextPlay.
        audioPlayer.setPath(listPath.get(0));
        $(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("onClick", "onClick: " + audioPlayer.isPlaying() + "  " + isPlay);
                // pause is guarded by isPlaying because isPlay can still be true after the player
                // has stopped by itself.
                if (isPlay) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                    ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechResultActivity.this,
                            getImageView(R.id.iv_play), R.drawable.newspeech_result_stop);

                } else {
                    // After the last clip, nextPlay has reset count to 0, so the path is reloaded
                    // from the start instead of resuming the finished clip.
                    if (isPlayFinish) {//播放完了
                        isPlayFinish = false;
                        audioPlayer.setPath(listPath.get(count));
                        audioPlayer.play();
                    } else {
                        audioPlayer.play();
                    }
                    ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechResultActivity.this,
                            getImageView(R.id.iv_play), R.drawable.newspeech_result_play);
                }
                // Flipping after both branches keeps isPlay in step with the icon just set.
                isPlay = !isPlay;
            }
        });
        $(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result code of 0 equals Activity.RESULT_CANCELED.
                setResult(0);
                finish();
            }
        });
        $(R.id.tv_result_agin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(NewSpeechDialogueActivity.newIntent(NewSpeechResultActivity.this, mUserId,
                        mBookId, mUnitItem, mDataList));
                // Finishing here keeps this result screen from staying under the restarted
                // dialogue.
                finish();
            }
        });
    }

    /**
     * These ISpeechView callbacks have no effect on this screen.
     */
    @Override
    public void setError(HttpErrorItem error) {

    }

    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> list) {

    }

    @Override
    public void uploadRecordSuccess(String value) {

    }

    @Override
    protected void onDestroy() {
        // The player is paused and released before super.onDestroy so audio stops and its
        // resources are freed with the activity.
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_share) {
            Bundle params = new Bundle();
            params.putInt("scoreNum", avScore);
            params.putString("moduleId", "20");
            // mUnitItem comes from the Intent in initData, so this assumes that item was supplied.
            params.putString("id", mUnitItem.getParentId());
            params.putString("unitId", mUnitItem.getUnitId());
            BroadcastUtils.openActivity(this, 118, params);
        }
    }

    /**
     * Called after count has been incremented. While count is still inside the list, it loads and
     * plays that clip. Otherwise it rewinds to 0 and clears isPlay, so the next button press takes
     * the play branch with isPlayFinish set. For example, with three items, count reaching 3 ends
     * the sequence.
     */
    private void nextPlay() {
        Log.e("audioPlayerUpdate", "nextPlay: " + count + "  " + listPath.toString());
        if (count < mDataList.size()) {
            audioPlayer.setPath(listPath.get(count));
            audioPlayer.play();
        } else {
            count = 0;
            isPlayFinish = true;
            isPlay = false;
            ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechResultActivity.this,
                    getImageView(R.id.iv_play), R.drawable.newspeech_result_stop);
        }
    }

    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onUpdate(int updateTag) {

        }

        // Writes the result into the first list item only. The item's evaluation file path and the
        // score are copied into its SpokenInfo, which is created with defaults when absent. The
        // cast truncates the overall score, and the sleep blocks the calling thread for 200 ms.
        @Override
        public void onResult(SpeechResult result) {
            SpeechEvaluationDetailItem item = mDataList.get(0);
            item.setEvaluationPath(mySpeech.getEvaluatorPath(item.getId()));
            item.setSpeechResult(result);
            SpokenInfo spokenInfo = item.getSpokenInfo();
            if (spokenInfo == null) {
                spokenInfo = new SpokenInfo(item.getId(), mUnitItem.getOralunitId(), 0, 1, 0, "");
            }
            spokenInfo.setScore((int) result.getOverall());
            spokenInfo.setSpeakFilePath(mySpeech.getEvaluatorPath(item.getId()));
            item.setSpokenInfo(spokenInfo);
            SystemClock.sleep(200);
        }

        @Override
        public void onError(int errorCode, String text) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onProgress(int currentTime, int endTime) {

        }
    };
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void audioPlayerUpdate(int tag, Object... args) {
            // Tags 3 and 4 only reset the play icon; tag 5 moves to the next clip.
            switch (tag) {
                case 3:
                    ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechResultActivity.this,
                            getImageView(R.id.iv_play), R.drawable.newspeech_result_stop);
                    break;
                case 4:
                    ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechResultActivity.this,
                            getImageView(R.id.iv_play), R.drawable.newspeech_result_stop);
                    break;
                case 5:
                    // The isFinishing check stops the chain from starting another clip while the
                    // activity is closing. Incrementing count must come before nextPlay, which
                    // reads it as the next index.
                    if (!isFinishing()) {
                        audioPlayer.setmTag();
                        count++;
                        nextPlay();
                    }
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate: " + count);
                    break;
                default:
                    break;
            }
        }

        // Player errors and buffering updates are ignored, so a failed clip does not advance
        // count.
        @Override
        public void audioPlayerError(int percent, int tag, Object... args) {
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {
        }
    };
}
