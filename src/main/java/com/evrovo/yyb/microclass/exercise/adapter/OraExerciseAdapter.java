package com.evrovo.yyb.microclass.exercise.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;
import com.evrovo.yyb.R;
import com.evrovo.yyb.microclass.exercise.bean.OraItem;

import java.util.List;

/**
 * The spoken dialogue exercise's rows: a partner's line (type 0) with its audio's state, the
 * learner's line (type 1) with the learner's photo and score, and a result line (type 2) with its
 * score and the buttons of its audio and of the learner's recording. Taps on the score, the audio
 * and the recording go to the child click as 0, 1 and 2.
 */
public class OraExerciseAdapter extends MRecyclerAdapter<OraItem> {

    private final OnBaseRecyclerViewChildClick mChildClick;

    public OraExerciseAdapter(Context context, List<OraItem> list, OnBaseRecyclerViewChildClick childClick) {
        super(context, list);
        mChildClick = childClick;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_ora_exercise;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, OraItem item) {
        int type = item.getItemViewType();
        ImageView head = holder.getImageView(R.id.iv_head);
        head.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        if (type != 0) {
            ImageLoaderUtil.getUserBitmap(mContext, head, item.getImageUrl());
        }
        holder.getTextView(R.id.tv_text).setText(item.getContextSpannable() == null ? item.getItem().getText()
                : Utils.fromHtml(item.getContextSpannable()));
        TextView score = holder.getTextView(R.id.tv_score);
        score.setText(item.getEvaluationResult() == null ? "" : item.getEvaluationSocre() + "分");
        ImageView audio = holder.getImageView(R.id.iv_audio);
        audio.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        audio.setImageResource(item.isPlayAudio() ? R.drawable.icon_pause : R.drawable.icon_play);
        ImageView record = holder.getImageView(R.id.iv_record);
        record.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        record.setImageResource(item.isPlayEvaluation() ? R.drawable.icon_pause : R.drawable.replay_orange_icon);
        score.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 0));
        audio.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 1));
        record.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 2));
    }
}
