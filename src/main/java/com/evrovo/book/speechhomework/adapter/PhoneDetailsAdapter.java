/*
 * Binds each phoneme as its symbol between slashes, coloured by MySpeech.scoreColor of its score,
 * with its video name beside it; every row uses one layout. A tap on a row reports the row's
 * position and child index 0 to the listener given at construction.
 */
package com.evrovo.book.speechhomework.adapter;

import android.content.Context;
import android.graphics.Color;

import com.evrovo.book.R;
import com.evrovo.book.speechhomework.bean.PhoneMeData;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.List;

/**
 * The phonemes of a word, each with its score and its teaching video; a tap on a row hands its
 * position on.
 */
public class PhoneDetailsAdapter extends MRecyclerAdapter<PhoneMeData> {

    private final OnBaseRecyclerViewChildClick mChildClick;

    public PhoneDetailsAdapter(Context context, List<PhoneMeData> list, OnBaseRecyclerViewChildClick childClick) {
        super(context, list);
        mChildClick = childClick;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.phone_details_item;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, PhoneMeData item) {
        // For example, the symbol "e" shows as /e/.
        holder.getTextView(R.id.tv_phone).setText("/" + item.getPhoneticSymbol() + "/");
        holder.getTextView(R.id.tv_phone).setTextColor(Color.parseColor(MySpeech.scoreColor(item.getScore())));
        holder.getTextView(R.id.tv_video_name).setText(item.getVideoName());
        // getAdapterPosition is read at tap time, so the reported position stays correct after
        // rows move; it is -1 if the row has been removed.
        holder.itemView.setOnClickListener(v -> mChildClick.childClick(holder.getAdapterPosition(), 0));
    }
}
