/*
 * Maps each item's own view type to a layout and a binding. Sentence rows share bindSentence, and
 * the selected row also gets bindSelected, which wires its four buttons to OnSpeechListener and
 * runs the own-recording animation. Subclasses change the shown text through sentence and
 * translation. The selected position, the translation switch and the video ban are read only when
 * rows are bound or a cover is tapped, so a change needs a rebind to appear. One VideoView and one
 * FrameAnimation are held at a time, and callers pause or release them through the public methods
 * at the end.
 */
package com.evrovo.book.speechhomework.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;

import java.util.List;

/**
 * A practice list of sentences under headings, tips and teaching videos. A row's view type is its
 * item's: 1 the selected sentence with its buttons (reference audio, record, own recording,
 * score), 0 another sentence, -3 a tip with its audio, -5 a video, -9, -4 and -6 headings.
 */
public class SpeechPracticeAdapter extends MRecyclerAdapter<SpeechItem> {

    /**
     * Taps on the buttons of a row, by the row's position.
     */
    public interface OnSpeechListener {
        /**
         * The reference audio.
         */
        void doSpeechClick(int position);

        /**
         * The learner's own recording.
         */
        void doPlayClick(int position);

        /**
         * The record button of the selected row.
         */
        void doEvaluationClick(int position);

        /**
         * The score, which opens the sentence's correction.
         */
        void doScoreClick(int position);

        /**
         * The play button of a tip row.
         */
        void doPlayTips(int position);

        void onClick();
    }

    private final OnSpeechListener mListener;
    /**
     * Overwritten by the constructor argument and changed later by setShowTranslate.
     */
    private boolean mShowTranslate = true;
    /**
     * -1 until setSelectedPos is called, so until then no row can run the animation.
     */
    private int mSelectedPos = -1;
    /**
     * Videos do not start while a recording runs.
     */
    private boolean mProhibitVideo;
    /**
     * The video started last, and how many times one was started.
     */
    private VideoView mVideoView;
    private int mLookCount;
    /**
     * Plays on the selected row's own-recording button while that recording plays.
     */
    private FrameAnimation mAnimation;

    public SpeechPracticeAdapter(Context context, List<SpeechItem> list, boolean showTranslate, AudioPlayer audioPlayer,
                                 OnSpeechListener listener) {
        super(context, list);
        mShowTranslate = showTranslate;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item, so an item whose type changes must be rebound to get the
        // other layout.
        return getItem(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Any type not listed, including -9, -4 and -6, gets the title layout.
        switch (viewType) {
            case 1:
                return R.layout.speech_practice_select_item;
            case 0:
                return R.layout.speech_practice_item;
            case -3:
                return R.layout.speech_practice_tips_item;
            case -5:
                return R.layout.speech_practice_video_item;
            default:
                return R.layout.speech_practice_title_item;
        }
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, SpeechItem item) {
        switch (item.getItemViewType()) {
            case 1:
                bindSentence(holder, item);
                bindSelected(holder, item);
                break;
            case 0:
                bindSentence(holder, item);
                break;
            case -3:
                holder.getTextView(R.id.tv_tips).setText(Utils.fromHtml(item.getTips()));
                // The play icon is hidden when the tip has no audio address.
                holder.getImageView(R.id.iv_tips_play).setVisibility(TextUtils.isEmpty(item.getTipUrl()) ? View.GONE : View.VISIBLE);
                // The position is read at tap time, so it stays correct after rows move.
                holder.getImageView(R.id.iv_tips_play).setOnClickListener(v -> mListener.doPlayTips(holder.getAdapterPosition()));
                break;
            case -5:
                ImageLoaderUtil.getBitmap(mContext, holder.getImageView(R.id.iv_cover), item.getImageUrl());
                // A video loads only when its cover is tapped.
                holder.getView(R.id.iv_cover).setOnClickListener(v -> startVideo(holder, item));
                break;
            default:
                setText(holder.getTextView(R.id.tv_main_title), item.getMainTitle());
                setText(holder.getTextView(R.id.tv_title), item.getTitle());
                holder.getImageView(R.id.iv_image).setVisibility(TextUtils.isEmpty(item.getImageUrl()) ? View.GONE : View.VISIBLE);
                // No image load is started for an empty address.
                if (!TextUtils.isEmpty(item.getImageUrl())) {
                    ImageLoaderUtil.getBitmap(mContext, holder.getImageView(R.id.iv_image), item.getImageUrl());
                }
                break;
        }
    }

    /**
     * The sentence coloured by its result once read, its place in the group and its score.
     */
    private void bindSentence(RecyclerViewHolder holder, SpeechItem item) {
        // A row counts as read once it has result text; that HTML then replaces the plain
        // sentence.
        boolean read = !TextUtils.isEmpty(item.getResultContext());
        holder.getTextView(R.id.tv_content).setText(read ? Utils.fromHtml(item.getResultContext()) : sentence(item));
        // For example, pos 2 and total 5 show "2/5"; a total of 0 or less shows nothing.
        holder.getTextView(R.id.tv_pos).setText(item.getTotal() > 0 ? item.getPos() + "/" + item.getTotal() : "");
        TextView score = holder.getTextView(R.id.tv_score);
        score.setText(read ? item.getScore() + "分" : "");
        // The colour is set only when there is a score to show.
        if (read) {
            score.setTextColor(android.graphics.Color.parseColor(MySpeech.scoreColor(item.getScore())));
        }
    }

    private void bindSelected(RecyclerViewHolder holder, SpeechItem item) {
        // Read once at bind time and captured by the four listeners below, unlike the tip button,
        // which reads its position at tap time. A row that moves without being rebound reports its
        // old position.
        int position = holder.getAdapterPosition();
        // setText hides the view when there is no translation or when translations are switched
        // off.
        setText(holder.getTextView(R.id.tv_translate), mShowTranslate ? translation(item) : null);
        setText(holder.getTextView(R.id.tv_msg), item.isHideErrorTips() ? null : item.getMsg());
        holder.getImageView(R.id.iv_play_sysvoice).setImageResource(item.isPlaySysAudio() ? R.drawable.tch_spoken_playing : R.drawable.tch_spoken_not_play);
        ProgressBar progress = (ProgressBar) holder.getView(R.id.pb_evaluation);
        // INVISIBLE keeps the bar's space, so the row does not change height when an evaluation
        // starts.
        progress.setVisibility(item.isEvaluation() ? View.VISIBLE : View.INVISIBLE);
        progress.setMax(item.getEvaluationMaxProgress());
        progress.setProgress(item.getEvaluationProgress());
        // The animation runs only when the item's recording is playing and this row is the one
        // named by setSelectedPos.
        if (item.isPlayEvaluation() && position == mSelectedPos) {
            // The previous animation is released first, so only one runs at a time.
            releaseAnimation();
            mAnimation = new FrameAnimation(mContext, holder.getImageView(R.id.iv_my_record), R.drawable.sentence_sound_play_anmilist, true);
            mAnimation.restartAnimation();
        } else {
            // Otherwise the held animation is paused, not released, and the icon shows whether a
            // recording exists.
            stopAnimation();
            holder.getImageView(R.id.iv_my_record).setImageResource(TextUtils.isEmpty(item.getEvaluationPath())
                    ? R.drawable.tch_spoken_no_record : R.drawable.tch_spoken_record_default);
        }
        holder.getView(R.id.iv_play_sysvoice).setOnClickListener(v -> mListener.doSpeechClick(position));
        holder.getView(R.id.iv_speech).setOnClickListener(v -> mListener.doEvaluationClick(position));
        holder.getView(R.id.iv_my_record).setOnClickListener(v -> mListener.doPlayClick(position));
        holder.getView(R.id.tv_score).setOnClickListener(v -> mListener.doScoreClick(position));
    }

    /**
     * The sentence of a row, and its translation.
     */
    protected String sentence(SpeechItem item) {
        return item.getItem().getText();
    }

    protected String translation(SpeechItem item) {
        return item.getItem().getTranslate();
    }

    /**
     * Null or empty text hides the view; any other text is rendered as HTML.
     */
    private static void setText(TextView view, String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text == null ? null : Utils.fromHtml(text));
    }

    private void startVideo(RecyclerViewHolder holder, SpeechItem item) {
        // While videos are banned (prohibitVideo(true)), a tap on a cover does nothing and nothing
        // is counted.
        if (mProhibitVideo) return;
        // The previous video is paused before switching, so at most one video plays.
        pauseVideo();
        mVideoView = (VideoView) holder.getView(R.id.video_view);
        mVideoView.setVideoURI(Uri.parse(item.getVideoUrl()));
        mVideoView.start();
        // Counts every start, including a restart of the same video.
        mLookCount++;
    }

    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }

    public void setShowTranslate(boolean showTranslate) {
        mShowTranslate = showTranslate;
    }

    public void prohibitVideo(boolean prohibit) {
        mProhibitVideo = prohibit;
    }

    public void pauseVideo() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    public void releaseVideo() {
        if (mVideoView != null) {
            // After stopPlayback the view is dropped, so a later pauseVideo does nothing until a
            // new video starts.
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    /**
     * How many times a video was started.
     */
    public int lookCount() {
        return mLookCount;
    }

    public void stopAnimation() {
        if (mAnimation != null) {
            // Pausing keeps the animation; releaseAnimation frees it.
            mAnimation.pauseAnimation();
        }
    }

    public void releaseAnimation() {
        if (mAnimation != null) {
            mAnimation.release();
            mAnimation = null;
        }
    }
}
