package com.evrovo.book.knowledge.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;

import java.util.List;

/**
 * Rows of the answer repeater: each answer sentence, coloured by its scores and with its score once
 * read. The selected row (view type 1) also holds the buttons to hear the sentence, record it and
 * hear the recording, and the recording's progress bar; their taps go to the OnSpeechListener.
 */
public class AnswerFollowReadAdapter extends MRecyclerAdapter<SpeechItem> {

    /**
     * Taps on the selected row's buttons, with the row's position.
     */
    public interface OnSpeechListener {
        /**
         * Plays or pauses the sentence's own audio.
         */
        void doSpeechClick(int item);

        /**
         * Starts or stops recording the sentence.
         */
        void doEvaluationClick(int item);

        /**
         * Plays the learner's recording of the sentence.
         */
        void doPlayClick(int item);
    }

    private final OnSpeechListener mOnSpeechListener;
    private int mSelectedPos;
    /**
     * The selected row's recording button and progress bar, as last bound.
     */
    private ImageView mIvRecord;
    private SeekBar mSeekBar;

    public AnswerFollowReadAdapter(Context context, List<SpeechItem> list, OnSpeechListener onSpeechListener) {
        super(context, list);
        mOnSpeechListener = onSpeechListener;
    }

    /**
     * The item's own view type: 1 for the selected row.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 1 ? R.layout.answer_follow_read_item_select : R.layout.answer_follow_read_item;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, SpeechItem item) {
        holder.getTextView(R.id.tv_content).setText(TextUtils.isEmpty(item.getResultContext())
                ? item.getQuestionOptionItem().getContent() : Utils.fromHtml(item.getResultContext()));
        holder.getTextView(R.id.tv_score).setText(item.getSpeechResult() == null ? "" : item.getScore() + "分");
        if (item.getItemViewType() != 1) {
            return;
        }
        holder.getTextView(R.id.tv_time).setText(item.getReadTime() + "s");
        ImageView play = holder.getImageView(R.id.iv_play);
        play.setImageResource(item.isPlaySysAudio() ? R.drawable.icon_yellow_pause : R.drawable.tch_spoken_not_play);
        play.setOnClickListener(v -> mOnSpeechListener.doSpeechClick(holder.getAdapterPosition()));
        holder.getImageView(R.id.iv_speech).setOnClickListener(v -> mOnSpeechListener.doEvaluationClick(holder.getAdapterPosition()));
        ImageView record = holder.getImageView(R.id.iv_record);
        // While the recording plays, its frame animation stays on the button.
        if (!item.isPlayEvaluation()) {
            record.setImageResource(R.drawable.replay_yellow_icon);
        }
        record.setOnClickListener(v -> mOnSpeechListener.doPlayClick(holder.getAdapterPosition()));
        SeekBar seekBar = holder.itemView.findViewById(R.id.seekbar);
        seekBar.setVisibility(item.isEvaluation() ? View.VISIBLE : View.INVISIBLE);
        if (position == mSelectedPos) {
            mIvRecord = record;
            mSeekBar = seekBar;
        }
    }

    /**
     * The position of the selected row, whose buttons getIvRecord and getSeekBar give.
     */
    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }

    public ImageView getIvRecord() {
        return mIvRecord;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }
}
