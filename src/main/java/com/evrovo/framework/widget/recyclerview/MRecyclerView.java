package com.evrovo.framework.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list view: a RecyclerView that lists its rows top to bottom unless given another
 * layout manager, hidden while its rows load. A tip (such as why the rows could not be loaded)
 * is drawn in the middle until an adapter is set; showEmpty shows a note row instead, whose tap
 * goes to the listener.
 */
public class MRecyclerView extends RecyclerView {

    /**
     * A text shown in place of the rows.
     */
    public static class Tips {
        private String mTipsText;

        public Tips setTipsText(String tipsText) {
            mTipsText = tipsText;
            return this;
        }
    }

    private final Tips mErrorTip = new Tips();
    private Tips mShownTips;
    private final Paint mTipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    public Tips getErrorTip() {
        return mErrorTip;
    }

    public void showTips(Tips tips) {
        mShownTips = tips;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShownTips != null && mShownTips.mTipsText != null) {
            mTipsPaint.setColor(Color.DKGRAY);
            mTipsPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            mTipsPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mShownTips.mTipsText, getWidth() / 2f, getHeight() / 2f, mTipsPaint);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mShownTips = null;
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
