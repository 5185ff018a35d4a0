/*
 * Binds a list in which an open sentence row is followed by its panel row, both VideoDubbingItem,
 * choosing each row's layout from its itemViewType. Clicks are not handled here. Each button calls
 * the shared OnBaseRecyclerViewChildClick with the row's current adapter position and a code, and
 * the caller decides what happens. add and delete insert or remove a single row and notify only
 * that position. The translation and contest flags are read only while binding, so rows already on
 * screen change only when they are bound again.
 */
package com.evrovo.activities.dubbingshow.entryactivity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.List;

/**
 * The sentences of a video dubbing (view type 0) and the panel under the open one (view type 1).
 * A sentence row shows the sentence, coloured by its evaluation once recorded, its translation
 * when asked for, and its score, which opens the evaluation (child click 4). The panel plays the
 * original (0), records (1) and plays the recording (2), each with its progress.
 */
public class VideoDubbingAdapter extends MRecyclerAdapter<VideoDubbingItem> {

    private final OnBaseRecyclerViewChildClick mChildClick;
    private boolean mShowTranslate;
    /**
     * False for homework opened outside a contest: a recorded sentence shows that it is done
     * rather than its score.
     */
    private boolean mFromActivity;

    public VideoDubbingAdapter(Context context, List<VideoDubbingItem> list, OnBaseRecyclerViewChildClick childClick) {
        super(context, list);
        mChildClick = childClick;
    }

    public void setShowTranslate(boolean showTranslate) {
        mShowTranslate = showTranslate;
    }

    public void setFromActivity(boolean fromActivity) {
        mFromActivity = fromActivity;
    }

    /**
     * position may equal the list size, which appends the row; a position outside 0..size makes
     * List.add throw IndexOutOfBoundsException.
     */
    public void add(int position, VideoDubbingItem item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Notifies only the removed slot, so the rows below keep their views and move up by one.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Any view type other than 0, not just 1, gets the panel layout.
        return viewType == 0 ? R.layout.item_video_dubbing_sentence : R.layout.item_video_dubbing_panel;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, VideoDubbingItem item) {
        if (item.getItemViewType() == 0) {
            TextView text = holder.getTextView(R.id.tv_sentence);
            // Before an evaluation, contextSpannable is empty and the plain text shows; after one,
            // the HTML with coloured words replaces it.
            text.setText(TextUtils.isEmpty(item.getContextSpannable()) ? item.getItem().getText() : Utils.fromHtml(item.getContextSpannable()));
            // 0xFFF1F8E9 has alpha FF and so is opaque; 0 is fully transparent, so a closed row
            // shows whatever lies behind it.
            holder.itemView.setBackgroundColor(item.isExpansion() ? 0xFFF1F8E9 : 0);
            TextView translate = holder.getTextView(R.id.tv_translate);
            translate.setText(item.getItem().getTranslate());
            translate.setVisibility(mShowTranslate ? View.VISIBLE : View.GONE);
            TextView score = holder.getTextView(R.id.tv_score);
            score.setVisibility(TextUtils.isEmpty(item.getEvaluationPath()) ? View.GONE : View.VISIBLE);
            // Outside a contest the label reads as done instead of giving a number, even though
            // the score is set.
            score.setText(mFromActivity ? item.getScore() + "分" : "已完成");
            // The position is read when the click happens, not when the row is bound, so the
            // position passed to the caller stays right after rows above are inserted or removed.
            score.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 4));
            // The return keeps the panel's views, below, from being looked up for a sentence row.
            return;
        }
        TextView play = holder.getTextView(R.id.tv_play_sys);
        // The label shows pause only while the item's flag is set; the caller must update the item
        // and bind the row again for it to flip.
        play.setText(item.isPlaySysAudio() ? "暂停" : "原音");
        play.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 0));
        TextView record = holder.getTextView(R.id.tv_record);
        record.setText(item.isEvaluation() ? "录音中" : "录音");
        record.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 1));
        TextView mine = holder.getTextView(R.id.tv_play_record);
        mine.setText(item.isPlayEvaluation() ? "暂停" : "我的");
        mine.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 2));
        setProgress(holder.itemView.findViewById(R.id.pb_play_sys), item.getPlaySysProgress(), item.getPlaySysMaxProgress());
        setProgress(holder.itemView.findViewById(R.id.pb_record), item.getEvaluationProgress(), item.getEvaluationMaxProgress());
        setProgress(holder.itemView.findViewById(R.id.pb_play_record), item.getPlayEvaluationProgress(), item.getPlayEvaluationMaxProgress());
        // A null msg leaves the note empty.
        holder.getTextView(R.id.tv_msg).setText(item.getMsg());
    }

    private static void setProgress(ProgressBar bar, int progress, int max) {
        // The max is set before the progress so the progress is clamped against the new max. For
        // example, with an old max of 100, setting progress 3000 first would clamp it to 100, and
        // setMax(5000) would then show 2%. In this order the same values show 60%.
        bar.setMax(max);
        bar.setProgress(progress);
    }
}
