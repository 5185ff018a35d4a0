/*
 * Runs a sentence-level pronunciation assessment screen: it plays a reference clip, records and
 * scores the learner through MySpeech, shows the overall, fluency, integrity and accuracy scores
 * with a coloured per-word breakdown, and lists words scoring below 60 for extra practice. Input
 * arrives as Intent extras built by newIntent. When no scored item is passed in, the sentence is
 * fetched by referenceId through DubbingShowPresenter, or its reading time is estimated from the
 * text. Each accepted result is uploaded as JSON, saved through SpeechPresenter and handed back to
 * the caller with setResult. Non-members get five evaluations per account per day, counted in
 * freeCount and stored as JSON in preferences when the screen finishes.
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
import com.evrovo.activities.R;
import com.evrovo.activities.dubbing.adapter.NewVideoProfessionalStrengthenAdapter;
import com.evrovo.activities.dubbing.bean.OralDetailInfoBean;
import com.evrovo.activities.dubbing.model.DubbingShowPresenter;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingSpeechItem;
import com.evrovo.book.newspeechassessment.NewSpeech_LowScoresActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_NetworkerronActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_NotRecordingAcitivty;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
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
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.speech.model.SpeechSoundMarkUtils;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.ViewUtils;
import com.evrovo.framework.widget.MyRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.nereo.multi_image_selector.utils.TimeUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the ISpeechView of its SpeechPresenter, but the view callbacks at the end
 * of the class are empty; the presenter is used here only to save a result through saveSqlSpoken.
 */
public class NewVideoDubbingProfessionalActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {
    /**
     * Local audio that the reference clip is cut from; the system-voice button plays only the
     * item's start-to-end range of this file unless a server mp3Url is available.
     */
    private String mBgAudioPath;
    /**
     * Sentence being assessed plus its latest result; it stays null until it comes from the
     * Intent, from the oral-detail request or from the first speech result.
     */
    VideoDubbingItem item;
    MySpeech mySpeech;
    /**
     * These two flags route AudioPlayerListener status updates: mIsPlaySoundtracking updates the
     * system-voice icon, and mIsPlayMySound updates the my-record icon and its frame animation.
     */
    boolean mIsPlaySoundtracking = false;//是否在播放原音
    boolean mIsPlayMySound = false;//是否在播放我的语音
    String mBookId;
    private String unitId, unitName;
    /**
     * A single player is shared by the reference clip and the learner's recording; the
     * system-voice path may replace it with a new instance bound to mBgAudioPath.
     */
    AudioPlayer mAudioPlayer;
    TextView tvScore, tvScore1, tvScore2, tvScore3;
    private TextView tvWord;
    LayoutInflater mFactory;
    List<ShareBean> list;
    private String uuid;
    /**
     * A non-empty type hides the menu items and labels uploads as the oral weekly report, and type
     * "0" makes the evaluator use referenceId as the content id; openType "1" selects the
     * textbook-dubbing labels, any other value the fun-dubbing labels.
     */
    String type, openType, referenceId;
    DubbingShowPresenter showPresenter;

    /**
     * mp3Url is filled only by a successful oral-detail request, and when set the system-voice
     * button plays it directly; text is the sentence from the Intent, used by the oral-detail
     * request and by the reading-time fallback.
     */
    String mp3Url, text;
    private TextView tvFreeCount, tvFreecount1, tvFreecount2, tvHint1;
    private LinearLayout linFree;
    private View view1, view2;
    private FrameLayout flRecodeBg;
    private MyRecyclerView myRecyclerView;
    NewVideoProfessionalStrengthenAdapter strengthenAdapter;
    private FlexboxLayout resultFlexbox;
    private FrameAnimation frameAnimation;
    /**
     * Set by the purchase-success local broadcast so that the free-count gate in onClick stops
     * blocking for the rest of this screen's life.
     */
    private boolean buySuccess;
    private BroadcastReceiver refreshBookReceiver;
    /**
     * Per-account daily counters read from and written back to the "user_newspeechprofessional"
     * preference; account is the key used to find this user's entry.
     */
    List<ProfessionalFreeCount> professionalFreeCounts;
    String account;
    /**
     * Word count for the fallback reading-time estimate, where each word is given 1500 of read
     * time.
     */
    int count;

    /**
     * Packs the arguments as extras under the keys that initData reads back; the item must be
     * Parcelable, and open is stored as "openType".
     */
    public static Intent newIntent(android.content.Context context, VideoDubbingItem item, String mBgAudioPath, int position, String unitId, String open, String type, String referenceId) {
        Intent intent = new Intent(context, NewVideoDubbingProfessionalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("mBgAudioPath", mBgAudioPath);
        bundle.putInt("position", position);
        bundle.putString("unitId", unitId);
        bundle.putString("type", type);
        bundle.putString("openType", open);
        bundle.putString("referenceId", referenceId);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same as the overload above but also stores the sentence text, which initData needs when the
     * item is null and the sentence is looked up by referenceId.
     */
    public static Intent newIntent(android.content.Context context, VideoDubbingItem item, String mBgAudioPath, int position, String unitId, String open, String type, String referenceId, String text) {
        Intent intent = new Intent(context, NewVideoDubbingProfessionalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("mBgAudioPath", mBgAudioPath);
        bundle.putInt("position", position);
        bundle.putString("unitId", unitId);
        bundle.putString("type", type);
        bundle.putString("openType", open);
        bundle.putString("referenceId", referenceId);
        bundle.putString("text", text);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newvideodubbingprofessional_activity;
    }

    /**
     * Evaluations used today by this account, loaded in initView and raised in onResult; the free
     * limit is 5, so for example a value of 3 shows 2 remaining and a value of 7 shows 0.
     */
    private int freeCount = 0;//免费次数

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newspeech_setting, menu);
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

    @SuppressLint("RestrictedApi")
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // The exact-class check skips menus that are subclasses of MenuBuilder, so for them
            // the reflective call is never tried.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.newspeech_setting) {
            InterrestShareDialog.showDialog(this, list, 3, new InterrestShareDialog.OnSpeechSetListener() {
                @Override
                public void onClick(int index) {
                    // Indices 0 to 2 open the help pages for bad network, recording failure and
                    // low scores, in the same order as the first three entries of list.
                    if (index == 0) {
                        startActivity(NewSpeech_NetworkerronActivity.newIntent(NewVideoDubbingProfessionalActivity.this));
                    } else if (index == 1) {
                        startActivity(NewSpeech_NotRecordingAcitivty.newIntent(NewVideoDubbingProfessionalActivity.this));
                    } else if (index == 2) {
                        startActivity(NewSpeech_LowScoresActivity.newIntent(NewVideoDubbingProfessionalActivity.this));
                    } else if (index == 3) {
                        // Feedback bundle: type "0" with openType "1" reports the textbook-dubbing
                        // module with id "47", type "0" with any other openType reports fun
                        // dubbing, and every other type reports the oral weekly report with no
                        // moduleId.
                        Bundle bundleData = new Bundle();
                        bundleData.putString("type", "1");
                        bundleData.putString("unitAndPart", unitName);//单元及环节名称
                        if (!TextUtils.isEmpty(type) && type.equals("0")) {
                            if (!TextUtils.isEmpty(openType) && openType.equals("1")) {
                                bundleData.putString("moduleName", "课文配音");
                                bundleData.putString("moduleId", "47");
                            } else {
                                bundleData.putString("moduleName", "趣味配音");
                                bundleData.putString("moduleId", "funDubbing");
                            }
                        } else {
                            bundleData.putString("moduleName", "口语周报");
                        }
                        bundleData.putParcelable("bookInfoItem", GloableParams.getBookInfoItem());
                        BroadcastUtils.openActivity(NewVideoDubbingProfessionalActivity.this, 116, bundleData);
                    } else if (index == 4) {
                        // Index 4, the customer-centre entry, opens its page with no extras.
                        BroadcastUtils.openActivity(NewVideoDubbingProfessionalActivity.this, 117, null);

                    }
                }
            });

        }
        // Falls through to the base class for every item, including the settings item after its
        // dialog is shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initView() {
        // The order of these entries fixes the index passed to the dialog callback in
        // onOptionsItemSelected, so reordering them changes which page each entry opens.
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
        flRecodeBg = (FrameLayout) $(R.id.fl_record_bg);
        tvFreecount1 = getTextView(R.id.tv_freecount1);
        tvFreecount2 = getTextView(R.id.tv_freecount2);
        tvWord = getTextView(R.id.tv_word_context);
        tvHint1 = getTextView(R.id.tv_hint1);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        linFree = (LinearLayout) $(R.id.lin_free);
        $(R.id.iv_play_sysvoice).setOnClickListener(this);
        $(R.id.iv_speech).setOnClickListener(this);
        $(R.id.iv_my_record).setOnClickListener(this);
        $(R.id.tv_plus).setOnClickListener(this);
        // The teacher app removes the banner completely; otherwise it becomes a click target that
        // onClick routes to another screen.
        if (GloableParams.isIsTeacherApp()) {
            ViewUtils.setVisibility(findViewById(R.id.iv_banner), View.GONE);
        } else {
            getImageView(R.id.iv_banner).setOnClickListener(this);
        }
        resultFlexbox = (FlexboxLayout) $(R.id.result_flexbox);
        setToolBarTitle("专业评测");
        myRecyclerView = (MyRecyclerView) $(R.id.recy);
        // Nested scrolling is turned off so the strengthen list scrolls with its parent instead of
        // by itself.
        myRecyclerView.setNestedScrollingEnabled(false);
        myRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        // Loads the stored list of per-account daily counters; an empty preference leaves
        // professionalFreeCounts as an empty list and freeCount at 0.
        String newspeechprofessional = Utils.getValue(BaseApp.getInstance(), "user_newspeechprofessional", "");
        Gson gson = new Gson();
        Type type2 = new TypeToken<List<ProfessionalFreeCount>>() {
        }.getType();
        professionalFreeCounts = new ArrayList<>();
        // The phone number is the account key when it is present, otherwise the login name, and
        // the same key is used when the counters are saved.
        if (!TextUtils.isEmpty(GloableParams.getCurrUser().getPhone())) {
            account = GloableParams.getCurrUser().getPhone();
        } else {
            account = GloableParams.getCurrUser().getLoginName();
        }
        if (!TextUtils.isEmpty(newspeechprofessional)) {
            professionalFreeCounts = gson.fromJson(newspeechprofessional, type2);
            for (int i = 0; i < professionalFreeCounts.size(); i++) {
                // An entry counts only if both the account and the day match today's formatted
                // date, so a counter stored on an earlier day is ignored and the user starts from
                // 0 again.
                if (professionalFreeCounts.get(i).getAccount().equals(account) && professionalFreeCounts.get(i).getDay() != null && professionalFreeCounts.get(i).getDay().equals(TimeUtils.formatPhotoDate(new Date().getTime()))) {
                    freeCount = professionalFreeCounts.get(i).getCount();
                }
            }
        }
    }

    /**
     * Words from the latest result that scored below 60, shown as the strengthen-training list.
     */
    List<SpeechDetails> listStrengthen = new ArrayList<>();

    /**
     * 评测详情（加强训练）
     */
    private void initQuestionFinish() {
        // Nothing is drawn until a result with per-word details exists.
        if (item == null || item.getMyResult() == null || item.getMyResult().getDetails() == null) {
            return;
        }

        //评测详情
        List<SpeechDetails> details = item.getMyResult().getDetails();
        // The breakdown is rebuilt from scratch on each call, so old word views and the old
        // strengthen list are dropped before new ones are added.
        resultFlexbox.removeAllViews();
        listStrengthen = new ArrayList<>();
        if (!details.isEmpty()) {
            item.getMyResult().getDetails().get(0).getPhone();
        }
        for (int i = 0; i < details.size(); i++) {
            View createViewById = createViewById(R.layout.newspeech_professional_result);
            createViewById.setBackgroundResource(R.color.white);
            addResultView(createViewById, SpeechSoundMarkUtils.getInstance().getSoundMark(details.get(i).getContent()), details.get(i).getScore());
            // For example, details scored 45, 72 and 59 put the first and third words into the
            // strengthen list.
            if (details.get(i).getScore() < 60) {
                listStrengthen.add(details.get(i));
            }
            // Each word view wraps its content and gets 15-pixel margins on the left, top and
            // right, so the flexbox wraps words like running text.
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, 15, 15, 0);
            resultFlexbox.addView(createViewById, layoutParams);
        }

        // The strengthen section is shown only when at least one word scored below 60; otherwise
        // it is hidden.
        if (listStrengthen != null && listStrengthen.size() > 0) {
            strengthenAdapter = new NewVideoProfessionalStrengthenAdapter(this, listStrengthen, new OnBaseRecyclerViewChildClick() {
                @Override
                public void childClick(int position, int viewId) {
                    if (viewId == 0) {
                        // Opens single-word practice for the tapped word with the current
                        // freeCount; that activity may return an updated "freeCount", which
                        // onActivityResult applies.
                        startActivityForResult(NewVideoDubbingWordProfessionalActivity.newIntent(NewVideoDubbingProfessionalActivity.this, strengthenAdapter.getItem(position), strengthenAdapter.getItem(position).getContent(), strengthenAdapter.getItem(position).getScore(), item, unitId, openType, type, freeCount), 0);
                    }
                }
            });
            myRecyclerView.setAdapter(strengthenAdapter);
            getLinearLayout(R.id.lin_strengthen).setVisibility(View.VISIBLE);
        } else {
            getLinearLayout(R.id.lin_strengthen).setVisibility(View.GONE);
        }
    }

    /**
     * 收费 添加显示结果
     */
    private void addResultView(View inflate, String string, int score) {
        // Once the 5 free evaluations are used, the hint below the breakdown is shown only to
        // gold, platinum or teacher-app users; before that it is shown to everyone.
        if (freeCount >= 5) {
            if (GloableParams.isIsGlodMember() || GloableParams.isIsPtMember() || GloableParams.isIsTeacherApp()) {
                addResult1(inflate, string, score, true);
                getTextView(R.id.tv_hint1).setVisibility(View.VISIBLE);
            } else {
                addResult1(inflate, string, score, false);
                getTextView(R.id.tv_hint1).setVisibility(View.GONE);
            }
        } else {
            addResult1(inflate, string, score, true);
            getTextView(R.id.tv_hint1).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Fills one word view with its sound mark and score and colours it by band: below 60 red with
     * the 60 background, 60 to 89 yellow with the 70 background, and 90 or more green with the 90
     * background; a score of 75, for example, is drawn in #FEBF17.
     */
    private void addResult1(View inflate, String string, int score, boolean isFree) {
        TextView list_content = (TextView) inflate.findViewById(R.id.list_content);
        TextView list_name = (TextView) inflate.findViewById(R.id.list_name);
        list_name.setVisibility(View.VISIBLE);
        tvFreecount2.setVisibility(View.GONE);
        tvFreecount1.setVisibility(View.GONE);
        list_content.setText(string);
        list_name.setText(score + "");
        int color;
        if (score < 60) {
            color = Color.parseColor("#FE3B14");
            list_name.setBackgroundResource(R.drawable.newspeech_score_bg_60);
        } else if (score < 90) {
            color = Color.parseColor("#FEBF17");
            list_name.setBackgroundResource(R.drawable.newspeech_score_bg_70);
        } else {
            color = Color.parseColor("#37CE8D");
            list_name.setBackgroundResource(R.drawable.newspeech_score_bg_90);
        }
        list_content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        list_content.setTextColor(color);
    }

    /**
     * Lazily creates one LayoutInflater and reuses it; views are inflated with no parent, so the
     * caller supplies the layout params when adding them.
     */
    protected View createViewById(int id) {
        if (mFactory == null) {
            mFactory = LayoutInflater.from(this);
        }
        return mFactory.inflate(id, null);
    }

    private String getRecordId(VideoDubbingSpeechItem speechItem) {
        if (!TextUtils.isEmpty(type) && type.equals("0")) {
            return referenceId;
        }
        return speechItem.getId();
    }

    @Override
    protected void initData() {
        // Reads the extras written by newIntent, sets up the player, the speech engine and both
        // presenters, then either shows the passed-in result or prepares a blank sentence from
        // referenceId.
        mySpeech = new MySpeech(this);
        mBgAudioPath = getIntent().getStringExtra("mBgAudioPath");
        item = getIntent().getParcelableExtra("item");
        mBookId = getIntent().getStringExtra("mBookId");
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        text = getIntent().getStringExtra("text");
        // With a background audio path the player is bound to that file at once; otherwise it
        // starts with no path and one is set later by the playback handlers.
        if (!TextUtils.isEmpty(mBgAudioPath)) {
            mAudioPlayer = new AudioPlayer(this, mBgAudioPath, audioPlayerListener, false);
        } else {
            mAudioPlayer = new AudioPlayer(this, audioPlayerListener, false);
        }
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getStringExtra("type");
        openType = getIntent().getStringExtra("openType");
        referenceId = getIntent().getStringExtra("referenceId");

        // Default layout shows both context blocks and the strengthen block and hides the
        // single-word text; the branches below adjust this depending on whether a result exists.
        getLinearLayout(R.id.lin_context1).setVisibility(View.VISIBLE);
        getLinearLayout(R.id.lin_context2).setVisibility(View.VISIBLE);
        tvWord.setVisibility(View.GONE);
        getLinearLayout(R.id.lin_wordcontext).setVisibility(View.GONE);
        getLinearLayout(R.id.lin_strengthen).setVisibility(View.VISIBLE);

        // SpeechPresenter saves results and DubbingShowPresenter loads oral-detail data.
        mPresenter = new SpeechPresenter(false, this);
        showPresenter = new DubbingShowPresenter(this);

        // Recordings are kept under the per-user dubbing-show download folder, and
        // getEvaluatorPath later resolves one file per content id inside it.
        String evaluatorPath1 = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eDubbingShow, GloableParams.getCurrUserId());
        mySpeech.setSpeechListener(speechListener);
        mySpeech.setEvaluatorPath(evaluatorPath1);
        // Members and the teacher app never see the free-count panel; everyone else sees the
        // remaining count, 5 minus freeCount, clamped at 0.
        if (GloableParams.isIsGlodMember() || GloableParams.isIsPtMember() || GloableParams.isIsTeacherApp()) {
            linFree.setVisibility(View.GONE);
        } else {
            linFree.setVisibility(View.VISIBLE);
            if (5 - freeCount >= 0) {
                tvFreeCount.setText(5 - freeCount + "");
            } else {
                tvFreeCount.setText("0");
            }
        }
        // With a passed-in item the earlier result is shown at once; the integer casts drop
        // fractions, so an accuracy of 87.6 shows as 87.
        if (item != null) {
            tvScore.setText("综合得分" + item.getScore() + "分");
            getTextView(R.id.tv_wordsocre).setText("" + item.getScore());
            // Fluency can be missing from a result, and then a dash is shown instead of a number.
            if (item.getMyResult().getFluency() == null) {
                tvScore1.setText("-");
            } else {
                tvScore1.setText((int) item.getMyResult().getFluency().getOverall() + "");
            }
            tvScore2.setText((int) item.getMyResult().getIntegrity() + "");
            Log.e("initData", "initData: " + item.getMyResult().getIntegrity() + " " + item.getMyResult().getAccuracy());
            tvScore3.setText((int) item.getMyResult().getAccuracy() + "");

            // The stored result is also kept in speechResult so the my-record button can prefer
            // its uploaded audio URL.
            speechResult = item.getMyResult();
            initQuestionFinish();
            VideoDubbingSpeechItem videoItem = item.getItem();
            String evaluationPath1 = mySpeech.getEvaluatorPath(getRecordId(videoItem));
            if (!TextUtils.isEmpty(evaluationPath1) && FileHelper.fileIsExists(evaluationPath1)) {
                getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
            } else {
                getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_no_record);
            }
        } else {
            // Without an item the result panels are hidden until the first evaluation, and the
            // sentence is built from the oral-detail request below.
            resultFlexbox.setVisibility(View.INVISIBLE);
            getTextView(R.id.tv_hint1).setVisibility(View.INVISIBLE);
            getLinearLayout(R.id.lin_context2).setVisibility(View.INVISIBLE);
            getLinearLayout(R.id.lin_strengthen).setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(referenceId)) {
                // No request is made when referenceId is empty, so item stays null and the record
                // button returns early.
                showPresenter.getoraldetailinfo(referenceId, text, new BaseHttpViewListener<OralDetailInfoBean>() {

                    @Override
                    public void setError(HttpErrorItem error, Object... args) {
                        // On a request error the sentence comes from the Intent text, and its
                        // reading time is estimated from the word count.
                        if (item == null) {
                            item = new VideoDubbingItem();
                        }
                        // Words are counted per comma piece; "Good morning" gives one piece and 2
                        // words, so the read time is 2 × 1500 = 3000. The split is empty only when
                        // text holds nothing but commas, and then it is split on spaces instead.
                        String[] split = text.split(",");
                        if (split.length == 0) {
                            count = text.split(" ").length;
                        } else {
                            for (int i = 0; i < split.length; i++) {
                                count = count + split[i].split(" ").length;
                            }
                        }
                        // A single word is raised to 2, so the shortest estimate is 3000.
                        if (count <= 1) {
                            count = 2;
                        }
                        VideoDubbingSpeechItem mOralSpeechItem = new VideoDubbingSpeechItem();
                        mOralSpeechItem.setText(text);
                        mOralSpeechItem.setReadTime(count * 1500);
                        mOralSpeechItem.setReferenceId(referenceId);
                        item.setItem(mOralSpeechItem);
                        tvWord.setVisibility(View.VISIBLE);
                        tvWord.setText(text);
                        // No reference audio exists in this path, so the system-voice button is
                        // hidden.
                        getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void setSuccess(@Nullable OralDetailInfoBean objectItem, @Nullable List<OralDetailInfoBean> listsItem, int showItem, Object... args) {
                        // The bean is kept so that onResult and uploadResult can rebuild the
                        // content fields when item is still null.
                        oralDetailInfoBean = objectItem;
                        if (oralDetailInfoBean != null) {
                            if (item == null) {
                                item = new VideoDubbingItem();
                            }
                            // The server mp3 becomes the reference audio that the system-voice
                            // button plays in place of a range of mBgAudioPath.
                            mp3Url = Common.getOssUrl(oralDetailInfoBean.getMp3File());
                            Log.e("setSuccesssetSuccess", "setSuccess: " + mp3Url);
                            VideoDubbingSpeechItem mOralSpeechItem = new VideoDubbingSpeechItem();
                            mOralSpeechItem.setId(oralDetailInfoBean.getId());
                            mOralSpeechItem.setText(oralDetailInfoBean.getText());
                            // The server read time is multiplied by 1000, whereas the fallback
                            // allows 1500 per word.
                            mOralSpeechItem.setReadTime(oralDetailInfoBean.getReadTime() * 1000);
                            mOralSpeechItem.setReferenceId(referenceId);
                            item.setItem(mOralSpeechItem);
                            tvWord.setVisibility(View.VISIBLE);
                            tvWord.setText(oralDetailInfoBean.getText());
                        } else {
                            // A successful call with no body falls back to the same word-count
                            // estimate as setError.
                            if (item == null) {
                                item = new VideoDubbingItem();
                            }
                            String[] split = text.split(",");
                            if (split.length == 0) {
                                count = text.split(" ").length;
                            } else {
                                for (int i = 0; i < split.length; i++) {
                                    count = count + split[i].split(" ").length;
                                }
                            }
                            if (count <= 1) {
                                count = 2;
                            }
                            VideoDubbingSpeechItem mOralSpeechItem = new VideoDubbingSpeechItem();
                            mOralSpeechItem.setText(text);
                            mOralSpeechItem.setReadTime(count * 1500);
                            mOralSpeechItem.setReferenceId(referenceId);
                            item.setItem(mOralSpeechItem);
                            tvWord.setVisibility(View.VISIBLE);
                            tvWord.setText(text);
                            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);

                        }
                    }
                });
            }
        }
        // When a membership purchase succeeds elsewhere, this receiver lifts the free-count gate
        // and hides the free panel for the rest of the screen's life.
        IntentFilter refreshBookFilter = new IntentFilter("com.evrovo.buy.vip.success");
        refreshBookReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                buySuccess = true;
                linFree.setVisibility(View.GONE);
            }
        };
        // Registered with the local broadcast manager here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshBookReceiver, refreshBookFilter);
    }


    @Override
    public void onClick(View v) {
        // Acts as a toggle: while anything is playing, the tap pauses it; otherwise it starts the
        // reference clip.
        if (v.getId() == R.id.iv_play_sysvoice) {//系统音
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                if (item == null) {
                    return;
                }
                // Setting the flags before playing routes the player's status updates to the
                // system-voice icon rather than the my-record icon.
                mIsPlayMySound = false;
                VideoDubbingSpeechItem mVideoDubbingSpeechItem = item.getItem();
                if (mVideoDubbingSpeechItem != null) {
                    mIsPlaySoundtracking = true;
                    // With a non-empty type and a server mp3 URL, that URL is played; in every
                    // other case a new player on mBgAudioPath plays the item's start-to-end range.
                    if (!TextUtils.isEmpty(type)) {
                        if (!TextUtils.isEmpty(mp3Url)) {
                            mAudioPlayer.setPath(mp3Url);
                            mAudioPlayer.play();
                        } else {
                            mAudioPlayer.release();
                            mAudioPlayer = new AudioPlayer(this, mBgAudioPath, audioPlayerListener, false);
                            mAudioPlayer.playByRange(mVideoDubbingSpeechItem.getStart(), mVideoDubbingSpeechItem.getEnd());
                        }
                    } else {
                        mAudioPlayer.release();
                        mAudioPlayer = new AudioPlayer(this, mBgAudioPath, audioPlayerListener, false);
                        mAudioPlayer.playByRange(mVideoDubbingSpeechItem.getStart(), mVideoDubbingSpeechItem.getEnd());
                    }
                }

            }

        } else if (v.getId() == R.id.iv_speech) {//评测/点击完成
            // Gate for the record button: only users without gold, platinum, teacher-app status or
            // a purchase made during this screen are limited to 5 evaluations.
            if (!GloableParams.isIsGlodMember() && !GloableParams.isIsPtMember() && !GloableParams.isIsTeacherApp() && !buySuccess) {


                // Once 5 are used, a dialog offers the membership page and the tap ends here
                // without recording.
                if (freeCount >= 5) {
                    NewConfirmDialog.showDialog(this, "温馨提示", "您当前免费体验次数已用完\n 开通会员可不限次数评测哦~", " 取消", "去开通", new NewConfirmDialog.OnConfirmListener() {
                        @Override
                        public boolean doRightBtn() {
                            BroadcastUtils.openMemberActivity(NewVideoDubbingProfessionalActivity.this, "20", Utils.getVipType("english"));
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
            // Any playback is paused so that it does not mix with the recording.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            // canSpeech blocks repeated taps: it is cleared here and set again by the speech
            // listener's begin, end, result and error callbacks.
            if (!canSpeech) {
                return;
            }
            canSpeech = false;
            // A second tap during an evaluation stops it and removes the pulsing rings; the result
            // then arrives through onResult.
            if (mySpeech.isEvaluator()) {//是否正在评测
                mySpeech.stopEvaluator();
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
            } else {//开始评测
                if (item == null) {
                    canSpeech = true;
                    return;
                }
                VideoDubbingSpeechItem mVideoDubbingSpeechItem = item.getItem();
                if (mVideoDubbingSpeechItem == null) {
                    canSpeech = true;
                    return;
                }
                // A new request id is made for each evaluation, stored globally and sent as
                // requestId with the upload so the two can be matched.
                uuid = UUID.randomUUID().toString().replace("-", "");
                GloableParams.setRequestId(uuid);
                // Type "0" evaluates against referenceId; other flows use the item's own id, which
                // is also the key for the recording file.
                if (!TextUtils.isEmpty(type) && type.equals("0")) {
                    mySpeech.startEvaluator(2, referenceId, mVideoDubbingSpeechItem.getText(), mVideoDubbingSpeechItem.getReadTime());
                } else {
                    mySpeech.startEvaluator(2, mVideoDubbingSpeechItem.getId(), mVideoDubbingSpeechItem.getText(), mVideoDubbingSpeechItem.getReadTime());
                }

            }
        } else if (v.getId() == R.id.iv_my_record) {//我的语音
            // Acts as a toggle: a tap during playback pauses the player and the record animation.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
                if (frameAnimation != null) {
                    frameAnimation.pauseAnimation();
                }
            } else {
                if (item == null) {
                    return;
                }
                VideoDubbingSpeechItem mVideoDubbingSpeechItem = item.getItem();
                // The recording path is resolved from the id the recording was made under; an
                // empty path means there is nothing to play yet.
                String evaluatorPath = mySpeech.getEvaluatorPath(getRecordId(mVideoDubbingSpeechItem));
                if (TextUtils.isEmpty(evaluatorPath)) {
                    showToast("请先评测~");
                    return;
                }
                mIsPlaySoundtracking = false;
                // If the player is already bound to this recording, it resumes from there instead
                // of being rebound.
                if (mAudioPlayer.getPlayPath().equals(evaluatorPath)) {
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    }
                    frameAnimation.restartAnimation();

                } else if (FileHelper.fileIsExists(evaluatorPath)) {
                    // The uploaded audio URL from the latest result is preferred, but only when
                    // the local recording file exists; otherwise the local file is played.
                    if (speechResult != null && !TextUtils.isEmpty(speechResult.getAudioUrl())) {
                        mAudioPlayer.setPath(speechResult.getAudioUrl());
                    } else {
                        mAudioPlayer.setPath(evaluatorPath);
                    }
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    }
                    frameAnimation.restartAnimation();
                } else {
                    showToast("请先评测~");
                }
            }

        } else if (v.getId() == R.id.tv_plus) {
            BroadcastUtils.openMemberActivity(NewVideoDubbingProfessionalActivity.this, "20", Utils.getVipType("english"));
        } else if (v.getId() == R.id.iv_banner) {
            BroadcastUtils.openActivity(NewVideoDubbingProfessionalActivity.this, 120, null);
        }
    }

    /**
     * Time when recording began, used by onResult to discard results that come back within 500 ms.
     */
    private long speechTime = 0;
    private boolean canSpeech = true;

    /**
     * Drives the recording UI and handles each evaluation result: it filters very short takes,
     * uploads, saves, updates the scores and free count, and sets the activity result.
     */
    private SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onProgress(int currSize, int totalSize) {
            if (!isFinishing()) {

            }
        }

        @Override
        public void onBeginOfSpeech() {
            // Recording has started: the start time is noted, the overlay with pulsing rings is
            // shown, and both playback buttons are hidden so nothing can play during the take.
            speechTime = System.currentTimeMillis();
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1f, 1.8f, 2000);
            // The second ring starts 500 ms after the first so the two pulses are staggered.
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
            // Re-enables the record button and keeps the pulsing overlay until onResult or a stop
            // clears it.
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
        public void onResult(final SpeechResult speechResult) {
            canSpeech = true;
            // For example, a result 300 ms after onBeginOfSpeech is dropped with no upload, no
            // save and no free-count change; speechTime is reset to 0 in every case.
            long l = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            if (l < 500) {
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
                if (TextUtils.isEmpty(referenceId) || !TextUtils.isEmpty(mp3Url)) {
                    getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
                }
                getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
                getTextView(R.id.tv_press_record).setText("点击录音");
                return;
            }
            // The upload happens before the item checks below, so it uses whichever of item or
            // oralDetailInfoBean exists.
            uploadResult(speechResult);
            // In the referenceId flow the system-voice button returns only if a server mp3 exists;
            // otherwise it always returns.
            if(!TextUtils.isEmpty(referenceId)){
                if(!TextUtils.isEmpty(mp3Url)){
                    getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
                }else{
                    getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
                }
            }else{
                getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            }
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            tvWord.setVisibility(View.GONE);
            resultFlexbox.setVisibility(View.VISIBLE);
            getTextView(R.id.tv_hint1).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_context2).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_strengthen).setVisibility(View.VISIBLE);
            if (!GloableParams.isIsTeacherApp()) {
                getImageView(R.id.iv_banner).setVisibility(View.VISIBLE);
            }
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            // If the oral-detail request succeeded but no item exists yet, a minimal item is built
            // from the bean so the result can be attached to it.
            if (item == null && oralDetailInfoBean != null) {
                item = new VideoDubbingItem();
                VideoDubbingSpeechItem mOralSpeechItem = new VideoDubbingSpeechItem();
                mOralSpeechItem.setReferenceId(referenceId);
                mOralSpeechItem.setId(oralDetailInfoBean.getId());
                mOralSpeechItem.setText(mOralSpeechItem.getText());
                item.setItem(mOralSpeechItem);
            }
            if (item == null) {
                return;
            }
            VideoDubbingSpeechItem mVideoDubbingSpeechItem = item.getItem();
            // The result and its coloured sentence text are stored on the item, which the
            // word-practice screen receives when a strengthen word is tapped.
            item.setMyResult(speechResult);
            item.setContextSpannable(MySpeech.createColorText(NewVideoDubbingProfessionalActivity.this, mVideoDubbingSpeechItem.getText(), speechResult));

            NewVideoDubbingProfessionalActivity.this.speechResult = speechResult;
            // A JSON round trip through Gson copies the speech item's fields into a
            // SpeechEvaluationDetailItem, matching fields by name, for the presenter's save call.
            SpeechEvaluationDetailItem detailItem = new Gson().fromJson(new Gson().toJson(mVideoDubbingSpeechItem), new TypeToken<SpeechEvaluationDetailItem>() {
            }.getType());
            // The line is kept under the id it was recorded under.
            detailItem.setId(getRecordId(mVideoDubbingSpeechItem));

            // Every later step, including the free-count increment and setResult, runs only when
            // the save returns a SpokenInfo.
            SpokenInfo spokenInfo = mPresenter.saveSqlSpoken("", detailItem, mySpeech.getEvaluatorPath(getRecordId(mVideoDubbingSpeechItem)), speechResult);
            if (spokenInfo != null) {
                int score = spokenInfo.getScore();
                mVideoDubbingSpeechItem.setScore(score);
                mVideoDubbingSpeechItem.setSpokenInfo(spokenInfo);
                mVideoDubbingSpeechItem.setEvaluationPath(mySpeech.getEvaluatorPath(getRecordId(mVideoDubbingSpeechItem)));
                item.setEvaluationPath(mySpeech.getEvaluatorPath(getRecordId(mVideoDubbingSpeechItem)));
                Log.e("onResult222222", "onResult222222: " + spokenInfo.getSpeakFilePath());
                item.setScore(score);
                // Counts every saved evaluation, members included; the count only limits and is
                // only shown to non-members.
                freeCount++;

                tvScore.setText("综合得分" + (int) speechResult.getOverall() + "分");
                NewVideoDubbingProfessionalActivity.this.score = (int) speechResult.getOverall();
                if (speechResult.getFluency() == null) {
                    tvScore1.setText("-");
                } else {
                    tvScore1.setText((int) speechResult.getFluency().getOverall() + "");
                }

                tvScore2.setText((int) speechResult.getIntegrity() + "");
                tvScore3.setText((int) speechResult.getAccuracy() + "");
                // Remaining free uses shown as 5 minus the used count, clamped at 0.
                if (5 - freeCount >= 0) {
                    tvFreeCount.setText(5 - freeCount + "");
                } else {
                    tvFreeCount.setText("0");
                }
                // Rebuilds the per-word breakdown and the strengthen list from the new result.
                initQuestionFinish();
                ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingProfessionalActivity.this, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                // The launching Intent is reused as the result carrier, so the caller receives
                // score, position and the full result with result code 1.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("score", NewVideoDubbingProfessionalActivity.this.score);
                bundle.putInt("position", position);
                bundle.putParcelable("speechResult", NewVideoDubbingProfessionalActivity.this.speechResult);
                intent.putExtras(bundle);

                Log.e("onActivityResult", "onDestroy: " + intent);

                setResult(1, intent);

            }
        }

        @Override
        public void onError(int error, String msg) {
            // Restores the buttons and prompt after a failure and shows the engine's message; the
            // free count is unchanged.
            canSpeech = true;
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            showToast(msg);
        }

        @Override
        public void onUpdate(int volume) {

        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        /**
         * 上传评测结果
         */
        private void uploadResult(SpeechResult speechResult) {
            // Sends the result to the sentence-record endpoint as JSON, taking the content fields
            // from item, or from oralDetailInfoBean when item is null.
            JSONObject jsonObject = new JSONObject();
            try {
                if (item != null) {

                    VideoDubbingSpeechItem mVideoDubbingSpeechItem = item.getItem();
                    if (!TextUtils.isEmpty(mVideoDubbingSpeechItem.getId())) {
                        jsonObject.put("contentId", mVideoDubbingSpeechItem.getId());
                    } else {
                        jsonObject.put("contentId", "");
                    }
                    jsonObject.put("content", mVideoDubbingSpeechItem.getText());
                    jsonObject.put("mp3File", "");
                    jsonObject.put("type", mVideoDubbingSpeechItem.getType());
                    if (GloableParams.getBookInfoItem() != null) {
                        jsonObject.put("bookId", GloableParams.getBookInfoItem().getId());
                    }
                    jsonObject.put("unitName", unitName);
                    jsonObject.put("unitId", unitId);
                    jsonObject.put("result", JSON.toJSONString(speechResult));

                    // The remarks label follows the same rule as elsewhere: any non-empty type
                    // means the oral weekly report, otherwise openType "1" means textbook dubbing
                    // and anything else fun dubbing.
                    if (!TextUtils.isEmpty(type)) {
                        jsonObject.put("remarks", "口语周报");
                    } else if ("1".equals(openType)) {
                        jsonObject.put("remarks", "课文配音");
                    } else {
                        jsonObject.put("remarks", "趣味配音");
                    }
                    jsonObject.put("referenceId", mVideoDubbingSpeechItem.getReferenceId());
                    jsonObject.put("requestId", uuid);
                } else {
                    // Without an item the content comes from the oral-detail bean with type "2";
                    // if both are null an empty JSON object is sent.
                    if (oralDetailInfoBean != null) {
                        jsonObject.put("contentId", oralDetailInfoBean.getId());
                        jsonObject.put("content", oralDetailInfoBean.getText());
                        jsonObject.put("mp3File", "");
                        jsonObject.put("type", "2");
                        if (GloableParams.getBookInfoItem() != null) {
                            jsonObject.put("bookId", GloableParams.getBookInfoItem().getId());
                        }
                        jsonObject.put("unitName", unitName);
                        jsonObject.put("unitId", unitId);
                        jsonObject.put("result", JSON.toJSONString(speechResult));
                        if (!TextUtils.isEmpty(type)) {
                            jsonObject.put("remarks", "口语周报");
                        } else if ("1".equals(openType)) {
                            jsonObject.put("remarks", "课文配音");
                        } else {
                            jsonObject.put("remarks", "趣味配音");
                        }
                        jsonObject.put("referenceId", referenceId);
                        jsonObject.put("requestId", uuid);
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the fields added so far are still sent.
                e.printStackTrace();
            }
            // The call is asynchronous and every callback is empty, so the screen neither waits
            // for nor reacts to the server's answer.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonObject.toString());
            HttpNoVerifyUtil.createReq().addSentenceRecord(requestBody).enqueue(new HttpCallback<JsonObject>() {
                @Override
                public void onMySuccess(BaseCallModelItem item) throws JSONException {
                }

                @Override
                public void onMyFailure(BaseCallModelItem item) {

                }

                @Override
                public void onMyError(String errorMsg) {

                }


            });
        }
    };


    /**
     * Maps the player's status codes to icon changes, using the two playing flags to decide which
     * button the update belongs to.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int status, Object... obj) {

            switch (status) {
                // Status 2 shows the playing icon on the system-voice button, or restarts the
                // record animation for the learner's recording, creating it on first use.
                case 2:
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate: " + mIsPlaySoundtracking);
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingProfessionalActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_playing);
                    } else {
                        if (frameAnimation == null) {
                            frameAnimation = new FrameAnimation(NewVideoDubbingProfessionalActivity.this, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                        }
                        frameAnimation.restartAnimation();
                    }
                    break;
                // Status 3 restores the idle icon of whichever button was playing; the my-record
                // branch expects frameAnimation to exist already.
                case 3:
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingProfessionalActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        frameAnimation.pauseAnimation();
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingProfessionalActivity.this, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                    }
                    break;
                // Status 5 restores the icons like status 3 and then stops and releases the
                // player.
                case 5:
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate:1111 " + mIsPlaySoundtracking);
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(NewVideoDubbingProfessionalActivity.this, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        if (frameAnimation != null) {
                            frameAnimation.pauseAnimation();
                        }
                        // The default record icon is set 200 ms later, after the frame animation
                        // has been paused.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
                            }
                        }, 200);
                    }
                    // After this release the system-voice path builds a new player on mBgAudioPath
                    // for its next tap.
                    mAudioPlayer.stop();
                    mAudioPlayer.release();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int currentTime, Object... obj) {
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... obj) {

        }
    };
    OralDetailInfoBean oralDetailInfoBean;
    SpeechResult speechResult;
    int position, score;

    @Override
    public void setError(HttpErrorItem error) {

    }

    @Override
    public void uploadRecordSuccess(String url) {

    }

    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> oduleDetails) {

    }

    /**
     * Pulses a ring outward: it scales from f to f1 around the view's centre while fading from
     * opaque to clear, over time ms per cycle.
     */
    private void setAnim(View view, float f, float f1, long time) {//渐变
        AnimationSet set = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(f, f1, f, f1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alpha = new AlphaAnimation(1, 0);
        scaleAnimation.setDuration(time);//设置动画持续时间
        // Both parts repeat endlessly, so the pulse runs until clearAnimation is called after a
        // stop or a result.
        scaleAnimation.setRepeatCount(-1);
        alpha.setRepeatCount(-1);
        set.setDuration(time);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alpha);
        view.setAnimation(set);
    }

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
        if (refreshBookReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshBookReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        ProfessionalFreeCount professionalFreeCount = new ProfessionalFreeCount();
        professionalFreeCount.setAccount(account);
        professionalFreeCount.setCount(freeCount);
        professionalFreeCount.setDay(TimeUtils.formatPhotoDate(new Date().getTime()));
        // For example, a stored entry for this account with count 3 from an earlier day is
        // removed, and a new entry with the current freeCount and today's date is added.
        for (int i = 0; i < professionalFreeCounts.size(); i++) {
            if (professionalFreeCounts.get(i).getAccount() != null && professionalFreeCounts.get(i).getAccount().equals(account)) {
                professionalFreeCounts.remove(i);
            }
        }
        professionalFreeCounts.add(professionalFreeCount);
        // The whole list is written back as JSON under the preference key that initView reads.
        Utils.putValue(BaseApp.getInstance(), "user_newspeechprofessional", new Gson().toJson(professionalFreeCounts));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop that is not a finish, for example moving to the word-practice screen, saves
        // nothing.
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
            Utils.putValue(BaseApp.getInstance(), "user_newspeechprofessional", new Gson().toJson(professionalFreeCounts));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!GloableParams.isIsGlodMember() && !GloableParams.isIsPtMember() && !GloableParams.isIsTeacherApp()) {
            if (data != null) {
                int freeCount1 = data.getIntExtra("freeCount", -1);
                // The -1 default marks a result without a count, in which case freeCount is left
                // unchanged.
                if (freeCount1 != -1) {
                    freeCount = freeCount1;
                    linFree.setVisibility(View.VISIBLE);
                    if (5 - freeCount >= 0) {
                        tvFreeCount.setText(5 - freeCount + "");
                    } else {
                        tvFreeCount.setText("0");
                    }
                }

            }
        }
    }

    /**
     * One stored daily counter: the account key, the number of evaluations used and the formatted
     * day. Gson stores it by field name, so renaming a field stops saved counters from loading
     * back.
     */
    private static class ProfessionalFreeCount implements Parcelable {
        private String account;
        private int count;
        private String day;

        public ProfessionalFreeCount() {
        }

        /**
         * Fields are read in the order account, count, day, which has to stay in step with
         * writeToParcel.
         */
        protected ProfessionalFreeCount(Parcel in) {
            this.account = in.readString();
            this.count = in.readInt();
            this.day = in.readString();
        }

        /**
         * Parcelable factory, needed because the class implements Parcelable; the counters
         * themselves are saved to preferences through Gson.
         */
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

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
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
    }
}
