/*
 * Binds each line of a two-role dialogue to one row layout, whatever its view type, and sends
 * every tap to a single click listener. Each row takes its state from its DialogueListItem:
 * whether it is the learner's line, whether it is being recorded or played, how far either has
 * got, and the evaluation result that colours the text and shows the score. The adapter itself
 * keeps only the marked line, which shows one row fully and dims the rest, and a submit flag that
 * it stores for its callers. Moving the mark redraws every row.
 */
package com.evrovo.book.newspeechassessment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.manmachine.DialogueListItem;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.List;

/**
 * The lines of a two-role dialogue: the partner's lines (view type 0) and the learner's (view type
 * 1), the current line marked. A row tells its listener of a tap on its play button (click id 0),
 * on its score (1) or on the row (2).
 */
public class NewSpeechDialogueAdapter extends RecyclerView.Adapter<NewSpeechDialogueAdapter.ViewHolder> {

    public static final int CLICK_PLAY = 0;
    public static final int CLICK_RESULT = 1;
    public static final int CLICK_ITEM = 2;

    private final Context mContext;
    private final List<DialogueListItem> mList;
    private final OnBaseRecyclerViewChildClick mListener;
    /**
     * The line under way; -1 before the dialogue starts.
     */
    private int mCurrentPosition = -1;
    /**
     * The dialogue is done; rows then replay the learner's recordings.
     */
    private boolean mSubmit;

    public NewSpeechDialogueAdapter(Context context, List<DialogueListItem> list, OnBaseRecyclerViewChildClick listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * The row at position, or null outside the list.
     */
    public DialogueListItem getItem(int position) {
        // Checks bounds, so callers may pass -1 (no line yet) or a position past the end and get
        // null rather than an exception.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public List<DialogueListItem> getListData() {
        return mList;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Moves the mark to position.
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        // Refreshes the whole list because two rows change their alpha, the one that held the mark
        // and the one that now holds it.
        notifyDataSetChanged();
    }

    public boolean isSubmit() {
        return mSubmit;
    }

    public void setSubmit(boolean submit) {
        mSubmit = submit;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both view types use the same layout in onCreateViewHolder. The type matters only in
        // onBindViewHolder, where 1 marks the learner's line.
        return mList.get(position).getItemViewType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newspeech_dialogue, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DialogueListItem item = mList.get(position);
        SpeechEvaluationDetailItem line = item.getSpeechItem();
        boolean learner = item.getItemViewType() == 1;
        // The learner's role gets the suffix （我）, so a role named A is shown as A（我）.
        holder.role.setText(learner ? line.getReadPeople() + "（我）" : line.getReadPeople());
        holder.itemView.setBackgroundResource(learner ? R.color.dialogue_learner_bg : R.color.dialogue_partner_bg);
        // Every row except the marked one is dimmed to 0.6. While the mark is -1, all rows are
        // dimmed.
        holder.itemView.setAlpha(position == mCurrentPosition ? 1f : 0.6f);
        // Shows plain text until the line has a result. After that, MySpeech.createColorText
        // builds HTML from the text and the result, and Html.fromHtml renders it.
        holder.text.setText(item.getSpeechResult() == null ? line.getText()
                : Html.fromHtml(MySpeech.createColorText(mContext, line.getText(), item.getSpeechResult())));
        holder.translate.setText(line.getTranslate());
        // Recording comes before playback for both the icon and the bar. While the line is being
        // recorded, the bar shows recording progress against the recording maximum; otherwise it
        // shows playback progress against the playback maximum.
        holder.play.setImageResource(item.isSpeeching() ? R.drawable.newspeech_voice
                : item.isPlaying() ? R.drawable.newspeech_play : R.drawable.newspeech_stop);
        holder.progress.setMax(item.isSpeeching() ? item.getSpeechMaxProgress() : item.getPlayMaxProgress());
        holder.progress.setProgress(item.isSpeeching() ? item.getSpeechProgress() : item.getPlayProgress());
        // The score label is hidden until the line has a result, so the score text set below is
        // seen only on evaluated lines.
        holder.score.setVisibility(item.getSpeechResult() == null ? View.GONE : View.VISIBLE);
        holder.score.setText(item.getScore() + "分");
        // The position is read with getAdapterPosition when the tap happens, not taken from
        // binding time, so a row that has moved reports where it is now. During a layout change
        // this can be RecyclerView.NO_POSITION.
        holder.play.setOnClickListener(v -> mListener.childClick(holder.getAdapterPosition(), CLICK_PLAY));
        holder.score.setOnClickListener(v -> mListener.childClick(holder.getAdapterPosition(), CLICK_RESULT));
        holder.itemView.setOnClickListener(v -> mListener.childClick(holder.getAdapterPosition(), CLICK_ITEM));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView role;
        final TextView text;
        final TextView translate;
        final ImageView play;
        final ProgressBar progress;
        final TextView score;

        ViewHolder(View itemView) {
            super(itemView);
            role = itemView.findViewById(R.id.tv_role);
            text = itemView.findViewById(R.id.tv_text);
            translate = itemView.findViewById(R.id.tv_translate);
            play = itemView.findViewById(R.id.iv_play);
            progress = itemView.findViewById(R.id.pb_progress);
            score = itemView.findViewById(R.id.tv_score);
        }
    }
}
