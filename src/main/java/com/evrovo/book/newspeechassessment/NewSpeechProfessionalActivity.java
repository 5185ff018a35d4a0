/*
 * Shows a detailed pronunciation evaluation for one sentence and lets the learner evaluate it
 * again. initData reads the SpeechItem and book and unit extras from the launching intent. It
 * fills the overall, fluency, integrity and accuracy scores and builds one coloured chip per
 * evaluated word. Clicks play the reference audio, start or stop a MySpeech evaluation, or replay
 * the learner's own recording. SpeechListener callbacks drive the recording ripple, upload the
 * result, save it through the presenter and return score, position and result to the caller with
 * setResult. Users who are not members get a per-account daily free count, stored in preferences
 * as a Gson list; initView loads it, onBackPressed and a finishing onStop write it back, and a
 * local purchase broadcast lifts the limit.
 */
package com.evrovo.book.newspeechassessment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.dialog.NewConfirmDialog;
import com.evrovo.framework.download.DownloadManager;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.stats.StatsMgr;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.nereo.multi_image_selector.utils.TimeUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Screen class built on BaseActivity with a SpeechPresenter. It uses the presenter only for paths
 * and local saving, so the ISpeechView callbacks at the end are left empty.
 */
public class NewSpeechProfessionalActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {
    /**
     * Created lazily by createViewById and reused for every result chip, so each redraw does not
     * look up a new inflater.
     */
    LayoutInflater mFactory;

    /**
     * tvScore shows the overall score, and tvScore1 to tvScore3 show fluency, integrity and
     * accuracy as ints cast from the result values. Fluency shows "-" when the result has none.
     */
    TextView tvScore;
    TextView tvScore1;
    TextView tvScore2;
    TextView tvScore3;
    /**
     * The sentence being evaluated, from the "item" extra. initData and every click dereference
     * it, so the activity needs it. onResult updates it in place, so later redraws read the newest
     * result.
     */
    SpeechItem item;
    /**
     * 详细数据
     */
    private FlexboxLayout resultFlexbox;
    /**
     * 本书id
     */
    String mBookId;
    /**
     * 对应的单元
     */
    ModuleSubUnitItem mUnitItem;
    /**
     * 评测接口
     */
    MySpeech mySpeech;
    /**
     * One player serves both the reference audio and the learner's recording. mIsPlaySoundtracking
     * and mIsPlayMySound tell audioPlayerListener which icon to update.
     */
    AudioPlayer mAudioPlayer;
    @Override
    protected int getLayoutId() {
        return R.layout.newspeech_professional_activity;
    }

    /**
     * Number of free evaluations this account has used today. initView restores it and each saved
     * result increments it. It is compared with 5 both when showing what remains and before
     * starting an evaluation.
     */
    private TextView tvFreeCount;
    private LinearLayout linFree;
    private int freeCount = 0;

    @Override
    protected void initView() {
        tvScore = getTextView(R.id.tv_score);
        tvScore1 = getTextView(R.id.tv_score1);
        tvScore2 = getTextView(R.id.tv_score2);
        tvScore3 = getTextView(R.id.tv_score3);
        tvFreeCount = getTextView(R.id.tv_freecount);
        // flRecodeBg, with view1 and view2 inside it, holds the pulsing ripple shown while the
        // engine is recording.
        flRecodeBg = (FrameLayout) $(R.id.fl_record_bg);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        linFree = (LinearLayout) $(R.id.lin_free);
        // The activity is the click listener for these four views, and onClick dispatches on view
        // id.
        $(R.id.iv_play_sysvoice).setOnClickListener(this);
        $(R.id.iv_speech).setOnClickListener(this);
        $(R.id.iv_my_record).setOnClickListener(this);
        $(R.id.tv_plus).setOnClickListener(this);
        resultFlexbox = (FlexboxLayout) $(R.id.result_flexbox);
        setToolBarTitle("专业评测");

        // The stored value is a JSON array with one ProfessionalFreeCount entry per account; it is
        // empty when nothing has been saved yet.
        String professional = Utils.getValue(BaseApp.getInstance(), "user_newspeechprofessional", "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the generic List type, so Gson builds typed
        // ProfessionalFreeCount elements instead of maps.
        Type type = new TypeToken<List<ProfessionalFreeCount>>() {
        }.getType();
        // Starts as an empty list so that onStop and onBackPressed can always append an entry,
        // even when nothing was stored before.
        professionalFreeCounts = new ArrayList<>();

        // The account key is the phone number when present, otherwise the login name. The same key
        // is used when the list is written back, so the read and write entries match.
        if (!TextUtils.isEmpty(GloableParams.getCurrUser().getPhone())) {
            account = GloableParams.getCurrUser().getPhone();
        }else {
            account = GloableParams.getCurrUser().getLoginName();
        }

        // freeCount stays 0 unless an entry matches both this account and today's formatted date,
        // so the count starts fresh each day. For example, an entry with count 3 dated yesterday
        // leaves freeCount at 0, and the same entry dated today gives 3.
        if (!TextUtils.isEmpty(professional)) {
            professionalFreeCounts = gson.fromJson(professional, type);
            for (int i = 0; i < professionalFreeCounts.size(); i++) {
                if (professionalFreeCounts.get(i).getAccount().equals(account)) {
                    if (professionalFreeCounts.get(i).getDay() != null && professionalFreeCounts.get(i).getDay().equals(TimeUtils.formatPhotoDate(new Date().getTime()))) {
                        freeCount = professionalFreeCounts.get(i).getCount();
                    }
                }
            }
        }

    }


    /**
     * Rebuilds the word chips from the item's current result details, one chip per SpeechDetails
     * entry. removeAllViews runs first, so calling this again after a new evaluation replaces the
     * chips instead of appending more.
     */
    private void initQuestionFinish() {
        List<SpeechDetails> listSpeechData = item.getSpeechResult().getDetails();
        resultFlexbox.removeAllViews();
        Log.e("initQuestionFinish", "initQuestionFinish: " + item.getSpeechResult().getDetails().size());
        for (int j = 0; j < listSpeechData.size(); j++) {
            // The chip is inflated with no parent, so its size and margins come only from the
            // FlexboxLayout params set below.
            View itemView = createViewById(R.layout.newspeech_professional_result);
            itemView.setBackgroundResource(R.color.white);
            addResultView(itemView, listSpeechData.get(j).getContent(), listSpeechData.get(j).getScore());
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp, and there is no bottom margin; rows are
            // separated only by the next row's top margin.
            layoutParams.setMargins(15, 15, 15, 0);
            resultFlexbox.addView(itemView, layoutParams);
        }
    }

    /**
     * 多出的结果解析
     *
     * @param itemView
     * @param contentText
     */
    private void addResultView(View itemView, String contentText, int listName) {
        // listName holds the detail's score. The score picks one of three colour and background
        // bands: below 60, 60 to 89, and 90 or more. For example, 75 gets newspeech_score_bg_70
        // and the matching text colour, and 90 falls through to the last band.
        TextView content = (TextView) itemView.findViewById(R.id.list_content);
        TextView listNames = (TextView) itemView.findViewById(R.id.list_name);
        content.setText(contentText);
        listNames.setText(listName + "");
        int dis = 0;
        if (listName < 60) {
            dis = Color.parseColor("#FE3B14");
            listNames.setBackgroundResource(R.drawable.newspeech_score_bg_60);
        } else if (listName < 90 && listName >= 60) {
            dis = Color.parseColor("#FEBF17");
            listNames.setBackgroundResource(R.drawable.newspeech_score_bg_70);
        } else {
            dis = Color.parseColor("#37CE8D");
            listNames.setBackgroundResource(R.drawable.newspeech_score_bg_90);
        }
        content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // 字体颜色
        content.setTextColor(dis);
    }

    /**
     * Inflates a layout without attaching it. The inflater is made on first use from this
     * activity's context and then kept in mFactory.
     */
    protected View createViewById(int resource) {
        if (mFactory == null) {
            mFactory = LayoutInflater.from(this);
        }
        return mFactory.inflate(resource, null);
    }

    /**
     * The latest result. It starts as the passed item's result, onResult replaces it, and it goes
     * back to the caller under "speechResult".
     */
    SpeechResult speechResult;

    /**
     * 选中的item
     */
    int position;

    @Override
    protected void initData() {
        // The player and speech engine are created before the extras are read, because later steps
        // ask mySpeech for recording paths.
        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
        mySpeech = new MySpeech(this);
        item = getIntent().getParcelableExtra("item");
        mBookId = getIntent().getStringExtra("mBookId");
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        // An optional fallback recording. Only the longer newIntent sets it, and the my-record
        // button plays it when the engine's file for this item is missing.
        audioPath = getIntent().getStringExtra("audioPath");

        mUnitItem = getIntent().getParcelableExtra("mUnitItem");
        // Defaults to 0 and is echoed back in the result bundle, so the caller can tell which row
        // was evaluated.
        position = getIntent().getIntExtra("position", 0);
        isStuHomework = getIntent().getBooleanExtra("isStuHomework", false);
        speechResult = item.getSpeechResult();
        mPresenter = new SpeechPresenter(false, this);
        String evaluatorPath = "";
        // The presenter gives the folder where the engine keeps recordings. It uses the unit's
        // oral id, or the fixed "speech" key when no unit was passed. Later getEvaluatorPath(id)
        // calls look up this item's file in that folder.
        if (mUnitItem != null) {
            evaluatorPath = mPresenter.getEvaluatorPath(mBookId, mUnitItem.getOralunitId());
        } else {
            evaluatorPath = mPresenter.getEvaluatorPath(mBookId, "speech");
        }
        mySpeech.setEvaluatorPath(evaluatorPath);
        mySpeech.setSpeechListener(speechListener);
        // Fills the scores from the passed item before any new evaluation. Integrity and accuracy
        // are cast to int, so 87.6 shows as 87.
        tvScore.setText(item.getScore() + "");
        if (item.getSpeechResult().getFluency() == null) {
            tvScore1.setText("-");
        } else {
            tvScore1.setText((int) item.getSpeechResult().getFluency().getOverall() + "");
        }
        tvScore2.setText((int) item.getSpeechResult().getIntegrity() + "");
        Log.e("initData", "initData: "+item.getSpeechResult().getIntegrity() +" "+item.getSpeechResult().getAccuracy());
        tvScore3.setText((int) item.getSpeechResult().getAccuracy() + "");

        // Only users who are neither gold nor pt members, and not in the teacher app, see what is
        // left: 5 - freeCount, shown as 0 once it goes negative. For example, freeCount 2 shows 3
        // and freeCount 7 shows 0.
        if (!GloableParams.isIsGlodMember() && !GloableParams.isIsPtMember() && !GloableParams.isIsTeacherApp()) {
            linFree.setVisibility(View.VISIBLE);
            if (5 - freeCount >= 0) {
                tvFreeCount.setText(5 - freeCount + "");
            } else {
                tvFreeCount.setText("0");
            }
        } else {
            linFree.setVisibility(View.GONE);
        }
        // The encouragement hint uses the same thresholds as the chips: below 60, 60 to 89, and 90
        // or more.
        if (item.getScore() < 60) {
            getTextView(R.id.tv_hint).setText("还需继续努力哦~");
        } else if (item.getScore() < 90 && item.getScore() >= 60) {
            getTextView(R.id.tv_hint).setText("你可以读的更好哦~");
        } else {
            getTextView(R.id.tv_hint).setText("你读的真棒！");
        }
        initQuestionFinish();
        SpeechEvaluationDetailItem detailItem = item.getItem();
        // The path where the engine would keep this item's recording. The record icon is set from
        // it to either the no-record image or the default image.
        String path = mySpeech.getEvaluatorPath(detailItem.getId());
        Log.e("onResult", "onResult: " + mySpeech.getEvaluatorPath(detailItem.getId()));
        if (TextUtils.isEmpty(path) || (!FileHelper.fileIsExists(path) && TextUtils.isEmpty(audioPath))) {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_no_record);
        } else {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
        }

        // Listens on a local broadcast action sent after a membership purchase. Setting buySuccess
        // makes onClick skip the free-count check for the rest of this screen's life. The receiver
        // is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.evrovo.buy.vip.success");
        refreshBookReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 开通会员后不再限制次数
                buySuccess = true;
                linFree.setVisibility(View.GONE);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshBookReceiver, filter);
    }

    private BroadcastReceiver refreshBookReceiver;
    private boolean buySuccess;
    private FrameLayout flRecodeBg;
    private View view1, view2;
    private FrameAnimation frameAnimation;
    private String unitId, unitName;

    /**
     * Handles four buttons by view id: reference audio, evaluate, own recording, and the
     * membership shortcut.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play_sysvoice) {//播放系统
            // The reference button toggles. If any audio is playing, reference or recording, it
            // only pauses.
            if (mAudioPlayer == null) return;
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                // The flags are set before play so the player callback changes the reference icon
                // and not the recording animation.
                mIsPlayMySound = false;
                SpeechEvaluationDetailItem detailItem = item.getItem();
                if (detailItem == null || TextUtils.isEmpty(detailItem.getMp3File())) return;
                String path = mPresenter.getDownSavePath(mBookId, detailItem.getId(), detailItem.getMp3File(), mUnitItem != null ? mUnitItem.getOralunitId() : "speech");
                // If the reference mp3 is already on disk, it plays. setPath is skipped when that
                // file is already loaded, so play resumes it. Otherwise a download starts with
                // this item's position, and nothing plays on this click.
                if (FileHelper.fileIsExists(path)) {
                    if (mAudioPlayer.getPlayPath().equals(path)) {
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.play();
                    } else {
                        mAudioPlayer.setPath(path);
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.play();
                    }
                } else {
                    DownloadManager manager = DownloadManager.getImpl();
                    manager.startDownload(detailItem.getMp3File(), path, 1, position);
                }
            }
        } else if (v.getId() == R.id.iv_speech) {//评测
            // The limit applies only to users who are not members and have not bought one on this
            // screen. At 5 or more used, a dialog offers the membership page, and the method
            // returns before touching the player or the engine.
            if((!GloableParams.isIsGlodMember() && !GloableParams.isIsPtMember() && !GloableParams.isIsTeacherApp()) && !buySuccess ){
                if(freeCount >= 5){
                    NewConfirmDialog.showDialog(this, "温馨提示", "您当前免费体验次数已用完\n 开通会员可不限次数评测哦~", " 取消", "去开通", new NewConfirmDialog.OnConfirmListener() {
                        @Override
                        public boolean doRightBtn() {
                            BroadcastUtils.openMemberActivity(NewSpeechProfessionalActivity.this, "20", Utils.getVipType("english"));
                            return true;
                        }

                        @Override
                        public boolean doLeftBtn() {
                            return true;
                        }

                    });
                    return;
                }
            }
            // Pauses any playback before the engine is started or stopped.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            // canSpeech blocks repeated taps until a listener callback sets it true again:
            // onBeginOfSpeech, onEndOfSpeech, onResult or onError.
            if (!canSpeech) return;
            canSpeech = false;
            // The same button toggles. While evaluating, a tap stops the engine and hides the
            // ripple, and the result then arrives through onResult.
            if (mySpeech.isEvaluator()) {
                mySpeech.stopEvaluator();
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
            } else {
                SpeechEvaluationDetailItem detailItem = item.getItem();
                if (detailItem == null) return;
                // A fresh request id without hyphens is stored globally and later sent as
                // requestId by uploadResult, linking the upload to this attempt.
                uuid = UUID.randomUUID().toString().replace("-", "");
                GloableParams.setRequestId(uuid);
                // The item type is parsed from a string to int, so a non-numeric type throws
                // NumberFormatException here.
                mySpeech.startEvaluator(Integer.parseInt(detailItem.getType()), detailItem.getId(), detailItem.getSoundText(), detailItem.getReadTime());
                // The click statistic is recorded only when the screen was opened for student
                // homework.
                if (isStuHomework) {
                    StatsMgr.addClickEvent("english", "34", "我的练习", "34001", "练习详情", "3400101", "精准纠音按钮");
                }
            }
        } else if (v.getId() == R.id.iv_my_record) {
            // The own-recording button toggles as well. If audio is playing, it pauses and freezes
            // the frame animation.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
                if (frameAnimation != null)
                    frameAnimation.pauseAnimation();
            } else {
                SpeechEvaluationDetailItem detailItem = item.getItem();
                // An empty engine path means there is no recording to play, so the user is asked
                // to evaluate first.
                String path = mySpeech.getEvaluatorPath(detailItem.getId());
                if (TextUtils.isEmpty(path)) {
                    showToast("请先评测~");
                    return;
                }
                mIsPlaySoundtracking = false;
                // If the player already holds this file, play resumes it. With no file on disk and
                // no audioPath, the user is prompted. Otherwise the file plays, or audioPath plays
                // when the file is missing.
                if (mAudioPlayer != null && mAudioPlayer.getPlayPath().equals(path)) {
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null)
                        frameAnimation = new FrameAnimation(this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    frameAnimation.restartAnimation();
                } else if (!FileHelper.fileIsExists(path) && TextUtils.isEmpty(audioPath)) {
                    showToast("请先评测~");
                } else {
                    if(!FileHelper.fileIsExists(path) && !TextUtils.isEmpty(audioPath)){
                        path = audioPath;
                    }
                    // Recreates the player if it is null, since the earlier branches only use it
                    // behind null checks.
                    if (mAudioPlayer == null) {
                        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
                    }
                    mAudioPlayer.setPath(path);
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null)
                        frameAnimation = new FrameAnimation(this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    frameAnimation.restartAnimation();
                }
            }
        }else if(v.getId() == R.id.tv_plus){
            BroadcastUtils.openMemberActivity(NewSpeechProfessionalActivity.this, "20", Utils.getVipType("english"));
        }
    }

    /**
     * These flags are mutually exclusive in practice: each play path sets one and clears the
     * other, and the player callback reads them to choose which icon to animate.
     */
    boolean mIsPlaySoundtracking = false;
    boolean mIsPlayMySound = false;

    /**
     * The overall score of the last saved evaluation as an int, returned under "score".
     */
    int score = 0;
    /**
     * Start time from onBeginOfSpeech. onResult measures the attempt from it and then resets it to
     * 0.
     */
    private long speechTime = 0;
    /**
     * 评测未结束前阻止再次触发
     */
    private boolean canSpeech = true;
    /**
     * Engine callbacks. Each terminal callback sets canSpeech back to true so the evaluate button
     * works again.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            // canSpeech is true here so the next tap can stop the recording. view2's ripple starts
            // 500 ms after view1's so the two waves are staggered. The play rows are hidden while
            // recording.
            speechTime = System.currentTimeMillis();
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1.0f, 1.8f, 2000L);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1.0f, 1.8f, 2000L);
                }
            }, 500);
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.INVISIBLE);
            getTextView(R.id.tv_press_record).setText("点击完成");
        }

        @Override
        public void onEndOfSpeech() {
            // Ending the speech keeps the ripple visible and restarts it. onResult clears it
            // later.
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1.0f, 1.8f, 2000L);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1.0f, 1.8f, 2000L);
                }
            }, 500);
        }

        // Posts the attempt as JSON: content id and text, type, book and unit, the result
        // serialized with fastjson, and the requestId set in onClick. All three callbacks are
        // empty, so the upload outcome never changes the screen. A JSONException is only printed,
        // and the body is sent with whatever fields were already put.
        private void uploadResult(SpeechResult mSpeechResult) {

            SpeechEvaluationDetailItem detail = item.getItem();
            org.json.JSONObject jsonObject = new org.json.JSONObject();

            try {
                jsonObject.put("contentId", detail.getId());
                jsonObject.put("content", detail.getText());
                jsonObject.put("mp3File", "");
                jsonObject.put("type", detail.getType());
                jsonObject.put("bookId", mBookId);
                jsonObject.put("unitName", unitName);
                jsonObject.put("unitId", unitId);
                jsonObject.put("result", JSON.toJSONString(mSpeechResult));
                jsonObject.put("remarks", "语音评测");
                jsonObject.put("referenceId", detail.getId());
                jsonObject.put("requestId", uuid);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonObject.toString());
            HttpNoVerifyUtil.createReq().addSentenceRecord(requestBody).enqueue(new HttpCallback<JsonObject>() {

                @Override
                public void onMySuccess(BaseCallModelItem<JsonObject> t) throws org.json.JSONException {
                }

                @Override
                public void onMyFailure(BaseCallModelItem<JsonObject> t) {
                }

                @Override
                public void onMyError(String err) {

                }
            });
        }

        @Override
        public void onResult(SpeechResult data) {
            canSpeech = true;
            // Time since onBeginOfSpeech. Under 500 ms the result is dropped before upload or
            // saving, and only the recording display is undone. For example, begin at 1000 and
            // result at 1300 gives 300, which is ignored. With no begin, speechTime is 0, so the
            // result is always processed.
            long speechTime1 = System.currentTimeMillis() - speechTime;
            // Reset so the next attempt is measured from its own begin.
            speechTime = 0;
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            if (speechTime1 < 500) {
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
                return;
            }
            uploadResult(data);
            SpeechEvaluationDetailItem detail = item.getItem();
            if (item == null) return;
            // The item is updated in place with the new result and the coloured sentence text from
            // MySpeech.createColorText.
            item.setSpeechResult(data);
            item.setResultContext(MySpeech.createColorText(NewSpeechProfessionalActivity.this, detail.getText(), data));
            NewSpeechProfessionalActivity.this.speechResult = data;
            // Saves locally through the presenter, using this item's recording path. A null info
            // skips the score update, the free-count increment and setResult, so the caller gets
            // nothing back for that attempt.
            SpokenInfo info = mPresenter.saveSqlSpoken(mUnitItem != null ? mUnitItem.getOralunitId() : "speech", detail, mySpeech.getEvaluatorPath(detail.getId()), data);
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            if (info != null) {
                int score = info.getScore();
                detail.setScore(score);
                detail.setSpokenInfo(info);
                detail.setEvaluationPath(info.getSpeakFilePath());
                item.setEvaluationPath(info.getSpeakFilePath());
                item.setScore(score);
                // Increments only when a result was saved, and for members too. Only users who are
                // not members are blocked by it.
                freeCount++;
                // The displayed overall score comes from data.getOverall(), while the item and
                // detail keep info.getScore().
                tvScore.setText((int) data.getOverall() + "");
                NewSpeechProfessionalActivity.this.score = (int) data.getOverall();
                if (data.getFluency() == null) {
                    tvScore1.setText("-");
                } else {
                    tvScore1.setText((int) data.getFluency().getOverall() + "");
                }

                tvScore2.setText((int) data.getIntegrity() + "");
                tvScore3.setText((int) data.getAccuracy() + "");
                // Remaining free count, clamped at 0 as in initData.
                if (5 - freeCount >= 0) {
                    tvFreeCount.setText(5 - freeCount + "");
                } else {
                    tvFreeCount.setText("0");
                }

                if (data.getOverall() < 60) {
                    getTextView(R.id.tv_hint).setText("还需继续努力哦~");
                } else if (data.getOverall() < 90 && data.getOverall() >= 60) {
                    getTextView(R.id.tv_hint).setText("你可以读的更好哦~");
                } else {
                    getTextView(R.id.tv_hint).setText("你读的真棒！");
                }
                // Redraws the chips from the item's result, which was just replaced above.
                initQuestionFinish();//刷新显示
                ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechProfessionalActivity.this, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                // Reuses the launching intent as the result data, adding score, position and the
                // new result, with result code 1. Each later successful evaluation overwrites it.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("score", NewSpeechProfessionalActivity.this.score);
                bundle.putInt("position", position);
                bundle.putParcelable("speechResult", speechResult);
                intent.putExtras(bundle);
                Log.e("onActivityResult", "onDestroy: " + intent);
                setResult(1, intent);
            }
        }

        @Override
        public void onError(int errorID, String msg) {
            // Re-enables the button, restores the play rows and label, and shows the engine's
            // message.
            canSpeech = true;
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            showToast(msg);
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onProgress(int progress, int total) {
            // Returns early once the activity is finishing; otherwise progress is ignored.
            if (isFinishing()) {
                return;
            }

        }

        @Override
        public void onUpdate(int vob) {
        }

    };

    /**
     * Builds an infinite pulse: the view scales from fromXY to toXY about its centre while fading
     * from opaque to clear. Both parts share the set's duration. setAnimation attaches it for the
     * next draw, and clearAnimation in onClick and onResult stops it.
     */
    private void setAnim(View view, float fromXY, float toXY, long duration) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation scale = new ScaleAnimation(fromXY, toXY, fromXY, toXY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        scale.setDuration(duration);

        scale.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(duration);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha);
        view.setAnimation(animationSet);

    }

    /**
     * 播放回调
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... args) {

        }

        // Reacts to player states 2, 3 and 5. mIsPlaySoundtracking selects the reference icon;
        // otherwise the recording icon or frame animation is updated.
        @Override
        public void audioPlayerUpdate(int state, Object... args) {
            switch (state) {
                case 2://播放中
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechProfessionalActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_playing);
                    } else {
                        if (frameAnimation == null)
                            frameAnimation = new FrameAnimation(NewSpeechProfessionalActivity.this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                        frameAnimation.restartAnimation();
                    }
                    break;
                case 3://暂停中
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechProfessionalActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        frameAnimation.pauseAnimation();
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechProfessionalActivity.this, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                    }
                    break;
                case 5://播放完成
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate: ");
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewSpeechProfessionalActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        if (frameAnimation != null) {
                            frameAnimation.pauseAnimation();
                        }
                        // After the recording finishes, the frame animation is paused and the
                        // default record image is restored 200 ms later.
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
    };

    /**
     * Releases the player, deletes the engine and unregisters the purchase receiver. Each step
     * checks for null because initData may not have created them.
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
        if (refreshBookReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshBookReceiver);

    }

    String account;

    /**
     * Saves the count only when the activity is finishing, not on every stop. The first entry for
     * this account is removed and a new one with today's date and freeCount is appended. For
     * example, [{A,2,yesterday}] with freeCount 3 becomes [{A,3,today}].
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.isFinishing()) {
            ProfessionalFreeCount count = new ProfessionalFreeCount();
            count.setAccount(account);
            count.setCount(freeCount);
            count.setDay(TimeUtils.formatPhotoDate(new Date().getTime()));
            for (int i = 0; i < professionalFreeCounts.size(); i++) {
                if (account.equals(professionalFreeCounts.get(i).getAccount())) {
                    professionalFreeCounts.remove(i);
                    break;
                }
            }
            professionalFreeCounts.add(count);
            Utils.putValue(BaseApp.getInstance(), "user_newspeechprofessional", new Gson().toJson(professionalFreeCounts));
        }
    }

    List<ProfessionalFreeCount> professionalFreeCounts;

    /**
     * Writes the same entry as onStop and then finishes. onStop then runs with isFinishing true
     * and replaces it with identical values.
     */
    @Override
    public void onBackPressed() {
        ProfessionalFreeCount count = new ProfessionalFreeCount();
        count.setAccount(account);
        count.setCount(freeCount);
        count.setDay(TimeUtils.formatPhotoDate(new Date().getTime()));
        for (int i = 0; i < professionalFreeCounts.size(); i++) {
            if (professionalFreeCounts.get(i).getAccount() != null && professionalFreeCounts.get(i).getAccount().equals(account)) {
                professionalFreeCounts.remove(i);
            }
        }
        professionalFreeCounts.add(count);
        Utils.putValue(BaseApp.getInstance(), "user_newspeechprofessional", new Gson().toJson(professionalFreeCounts));
        finish();
    }

    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> data) {

    }

    @Override
    public void uploadRecordSuccess(String url) {

    }

    @Override
    public void setError(HttpErrorItem error) {

    }

    private String audioPath;
    private boolean isStuHomework;

    /**
     * The full launcher. It also carries audioPath for the fallback recording and isStuHomework
     * for the click statistic. initData reads freeCount from preferences, not from the "freeCount"
     * extra.
     */
    public static Intent newIntent(Context context, String bookId, ModuleSubUnitItem unitItem, int position, String unitId, String unitName, SpeechItem item, int freeCount,String audioPath,boolean isStuHomework) {
        Intent intent = new Intent(context, NewSpeechProfessionalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("mBookId", bookId);
        bundle.putString("unitId", unitId);
        bundle.putString("unitName", unitName);
        bundle.putParcelable("mUnitItem", unitItem);
        bundle.putInt("position", position);
        bundle.putInt("freeCount", freeCount);
        bundle.putString("audioPath", audioPath);
        bundle.putBoolean("isStuHomework", isStuHomework);
        intent.putExtras(bundle);
        return intent;
    }
    /**
     * The shorter launcher leaves out audioPath and isStuHomework, so initData gets null and false
     * for them.
     */
    public static Intent newIntent(Context context, String bookId, ModuleSubUnitItem unitItem, int position, String unitId, String unitName, SpeechItem item, int freeCount) {
        Intent intent = new Intent(context, NewSpeechProfessionalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("mBookId", bookId);
        bundle.putString("unitId", unitId);
        bundle.putString("unitName", unitName);
        bundle.putParcelable("mUnitItem", unitItem);
        bundle.putInt("position", position);
        bundle.putInt("freeCount", freeCount);
        intent.putExtras(bundle);
        return intent;
    }


    private String uuid;

    /**
     * One saved record per account: the account key, free evaluations used, and the day that count
     * belongs to. Gson serializes it through its fields for preferences, and the Parcelable
     * methods use the same three fields.
     */
    private static class ProfessionalFreeCount implements Parcelable {

        public static final Creator<ProfessionalFreeCount> CREATOR = new Creator<ProfessionalFreeCount>() {
            @Override
            public ProfessionalFreeCount createFromParcel(Parcel in) {
                return new ProfessionalFreeCount(in);
            }

            @Override
            public ProfessionalFreeCount[] newArray(int size) {
                return new ProfessionalFreeCount[size];
            }
        };

        private String account;
        private int count;
        private String day;

        /**
         * Used by onStop and onBackPressed to build the entry that replaces an account's old
         * record.
         */
        public ProfessionalFreeCount() {
        }

        @Override
        public String toString() {
            return "ProfessionalFreeCount{" +
                    "account='" + account + '\'' +
                    ", count=" + count +
                    ", day='" + day + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.account);
            dest.writeInt(this.count);
            dest.writeString(this.day);
        }

        protected ProfessionalFreeCount(Parcel in) {
            this.account = in.readString();
            this.count = in.readInt();
            this.day = in.readString();
        }

        public String getAccount() {
            return account;
        }

        public int getCount() {
            return count;
        }

        public String getDay() {
            return day;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }
}
