package com.evrovo.yyb.clazz.student.minegames.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.yyb.R;

import java.util.List;

/**
 * The sentences of a mine clearing. Every row shows its sentence (coloured by its last result),
 * its score and whether it is cleared: at 70 or more for mine type 2, at 80 or more otherwise, or
 * all once the whole clearing was done. The active row (type 1) also has the buttons of the
 * sentence's audio, the recording and its replay. When a new result clears the active row, a
 * short animation plays, and its end is reported to the screen.
 */
public class SpokeMineSpeechAdapter extends MRecyclerAdapter<SpeechItem> {

    /**
     * Taps on a row's score and buttons, with the row's position; a tap on the text; the end of a
     * clearing's animation.
     */
    public interface OnSpeechListener {
        void doScoreClick(int selectPosition);

        void doSpeechClick(int selectPosition);

        void doEvaluationClick(int selectPosition);

        void doPlayClick(int selectPosition);

        void onClick();

        void onAnimationFinish(int position);
    }

    private static final long CLEAR_ANIMATION_MS = 600;

    private final boolean mIsMineComplete;
    private final AudioPlayer mAudioPlayer;
    private final int mMineType;
    private final OnSpeechListener mListener;
    private int mSelectedPos = -1;
    /**
     * The result whose clearing was last animated, so that each result is animated once.
     */
    private Object mAnimatedResult;
    private ObjectAnimator mAnimator;

    public SpokeMineSpeechAdapter(Context context, List<SpeechItem> list, boolean isMineComplete, AudioPlayer audioPlayer,
                                  int mineType, OnSpeechListener listener) {
        super(context, list);
        mIsMineComplete = isMineComplete;
        mAudioPlayer = audioPlayer;
        mMineType = mineType;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_spoke_mine;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, SpeechItem item) {
        boolean cleared = mIsMineComplete || item.getScore() >= (mMineType == 2 ? 70 : 80);
        TextView text = holder.getTextView(R.id.tv_text);
        text.setText(TextUtils.isEmpty(item.getResultContext()) ? item.getItem().getText() : Utils.fromHtml(item.getResultContext()));
        text.setOnClickListener(v -> mListener.onClick());
        TextView score = holder.getTextView(R.id.tv_score);
        score.setText(TextUtils.isEmpty(item.getEvaluationPath()) ? "" : item.getScore() + "分");
        score.setTextColor(Color.parseColor(MySpeech.scoreColor(item.getScore())));
        score.setOnClickListener(v -> mListener.doScoreClick(holder.getAdapterPosition()));
        holder.getTextView(R.id.tv_state).setText(cleared ? "已排雷" : "待排雷");
        boolean active = item.getItemViewType() == 1;
        holder.itemView.findViewById(R.id.ll_buttons).setVisibility(active ? View.VISIBLE : View.GONE);
        if (!active) {
            return;
        }
        holder.getImageView(R.id.iv_sys).setImageResource(item.isPlaySysAudio() && mAudioPlayer.isPlaying()
                ? R.drawable.icon_pause : R.drawable.icon_play);
        holder.getImageView(R.id.iv_record).setImageResource(item.isEvaluation() ? R.drawable.icon_microphone_on : R.drawable.icon_microphone);
        holder.getImageView(R.id.iv_play).setImageResource(item.isPlayEvaluation() ? R.drawable.icon_pause : R.drawable.replay_orange_icon);
        holder.getImageView(R.id.iv_sys).setOnClickListener(v -> mListener.doSpeechClick(holder.getAdapterPosition()));
        holder.getImageView(R.id.iv_record).setOnClickListener(v -> mListener.doEvaluationClick(holder.getAdapterPosition()));
        holder.getImageView(R.id.iv_play).setOnClickListener(v -> mListener.doPlayClick(holder.getAdapterPosition()));
        if (cleared && item.getSpeechResult() != null && item.getSpeechResult() != mAnimatedResult && !item.isEvaluation()) {
            mAnimatedResult = item.getSpeechResult();
            mAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.getTextView(R.id.tv_state),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 2f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f, 1f));
            mAnimator.setDuration(CLEAR_ANIMATION_MS);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mListener.onAnimationFinish(position);
                }
            });
            mAnimator.start();
        }
    }

    /**
     * Stops the clearing's animation, without reporting its end.
     */
    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }
}
