package com.evrovo.book.knowledge;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.questionbank.bean.OptionViewItem;
import com.evrovo.book.questionbank.model.IQuestionView;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the question pages that a question pager shows, one question each. It reads the page's
 * position and question from the arguments ("position", "question"), finds the shared parts of
 * the layout (header, question text box, option box, analysis, bottom bar), plays the caption and
 * title audio, uploads recordings and keeps the answer string that a page writes to its question
 * item. The bottom bar's buttons call the page back: check (onCheckQuestion), redo
 * (onResetUserAnswer), analysis, answer card and next, the last two through the host screen
 * (IQuestionView). Views a page's layout does not have are left null.
 */
public abstract class NewBaseQuestionFragment extends BaseFragment<Object> implements AudioPlayerListener {

    /**
     * Upload kind of the learners' recordings, the only kind the pages upload.
     */
    protected static final int UPLOAD_TYPE_RECORD = 2;

    protected int mPosition;
    protected QuestionItem mQuestionItem;
    /**
     * Of a question already handed in: its mark and the answer as handed in; both empty while it
     * is being answered.
     */
    protected String mTf;
    protected String mResult;
    /**
     * Folder of this question's recordings, one file per option or question id.
     */
    protected String speechSavePath;
    protected IQuestionView iQuestionView;

    /**
     * The rows of the question's options, built by the page; mCurrentPosition is the row being
     * answered, -1 for none.
     */
    protected List<OptionViewItem> options;
    protected int mCurrentPosition = -1;
    protected boolean isSubmit;
    /**
     * True when the page is shown inside a read-aloud flow that has its own original audio
     * (argument "isFromAloud"), so the page offers none.
     */
    protected boolean isFromAloud;

    /**
     * The answer as built by addUserAnswer; mUserAnswerStr is what the page writes to the item.
     */
    protected String mUserAnswerId = "";
    protected String mUserAnswerStr = "";
    protected String mRightAnswerStr = "";
    /**
     * The verdict of a page that keeps it here rather than on its item; null for the others.
     */
    protected Boolean userAnswerRight;

    protected LinearLayout layoutHeader;
    protected LinearLayout layoutBottom;
    protected FlexboxLayout questionFlexBox;
    protected FlexboxLayout optionFlexBox;
    protected ScrollView mScrollView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Closes the analysis.
     */
    protected View ivClose;
    /**
     * The analysis box, hidden until the analysis is shown.
     */
    protected View analysisView;

    /**
     * Plays the caption and title audio.
     */
    protected AudioPlayer mTitleAudioPlayer;
    private String mCaptionMp3;
    private OnPlayListener mCaptionListener;

    private TextView mTvAnalysis;
    private View mTvAnswerCard;
    private View mTvCheck;
    private View mTvAgain;
    private View mTvAnalysisBtn;
    private View mTvNext;
    private View mBottomView;

    /**
     * Checks the answer. isOnlySaveAnswer asks only to keep it; listener, when given, is told once
     * the answer is saved or uploaded.
     */
    protected abstract void onCheckQuestion(boolean isOnlySaveAnswer, OnUploadListener listener);

    protected abstract void onSaveQuestion(OnUploadListener listener);

    /**
     * Clears the answer, to answer the question again.
     */
    protected abstract void onResetUserAnswer();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IQuestionView) {
            iQuestionView = (IQuestionView) context;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.question_bank_base_new_fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position");
            mQuestionItem = getArguments().getParcelable("question");
            isFromAloud = getArguments().getBoolean("isFromAloud");
        }
        if (mQuestionItem != null) {
            mTf = mQuestionItem.getTf();
            mResult = mQuestionItem.getResult();
            speechSavePath = mActivity.getCacheDir().getAbsolutePath() + "/question/" + mQuestionItem.getId() + "/";
        }
        layoutHeader = $(R.id.layout_header);
        layoutBottom = $(R.id.layout_bottom);
        questionFlexBox = $(R.id.question_flexbox);
        optionFlexBox = $(R.id.option_flexbox);
        mScrollView = $(R.id.scroll_view);
        swipeRefreshLayout = $(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            // Pulling down only bounces; pages lock it while they time or record.
            swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
        }
        analysisView = $(R.id.layout_analysis);
        mTvAnalysis = $(R.id.tv_analysis_content);
        ivClose = $(R.id.iv_close);
        mBottomView = $(R.id.bottom_view);
        mTvAnswerCard = $(R.id.tv_answer_card);
        mTvCheck = $(R.id.tv_check);
        mTvAgain = $(R.id.tv_again);
        mTvAnalysisBtn = $(R.id.tv_analysis_btn);
        mTvNext = $(R.id.tv_next_question);
        for (View v : new View[]{ivClose, mTvAnswerCard, mTvCheck, mTvAgain, mTvAnalysisBtn, mTvNext}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_check) {
            onCheckQuestion(false, null);
        } else if (id == R.id.tv_again) {
            onResetUserAnswer();
        } else if (id == R.id.tv_analysis_btn) {
            addAnalysisView(true, true, true);
        } else if (id == R.id.tv_answer_card) {
            if (iQuestionView != null) {
                iQuestionView.showAnswerCard();
            }
        } else if (id == R.id.tv_next_question) {
            openNextPage();
        } else if (id == R.id.iv_close) {
            analysisView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        pause();
    }

    @Override
    protected void detoryViewAndThing() {
        super.detoryViewAndThing();
        if (mTitleAudioPlayer != null) {
            mTitleAudioPlayer.release();
            mTitleAudioPlayer = null;
        }
    }

    /**
     * Inflates a layout without a parent.
     */
    protected View createViewById(int layoutId) {
        return LayoutInflater.from(mActivity).inflate(layoutId, null);
    }

    /**
     * The index a row keeps in its tag, -1 when it keeps none.
     */
    protected int getViewIndex(View view) {
        Object tag = view.getTag();
        return tag instanceof Integer ? (Integer) tag : -1;
    }

    /**
     * The learner's score is shown once the question has been marked.
     */
    protected boolean isShowUserScore() {
        return !TextUtils.isEmpty(mTf);
    }

    protected void addCaptionView(ViewGroup parent, String caption, double score, String captionMp3) {
        addCaptionView(parent, caption, score, captionMp3, null);
    }

    /**
     * Adds the caption with the question's points (none when score is 0) and, when it has audio,
     * a play button; the audio plays at once when the item asks for it. listener hears of the
     * caption audio starting (onPause) and ending (onComplete).
     */
    protected void addCaptionView(ViewGroup parent, String caption, double score, String captionMp3, OnPlayListener listener) {
        View view = createViewById(R.layout.new_question_caption_item);
        TextView tvCaption = view.findViewById(R.id.tv_caption_title);
        tvCaption.setText(Utils.fromHtml(caption == null ? "" : caption));
        TextView tvScore = view.findViewById(R.id.tv_caption_score);
        if (score > 0) {
            tvScore.setVisibility(View.VISIBLE);
            tvScore.setText("(" + (Utils.isContainDecimal(score) ? String.valueOf(score) : String.valueOf((int) score)) + "分)");
        }
        mCaptionMp3 = captionMp3;
        mCaptionListener = listener;
        View ivPlay = view.findViewById(R.id.iv_caption_play);
        if (!TextUtils.isEmpty(captionMp3)) {
            ivPlay.setVisibility(View.VISIBLE);
            ivPlay.setOnClickListener(v -> playAudio(captionMp3));
        }
        parent.setVisibility(View.VISIBLE);
        parent.addView(view);
        if (!TextUtils.isEmpty(captionMp3) && mQuestionItem.isAutoPlayCaptionMp3()) {
            playAudio(captionMp3);
        }
    }

    /**
     * Adds the picture at url, full width.
     */
    protected void addQuestionImageView(ViewGroup parent, String url) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setAdjustViewBounds(true);
        parent.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoaderUtil.getBitmap(mActivity, imageView, url);
    }

    /**
     * Adds a play button for the audio at mp3, beside a small picture when image is given.
     */
    protected void addPlayImageView(ViewGroup parent, String image, String mp3) {
        View view = createViewById(R.layout.new_question_play_item);
        view.findViewById(R.id.iv_title_play).setOnClickListener(v -> playAudio(mp3));
        if (!TextUtils.isEmpty(image)) {
            ImageView ivImage = view.findViewById(R.id.iv_title_image);
            ivImage.setVisibility(View.VISIBLE);
            ImageLoaderUtil.getBitmap(mActivity, ivImage, image);
        }
        parent.addView(view);
    }

    /**
     * Adds the question's video at url, full width; a tap plays or pauses it.
     */
    protected void addPlayVideoView(ViewGroup parent, String url) {
        VideoView videoView = new VideoView(mActivity);
        videoView.setVideoPath(url);
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        parent.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 180)));
    }

    /**
     * Adds one piece of the question text to box: viewType 0 breaks the line, any other type
     * shows value.
     */
    protected void addChildView(FlexboxLayout box, int viewType, String value) {
        if (viewType == 0) {
            box.addView(new View(mActivity), new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return;
        }
        TextView textView = new TextView(mActivity);
        textView.setText(Utils.fromHtml(value == null ? "" : value));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(mActivity, R.color.textPrimary));
        box.addView(textView, new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Drops the font padding and extra line spacing of the texts in box, so its lines sit close.
     */
    public static void onRemoveLineSpace(FlexboxLayout box) {
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) box.getChildAt(i);
                textView.setIncludeFontPadding(false);
                textView.setLineSpacing(0, 1f);
            }
        }
    }

    /**
     * Run once the rows are built: fills the (hidden) analysis and shows the bottom bar.
     */
    protected void initQuestionFinish() {
        if (mTvAnalysis != null) {
            mTvAnalysis.setText(Utils.fromHtml(TextUtils.isEmpty(mQuestionItem.getAnalysis()) ? "暂无解析" : mQuestionItem.getAnalysis()));
        }
        showNextBottom();
    }

    /**
     * Shows the analysis, with the right answer when isShowRightAnswer and there is one, and
     * scrolls to it when isScrollTo.
     */
    protected void addAnalysisView(boolean isScrollTo, boolean isShowAnalysis, boolean isShowRightAnswer) {
        if (analysisView == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (isShowAnalysis) {
            text.append(TextUtils.isEmpty(mQuestionItem.getAnalysis()) ? "暂无解析" : mQuestionItem.getAnalysis());
        }
        if (isShowRightAnswer && !TextUtils.isEmpty(mRightAnswerStr)) {
            text.append("<br>参考答案：").append(mRightAnswerStr);
        }
        mTvAnalysis.setText(Utils.fromHtml(text.toString()));
        analysisView.setVisibility(View.VISIBLE);
        if (isScrollTo) {
            mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
        }
    }

    /**
     * The analysis of a question the teacher marks: a note that the teacher marks it, the
     * reference answers and keywords when given, and the learner's answer when isShowUserAnswer.
     */
    protected void addTecCheckAnalysisView(boolean isShowUserAnswer, List<List<List<String>>> keywords, List<List<String>> answers, String userAnswer) {
        if (analysisView == null) {
            return;
        }
        StringBuilder text = new StringBuilder("本题由老师批改");
        if (answers != null) {
            for (List<String> answer : answers) {
                text.append("<br>参考答案：").append(TextUtils.join(" / ", answer));
            }
        }
        if (keywords != null) {
            for (List<List<String>> rowKeywords : keywords) {
                for (List<String> keyword : rowKeywords) {
                    text.append("<br>关键词：").append(TextUtils.join(" / ", keyword));
                }
            }
        }
        if (isShowUserAnswer && !TextUtils.isEmpty(userAnswer)) {
            text.append("<br>你的答案：").append(userAnswer);
        }
        mTvAnalysis.setText(Utils.fromHtml(text.toString()));
        analysisView.setVisibility(View.VISIBLE);
    }

    /**
     * The analysis of a composite spoken question: the explanation, then for each sub-question its
     * reference answers (the right options, answers) and the keywords of those (keywords); scrolls
     * to it when isScrollTo.
     */
    protected void addExpressAnalysisView(boolean isScrollTo, List<List<String>> answers, List<List<List<String>>> keywords) {
        if (analysisView == null) {
            return;
        }
        StringBuilder text = new StringBuilder(TextUtils.isEmpty(mQuestionItem.getAnalysis()) ? "暂无解析" : mQuestionItem.getAnalysis());
        for (int i = 0; answers != null && i < answers.size(); i++) {
            List<String> rights = new ArrayList<>();
            for (String answer : answers.get(i)) {
                if (!TextUtils.isEmpty(answer)) {
                    rights.add(answer);
                }
            }
            text.append("<br>").append(i + 1).append(". 参考答案：").append(TextUtils.join(" / ", rights));
            List<String> words = new ArrayList<>();
            for (List<String> optionWords : keywords != null && i < keywords.size() ? keywords.get(i) : new ArrayList<List<String>>()) {
                words.addAll(optionWords);
            }
            if (!words.isEmpty()) {
                text.append("<br>关键词：").append(TextUtils.join(" / ", words));
            }
        }
        mTvAnalysis.setText(Utils.fromHtml(text.toString()));
        analysisView.setVisibility(View.VISIBLE);
        if (isScrollTo) {
            mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
        }
    }

    /**
     * Shows the bottom bar with its next button; while the item offers only "next", the other
     * buttons are hidden, and once it offers to hand its answer in (isAddAnswer), the check
     * button does that.
     */
    protected void showNextBottom() {
        if (mBottomView == null) {
            return;
        }
        mBottomView.setVisibility(View.VISIBLE);
        mTvNext.setVisibility(View.VISIBLE);
        if (mQuestionItem.isOnlyShowNext()) {
            mTvCheck.setVisibility(View.GONE);
            mTvAgain.setVisibility(View.GONE);
            mTvAnswerCard.setVisibility(View.GONE);
            mTvAnalysisBtn.setVisibility(View.GONE);
        }
        if (mQuestionItem.isAddAnswer()) {
            mTvCheck.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNextBtn() {
        setVisible(mTvNext, false);
    }

    protected void showCheckBtn() {
        setVisible(mTvCheck, true);
    }

    /**
     * Hides the check button, as a page does once it has checked: a verdict kept in
     * userAnswerRight goes on the item, which the host hands in.
     */
    protected void hideCheckBtn() {
        setVisible(mTvCheck, false);
        if (userAnswerRight != null) {
            mQuestionItem.setRight(userAnswerRight);
        }
    }

    protected void showAgainBtn() {
        setVisible(mTvAgain, true);
    }

    protected void hideAgainBtn() {
        setVisible(mTvAgain, false);
    }

    protected void showAnswerCard() {
        setVisible(mTvAnswerCard, true);
    }

    protected void hideAnswerCard() {
        setVisible(mTvAnswerCard, false);
    }

    protected void showAnalysisBtn() {
        setVisible(mTvAnalysisBtn, true);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks the host screen for the next question.
     */
    protected void openNextPage() {
        if (iQuestionView != null) {
            iQuestionView.openNextPage(mPosition);
        }
    }

    /**
     * Adds one entry to the answer, which is the question item's user answer from then on:
     * isFirst starts the answer anew, otherwise entries are joined by ";".
     */
    protected void addUserAnswer(String answerId, String answerStr, boolean isFirst) {
        if (isFirst) {
            mUserAnswerId = "";
            mUserAnswerStr = "";
        }
        addUserAnswer(answerId, answerStr);
    }

    protected void addUserAnswer(String answerId, String answerStr) {
        mUserAnswerId = TextUtils.isEmpty(mUserAnswerId) ? answerId : mUserAnswerId + ";" + answerId;
        mUserAnswerStr = TextUtils.isEmpty(mUserAnswerStr) ? answerStr : mUserAnswerStr + ";" + answerStr;
        mQuestionItem.setUserAnswer(mUserAnswerStr);
    }

    protected String getUserAnswerStr() {
        return mUserAnswerStr;
    }

    /**
     * Uploads the files at paths to the file server, with a progress dialog, and hands each
     * file's address on to listener. type 2 is the learners' recordings.
     */
    protected void uploadAnswer(List<String> paths, int type, UpLoadProgressDialog.OnUploadComplete listener) {
        UpLoadProgressDialog.showDialog(mActivity, paths, type == UPLOAD_TYPE_RECORD ? OssUploadItem.UPLOAD_RECORD : OssUploadItem.UPLOAD_MP3, listener);
    }

    /**
     * Plays the audio at url with the page's caption/title player; the same url again pauses or
     * resumes it.
     */
    public void playAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!Utils.isNetworkAvailable(mActivity)) {
            showToast("请连接网络");
            return;
        }
        if (mTitleAudioPlayer == null) {
            mTitleAudioPlayer = new AudioPlayer(mActivity, this);
        }
        if (url.equals(mTitleAudioPlayer.getPlayPath())) {
            if (mTitleAudioPlayer.isPlaying()) {
                mTitleAudioPlayer.pause();
            } else {
                mTitleAudioPlayer.play();
            }
        } else {
            mTitleAudioPlayer.setPath(url);
            mTitleAudioPlayer.play();
        }
    }

    /**
     * Pauses the caption and title audio.
     */
    protected void pause() {
        if (mTitleAudioPlayer != null && mTitleAudioPlayer.isPlaying()) {
            mTitleAudioPlayer.pause();
        }
    }

    /**
     * Events of the caption/title player: 2 started, 5 played to the end.
     */
    @Override
    public void audioPlayerUpdate(int what, Object... objects) {
        if (mCaptionListener == null || mTitleAudioPlayer == null || !TextUtils.equals(mTitleAudioPlayer.getPlayPath(), mCaptionMp3)) {
            return;
        }
        if (what == 2) {
            mCaptionListener.onPause();
        } else if (what == 5) {
            mCaptionListener.onComplete();
        }
    }

    @Override
    public void audioPlayerBufferingUpdate(int what, Object... objects) {
    }

    @Override
    public void audioPlayerError(int what, int extra, Object... objects) {
    }
}
