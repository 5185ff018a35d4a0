package com.evrovo.framework.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.framework.adapter.RecyclerViewHolder;

import java.util.List;

/**
 * Base of the list adapters: a row per item of the list, inflated from getItemLayoutId and filled
 * by bindData. A tap on a row goes to the OnItemClickListener, if one is set.
 */
public abstract class MRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;

    protected List<T> mData;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Hears taps on whole rows.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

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
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, holder.getAdapterPosition()));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The item at position, or null when there is none.
     */
    public T getItem(int position) {
        return position >= 0 && position < getItemCount() ? mData.get(position) : null;
    }

    /**
     * No rows when the adapter was given no list.
     */
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<T> getListData() {
        return mData;
    }

    /**
     * Appends item as the last row.
     */
    public void add(T item) {
        add(mData.size(), item);
    }

    /**
     * Inserts item as the row at position.
     */
    public void add(int position, T item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Puts item in place of the row at position.
     */
    public void update(int position, T item) {
        mData.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Removes the row at position.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }
}
