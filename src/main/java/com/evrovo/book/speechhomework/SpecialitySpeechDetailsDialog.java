/*
 * Shows a bottom-anchored dialog with the pronunciation result for one word, and lets the learner
 * replay the reference audio, record a new attempt and play it back. The word, its overall score
 * and its per-phoneme scores come in as a SpeechDetails argument; initQuestionFinish turns them
 * into a word card and a phoneme string, and loadPhoneList asks the presenter for phoneme data to
 * fill the symbol line, the tips and the video list. A MySpeech evaluator reports through
 * speechListener, and each new result reruns initQuestionFinish. One shared AudioPlayer plays both
 * the reference file and the learner's recording, and two flags tell audioPlayerListener which
 * icon to update.
 */
package com.evrovo.book.speechhomework;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.evrovo.book.R;
import com.evrovo.book.speechhomework.adapter.PhoneDetailsAdapter;
import com.evrovo.book.speechhomework.bean.PhoneMeData;
import com.evrovo.book.speechhomework.model.NewSpeechPresenter;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.WordDetailBean;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechPhone;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.speech.model.SpeechStress;
import com.evrovo.framework.ui.BaseDialogFragment;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.ViewUtils;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpecialitySpeechDetailsDialog extends BaseDialogFragment<NewSpeechPresenter> {


    /**
     * Lists the PhoneMeData rows built in loadPhoneList; a click opens the phoneme video and
     * closes the dialog.
     */
    private MRecyclerView mRecyclerView;
    /**
     * Two overlapping ripple views animated while recording; view2 starts 500 ms after view1 so
     * the rings are staggered.
     */
    private View view1, view2;
    /**
     * Created lazily on the first playback of the learner's recording, then reused and restarted
     * or paused by onClick and audioPlayerListener.
     */
    private FrameAnimation frameAnimation;
    private ImageView star1, star2, star3;
    TextView tvScore;
    private ImageView mSyllableIV;
    private TextView tvSyllable;
    private String unitId, sourceId;
    private String mainId;
    /**
     * Reference audio URL from the word's "dcyp" expend item; stays null until loadWordInfo
     * succeeds, and the playback branches refuse to play while it is empty.
     */
    private String filePath;
    private LayoutInflater mFactory;
    /**
     * True while the shared player is playing the reference audio from the sysvoice button, so
     * audioPlayerListener swaps that button's icon; the syllable button clears it and plays
     * without icon changes.
     */
    boolean mIsPlaySoundtracking = false;
    /**
     * True while the learner's own recording is playing, so audioPlayerListener drives the frame
     * animation on the record button.
     */
    boolean mIsPlayMySound = false;
    AudioPlayer mAudioPlayer;
    private View mLinSysvoiceView;
    private FrameLayout flRecodeBg;
    MySpeech mySpeech;
    SpeechDetails speechResult;
    private NestedScrollView nsvScroll;
    private TextView tvPhoneTips;
    private FlexboxLayout resultFlexbox;
    private boolean isExpand = true;
    /**
     * Time at which recording began, set in onBeginOfSpeech; onResult measures from it and resets
     * it to 0.
     */
    private long speechTime = 0;
    /**
     * Blocks repeat taps on the record button: cleared when a tap starts or stops evaluation, set
     * again by any evaluator callback.
     */
    private boolean canSpeech = true;
    private boolean isFromMine;


    /**
     * Packs the arguments under the keys that onFirstUserVisible reads back, so a new key must be
     * added in both places.
     */
    public static SpecialitySpeechDetailsDialog showDialog(Activity activity, SpeechDetails speechResult, String mainId, String unitId, String sourceId, boolean isFromMine) {
        SpecialitySpeechDetailsDialog homeworkDetailsDialog = new SpecialitySpeechDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("speechDetails", speechResult);
        bundle.putString("mainId", mainId);
        bundle.putString("unitId", unitId);
        bundle.putString("sourceId", sourceId);
        bundle.putBoolean("isFromMine", isFromMine);
        homeworkDetailsDialog.showDialog(activity, homeworkDetailsDialog);
        homeworkDetailsDialog.setArguments(bundle);
        homeworkDetailsDialog.setUserVisibleHint(true);
        return homeworkDetailsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The BottomDialog style plus BOTTOM gravity let the dialog slide up from the screen
        // bottom with the animation from getDialogAnim.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
        }
        return dialog;
    }

    @Override
    public int getDialogAnim() {
        return R.style.dialogUpDownAnim;
    }


    @Override
    public boolean isCancelable() {
        return true;
    }


    @Override
    public void setDialogWidth() {
        Dialog dialog = getDialog();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            int screenWidth = Utils.getScreenWidth(mActivity);
            // Full screen width and two thirds of the screen height, using integer division; a
            // 1920 px high screen gives 1920 * 2 / 3 = 1280 px.
            dialogWindow.setLayout(screenWidth, Utils.getScreenHeight(mActivity) * 2 / 3);
        }
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // Binds views and click handlers only; the arguments are read later in onFirstUserVisible,
        // which also builds the player and the evaluator.
        setBackgroundTranslucent();
        getImageView(R.id.iv_close).setOnClickListener(v -> dismiss());
        mRecyclerView = getMRecyclerView(R.id.recyclerview);
        mRecyclerView.setNestedScrollingEnabled(false);
        tvScore = getTextView(R.id.tv_score);
        flRecodeBg = (FrameLayout) $(R.id.fl_record_bg);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        $(R.id.iv_play_sysvoice).setOnClickListener(this);
        $(R.id.iv_speech).setOnClickListener(this);
        $(R.id.iv_my_record).setOnClickListener(this);
        view.findViewById(R.id.syllable_layout).setOnClickListener(this);
        tvSyllable = getTextView(R.id.tv_syllable);
        mSyllableIV = getImageView(R.id.syllable_iv);
        mLinSysvoiceView = view.findViewById(R.id.lin_sysvoice);
        tvPhoneTips = getTextView(R.id.tv_phone_tips);
        resultFlexbox = (FlexboxLayout) $(R.id.result_flexbox);
        getLinearLayout(R.id.ll_container).setOnClickListener(this);
        mPresenter = new NewSpeechPresenter(this);
    }

    @Override
    protected void onFirstUserVisible() {

        // getParcelable returns null when the key is missing, and speechResult is used without a
        // null check below and in most methods, so the dialog relies on showDialog having been
        // used.
        speechResult = getArguments().getParcelable("speechDetails");
        mainId = getArguments().getString("mainId");

        unitId = getArguments().getString("unitId");
        sourceId = getArguments().getString("sourceId");
        isFromMine = getArguments().getBoolean("isFromMine", false);


        mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
        mySpeech = new MySpeech(mActivity);
        getTextView(R.id.tv_translate).setText("");
        mPresenter = new NewSpeechPresenter(this);
        // The evaluator's save folder is derived from mainId, so recordings of different lessons
        // do not share files.
        String path = DownLoadFileDefine.getSaveDownLoadPathByName(mainId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, "speech", "evaluator");
        mySpeech.setEvaluatorPath(path);
        // Must come before any recording starts, because every state change, from the ripple to
        // the score, is driven by this listener.
        mySpeech.setSpeechListener(speechListener);
        String word = speechResult.getContent();
        getTextView(R.id.tv_content).setText(word);
        star1 = getImageView(R.id.iv_star_1);
        star2 = getImageView(R.id.iv_star_2);
        star3 = getImageView(R.id.iv_star_3);
        nsvScroll = (NestedScrollView) $(R.id.nsv_container);
        // Runs asynchronously; until it succeeds filePath is null and the reference-audio controls
        // keep their layout state.
        this.loadWordInfo();

        // false means no scrolling: the first fill shows the result passed in, while onResult
        // passes true after a new attempt.
        initQuestionFinish(false);

        // Path of the learner's stored recording for this mainId, used only to pick the record
        // button's starting icon.
        String path1 = mySpeech.getEvaluatorPath(mainId);

        if (TextUtils.isEmpty(path1) || !FileHelper.fileIsExists(path1)) {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_no_record);
        } else {
            getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
        }

    }

    private void loadWordInfo() {
        // Asks the presenter for word details by content and unitId; only the success callback
        // does anything, and errors are dropped.
        mPresenter.findworddata(speechResult.getContent(), unitId, new BaseHttpViewListener<WordDetailBean>() {

            @Override
            public void setSuccess(@Nullable WordDetailBean t, @Nullable List<WordDetailBean> list, int code, Object... args) {

                if (null != t && null != t.getExpendList() && t.getExpendList().size() > 0) {
                    // Scans every expend item; if several are of type "dcyp" the last one wins,
                    // and each match also shows or hides the reference-audio row.
                    for (int i = 0; i < t.getExpendList().size(); i++) {
                        String codes = t.getExpendList().get(i).getType();
                        if ("dcyp".equals(codes)) {
                            filePath = t.getExpendList().get(i).getFilePath();
                            ViewUtils.setVisibility(mLinSysvoiceView, !TextUtils.isEmpty(filePath) ? View.VISIBLE : View.INVISIBLE);
                        }

                    }

                }
                // The syllable play icon appears only once a reference file is known, and onClick
                // checks this visibility before playing.
                if (!TextUtils.isEmpty(filePath)) {
                    ViewUtils.setVisibility(mSyllableIV, View.VISIBLE);
                }

            }

            @Override
            public void setError(HttpErrorItem error, Object... args) {
            }

        });
    }

    /**
     * Rebuilds the result area from speechResult: one word card in the flexbox, then the phoneme
     * data passed to loadPhoneList. isSpeech only controls the final scroll.
     */
    private void initQuestionFinish(boolean isSpeech) {

        // Cleared first so a rerun after each evaluation replaces the card rather than adding
        // another.
        resultFlexbox.removeAllViews();
        // Both maps hold at most one entry, keyed by the word: the joined phoneme text with stress
        // marks, and copies of the phonemes. With no phonemes both stay empty and loadPhoneList
        // shows its "no details" toast.
        Map<String, String> wordContentMap = new LinkedHashMap<>();
        Map<String, List<SpeechPhone>> wordPhoneMap = new LinkedHashMap<>();

        String word = speechResult.getContent();

        View wordWrapView = createViewById(R.layout.newspeech_professional_result);
        wordWrapView.setBackgroundResource(R.color.white);
        // The score is cast from float, so a fraction is dropped: 69.9 becomes 69 and gets the red
        // style.
        addResultView(wordWrapView, word, (int) speechResult.getScore());
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, not dp, because setMargins takes raw values.
        layoutParams.setMargins(15, 15, 15, 0);
        resultFlexbox.addView(wordWrapView, layoutParams);

        List<SpeechPhone> phonemes = speechResult.getPhone();
        StringBuilder phonemeString = new StringBuilder();
        List<SpeechPhone> allPhonemes = new ArrayList<>();
        if (phonemes != null && phonemes.size() > 0) {
            for (int j = 0; j < phonemes.size(); j++) {
                float c = phonemes.get(j).getScore();
                String p = phonemes.get(j).getContent();
                String s = phonemes.get(j).getPh2alpha();
                phonemeString.append(p);

                // Copies only content, ph2alpha and score into new objects, so the maps do not
                // hold the SpeechDetails phoneme instances.
                SpeechPhone speechPhone = new SpeechPhone();
                speechPhone.setContent(p);
                speechPhone.setPh2alpha(s);
                speechPhone.setScore(c);
                allPhonemes.add(speechPhone);
            }


            // For each stress entry with ref 1, the mark U+02C8 is inserted just before the first
            // place its content, with underscores removed, occurs in the joined phonemes. Example:
            // phonemes "h","e","l","ou" give "helou"; stress content "l_ou" becomes "lou" at index
            // 2, giving "heˈlou". Content that does not occur there gets no mark.
            List<SpeechStress> stresses = speechResult.getStress();
            if (stresses != null) {
                for (int i = 0; i < stresses.size(); i++) {
                    SpeechStress speechStress = stresses.get(i);
                    if (speechStress.getRef() == 1) {
                        int stressAt = phonemeString.indexOf(speechStress.getContent().replace("_", ""));
                        // mark the stressed syllable
                        if (stressAt >= 0) {
                            phonemeString.insert(stressAt, "\u02c8");
                        }
                    }
                }
            }
            wordContentMap.put(word, phonemeString.toString());
            wordPhoneMap.put(word, allPhonemes);
        }

        loadPhoneList(wordContentMap, word, wordPhoneMap, isSpeech);


    }


    private void loadPhoneList(Map<String, String> wordContentMap, String word, final Map<String, List<SpeechPhone>> wordPhoneMap, boolean isSpeech) {

        // Null when initQuestionFinish found no phonemes, which leads to the toast at the end.
        List<SpeechPhone> phones = wordPhoneMap.get(word);

        if (phones != null) {
            final StringBuilder builder = new StringBuilder();
            final List<String> allSphone = new ArrayList<>();
            // A single null phoneme ends the whole method without a request or a message.
            for (int j = 0; j < phones.size(); j++) {
                SpeechPhone phone = phones.get(j);
                if (phone == null) {
                    return;
                }
                String p = phone.getContent();
                allSphone.add(p);
                builder.append(p);
            }

            // Sends the plain phoneme contents in order; the success callback matches the returned
            // items to them by phonemeName.
            mPresenter.ptlistphonemedata(allSphone, new BaseHttpViewListener<PhoneMeData>() {

                @Override
                public void setSuccess(PhoneMeData data, List<PhoneMeData> targets, int code, Object... args) {
                    // An empty target list leaves the syllable line, tips and video list
                    // unchanged.
                    if (TextTools.isEmpty(targets)) return;
                    String phoneticSymbols = wordContentMap.get(word);


                    StringBuilder phoneticSymbolsBuilder = new StringBuilder();
                    List<PhoneMeData> allPhoneMe = new ArrayList<>();

                    // Builds one row per recognised phoneme that has a matching target, so
                    // phonemes without a match get no video row. Each matched target also takes on
                    // the learner's score, so the tips below use the new scores; targets with no
                    // match keep the score the server sent.
                    for (int j = 0; j < phones.size(); j++) {
                        String phone = phones.get(j).getContent();
                        String s = phones.get(j).getPh2alpha();
                        float c = phones.get(j).getScore();
                        PhoneMeData phoneMe = new PhoneMeData();
                        phoneMe.setPhonemeName(s);
                        phoneMe.setScore((int) c);
                        for (int k = 0; k < targets.size(); k++) {
                            PhoneMeData target = targets.get(k);
                            if (!target.getPhonemeName().equals(phone)) continue;
                            target.setScore(phoneMe.getScore());
                            phoneMe.setVideoName(target.getVideoName());
                            phoneMe.setVideoFile(target.getVideoFile());
                            phoneMe.setPhoneticSymbol(target.getPhoneticSymbol());
                            phoneMe.setFrontImage(target.getFrontImage());
                            allPhoneMe.add(phoneMe);
                            break;
                        }
                    }


                    // The direct join of symbols is used only when the counts match and the joined
                    // phonemes equal the stored text; any inserted stress mark makes them differ.
                    // Otherwise each phoneme name in the stored text is replaced by its symbol,
                    // which keeps the stress marks, and symbols of targets scoring under 60 are
                    // gathered in red brackets for the tip.
                    if (TextTools.isEmpty(allSphone) || allSphone.size() != targets.size() || !TextTools.toString(builder).equals(phoneticSymbols)) {
                        for (PhoneMeData phoneMe : targets) {
                            if (phoneMe == null) {
                                continue;
                            }
                            String name = phoneMe.getPhonemeName();
                            String symbol = phoneMe.getPhoneticSymbol();
                            if (phoneticSymbols != null) {
                                // String.replace changes every occurrence, in the order of the
                                // targets list.
                                phoneticSymbols = phoneticSymbols.replace(name, symbol);
                            }

                            int score = phoneMe.getScore();
                            if (score < 60) {
                                phoneticSymbolsBuilder.append("[").append("<font color='#FE3B14'>").append(symbol).append("</font>").append("]");
                            }
                        }
                    } else {
                        // No tip text is gathered in this branch, so tvPhoneTips is hidden after
                        // it.
                        StringBuilder s = new StringBuilder();
                        for (PhoneMeData phoneMe : targets) {
                            if (phoneMe == null) {
                                continue;
                            }
                            String ph = TextTools.toString(phoneMe.getPhoneticSymbol());
                            s.append(ph);
                        }
                        phoneticSymbols = TextTools.toString(s);
                    }
                    // The text passes through fromHtml, so font tags inside the symbols are
                    // rendered and not shown as text.
                    tvSyllable.setText(Utils.fromHtml("/" + phoneticSymbols + "/"));


                    if (!TextUtils.isEmpty(phoneticSymbolsBuilder.toString())) {
                        tvPhoneTips.setVisibility(View.VISIBLE);
                        // Shown only when at least one phoneme scored under 60 in the replacement
                        // branch.
                        tvPhoneTips.setText(Utils.fromHtml(word + "中 " + phoneticSymbolsBuilder.toString() + " 发音存在问题，试试点击发音视频进行学习"));
                    } else {
                        tvPhoneTips.setVisibility(View.GONE);
                    }

                    if (!TextTools.isEmpty(allPhoneMe)) {
                        // The click opens the phoneme's video with its front image, using a fixed
                        // source id when sourceId is empty, and closes this dialog.
                        PhoneDetailsAdapter adapter = new PhoneDetailsAdapter(mActivity, allPhoneMe, (pos, which) -> {
                            PhoneMeData item = allPhoneMe.get(pos);
                            startActivity(CommonVideoPlayActivity.newIntent(mActivity, item.getFrontImage(), item.getVideoFile(),
                                    TextUtils.isEmpty(sourceId) ? "1903" : sourceId, isFromMine));
                            dismiss();
                        });

                        mRecyclerView.setAdapter(adapter);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    }


                    // After a new attempt the view scrolls to the bottom so the refreshed phoneme
                    // list is visible.
                    if (isSpeech) {
                        nsvScroll.fullScroll(View.FOCUS_DOWN);
                    }

                }

                @Override
                public void setError(HttpErrorItem error, Object... args) {
                    showToast(error.getMsg());
                }
            });
        } else {
            showToast("该词无法查看详情");
        }
    }

    /**
     * Fills one word card: the text in bold, the score as text, and red with the 60 background
     * below 70 or green with the 90 background from 70 up, so 69 is red and 70 is green.
     */
    private void addResultView(View wordWrap, String spell, int score) {
        TextView listContent = (TextView) wordWrap.findViewById(R.id.list_content);
        TextView listName = (TextView) wordWrap.findViewById(R.id.list_name);
        listContent.setText(spell);
        listName.setText(score + "");
        int color;
        if (score < 70) {
            color = Color.parseColor("#FE3B14");
            listName.setBackgroundResource(R.drawable.newspeech_score_bg_60);
        } else {
            color = Color.parseColor("#37CE8D");
            listName.setBackgroundResource(R.drawable.newspeech_score_bg_90);
        }
        listContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        listContent.setTextColor(color);
    }

    /**
     * The inflater is created once and reused. Inflating with a null root means the layout's own
     * root size is ignored, which is why initQuestionFinish adds explicit FlexboxLayout params.
     */
    protected View createViewById(int layout) {
        if (mFactory == null) {
            mFactory = LayoutInflater.from(mActivity);
        }
        return mFactory.inflate(layout, null);
    }

    /**
     * 设置星级和分数
     */
    private void setScoreAndStar(int score) {
        // Thresholds for the hint are 60, 70 and 90, and for the stars 60, 70, 80 and 90; the
        // first star is always full. Example: 75 gives the third hint, a full second star and an
        // empty third, while 85 gives the same hint with a half third star.
        getTextView(R.id.tv_hint).setVisibility(View.VISIBLE);
        if (score < 60) {
            getTextView(R.id.tv_hint).setText("唔......听起来不太对哦，再试一次，多练练就好啦!");
        } else if (score < 70) {
            getTextView(R.id.tv_hint).setText("你可以读得更好，再练一次吧~");
        } else if (score < 90) {
            getTextView(R.id.tv_hint).setText("离最好仅一步之遥，再接再励~");
        } else {
            getTextView(R.id.tv_hint).setText("发音超级棒！");
        }
        tvScore.setText(score + "");

        star1.setImageResource(R.drawable.question_spoke_score_star1);
        if (score < 60) {
            star2.setImageResource(R.drawable.question_spoke_score_star2);
            star3.setImageResource(R.drawable.question_spoke_score_star2);
        } else if (score < 70) {
            star2.setImageResource(R.drawable.question_spoke_score_half_star);
            star3.setImageResource(R.drawable.question_spoke_score_star2);
        } else if (score < 80) {
            star2.setImageResource(R.drawable.question_spoke_score_star1);
            star3.setImageResource(R.drawable.question_spoke_score_star2);
        } else if (score < 90) {
            star2.setImageResource(R.drawable.question_spoke_score_star1);
            star3.setImageResource(R.drawable.question_spoke_score_half_star);
        } else {
            star2.setImageResource(R.drawable.question_spoke_score_star1);
            star3.setImageResource(R.drawable.question_spoke_score_star1);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the syllable row and the sysvoice button play filePath and pause it if anything is
        // playing. Only the sysvoice path sets mIsPlaySoundtracking, so only it swaps the play
        // icon.
        if (v.getId() == R.id.syllable_layout) {
            // Does nothing until loadWordInfo has made the syllable icon visible, which only
            // happens when a reference file exists.
            if (mAudioPlayer == null || mSyllableIV == null || mSyllableIV.getVisibility() != View.VISIBLE)
                return;
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                mIsPlaySoundtracking = false;
                mIsPlayMySound = false;
                if (TextUtils.isEmpty(filePath)) {
                    showToast("音频不存在！");
                    return;
                }

                if (!TextUtils.isEmpty(filePath)) {
                    // Keeps the loaded source when the path is unchanged so the player resumes,
                    // and calls setPath only when switching from another file.
                    if (mAudioPlayer.getPlayPath().equals(filePath)) {
                        mAudioPlayer.play();
                    } else {
                        mAudioPlayer.setPath(filePath);
                        mAudioPlayer.play();
                    }
                }
            }
        } else if (v.getId() == R.id.iv_play_sysvoice) {
            if (mAudioPlayer == null || mLinSysvoiceView == null || mLinSysvoiceView.getVisibility() != View.VISIBLE)
                return;
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();

            } else {
                mIsPlayMySound = false;
                if (TextUtils.isEmpty(filePath)) {
                    showToast("音频不存在！");
                    return;
                }
                if (!TextUtils.isEmpty(filePath)) {
                    if (mAudioPlayer.getPlayPath().equals(filePath)) {
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.play();

                    } else {
                        mIsPlaySoundtracking = true;
                        mAudioPlayer.setPath(filePath);
                        mAudioPlayer.play();
                    }
                }
            }
        } else if (v.getId() == R.id.iv_speech) {
            //录音
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            // The gate is closed for both starting and stopping, and reopens only when the
            // evaluator calls back, so taps made before then are ignored.
            if (!canSpeech)
                return;
            else
                canSpeech = false;

            // The same button toggles: a running evaluation is stopped and its ripple removed,
            // otherwise a new one starts on the word's content.
            if (mySpeech.isEvaluator()) {
                mySpeech.stopEvaluator();
                view1.clearAnimation();
                view2.clearAnimation();
                flRecodeBg.setVisibility(View.GONE);
            } else {
                getTextView(R.id.tv_hint).setVisibility(View.GONE);
                mySpeech.startEvaluator(0, mainId, speechResult.getContent(), 4000);
            }
        } else if (v.getId() == R.id.iv_my_record) {
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
                // Pausing the learner's recording also freezes the record button's frame
                // animation.
                if (frameAnimation != null) {
                    frameAnimation.pauseAnimation();
                }
            } else {
                // An empty path means nothing has been evaluated yet, so the user is asked to
                // evaluate first.
                String path = mySpeech.getEvaluatorPath(mainId);
                if (TextUtils.isEmpty(path)) {
                    showToast("请先评测~");
                    return;
                }
                mIsPlaySoundtracking = false;
                // Replays the loaded recording and restarts the frame animation here. Loading a
                // new file via setPath sets mIsPlayMySound first, so audioPlayerListener
                // starts the animation.
                if (mAudioPlayer != null && mAudioPlayer.getPlayPath().equals(path)) {
                    mAudioPlayer.play();
                    mIsPlayMySound = true;
                    if (frameAnimation == null) {
                        frameAnimation = new FrameAnimation(mActivity, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                    }
                    frameAnimation.restartAnimation();
                } else {
                    if (FileHelper.fileIsExists(path)) {
                        mIsPlayMySound = true;
                        mAudioPlayer.setPath(path);
                        mAudioPlayer.play();
                    } else {
                        showToast("请先评测~");
                    }
                }
            }
        } else if (v.getId() == R.id.ll_container) {
            dismiss();
        }
    }

    /**
     * Scales from 1 to end around the view's center while fading from opaque to clear, both
     * repeating without end, until clearAnimation is called in onClick, onResult or onError.
     */
    private void setAnim(View v, float start, float end, long durationMillis) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation ivListScaleAction = new ScaleAnimation(start, end, start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation ivListAlphaAction = new AlphaAnimation(1f, 0f);
        ivListScaleAction.setDuration(durationMillis);
        ivListScaleAction.setRepeatCount(-1);
        ivListAlphaAction.setRepeatCount(-1);
        animationSet.setDuration(durationMillis);
        animationSet.addAnimation(ivListScaleAction);
        animationSet.addAnimation(ivListAlphaAction);
        v.setAnimation(animationSet);
    }


    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            // Recording start time, against which onResult measures the recording length.
            speechTime = System.currentTimeMillis();
            canSpeech = true;
            flRecodeBg.setVisibility(View.VISIBLE);
            setAnim(view1, 1f, 1.8f, 2000);
            // view2 starts 500 ms after view1 so the two expanding rings stay out of phase.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnim(view2, 1f, 1.8f, 2000);
                }
            }, 500);
            // The reference and playback controls are hidden during recording so neither can play
            // over the microphone.
            ViewUtils.setVisibility(mLinSysvoiceView, View.INVISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.INVISIBLE);
            getTextView(R.id.tv_press_record).setText("点击完成");
        }

        @Override
        public void onEndOfSpeech() {
            // Runs the same ripple setup again on end of speech; the ripple is removed only in
            // onResult, onError or when the user stops.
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
            // The recording controls are restored after the gate reopens, and results from
            // recordings shorter than 500 ms are then dropped. Example: a result 300 ms after
            // onBeginOfSpeech is ignored; one after 800 ms is shown.
            long mills = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            ViewUtils.setVisibility(mLinSysvoiceView, !TextUtils.isEmpty(filePath) ? View.VISIBLE : View.INVISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            if (mills < 500) {
                return;
            }
            // Colours the word's letters from the new result, then shows the score and stars,
            // rebuilds the phoneme details with isSpeech true, and marks a recording as present.
            getTextView(R.id.tv_content).setText(Utils.fromHtml(MySpeech.createColorText(mActivity, speechResult.getContent(), result)));
            // The overall score is truncated, so 89.6 shows 89 with a half third star.
            setScoreAndStar((int) result.getOverall());
            initQuestionFinish(true);
            ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Reopens the record gate and restores the controls hidden in onBeginOfSpeech, then
            // shows the evaluator's message.
            canSpeech = true;
            ViewUtils.setVisibility(mLinSysvoiceView, !TextUtils.isEmpty(filePath) ? View.VISIBLE : View.INVISIBLE);
            getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);
            getTextView(R.id.tv_press_record).setText("点击录音");
            view1.clearAnimation();
            view2.clearAnimation();
            flRecodeBg.setVisibility(View.GONE);
            showToast(msg);

        }

        @Override
        public void onUpdate(int time) {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onProgress(int progress, int max) {
        }

    };
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void audioPlayerUpdate(int event, Object... args) {
            // Event 2 shows the playing state: the playing icon for reference audio, or the frame
            // animation for the learner's recording. Events 3 and 5 restore the idle icons, using
            // the flags to know which button was active.
            switch (event) {
                case 2: {
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_playing);
                    } else if (mIsPlayMySound) {
                        if (frameAnimation == null) {
                            frameAnimation = new FrameAnimation(mActivity, getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
                        }
                        frameAnimation.restartAnimation();
                    }
                }
                break;
                case 3: {
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        frameAnimation.pauseAnimation();
                        ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R.id.iv_my_record), R.drawable.tch_spoken_record_default);
                    }
                }
                break;
                case 5: {
                    Log.e("audioPlayerUpdate", "audioPlayerUpdate: ");
                    if (mIsPlaySoundtracking) {
                        ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R.id.iv_play_sysvoice), R.drawable.tch_spoken_not_play);
                    } else if (mIsPlayMySound) {
                        if (frameAnimation != null) frameAnimation.pauseAnimation();
                        // The default record icon is set 200 ms after the animation pauses, so the
                        // animation does not overwrite it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
                            }
                        }, 200);
                    }
                }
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


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.speciality_speech_details_dialog;
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void detoryViewAndThing() {
        // The player is stopped, then released, and the evaluator deleted, so no audio or
        // recording outlives the dialog.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        if (mySpeech != null) {
            mySpeech.delete();
        }
    }

    @Override
    protected void onUserVisible() {

    }
}
