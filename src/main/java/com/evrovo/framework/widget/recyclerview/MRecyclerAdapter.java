package com.evrovo.framework.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.framework.adapter.RecyclerViewHolder;

import java.util.List;

/**
 * Base of the list adapters: a row per item of the list, inflated from getItemLayoutId and filled
 * by bindData.
 */
public abstract class MRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;

    protected List<T> mData;

    public MRecyclerAdapter(Context context, List<T> list) {
        mContext = context;
        mData = list;
    }

    /**
     * The layout of a row of this view type.
     */
    public abstract int getItemLayoutId(int viewType);

    /**
     * Fills the row at position with its item.
     */
    public abstract void bindData(RecyclerViewHolder holder, int position, T item);

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
