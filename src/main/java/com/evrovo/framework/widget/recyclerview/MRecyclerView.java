package com.evrovo.framework.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list view: a RecyclerView that lists its rows top to bottom unless given another
 * layout manager, hidden while its rows load; without rows it shows a note instead.
 */
public class MRecyclerView extends RecyclerView {

    private OnMRecyclerViewListener mListener;

    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Hides the list while its rows load; setting the adapter shows it.
     */
    public void showLoading() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        setVisibility(VISIBLE);
    }

    public void setRecyclerViewListener(OnMRecyclerViewListener listener) {
        mListener = listener;
    }

    /**
     * Ends the loading: the list shows again.
     */
    public void refreshComplete() {
        setVisibility(VISIBLE);
    }

    /**
     * Shows the note "暂无数据" in place of the rows.
     */
    public void showEmpty() {
        MRecyclerTipsItem item = new MRecyclerTipsItem("暂无数据");
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, 48, 0, 48);
                view.setText(item.getMsg());
                view.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.tipsClick(item);
                    }
                });
                return new ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
    }
}
