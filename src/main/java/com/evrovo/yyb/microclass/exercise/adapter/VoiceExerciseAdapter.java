/*
 * Binds VoiceItem rows in two layouts chosen by each item's own view type: type 1 gets the control
 * layout and any other type the sentence layout. State such as playing flags, recording progress
 * and the result is kept in the items, so rebinding a row redraws it from that state. Every click
 * listener reads holder.getAdapterPosition() at tap time rather than the bound position. This
 * keeps a tap reporting the right row after rows are inserted or moved, such as the control row
 * following another sentence.
 */
package com.evrovo.yyb.microclass.exercise.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.yyb.R;
import com.evrovo.yyb.microclass.exercise.bean.VoiceItem;

import java.util.List;

/**
 * The read-aloud exercise's rows: a sentence (type 0) with its translation and score, and the
 * control row (type 1) under the selected sentence, with the buttons of the sentence's audio, the
 * recording and its replay, and the recording's time left.
 */
public class VoiceExerciseAdapter extends MRecyclerAdapter<VoiceItem> {

    /**
     * Taps on a sentence's score (with the sentence's position) and on the control row's buttons
     * (with the control row's position).
     */
    public interface OnSpeechListener {
        /**
         * The position is that of the sentence row whose score was tapped.
         */
        void doScoreClick(int position);

        /**
         * Tap on the sentence's own audio button in the control row.
         */
        void doSpeechClick(int position);

        /**
         * Tap on the record button in the control row.
         */
        void doEvaluationClick(int position);

        /**
         * Tap on the replay button of the learner's recording.
         */
        void doPlayClick(int position);
    }

    private final boolean mIsShowTranslate;
    /**
     * Reciting: a sentence's text shows only once it is read.
     */
    private final boolean mIsRecite;
    private final OnSpeechListener mListener;

    public VoiceExerciseAdapter(Context context, List<VoiceItem> list, boolean isShowTranslate, boolean isRecite,
                                OnSpeechListener listener) {
        super(context, list);
        mIsShowTranslate = isShowTranslate;
        mIsRecite = isRecite;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is taken from the item, not from the position, so the control row may sit at
        // any index.
        return mData.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Example: viewType 0, or any value other than 1, gets the sentence layout.
        return viewType == 1 ? R.layout.item_voice_exercise_control : R.layout.item_voice_exercise;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, VoiceItem item) {
        // Control rows return early and never reach the sentence binding below.
        if (item.getItemViewType() == 1) {
            // Shows pause while the sentence audio plays and play otherwise; iv_play shows the
            // same for the recording.
            holder.getImageView(R.id.iv_speech).setImageResource(item.isPlayAudio() ? R.drawable.icon_pause : R.drawable.icon_play);
            holder.getImageView(R.id.iv_play).setImageResource(item.isPlayEvaluation() ? R.drawable.icon_pause : R.drawable.replay_orange_icon);
            CircleProgressView progress = holder.itemView.findViewById(R.id.cpv_evaluation);
            progress.setMaxProgress(item.getEvaluationMaxProgress());
            // Progress is 0 whenever the item is not recording, so a recycled view shows an empty
            // ring instead of an earlier value.
            progress.setProgress(item.isEvaluation() ? item.getEvaluationProgress() : 0);
            // Each bind sets new listeners, replacing those of whatever item the recycled view
            // showed before.
            holder.getImageView(R.id.iv_speech).setOnClickListener(v -> mListener.doSpeechClick(holder.getAdapterPosition()));
            holder.getImageView(R.id.iv_evaluation).setOnClickListener(v -> mListener.doEvaluationClick(holder.getAdapterPosition()));
            holder.getImageView(R.id.iv_play).setOnClickListener(v -> mListener.doPlayClick(holder.getAdapterPosition()));
            return;
        }
        // A sentence counts as read once it has an evaluation result; this decides both its text
        // and its score.
        boolean read = item.getEvaluationResult() != null;
        // The expanded sentence gets question_page_bg and all others white, marking the one the
        // control row belongs to.
        holder.itemView.setBackgroundResource(item.isExpansion() ? R.color.question_page_bg : R.color.white);
        // Three cases: a read sentence shows its score-coloured HTML, an unread one in recite mode
        // shows "", and any other unread one shows its plain text.
        holder.getTextView(R.id.tv_text).setText(read ? Utils.fromHtml(item.getContextSpannable())
                : mIsRecite ? "" : item.getItem().getText());
        TextView translate = holder.getTextView(R.id.tv_translate);
        // The translation text is set even when it is hidden.
        translate.setVisibility(mIsShowTranslate ? View.VISIBLE : View.GONE);
        translate.setText(item.getItem().getTranslate());
        TextView score = holder.getTextView(R.id.tv_score);
        // Example: a score of 85 shows "85分"; an unread sentence shows nothing.
        score.setText(read ? item.getEvaluationSocre() + "分" : "");
        score.setOnClickListener(v -> mListener.doScoreClick(holder.getAdapterPosition()));
    }
}
