package com.evrovo.book.questionbank;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.List;

/**
 * Base of the question bank's pages, one question each in the host's pager. It reads the page's
 * position and question from the arguments ("position", "question"), finds the shared parts of
 * the layout, plays the title audio of the header, uploads recordings and keeps the answer that
 * the page writes to its question item. The bottom bar's buttons call the page back: check
 * (onCheckQuestion), redo (onResetUserAnswer), and through the host (IQuestionView) the answer
 * card and the next page.
 */
public abstract class BaseQuestionFragment extends BaseFragment<Object> {

    protected int mPosition;
    protected QuestionItem mQuestionItem;
    /**
     * Of a question already handed in: its mark and the answer as handed in.
     */
    protected String mTf;
    protected String mResult;
    /**
     * Folder of this question's recordings, one file per option id.
     */
    protected String speechSavePath;
    protected IQuestionView iQuestionView;
    protected List<OptionViewItem> options;
    /**
     * The row being answered, -1 for none.
     */
    protected int mCurrentPosition = -1;
    protected boolean isSubmit;
    protected String mUserAnswerId = "";
    protected boolean userAnswerRight;

    protected LinearLayout layoutHeader;
    protected LinearLayout layoutBottom;
    protected FlexboxLayout questionFlexBox;
    protected FlexboxLayout optionFlexBox;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Plays the title audio of the header.
     */
    protected AudioPlayer mTitleAudioPlayer;

    /**
     * The title audio's button shows nothing of its state.
     */
    private static final AudioPlayerListener TITLE_PLAYER_LISTENER = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int what, Object... objects) {
        }

        @Override
        public void audioPlayerBufferingUpdate(int what, Object... objects) {
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... objects) {
        }
    };

    private String mUserAnswerStr = "";
    private View mLayoutAnalysis;
    private TextView mTvAnalysis;

    /**
     * Checks and uploads the answer; listener, when given, is told once it is uploaded.
     */
    protected abstract void onCheckQuestion(OnUploadListener listener);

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
        return R.layout.question_bank_base_fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        mPosition = getArguments().getInt("position");
        mQuestionItem = getArguments().getParcelable("question");
        mTf = mQuestionItem.getTf();
        mResult = mQuestionItem.getResult();
        speechSavePath = mActivity.getCacheDir().getAbsolutePath() + "/question/" + mQuestionItem.getId() + "/";
        layoutHeader = $(R.id.layout_header);
        layoutBottom = $(R.id.layout_bottom);
        questionFlexBox = $(R.id.question_flexbox);
        optionFlexBox = $(R.id.option_flexbox);
        swipeRefreshLayout = $(R.id.swipe_refresh_layout);
        // Pulling down only bounces; the pages lock it while they record.
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
        mLayoutAnalysis = $(R.id.layout_analysis);
        mTvAnalysis = $(R.id.tv_analysis_content);
        for (int id : new int[]{R.id.iv_close, R.id.tv_answer_card, R.id.tv_check, R.id.tv_again, R.id.tv_analysis_btn, R.id.tv_next_question}) {
            $(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_check) {
            onCheckQuestion(null);
        } else if (id == R.id.tv_again) {
            onResetUserAnswer();
        } else if (id == R.id.tv_analysis_btn) {
            addAnalysisView();
        } else if (id == R.id.iv_close) {
            mLayoutAnalysis.setVisibility(View.GONE);
        } else if (iQuestionView != null && id == R.id.tv_answer_card) {
            iQuestionView.showAnswerCard();
        } else if (iQuestionView != null && id == R.id.tv_next_question) {
            iQuestionView.openNextPage(mPosition);
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (mTitleAudioPlayer != null && mTitleAudioPlayer.isPlaying()) {
            mTitleAudioPlayer.pause();
        }
    }

    @Override
    protected void detoryViewAndThing() {
        super.detoryViewAndThing();
        if (mTitleAudioPlayer != null) {
            mTitleAudioPlayer.release();
            mTitleAudioPlayer = null;
        }
    }

    protected View createViewById(int layoutId) {
        return LayoutInflater.from(mActivity).inflate(layoutId, null);
    }

    /**
     * The index a view keeps in its tag, -1 when it keeps none.
     */
    protected int getViewIndex(View view) {
        return view.getTag() instanceof Integer ? (Integer) view.getTag() : -1;
    }

    protected void addCaptionView(ViewGroup parent, String caption) {
        View view = createViewById(R.layout.new_question_caption_item);
        ((TextView) view.findViewById(R.id.tv_caption_title)).setText(Utils.fromHtml(caption));
        parent.addView(view);
    }

    protected void addQuestionImageView(ViewGroup parent, String url) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setAdjustViewBounds(true);
        parent.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoaderUtil.getBitmap(mActivity, imageView, url);
    }

    /**
     * A play button for the title audio mp3, which plays and pauses it, beside the picture image
     * when there is one.
     */
    protected void addPlayImageView(ViewGroup parent, String image, String mp3) {
        View view = createViewById(R.layout.new_question_play_item);
        view.findViewById(R.id.iv_title_play).setOnClickListener(v -> {
            if (mTitleAudioPlayer == null) {
                mTitleAudioPlayer = new AudioPlayer(mActivity, TITLE_PLAYER_LISTENER);
                mTitleAudioPlayer.setPath(mp3);
            }
            if (mTitleAudioPlayer.isPlaying()) {
                mTitleAudioPlayer.pause();
            } else {
                mTitleAudioPlayer.play();
            }
        });
        if (!TextUtils.isEmpty(image)) {
            ImageView ivImage = view.findViewById(R.id.iv_title_image);
            ivImage.setVisibility(View.VISIBLE);
            ImageLoaderUtil.getBitmap(mActivity, ivImage, image);
        }
        parent.addView(view);
    }

    /**
     * One piece of the question text: viewType 0 breaks the line, any other type shows value.
     */
    protected void addChildView(FlexboxLayout box, int viewType, String value) {
        if (viewType == 0) {
            box.addView(new View(mActivity), new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return;
        }
        TextView textView = new TextView(mActivity);
        textView.setText(Utils.fromHtml(value));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(mActivity, R.color.textPrimary));
        box.addView(textView);
    }

    /**
     * Run once the rows are built: shows the bottom bar.
     */
    protected void initQuestionFinish() {
        showNextBottom();
    }

    /**
     * Shows the question's analysis below it.
     */
    protected void addAnalysisView() {
        mTvAnalysis.setText(Utils.fromHtml(TextUtils.isEmpty(mQuestionItem.getAnalysis()) ? "暂无解析" : mQuestionItem.getAnalysis()));
        mLayoutAnalysis.setVisibility(View.VISIBLE);
    }

    protected void showNextBottom() {
        $(R.id.bottom_view).setVisibility(View.VISIBLE);
        $(R.id.tv_next_question).setVisibility(View.VISIBLE);
    }

    protected void showCheckBtn() {
        $(R.id.tv_check).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the check button, as a page does once it has checked: its verdict, userAnswerRight,
     * goes on the item, which the host hands in.
     */
    protected void hideCheckBtn() {
        $(R.id.tv_check).setVisibility(View.GONE);
        mQuestionItem.setRight(userAnswerRight);
    }

    protected void showAgainBtn() {
        $(R.id.tv_again).setVisibility(View.VISIBLE);
    }

    protected void hideAgainBtn() {
        $(R.id.tv_again).setVisibility(View.GONE);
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

    /**
     * Uploads the files at paths with a progress dialog and hands each file's address on to
     * listener; type 2 is the learners' recordings.
     */
    protected void uploadAnswer(List<String> paths, int type, UpLoadProgressDialog.OnUploadComplete listener) {
        UpLoadProgressDialog.showDialog(mActivity, paths, type == 2 ? OssUploadItem.UPLOAD_RECORD : OssUploadItem.UPLOAD_MP3, listener);
    }
}
