/*
 * Shows one word's speech-evaluation result and lets the learner replay a reference recording,
 * replay their own attempt, and record again for a new evaluation. initView restores a
 * per-account, per-day count of evaluations from preferences. initData reads the launch extras and
 * looks up the reference audio. Each accepted evaluation result raises the count, refreshes the
 * score views, saves the attempt locally and posts it to the server. Non-members get five
 * evaluations a day before recording is blocked by a membership prompt; the count leaves the
 * screen both as the result extra "freeCount" and as a JSON list saved on exit. One AudioPlayer
 * plays both recordings, so two flags tell its listener which icon to update.
 */
package com.evrovo.activities.dubbing;

import android.annotation.SuppressLint;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.evrovo.activities.R;
import com.evrovo.activities.dubbing.adapter.NewVideoProfessionalStrengthenAdapter;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.activities.dubbingshow.presenter.NationwideDubbingShowPresenter;
import com.evrovo.book.newspeechassessment.NewSpeech_LowScoresActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_NetworkerronActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_NotRecordingAcitivty;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.WordDetailBean;
import com.evrovo.framework.database.SQLSpokenInfo;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.dialog.InterrestShareDialog;
import com.evrovo.framework.dialog.NewConfirmDialog;
import com.evrovo.framework.dialog.bean.ShareBean;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechPhone;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.ViewUtils;
import com.evrovo.framework.widget.MyRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.nereo.multi_image_selector.utils.TimeUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NewVideoDubbingWordProfessionalActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {

    /**
     * Every account's saved daily count, parsed from the preference JSON in initView and written
     * back in full on exit, with one fresh entry for the current account.
     */
    List<ProfessionalFreeCount> professionalFreeCounts;
    /**
     * Evaluations used today by the current account. It is compared with the limit of 5 and raised
     * once per accepted result, for members as well.
     */
    private int freeCount = 0;
    /**
     * Per-word evaluation detail. Its phone list decides whether the word is recolored, and each
     * new result replaces it with that result's first detail.
     */
    SpeechDetails details;

    /**
     * After initData, text is the lowercased word without commas, periods or exclamation marks. It
     * keys the evaluator file, the dictionary lookup and the upload.
     */
    String text, mBookId;
    private String unitName, unitId;
    /**
     * Request id made fresh for each recording start. It is also stored globally and sent in the
     * upload, so the evaluation and the server record share it.
     */
    private String uuid;
    /**
     * Set when the reference audio starts. The player listener checks it first, to choose the
     * reference icon over the own-recording animation.
     */
    boolean mIsPlaySoundtracking = false;
    boolean mIsPlayMySound = false;

    private FrameAnimation frameAnimation;
    /**
     * Reference audio path and its length in ms from the dictionary lookup. mp3Time falls back to
     * 2000 and is passed to the evaluator when recording starts.
     */
    private String mp3Url;
    private int mp3Time;
    /**
     * A non-empty type hides every menu item and labels the upload as the weekly report; the value
     * "0" selects the dubbing module names in the feedback bundle.
     */
    String type;
    String openType;//  "1" 课文配音 其他 趣味配音
    /**
     * Latest overall score as an int. It starts from the launch extra and is overwritten by each
     * accepted result.
     */
    int score = 0;

    SQLSpokenInfo sqlSpokenInfo;
    /**
     * Holds the latest attempt: result JSON, score and recorded file path. It starts empty, so the
     * own-recording button has nothing to play until a result arrives.
     */
    SpokenInfo spokenInfo;
    SpeechResult speechResult;
    AudioPlayer mAudioPlayer;
    MySpeech mySpeech;
    NewVideoProfessionalStrengthenAdapter strengthenAdapter;

    TextView tvScore;
    TextView tvScore1;//细分
    TextView tvScore2;
    TextView tvScore3;

    private TextView tvFreeCount, tvWord;

    NationwideDubbingShowPresenter showPresenter;
    int position;
    String account;

    /**
     * Set by the purchase broadcast. It is checked together with the GloableParams membership
     * flags, so a purchase made while this screen lives lifts the free limit.
     */
    private boolean buySuccess;
    private FlexboxLayout resultFlexbox;
    /**
     * Feedback menu entries. Their order is the index the options dialog passes back, so
     * reordering them changes which screen each choice opens.
     */
    List<ShareBean> list;
    private BroadcastReceiver refreshBookReceiver;
    private TextView tvFreecount3;
    private View view1, view2;
    /**
     * Overlay behind the record button holding view1 and view2, the two views animated while
     * recording.
     */
    private FrameLayout flRecodeBg;

    /**
     * Builds the launch intent, and its bundle keys must match those read in initData. initData
     * also reads mBookId, unitName and position, which this factory does not set, so they come
     * back null, null and 0 unless the caller adds them.
     */
    public static Intent newIntent(Context packageContext, SpeechDetails details, String text, int
            score, VideoDubbingItem item, String unitId, String openType, String type) {
        Intent intent = new Intent(packageContext, NewVideoDubbingWordProfessionalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putParcelable("details", details);
        bundle.putString("text", text);
        bundle.putInt("score",
                score);
        bundle.putString("unitId",
                unitId);
        bundle.putString("type",
                type);
        bundle.putString("openType",
                openType);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same as the other factory plus freeCount. Any value other than -1 overrides the count
     * restored from preferences in initView, so a caller can pass back the count returned by an
     * earlier visit.
     */
    public static Intent newIntent(Context packageContext, SpeechDetails details, String text, int
            score, VideoDubbingItem item, String unitId, String openType, String type, int freeCount) {
        Intent intent = new Intent(packageContext, NewVideoDubbingWordProfessionalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putParcelable("details", details);
        bundle.putString("text", text);
        bundle.putInt("score",
                score);
        bundle.putString("unitId",
                unitId);
        bundle.putString("type",
                type);
        bundle.putString("openType",
                openType);
        bundle.putInt("freeCount",
                freeCount);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.newvideodubbingwordprofessional_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.newspeech_setting, menu);
        // Visibility is set on every item in both branches, so the menu matches the current type
        // each time it is built.
        if (!TextUtils.isEmpty(type)) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(true);
            }
        }

        return true;
    }

    //在OverflowMenu中显示icon
    @SuppressLint("RestrictedApi")
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // The exact class check excludes MenuBuilder subclasses. setOptionalIconsVisible is not
        // public and is reached by reflection; any failure is swallowed, and the overflow menu
        // then shows without icons.
        if (null != menu && menu.getClass() == MenuBuilder.class) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                //典型的反射在运行时调用实例方法
                m.invoke(menu, true);
            } catch (Exception e) {
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.newspeech_setting) {

            // is is the index into list from initView: 0 to 4 open the network, recording,
            // low-score, feedback and service screens, in that order.
            InterrestShareDialog.showDialog(this, list, 3, is -> {
                if (is == 0) {
                    startActivity(NewSpeech_NetworkerronActivity.newIntent(this));
                } else if (is == 1) {
                    startActivity(NewSpeech_NotRecordingAcitivty.newIntent(this));
                } else if (is == 2) {
                    startActivity(NewSpeech_LowScoresActivity.newIntent(this));
                } else if (is == 3) {
                    // The feedback bundle gets the dubbing module names only when type equals "0".
                    // Every other type, empty included, takes the weekly-report name without a
                    // module id, while uploadResult gives that label only to a non-empty type.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("unitId", "");
                    bundle.putString("unitAndPart", text);
                    if (!TextUtils.isEmpty(type) && type.equals("0")) {
                        if (!TextUtils.isEmpty(openType) && openType.equals("1")) {
                            bundle.putString("moduleName", "课文配音");
                            bundle.putString("moduleId", "47");
                        } else {
                            bundle.putString("moduleName", "趣味配音");
                            bundle.putString("moduleId", "funDubbing");
                        }
                    } else {
                        bundle.putString("moduleName", "口语周报");
                    }
                    bundle.putParcelable("bookInfoItem", GloableParams.getBookInfoItem());
                    BroadcastUtils.openActivity(this, 116, bundle);
                } else if (is == 4) {
                    BroadcastUtils.openActivity(this, 117, null);
                }
            });
        } else if (id == android.R.id.home) {
            // The toolbar back arrow returns the count as the result but does not save it here.
            // The save happens in onStop, because finish() makes isFinishing() true there.
            Intent intent = new Intent();
            intent.putExtra("freeCount", freeCount);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initView() {
        // The order matters: onOptionsItemSelected maps the dialog's index to these positions.
        list = new ArrayList<>();
        list.add(new ShareBean("网络不好", R.drawable.newspeech_setting_icon_1));
        list.add(new ShareBean("无法录音", R.drawable.newspeech_setting_icon_2));
        list.add(new ShareBean("录音得分低", R.drawable.newspeech_setting_icon_3));
        list.add(new ShareBean("反馈", R.drawable.newspeech_setting_icon_4));
        list.add(new ShareBean("客服中心", R.drawable.newspeech_setting_icon_5));

        tvScore = getTextView(R.id.tv_score);
        tvScore1 = getTextView(R.id.tv_score1);
        tvScore2 = getTextView(R.id.tv_score2);
        tvScore3 = getTextView(R.id.tv_score3);
        tvFreeCount = getTextView(R.id.tv_freecount);
        flRecodeBg = $(R.id.fl_record_bg);
        tvFreecount3 = getTextView(R.id.tv_freecount3);
        tvWord = getTextView(R.id.tv_word_context);
        tvHint1 = getTextView(R.id.tv_hint1);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        linFree = $(R.id.lin_free);



        $(R.id.iv_play_sysvoice).setOnClickListener(this);
        $(R.id.iv_speech).setOnClickListener(this);
        $(R.id.iv_my_record).setOnClickListener(this);
        $(R.id.tv_plus).setOnClickListener(this);
        // The teacher app hides the banner, so the banner branch of onClick only runs in other
        // builds.
        if (GloableParams.isIsTeacherApp()) {
            ViewUtils.setVisibility(findViewById(R.id.iv_banner), View.GONE);
        } else {
            getImageView(R.id.iv_banner).setOnClickListener(this);
        }
        resultFlexbox = $(R.id.result_flexbox);
        resultFlexbox.setVisibility(View.GONE);
        //初始化录音按钮
        ImageLoaderUtil.getBitmapNoPlaceHolder(this, getImageView(R.id.iv_my_record), R.drawable
                .newspeech_my_voice1);

        setToolBarTitle("单词练习");


        myRecyclerView = $(R.id.recy);
        myRecyclerView.setNestedScrollingEnabled(false);

        myRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));

        // The stored value is a JSON array of ProfessionalFreeCount under one preference key
        // shared by every account on the device.
        String newspeechprofessional = Utils.getValue(BaseApp.getInstance(), "user_newspeechprofessional", "");

        Gson gson = new Gson();
        // This local shadows the String field type, so the field is not touched here; it is only
        // read from the intent in initData.
        Type type = new TypeToken<List<ProfessionalFreeCount>>() {
        }.getType();

        professionalFreeCounts = new ArrayList<>();
        // The account key is the phone number, or the login name when no phone is set. Saved
        // counts are matched on this string.
        if (!TextUtils.isEmpty(GloableParams.getCurrUser().getPhone())) {
            account = GloableParams.getCurrUser().getPhone();
        } else {
            account = GloableParams.getCurrUser().getLoginName();
        }

        Log.e("initView", "initView: " + newspeechprofessional + "  " + TimeUtils.formatPhotoDate(new
                Date().getTime()));
        // A stored count is restored only from an entry with this account and a day string equal
        // to today's formatted date. An entry dated yesterday is ignored, so the count starts from
        // 0 on each new day. If several entries match, the last one wins.
        if (!TextUtils.isEmpty(newspeechprofessional)) {
            professionalFreeCounts = gson.fromJson(newspeechprofessional, type);
            for (int i = 0; i < professionalFreeCounts.size(); i++) {
                if (professionalFreeCounts.get(i).getAccount().equals(account) && professionalFreeCounts.get(i).getDay
                        () != null && professionalFreeCounts.get(i).getDay().equals(TimeUtils.formatPhotoDate(new Date()
                        .getTime()))) {
                    freeCount = professionalFreeCounts.get(i).getCount();
                }
            }
        }

        // -1 is the default for an absent extra; only the second newIntent sets it.
        int freecount = getIntent().getIntExtra("freeCount", -1);

        if (freecount != -1) {
            freeCount = freecount;
        }

    }

    private MyRecyclerView myRecyclerView;
    private LinearLayout linFree;
    private TextView tvHint1;


    /**
     * Colors the word by score, with three bands: below 60, 60 to 89, and 90 or more. A score of
     * 75 takes the middle color. When details has no phones nothing changes, and the word keeps
     * its previous color.
     */
    private void initQuestionFinish() {
        List<SpeechPhone> words = details.getPhone();
        if (null != words && words.size() > 0) {
            int color;
            if (score < 60) {
                color = Color.parseColor("#FE3B14");
            } else if (score < 90) {
                color = Color.parseColor("#FEBF17");
            } else {
                color = Color.parseColor("#37CE8D");
            }
            tvWord.setTextColor(color);
        }
    }

    /**
     * Decides whether a result row shows its score. Only a non-member outside the teacher app with
     * five or more evaluations today gets the hidden form. The hint is shown in every case.
     */
    private void addResultView(View view, String content, int score) {
        if (freeCount >= 5) {
            if (GloableParams.isIsGlodMember() || GloableParams.isIsPtMember() || GloableParams.isIsTeacherApp()) {

                addResult1(view, content,
                        score,
                        true);
                getTextView(R.id.tv_hint1).setVisibility(View.VISIBLE);
            } else {
                addResult1(view, content,
                        score,
                        false);
                getTextView(R.id.tv_hint1).setVisibility(View.VISIBLE);
            }
        } else {
            addResult1(view, content, score,
                    true);
            getTextView(R.id.tv_hint1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * view is an inflated row with list_content and list_name, and the local tvScore here shadows
     * the header field. In the hidden form both texts and lin_context2 are hidden and tvFreecount3
     * is shown. The text, score and colors are set either way, using the same bands as
     * initQuestionFinish, and the badge background follows the band.
     */
    private void addResult1(View view, String content, int score, boolean visibility) {

        TextView tvScore = view.findViewById(R.id.list_content);
        TextView tvName = view.findViewById(R.id.list_name);
        if (visibility) {
            tvName.setVisibility(View.VISIBLE);
            tvFreecount3.setVisibility(View.GONE);
        } else {
            tvScore.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
            tvFreecount3.setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_context2).setVisibility(View.GONE);
        }
        tvScore.setText(content);
        tvName.setText(MessageFormat.format("{0}", score));
        int color;
        if (score < 60) {
            color = Color.parseColor("#FE3B14");
            tvName.setBackgroundResource(R.drawable.newspeech_score_bg_60);
        } else if (score < 90) {
            color = Color.parseColor("#FEBF17");
            tvName.setBackgroundResource(R.drawable.newspeech_score_bg_70);
        } else {
            color = Color.parseColor("#37CE8D");
            tvName.setBackgroundResource(R.drawable.newspeech_score_bg_90);
        }
        tvScore.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvScore.setTextColor(color);
    }

    LayoutInflater mFactory;

    /**
     * 通过id获取view
     *
     * @param layout 布局id
     */
    protected View createViewById(int layout) {
        // Inflates with a null parent, so the layout root's layout_ attributes are dropped and the
        // caller must supply layout params when adding the view. The inflater is created on first
        // use and reused afterwards.
        if (mFactory == null) {
            mFactory = LayoutInflater.from(this);
        }
        View view = mFactory.inflate(layout, null);
        return view;
    }


    @Override
    protected void initData() {
        // Runs after initView and relies on tvWord, linFree and tvFreeCount having been assigned
        // there.
        mySpeech = new MySpeech(this);

        mBookId = getIntent().getStringExtra("mBookId");
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        text = getIntent().getStringExtra("text");

        // For example "Good morning, Tom!" becomes "good morning tom"; other punctuation, such as
        // apostrophes and question marks, stays.
        if (!TextUtils.isEmpty(text)) {
            text = text.toLowerCase().replace(",", "");
            text = text.toLowerCase().replace(".", "");
            text = text.toLowerCase().replace("!", "");
        }

        details = getIntent().getParcelableExtra("details");
        score = getIntent().getIntExtra("score", 0);
        type = getIntent().getStringExtra("type");
        openType = getIntent().getStringExtra("openType");

        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);
        position = getIntent().getIntExtra("position", 0);

        sqlSpokenInfo = new SQLSpokenInfo();
        spokenInfo = new SpokenInfo();

        getLinearLayout(R.id.lin_context1).setVisibility(View.GONE);

        getLinearLayout(R.id.lin_context2).setVisibility(View.GONE);
        tvWord.setVisibility(View.VISIBLE);


        getLinearLayout(R.id.lin_wordcontext).setVisibility(View.VISIBLE);
        getLinearLayout(R.id.lin_strengthen).setVisibility(View.GONE);

        mPresenter = new SpeechPresenter(false, this);

        // The evaluator path must be set before any recording. Recordings are saved under the
        // current user's dubbing-show download folder and looked up later by text.
        String saveFilePath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine
                .eDownLoadFileName.eDubbingShow, GloableParams.getCurrUserId
                ());
        mySpeech.setEvaluatorPath(saveFilePath);

        mySpeech.setSpeechListener(speechListener);

        getTextView(R.id.tv_wordsocre).setText(score + "");
        tvWord.setText(text);


        // Members and the teacher app never see the free counter. For others the remaining count
        // is 5 minus the used count, clamped at zero: freeCount 3 shows 2, and freeCount 7 shows
        // 0.
        if (GloableParams.isIsGlodMember() || GloableParams.isIsPtMember() || GloableParams.isIsTeacherApp()) {
            linFree.setVisibility(View.GONE);
        } else {
            linFree.setVisibility(View.VISIBLE);
            if (5 - freeCount >= 0) {
                tvFreeCount.setText((5 - freeCount) + "");
            } else {
                tvFreeCount.setText(0 + "");
            }
        }

        // With a type but no details, the word block stays hidden until a result supplies details.
        if (!TextUtils.isEmpty(type)) {
            if (details == null) {
                getLinearLayout(R.id.lin_wordcontext).setVisibility(View.GONE);
            } else {
                initQuestionFinish();
                getLinearLayout(R.id.lin_wordcontext).setVisibility(View.VISIBLE);
            }
        } else {
            initQuestionFinish();
            getLinearLayout(R.id.lin_wordcontext).setVisibility(View.VISIBLE);
        }

        // Picks between the two own-recording icons from the evaluator path for text.
        String saveFilePath1 = mySpeech.getEvaluatorPath(
                text);
        if (TextUtils.isEmpty(saveFilePath1) || !FileHelper
                .fileIsExists(saveFilePath1)) {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.newspeech_my_voice1);
        } else {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.newspeech_my_voice2);
        }
        tvWord.setText(text);


        showPresenter = new NationwideDubbingShowPresenter(this);
        // Looks up the word to find its reference audio. Only expend entries of type "dcyp" are
        // used, and when several match, the last one's path wins. mp3Time keeps an earlier match's
        // value if a later match has no sentence info.
        showPresenter.findByName(text, new BaseHttpViewListener<WordDetailBean>() {

            @Override
            public void setSuccess(@Nullable WordDetailBean mObj, @Nullable List<WordDetailBean>
                    mList, int callbackId, Object... obj) {
                if (mObj.getExpendList() != null && mObj.getExpendList().size() > 0) {
                    for (int i = 0; i < mObj.getExpendList().size(); i++) {
                        if ("dcyp".equals(mObj.getExpendList().get(i).getType())) {

                            mp3Url = mObj.getExpendList().get(i).getFilePath();
                            if (mObj.getExpendList().get(i).getSentenceInfo() != null && !TextUtils
                                    .isEmpty(mObj.getExpendList().get(i).getSentenceInfo().getMp3Time())) {
                                mp3Time = Integer.valueOf(mObj.getExpendList().get(i).getSentenceInfo().getMp3Time());
                                Log.e("setSuccesssetSuccess", "setSuccess: " + mp3Time);
                            }

                            // A missing or zero duration becomes 2000 ms, the value later passed
                            // to the evaluator.
                            if (mp3Time == 0) {
                                mp3Time = 2000;
                            }

                            // INVISIBLE rather than GONE keeps the button's space, so the
                            // neighbouring buttons do not shift.
                            if (!TextUtils.isEmpty(mp3Url)) {
                                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
                            } else {
                                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void setError(HttpErrorItem mErrorItem, Object... obj) {
                // mp3Url is only set by a successful lookup. After a failure it stays empty, so
                // the reference button is hidden and its click returns early.
                mp3Time = 2000;
                if (!TextUtils.isEmpty(mp3Url)) {
                    getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
                } else {
                    getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
                }

            }

        });

        // A local broadcast only. The receiver lives from here until onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("com.evrovo.buy.vip.success");
        refreshBookReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                buySuccess = true;
                linFree.setVisibility(View.GONE);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshBookReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play_sysvoice) {   //播放系统录音
            if (TextUtils.isEmpty(mp3Url)) {
                return;
            }
            // A tap while anything is playing just pauses it, even the own recording. Otherwise
            // the reference path is loaded and played, and mIsPlayMySound is cleared so the pause
            // and complete cases pick the reference icon.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                mIsPlayMySound = false;
                mIsPlaySoundtracking = true;
                mAudioPlayer.setPath(mp3Url);
                mIsPlaySoundtracking = true;
                mAudioPlayer.play();
            }
        } else if (v.getId() == R.id.iv_speech) {  //启动录音测评
            if (mAudioPlayer == null) {
                return;
            }
            // Blocks only a non-member outside the teacher app, with no purchase seen on this
            // screen and at least five evaluations today. freeCount 5 blocks, while 4 still allows
            // one more.
            if (!GloableParams.isIsGlodMember() && !GloableParams.isIsPtMember() && !GloableParams
                    .isIsTeacherApp() && !buySuccess && freeCount >= 5) {
                NewConfirmDialog.showDialog(this, "温馨提示", "您当前免费体验次数已用完\n 开通会员可不限次数评测哦~",
                        " 取消", "去开通", new NewConfirmDialog.OnConfirmListener() {
                            @Override
                            public boolean doRightBtn() {
                                BroadcastUtils.openMemberActivity(NewVideoDubbingWordProfessionalActivity.this, "20",
                                        Utils.getVipType("english"));
                                return true;
                            }

                            @Override
                            public boolean doLeftBtn() {
                                return true;
                            }
                        });
                return;
            }
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }

            // canSpeech ignores repeated taps. It is cleared here and set back only by the
            // listener's begin, end, result or error callbacks, so taps in between do nothing.
            if (!canSpeech) {
                return;
            }
            canSpeech = false;


            // A tap while evaluating stops it, and the result then arrives through speechListener.
            // Otherwise a fresh dash-free request id is stored before starting, so this attempt's
            // upload carries it.
            if (mySpeech.isEvaluator()) {
                mySpeech.stopEvaluator();
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
                return;
            } else {
                uuid = UUID.randomUUID().toString().replace("-", "");
                GloableParams.setRequestId(uuid);
                // The word is passed as both text arguments, and mp3Time is the reference length
                // from the lookup, or 2000.
                mySpeech.startEvaluator(1, text, text, mp3Time);
            }

        } else if (v.getId() == R.id.iv_my_record) {   //播放自己录音
            if (mAudioPlayer == null) {
                return;
            }
            // The own recording is stopped rather than paused, and its frame animation is paused
            // with it.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
                if (frameAnimation != null) {
                    frameAnimation.pauseAnimation();
                }
            } else {
                // The path comes from the last accepted result, so before any evaluation on this
                // visit the toast is shown. If the player already holds this path, play resumes
                // without reloading; otherwise the file must exist on disk.
                String saveFilePath = spokenInfo.getSpeakFilePath();

                if (TextUtils.isEmpty(saveFilePath)) {
                    showToast("请先评测~");
                    return;
                }
                mIsPlaySoundtracking = false;
                Log.e("onClickonClick", "onClick: " + mAudioPlayer + "  " + mAudioPlayer.getPlayPath() + "  " +
                        saveFilePath);
                if (!TextUtils.isEmpty(mAudioPlayer.getPlayPath()) && mAudioPlayer.getPlayPath().equals(saveFilePath)) {
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(this, getImageView(R.id.iv_my_record), R
                                .drawable.sentence_sound_play_anmilist, true);
                    }
                    frameAnimation.restartAnimation();
                    //如果路径不相同 替换路径并播放
                } else if (FileHelper.fileIsExists(saveFilePath)) {
                    Log.e("saveFilePath", "onClick: " + saveFilePath + " " + new File(saveFilePath).length());
                    mAudioPlayer.setPath(saveFilePath);
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(this, getImageView(R.id.iv_my_record), R
                                .drawable.sentence_sound_play_anmilist, true);
                    }
                    frameAnimation.restartAnimation();
                } else {
                    showToast("请先评测~");
                }

            }
        } else if (v.getId() == R.id.tv_plus) {
            BroadcastUtils.openMemberActivity(this, "20", Utils.getVipType("english"));
        } else if (v.getId() == R.id.iv_banner) {
            BroadcastUtils.openActivity(this, 120, null);
        }
    }


    //启动录音测评
    private long speechTime = 0;
    /**
     * speechTime and canSpeech are shared by onClick and the listener. speechTime is the start of
     * the current recording, or 0 when none has started; canSpeech gates the record button.
     */
    private boolean canSpeech = true;

    /**
     * 测评
     */
    private SpeechListener speechListener = new SpeechListener() {
        // view2 starts 500 ms after view1, so the two pulses are staggered. Both playback buttons
        // are hidden and the label changes for as long as recording runs.
        @Override
        public void onBeginOfSpeech() {
            speechTime = System.currentTimeMillis();
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1f, 1.8f, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1f, 1.8f, 2000);
                }
            }, 500);
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.INVISIBLE);
            getTextView(R.id.tv_press_record).setText("点击完成");
        }

        @Override
        public void onEndOfSpeech() {
            // Restarts the same animation pair and keeps the overlay visible until onResult clears
            // it.
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1f, 1.8f, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1f, 1.8f, 2000);
                }
            }, 500);
        }

        @Override
        public void onResult(SpeechResult result) {
            canSpeech = true;
            // A result arriving within 500 ms of onBeginOfSpeech is dropped before anything is
            // uploaded, saved or counted. If onBeginOfSpeech never ran, speechTime is 0, the
            // difference is huge, and the result is accepted.
            long time = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            if (time < 500) {
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
                getLinearLayout(R.id.lin_sysvoice).setVisibility(TextUtils.isEmpty(mp3Url) ? View.INVISIBLE : View.VISIBLE);
                getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
                getTextView(R.id.tv_press_record).setText("点击录音");
                return;
            }

            //录音测评完成
            if (!TextUtils.isEmpty(mp3Url)) {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            } else {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            }
            // Every accepted result is posted, whether or not the user is a member.
            uploadResult(result);

            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");

            getLinearLayout(R.id.lin_wordcontext).setVisibility(View.VISIBLE);


            speechResult = result;
            if (null == spokenInfo) {
                spokenInfo = new SpokenInfo(text, unitId, 0, 1, 0, "");
            }

            // The stored result JSON, score and recording path replace the previous attempt's, and
            // the record is written through sqlSpokenInfo.
            spokenInfo.setResult(JSON.toJSONString(speechResult));
            spokenInfo.setScore((int) result.getOverall());
            spokenInfo.setSpeakFilePath(mySpeech.getEvaluatorPath(text));
            if (null == spokenInfo) {
                spokenInfo = sqlSpokenInfo.add(spokenInfo);
            } else {
                sqlSpokenInfo.updata(spokenInfo);
            }

            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);

            // Only the first detail is kept, and initQuestionFinish reads its phones to color the
            // word.
            if (result.getDetails() != null && !result.getDetails().isEmpty()) {
                details = result.getDetails().get(0);
            }
            SpokenInfo spokenInfo = NewVideoDubbingWordProfessionalActivity.this.spokenInfo;
            if (null != spokenInfo) {
                spokenInfo.getScore();
                // Every accepted result is counted. Scores are truncated, not rounded: an overall
                // of 89.7 shows as 89 and falls in the middle color band.
                freeCount++;
                tvScore.setText("综合得分 " + (int) result.getOverall() + "分");
                score = (int) result.getOverall();
                getTextView(R.id.tv_wordsocre).setText(score + "");


                // A null fluency shows "-"; integrity and accuracy are read without a check.
                if (result.getFluency() == null) {
                    tvScore1.setText("-");
                } else {
                    tvScore1.setText((int) result.getFluency().getOverall() + "");
                }
                tvScore2.setText((int) result.getIntegrity() + "");
                tvScore3.setText((int) result.getAccuracy() + "");


                // Same clamp as in initData: after a sixth evaluation 5 - 6 = -1, so 0 is shown.
                if ((5 - freeCount) >= 0) {
                    tvFreeCount.setText((5 - freeCount) + "");
                } else {
                    tvFreeCount.setText(0 + "");
                }

                initQuestionFinish();
                ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingWordProfessionalActivity.this,
                        getImageView(R.id.iv_my_record),
                        R.drawable.newspeech_my_voice2);
            }
        }

        @Override
        public void onError(int error, String errorMessage) {
            // A failure resets the buttons and shows the message, but counts no evaluation and
            // uploads nothing.
            canSpeech = true;
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            //录音测评失败

            if (!TextUtils.isEmpty(mp3Url)) {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            } else {
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
            }

            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");

            showToast(errorMessage);

        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onProgress(int position, int duration) {
            // onProgress has no effect.
            if (isFinishing()) {
            }
        }

        @Override
        public void onUpdate(int progress) {
        }
    };

    // 播放状态回调
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... obj) {
            // Only statuses 2, 5 and 3 are handled; others are ignored. mIsPlaySoundtracking is
            // checked first, so it must be cleared before the own recording plays, as onClick
            // does.
            switch (status) {
                case 2://播放中
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate: " + mIsPlaySoundtracking);
                    if (mIsPlaySoundtracking) {//播放体验音
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingWordProfessionalActivity.this,
                                getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_playing);
                    } else {//播放跟读音
                        if (frameAnimation == null) {
                            frameAnimation = new FrameAnimation(NewVideoDubbingWordProfessionalActivity.this,
                                    getImageView(R.id.iv_my_record),
                                    R.drawable.sentence_sound_play_anmilist, true);
                        }
                        frameAnimation.restartAnimation();
                    }
                    break;
                case 5://暂停播放
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate:1111 " + mIsPlaySoundtracking);
                    if (mIsPlaySoundtracking) {//播放体验音
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingWordProfessionalActivity.this,
                                getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {//播放跟读音
                        if (frameAnimation != null) {
                            frameAnimation.pauseAnimation();
                        }
                        // The icon reset is posted 200 ms after the frame animation is paused, and
                        // then sets the default icon directly.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
                            }

                        }, 200);
                    }
                    break;

                case 3://播放完成
                    if (mIsPlaySoundtracking) {//播放体验音
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingWordProfessionalActivity.this,
                                getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {//播放跟读音
                        // Relies on frameAnimation existing whenever mIsPlayMySound is true. Both
                        // the click path and the playing case create it before completion can
                        // arrive.
                        frameAnimation.pauseAnimation();
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingWordProfessionalActivity.this,
                                getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                    }
                    break;
            }
        }

        @SuppressWarnings("UnnecessaryReturnStatement")
        @Override
        public void audioPlayerError(int arg1, int arg2, Object... obj) {
            // Player errors and buffering updates are ignored, and the icons stay in their last
            // state.
            return;
        }

        @SuppressWarnings("UnnecessaryReturnStatement")
        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... obj) {
            return;
        }
    };

    /**
     * 设置 缩放和透明度动画
     *
     * @param view      具体的控件
     * @param amin      起始缩放比例
     * @param amax      结束缩放比例
     * @param duration2 动画时间
     */
    private void setAnim(View view, float amin, float amax, long duration2) {
        // Scales from amin to amax around the view's center while fading from opaque to clear,
        // repeating without end. With 1 to 1.8 over 2000 ms, the view grows by 80% and fades out
        // in each cycle until clearAnimation is called.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation;
        scaleAnimation = new ScaleAnimation(amin, amax, amin, amax, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        scaleAnimation.setDuration(duration2);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(duration2);
        animationSet.addAnimation(scaleAnimation);//添加动画
        animationSet.addAnimation(alphaAnimation);

        view.setAnimation(animationSet);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and the evaluator and unregisters the purchase receiver. The count
        // itself is saved in onBackPressed and onStop, not here.
        super.onDestroy();
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }

        if (mySpeech != null) {
            mySpeech.delete();
        }

        if (refreshBookReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshBookReceiver);
        }
    }

    @Override
    public void onBackPressed() {

        // Saves today's count by dropping this account's older entries and appending a fresh one,
        // so {A, 3, yesterday} becomes {A, freeCount, today}. onStop writes the same data again
        // once the activity finishes, and the count is also returned as the result extra.
        ProfessionalFreeCount professionalFreeCount = new ProfessionalFreeCount();
        professionalFreeCount.setAccount(account);
        professionalFreeCount.setCount(freeCount);
        professionalFreeCount.setDay(TimeUtils.formatPhotoDate(new Date().getTime()));
        for (int i = 0; i < professionalFreeCounts.size(); i++) {
            if (professionalFreeCounts.get(i).getAccount().equals(account)) {
                professionalFreeCounts.remove(i);
            }
        }

        professionalFreeCounts.add(professionalFreeCount);
        Log.e("freeCount", "onBackPressed: " + TimeUtils.formatPhotoDate(new Date().getTime()) + "  " +
                professionalFreeCount
                .getDay() + "  " + professionalFreeCounts.toString() + "  " + professionalFreeCount.toString());

        Utils.putValue(BaseApp.getInstance(), "user_newspeechprofessional", new Gson().toJson
                (professionalFreeCounts));

        Intent intent = new Intent();
        intent.putExtra("freeCount", freeCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void uploadRecordSuccess(String url) {

    }

    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> mList) {

    }

    @Override
    public void setError(HttpErrorItem errorItem) {

    }

    /**
     * Posts the evaluation to the sentence-record endpoint as a raw JSON body. The word is sent as
     * contentId, content and referenceId, mp3File is always empty, and bookId is included only
     * when book info exists. The outcome is ignored, since all three callbacks are empty.
     */
    private void uploadResult(final SpeechResult result1) {
        //用JsonObject 请求其实就一个String的json串

        final com.alibaba.fastjson.JSONObject jsonParams = new com.alibaba.fastjson.JSONObject();
        try {
            jsonParams.put("contentId", text);
            jsonParams.put("content", text);
            jsonParams.put("mp3File", "");
            jsonParams.put("type", "1");
            if (GloableParams.getBookInfoItem() != null) {
                jsonParams.put("bookId", GloableParams.getBookInfoItem().getId());
            }
            jsonParams.put("unitName", unitName);
            jsonParams.put("unitId", unitId);

            jsonParams.put("result", JSON.toJSONString(result1));
            // A non-empty type gives the weekly-report label. Otherwise openType "1" gives the
            // text-dubbing label, and any other value, null included, gives the fun-dubbing label.
            if (!TextUtils.isEmpty(type)) {
                jsonParams.put("remarks", "口语周报");
            } else {
                if ("1".equals(openType)) {
                    jsonParams.put("remarks", "课文配音");
                } else {
                    jsonParams.put("remarks", "趣味配音");
                }
            }
            jsonParams.put("referenceId", text);
            jsonParams.put("requestId", uuid);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // From here to the end of the method, the local JSON names the media type and shadows the
        // fastjson class.
        MediaType JSON = MediaType.parse("application/json; " +
                "charset=UTF-8");
        RequestBody body = RequestBody.create(JSON, jsonParams.toString());

        HttpNoVerifyUtil.createReq().addSentenceRecord(body).enqueue(new HttpCallback<JsonObject>() {

            @Override
            public void onMySuccess(BaseCallModelItem<JsonObject> result) throws
                    JSONException {

            }

            @Override
            public void onMyError(String errorResult) {
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonObject> failureResult) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes only when finishing, so leaving for another app or turning the screen off does
        // not save. It covers finish() from the toolbar arrow as well as from a back press.
        if (isFinishing()) {
            ProfessionalFreeCount professionalFreeCount = new ProfessionalFreeCount();
            professionalFreeCount.setAccount(account);
            professionalFreeCount.setCount(freeCount);
            professionalFreeCount.setDay(TimeUtils.formatPhotoDate(new Date().getTime()));
            for (int i = 0; i < professionalFreeCounts.size(); i++) {
                if (account.equals(professionalFreeCounts.get(i).getAccount())) {
                    professionalFreeCounts.remove(i);
                }
            }
            professionalFreeCounts.add(professionalFreeCount);
            Utils.putValue(BaseApp.getInstance(), "user_newspeechprofessional", new Gson().toJson
                    (professionalFreeCounts));
        }
    }


    /**
     * One saved count: the account key, the number of evaluations used, and the day as the
     * formatted date string compared by equality in initView. Gson reads and writes these three
     * fields by name. The Parcelable code writes and reads them in the same order, and that order
     * must stay matched.
     */
    private static class ProfessionalFreeCount implements Parcelable {

        private String account;
        private int count;
        private String day;

        @Override
        public String toString() {
            return "ProfessionalFreeCount{" +
                    "account='" + account + '\'' +
                    ", count=" + count +
                    ", day='" + day + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.account);
            dest.writeInt(this.count);
            dest.writeString(this.day);
        }

        public ProfessionalFreeCount() {}

        protected ProfessionalFreeCount(Parcel in) {
            this.account = in.readString();
            this.count = in.readInt();
            this.day = in.readString();
        }

        public static final Creator<ProfessionalFreeCount> CREATOR = new Creator<ProfessionalFreeCount>() {
            @Override
            public ProfessionalFreeCount createFromParcel(Parcel source) {
                return new ProfessionalFreeCount(source);
            }

            @Override
            public ProfessionalFreeCount[] newArray(int size) {
                return new ProfessionalFreeCount[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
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
