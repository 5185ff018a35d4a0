/*
 * Shows a dubbing work's sentences as rows, and each row nests its own list of weak words. The
 * constructor builds one strengthen adapter per row up front, so bindData only attaches the row's
 * prepared adapter. Taps on a row's buttons and on its words all reach the one child-click
 * listener.
 */
package com.evrovo.activities.dubbing.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a dubbing work's report: each sentence coloured by its words' scores, its score, buttons
 * to hear the original (click id -1) and the recording (-2), and its words below 60 to strengthen
 * (click id: the word's index in that row's strengthen adapter).
 */
public class NewDubbingReportDetailsAdapter extends MRecyclerAdapter<VideoDubbingItem> {

    /**
     * Gets every tap: a row with -1 or -2 from this adapter, and a row with a word index from the
     * nested adapters.
     */
    private final OnBaseRecyclerViewChildClick mChildClick;
    /**
     * Each row's strengthen adapter, by row.
     */
    private final List<NewVideoProfessionalStrengthenAdapter> mStrengthenAdapters = new ArrayList<>();

    public NewDubbingReportDetailsAdapter(Context context, List<VideoDubbingItem> list, OnBaseRecyclerViewChildClick childClick) {
        super(context, list);
        mChildClick = childClick;
        // Index i is the row's position, which bindData relies on when it looks up
        // mStrengthenAdapters.get(position). The rows must stay as given for the two to line up.
        for (int i = 0; i < list.size(); i++) {
            final int row = i;
            List<SpeechDetails> weak = new ArrayList<>();
            // A row with no result or no details gets an empty word list, so every row still has
            // an adapter.
            if (list.get(i).getMyResult() != null && list.get(i).getMyResult().getDetails() != null) {
                for (SpeechDetails details : list.get(i).getMyResult().getDetails()) {
                    // Scores below 60 count as weak; a score of exactly 60 does not.
                    if (details.getScore() < 60) {
                        weak.add(details);
                    }
                }
            }
            // The nested adapter's own click id is dropped and replaced by the row, so the
            // listener receives (row, word index).
            mStrengthenAdapters.add(new NewVideoProfessionalStrengthenAdapter(context, weak, (position, clickId) -> childClick.childClick(row, position)));
        }
    }

    public List<NewVideoProfessionalStrengthenAdapter> getStrengthenAdapterList() {
        return mStrengthenAdapters;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_dubbing_report_details;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, VideoDubbingItem item) {
        String text = item.getItem().getText();
        // With no result, the plain text is shown. Otherwise the words are coloured by their
        // scores and shown as HTML.
        holder.getTextView(R.id.tv_content).setText(item.getMyResult() == null ? text : Utils.fromHtml(MySpeech.createColorText(mContext, text, item.getMyResult())));
        holder.getTextView(R.id.tv_score).setText(item.getScore() + "分");
        holder.getImageView(R.id.iv_play_sys).setImageResource(item.isPlaySysAudio() ? R.drawable.tch_spoken_playing : R.drawable.tch_spoken_not_play);
        holder.getImageView(R.id.iv_play_record).setImageResource(item.isPlayEvaluation() ? R.drawable.tch_spoken_playing : R.drawable.tch_spoken_record_default);
        // The position is read at tap time rather than taken from bind, so a row that has moved
        // reports where it is now.
        holder.getImageView(R.id.iv_play_sys).setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), -1));
        holder.getImageView(R.id.iv_play_record).setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), -2));
        ((RecyclerView) holder.itemView.findViewById(R.id.recy)).setAdapter(mStrengthenAdapters.get(position));
    }
}
