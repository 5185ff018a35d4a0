package com.evrovo.activities.dubbing.adapter;

import android.content.Context;

import com.evrovo.activities.R;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.List;

/**
 * Rows of the words to strengthen: each weak word with its score and a "专项强化" button, whose tap
 * goes to the child-click listener with the row's position and click id 0.
 */
public class NewVideoProfessionalStrengthenAdapter extends MRecyclerAdapter<SpeechDetails> {

    private final OnBaseRecyclerViewChildClick mChildClick;

    public NewVideoProfessionalStrengthenAdapter(Context context, List<SpeechDetails> list, OnBaseRecyclerViewChildClick childClick) {
        super(context, list);
        mChildClick = childClick;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_professional_strengthen;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, SpeechDetails item) {
        holder.getTextView(R.id.tv_content).setText(item.getContent());
        holder.getTextView(R.id.tv_score).setText(item.getScore() + "分");
        holder.getTextView(R.id.tv_strengthen).setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 0));
    }
}
