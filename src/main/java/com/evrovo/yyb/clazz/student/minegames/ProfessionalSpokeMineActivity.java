/*
 * Shows the professional speech-evaluation result for one SpeechItem passed in the intent. It
 * shows the overall, fluency, integrity and accuracy scores, a grid of score chips with one per
 * detail, and a list of details under 60 that can be practised on their own. The user can play the
 * reference mp3, record again through MySpeech, and replay their own recording through the shared
 * AudioPlayer. speechListener.onResult rewrites the item, refreshes every score view and stores
 * score, position and speechResult as result code 1. The flags mIsPlaySoundtracking and
 * mIsPlayMySound tell audioPlayerListener which button image to update, while canSpeech and
 * speechTime gate the record button.
 */
package com.evrovo.yyb.clazz.student.minegames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.activities.dubbing.adapter.NewVideoProfessionalStrengthenAdapter;
import com.evrovo.book.newlistentext.NewListenListActivity;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;
import com.evrovo.yyb.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares ISpeechView, but its three callbacks are empty; evaluation results arrive through
 * speechListener instead.
 */
public class ProfessionalSpokeMineActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {

    /**
     * Created in initData with speechListener attached, and deleted in onDestroy; the click
     * handlers and onResult use it to find the recording path for the current detail id.
     */
    MySpeech mySpeech;

    /**
     * The entry read from the intent; onResult writes a new result, score and evaluation path into
     * it, and initQuestionFinish re-reads its details each time.
     */
    SpeechItem item;
    /**
     * The latest result, first taken from item and then replaced in onResult; it is the value put
     * into the result bundle.
     */
    SpeechResult speechResult;

    /**
     * tvScore holds the overall score, tvScore1 fluency (or "-" when fluency is null), tvScore2
     * integrity and tvScore3 accuracy, each cast to int so that 87.9 shows as 87.
     */
    TextView tvScore, tvScore1, tvScore2, tvScore3;
    LayoutInflater mFactory;
    AudioPlayer mAudioPlayer;
    /**
     * Written in onResult with the truncated overall score; the result bundle uses onResult's
     * local score, which has the same value.
     */
    int score;
    /**
     * Two rings inside flRecodeBg that pulse while recording; view2 starts 500 ms after view1 so
     * the two pulses are out of step.
     */
    private View view1, view2;
    private FlexboxLayout resultFlexbox;
    private FrameLayout flRecodeBg;
    private MRecyclerView myRecyclerView;
    private NewVideoProfessionalStrengthenAdapter strengthenAdapter;
    /**
     * Created lazily on iv_my_record in three places; it shows the playing state of the user's own
     * recording.
     */
    private FrameAnimation frameAnimation;
    private int freeCount = 0;
    /**
     * Taken from the intent and sent back unchanged in the result bundle, so the caller can tell
     * which row this result belongs to.
     */
    int position;

    /**
     * The extra keys "item", "position" and "mainId" must match the reads in initData, or item
     * will be null and initData will throw.
     */
    public static Intent newIntent(Context context, int position, SpeechItem item, String mainId) {
        Intent intent = new Intent(context, ProfessionalSpokeMineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putInt("position", position);
        bundle.putString("mainId", mainId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.spoke_mine_professional_activity;
    }

    @Override
    protected void initView() {
        tvScore = getTextView(R.id.tv_score);
        tvScore1 = getTextView(R.id.tv_score1);
        tvScore2 = getTextView(R.id.tv_score2);
        tvScore3 = getTextView(R.id.tv_score3);
        flRecodeBg = (FrameLayout) $(R.id.fl_record_bg);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        $(R.id.iv_play_sysvoice).setOnClickListener(this);
        $(R.id.iv_speech).setOnClickListener(this);
        $(R.id.iv_my_record).setOnClickListener(this);
        $(R.id.tv_plus).setOnClickListener(this);
        resultFlexbox = (FlexboxLayout) $(R.id.result_flexbox);
        setToolBarTitle("专业评测");
        myRecyclerView = getMRecyclerView(R.id.recy);
        // Turns off nested scrolling so the strengthen list does not scroll on its own inside the
        // page.
        myRecyclerView.setNestedScrollingEnabled(false);
        getImageView(R.id.iv_ad1).setOnClickListener(this);
        getImageView(R.id.iv_ad2).setOnClickListener(this);
    }

    /**
     * Rebuilds the chip grid from item's current result details. It is called from initData and
     * again from onResult, so the removeAllViews call is what stops chips from piling up. For
     * example, with detail scores 45, 72 and 95 it adds three chips, and only the 45 detail goes
     * into the strengthen list. The adapter is recreated on each call.
     */
    private void initQuestionFinish() {
        List<SpeechDetails> list = item.getSpeechResult().getDetails();

        List<SpeechDetails> listStrengthen = new ArrayList<>();

        resultFlexbox.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View resultView = createViewById(R.layout.newspeech_professional_result);

            addResultView(resultView, list.get(i).getContent(), list.get(i).getScore());
            if (list.get(i).getScore() < 60) {
                listStrengthen.add(list.get(i));
            }
            // The chip is inflated with no parent, so its XML layout params are lost; these
            // wrap-content params replace them.
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 15 on the left, top and right, and none on the bottom.
            layoutParams.setMargins(15, 15, 15, 0);
            resultFlexbox.addView(resultView, layoutParams);
        }
        if (listStrengthen.size() > 0) {
            getLinearLayout(R.id.lin_strengthen).setVisibility(View.VISIBLE);
            strengthenAdapter = new NewVideoProfessionalStrengthenAdapter(this, listStrengthen, new OnBaseRecyclerViewChildClick() {
                @Override
                public void childClick(int position, int state) {
                    // 专项强化
                    if (state == 0) {
                        // State 0 opens the word practice screen for the tapped detail, with its
                        // content, score and the item's book id, using request code 0.
                        startActivityForResult(ProfessionalSpokeMineWordActivity.newIntent(ProfessionalSpokeMineActivity.this, (SpeechDetails) strengthenAdapter.getItem(position), ((SpeechDetails) strengthenAdapter.getItem(position)).getContent(), ((SpeechDetails) strengthenAdapter.getItem(position)).getScore(), item.getBookId()), 0);
                    }
                }
            });
            myRecyclerView.setAdapter(strengthenAdapter);
        } else {
            getLinearLayout(R.id.lin_strengthen).setVisibility(View.GONE);
        }
    }

    /**
     * Fills one chip and colours it in three bands: below 60, 60 to 89, and 90 or more. A score of
     * 75 gets the second colour and the _70 background. The score text goes into the list_name
     * view.
     */
    private void addResultView(View resultView, String content, int score) {
        TextView tvContent = (TextView) resultView.findViewById(R.id.list_content);
        TextView tvScore = (TextView) resultView.findViewById(R.id.list_name);
        tvContent.setText(content);
        tvScore.setText(score + "");
        int textColor;
        if (score < 60) {
            textColor = Color.parseColor("#FE3B14");
            tvScore.setBackgroundResource(R.drawable.newspeech_score_bg_60);
        } else if (score < 90) {
            textColor = Color.parseColor("#FEBF17");
            tvScore.setBackgroundResource(R.drawable.newspeech_score_bg_70);
        } else {
            textColor = Color.parseColor("#37CE8D");
            tvScore.setBackgroundResource(R.drawable.newspeech_score_bg_90);
        }
        tvContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvContent.setTextColor(textColor);
    }

    /**
     * Creates the inflater only once; passing a null root means the caller must supply layout
     * params.
     */
    protected View createViewById(int resource) {
        if (mFactory == null) {
            mFactory = LayoutInflater.from(this);
        }
        return mFactory.inflate(resource, null);
    }

    @Override
    protected void initData() {
        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
        mySpeech = new MySpeech(this);

        item = getIntent().getParcelableExtra("item");
        position = getIntent().getIntExtra("position", 0);
        String mainId = getIntent().getStringExtra("mainId");

        speechResult = item.getSpeechResult();

        // The evaluator directory is derived from mainId; getEvaluatorPath(id) later resolves
        // recordings inside it, so the same mainId must be used for the playback lookup to find a
        // file.
        mySpeech.setEvaluatorPath(DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, mainId));

        mySpeech.setSpeechListener(speechListener);
        tvScore.setText(item.getScore() + "");

        // Fluency can be missing from a result, so it shows "-" instead of a number.
        if (item.getSpeechResult().getFluency() == null) {
            tvScore1.setText("-");
        } else {
            tvScore1.setText(((int) item.getSpeechResult().getFluency().getOverall()) + "");
        }
        tvScore2.setText(((int) item.getSpeechResult().getIntegrity()) + "");
        Log.e("initData", "initData: " + item.getSpeechResult().getIntegrity() + " " + item.getSpeechResult().getAccuracy());
        tvScore3.setText(((int) item.getSpeechResult().getAccuracy()) + "");
        // The hint uses the same 60 and 90 cut-offs as the chip colours.
        if (item.getScore() < 60) {
            getTextView(R.id.tv_hint).setText("还需继续努力哦~");
        } else if (item.getScore() < 90) {
            getTextView(R.id.tv_hint).setText("你可以读的更好哦~");
        } else {
            getTextView(R.id.tv_hint).setText("你读的真棒！");
        }


        // The status uses a 70 cut-off, which differs from the hint bands. A score of 65 gets the
        // middle hint but still shows the pending status.
        if (item.getScore() >= 70) {
            getImageView(R.id.iv_status).setImageResource(R.drawable.word_mine_un_sm_icon);
            getTextView(R.id.tv_status).setText("已排雷");
            getTextView(R.id.tv_status).setTextColor(ContextCompat.getColor(this, R.color.textGray));
        } else {
            getImageView(R.id.iv_status).setImageResource(R.drawable.word_mine_sm_icon);
            getTextView(R.id.tv_status).setText("待排雷");
            getTextView(R.id.tv_status).setTextColor(ContextCompat.getColor(this, R.color.textBule));
        }

        initQuestionFinish();
        // This local variable shadows the field, so from here on item means the
        // SpeechEvaluationDetailItem and not the SpeechItem.
        SpeechEvaluationDetailItem item = this.item.getItem();

        String evaPath = mySpeech.getEvaluatorPath(item.getId());
        Log.e("onResult", "onResult: " + mySpeech.getEvaluatorPath(item.getId()));
        // The record button shows the no-record image unless a recording file exists for this
        // detail id.
        if (TextUtils.isEmpty(evaPath) || !FileHelper.fileIsExists(evaPath)) {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_no_record);
        } else {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
        }


    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_play_sysvoice) {
            // 如果播放控件为空直接返回
            if (this.mAudioPlayer == null) {
                return;
            }

            // 如果正在播放则暂停，否则启动播放音频
            if (this.mAudioPlayer.isPlaying()) {
                this.mAudioPlayer.pause();
            } else {
                // Clears the own-recording flag before setting the reference flag, so that
                // audioPlayerListener updates the iv_play_sysvoice image and not the record
                // animation.
                mIsPlayMySound = false;
                SpeechEvaluationDetailItem itemDetail = item.getItem();
                // With no detail or an empty mp3 path it returns without playing.
                if (itemDetail == null || TextUtils.isEmpty(itemDetail.getMp3File())) {
                    return;
                }
                this.mAudioPlayer.setPath(itemDetail.getMp3File());
                mIsPlaySoundtracking = true;
                this.mAudioPlayer.play();
            }
        } else if (view.getId() == R.id.iv_speech) {
            // Pauses any playback before recording starts or stops.
            if (mAudioPlayer != null)
                if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                }

            // canSpeech is set false here and back to true in onBeginOfSpeech, onEndOfSpeech,
            // onResult and onError, so a second tap before the engine answers is ignored.
            if (!canSpeech) {
                return;
            }
            canSpeech = false;
            // 正在评测则结束，否则开始评测
            if (mySpeech.isEvaluator()) {
                // Stopping clears the pulse and hides the overlay at once; the score arrives later
                // through onResult.
                mySpeech.stopEvaluator();
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
            } else {
                SpeechEvaluationDetailItem itemDetail = item.getItem();
                if (itemDetail == null) {
                    return;
                }
                // The detail type is parsed from a string, so a non-numeric type throws
                // NumberFormatException.
                mySpeech.startEvaluator(Integer.parseInt(itemDetail.getType()),
                        itemDetail.getId(), itemDetail.getSoundText(), itemDetail.getReadTime());
            }
        } else if (view.getId() == R.id.iv_my_record) {
            // Tapping while any audio plays pauses it, together with the record animation.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                this.mAudioPlayer.pause();
                if (frameAnimation != null) {
                    frameAnimation.pauseAnimation();
                }
            } else {
                SpeechEvaluationDetailItem itemDetail = item.getItem();

                String evaPath = mySpeech.getEvaluatorPath(itemDetail.getId());

                // Replay needs a recording file for this detail id; without one it shows a prompt
                // to evaluate first.
                if (TextUtils.isEmpty(evaPath) || !FileHelper.fileIsExists(evaPath)) {
                    showToast("请先评测~");
                    return;
                }
                mIsPlaySoundtracking = false;
                // If the player holds a different path, it loads the recording and plays it.
                // Otherwise it calls play on the path already set, which covers a tap after a
                // pause.
                if (this.mAudioPlayer == null || !this.mAudioPlayer.getPlayPath().equals(evaPath)) {
                    if (this.mAudioPlayer == null) {
                        this.mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
                    }

                    this.mAudioPlayer.setPath(evaPath);
                    this.mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(this,
                                getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    }

                    frameAnimation.restartAnimation();
                } else {
                    this.mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(this,
                                getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    }

                    frameAnimation.restartAnimation();
                }
            }
        } else if (view.getId() == R.id.tv_plus) {
            // 开通VIP
            BroadcastUtils.openMemberActivity(this, "20", Utils.getVipType("english"));
        } else if (view.getId() == R.id.iv_ad1) {
            // Falls back to the global book id when the item carries none.
            String bookId = item.getBookId();
            if (TextUtils.isEmpty(bookId)) {
                bookId = GloableParams.getBookInfoItem().getId();
            }
            startActivity(NewListenListActivity.newIntent(this, GloableParams.getCurrUserId(), bookId, "", "20", "语音评测"));
        } else if (view.getId() == R.id.iv_ad2) {
            BroadcastUtils.openActivity(this, 120, null);
        }
    }

    /**
     * Left empty; this screen does not load details through the presenter.
     */
    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> details) {

    }

    @Override
    public void setError(HttpErrorItem item) {

    }

    @Override
    public void uploadRecordSuccess(String path) {

    }

    /**
     * Only one of these two flags is set at each playback start; audioPlayerListener checks
     * mIsPlaySoundtracking first.
     */
    boolean mIsPlaySoundtracking = false;
    boolean mIsPlayMySound = false;
    private boolean canSpeech = true;
    /**
     * Set in onBeginOfSpeech and reset to 0 in onResult. If a result comes without a begin event,
     * the elapsed time is measured from 0, so that result is not discarded.
     */
    private long speechTime = 0;

    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onUpdate(int volume) {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        // Handles a finished evaluation: restores the controls, drops very short takes, writes the
        // result into item and its detail, refreshes every score view and the chip grid, and
        // stores the result for the caller.
        @Override
        public void onResult(SpeechResult result) {
            canSpeech = true;
            long loseTime = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            // 评测时间过短的结果不处理
            if (loseTime < 500) {
                return;
            }
            SpeechEvaluationDetailItem itemDetail = item.getItem();
            if (null == item) {
                return;
            }
            // Replaces the result on the shared item, which initQuestionFinish reads below to
            // rebuild the chips.
            item.setSpeechResult(result);
            item.setResultContext(MySpeech.createColorText(ProfessionalSpokeMineActivity.this, itemDetail.getText(), result));


            speechResult = result;
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            int score = (int) result.getOverall();

            // The recording path is stored on both the detail and the item, so later playback
            // lookups and the caller see the new file.
            String spath = mySpeech.getEvaluatorPath(itemDetail.getId());
            itemDetail.setEvaluationPath(spath);
            item.setEvaluationPath(mySpeech.getEvaluatorPath(itemDetail.getId()));
            itemDetail.setScore(score);
            item.setScore(score);
            freeCount++;
            tvScore.setText((int) result.getOverall() + "");
            ProfessionalSpokeMineActivity.this.score = (int) result.getOverall();

            if (result.getFluency() == null) {
                tvScore1.setText("-");
            } else {
                tvScore1.setText(((int) result.getFluency().getOverall()) + "");
            }
            tvScore2.setText(((int) result.getIntegrity()) + "");
            tvScore3.setText(((int) result.getAccuracy()) + "");


            // Uses the same 70 status cut-off and 60/90 hint cut-offs as initData, so both paths
            // show the same labels for a given score.
            if (score >= 70) {
                getImageView(R.id.iv_status).setImageResource(R.drawable.word_mine_un_sm_icon);
                getTextView(R.id.tv_status).setText("已排雷");
                getTextView(R.id.tv_status).setTextColor(ContextCompat.getColor(ProfessionalSpokeMineActivity.this, R.color.textGray));
            } else {
                getImageView(R.id.iv_status).setImageResource(R.drawable.word_mine_sm_icon);
                getTextView(R.id.tv_status).setText("待排雷");
                getTextView(R.id.tv_status).setTextColor(ContextCompat.getColor(ProfessionalSpokeMineActivity.this, R.color.textBule));
            }
            if (result.getOverall() < 60) {
                getTextView(R.id.tv_hint).setText("还需继续努力哦~");
            } else if (result.getOverall() < 90) {
                getTextView(R.id.tv_hint).setText("你可以读的更好哦~");
            } else {
                getTextView(R.id.tv_hint).setText("你读的真棒！");
            }
            initQuestionFinish();
            ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineActivity.this, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);

            // Reuses the launching intent and adds score, position and speechResult. Each later
            // result overwrites these extras, so the caller gets the last evaluation when the
            // activity finishes.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putInt("score", score);
            bundle.putInt("position", position);
            bundle.putParcelable("speechResult", speechResult);
            intent.putExtras(bundle);
            Log.e("onActivityResult", "onDestroy: " + intent);
            setResult(1, intent);
        }

        @Override
        public void onProgress(int payloadLength, int progress) {

        }

        // Starts the pulse on view1 at once and on view2 500 ms later, hides both playback rows,
        // and changes the button label to tell the user to tap to finish.
        @Override
        public void onBeginOfSpeech() {
            speechTime = System.currentTimeMillis();
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1.0f, 1.8f, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1.0f, 1.8f, 2000);
                }
            }, 500);

            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.INVISIBLE);
            getTextView(R.id.tv_press_record).setText("点击完成");
        }

        // Restarts the same pulse; the overlay stays visible until onResult or onError hides it.
        @Override
        public void onEndOfSpeech() {
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1.0f, 1.8f, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1.0f, 1.8f, 2000);
                }
            }, 500);
        }

        // Restores the same controls as onResult, stops the pulse and shows the engine's message.
        @Override
        public void onError(int error, String message) {
            canSpeech = true;
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            showToast(message);
        }
    };


    /**
     * Maps player states to button images. States 2, 3 and 5 are handled and all others are
     * ignored; each branch picks the sysvoice image or the record animation according to the two
     * playback flags.
     */
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int audioPlayerState, Object... args) {
            switch (audioPlayerState) {
                case 3:
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        frameAnimation.pauseAnimation();
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineActivity.this, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                    }
                    break;
                // In state 2 the reference button shows its playing image; otherwise the record
                // animation is created if needed and restarted.
                case 2:
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_playing);
                    } else {
                        if (frameAnimation == null) {
                            frameAnimation = new FrameAnimation(ProfessionalSpokeMineActivity.this,
                                    getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                        }
                        frameAnimation.restartAnimation();
                    }
                    break;
                case 5:
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate: ");
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(ProfessionalSpokeMineActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        if (frameAnimation != null) {
                            frameAnimation.pauseAnimation();
                        }
                        // The default record image is set 200 ms after pausing the animation, so
                        // it is applied after the animation's last frame.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
                            }
                        }, 200);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... args) {
        }
    };

    /**
     * Scales v from start to end around its centre while fading from opaque to clear, both
     * repeating without end. For example, 1.0 to 1.8 over 2000 ms grows the ring by 80% as it
     * fades. set.setDuration applies the duration to both child animations, and callers stop the
     * effect with clearAnimation.
     */
    private void setAnim(View v, float start, float end, long duration) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new ScaleAnimation(start, end, start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        set.setDuration(duration);
        set.addAnimation(animation);
        set.addAnimation(alphaAnimation);
        v.setAnimation(set);
    }

    /**
     * Stops and releases the player and deletes the speech engine after the base class cleanup;
     * both are null-checked because they are created in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        if (mySpeech != null) {
            mySpeech.delete();
        }
    }
}
