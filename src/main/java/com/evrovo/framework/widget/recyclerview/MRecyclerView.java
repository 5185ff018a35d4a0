package com.evrovo.framework.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list view: a RecyclerView that lists its rows top to bottom unless given another
 * layout manager, hidden while its rows load.
 */
public class MRecyclerView extends RecyclerView {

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

    /**
     * A message shown in place of the rows, such as why they failed to load.
     */
    public static class Tips {

        private String tipsText;

        public Tips setTipsText(String tipsText) {
            this.tipsText = tipsText;
            return this;
        }
    }

    public Tips getErrorTip() {
        return new Tips();
    }

    /**
     * Hides the rows and tells the tip.
     */
    public void showTips(Tips tips) {
        setVisibility(INVISIBLE);
        Toast.makeText(getContext(), tips.tipsText, Toast.LENGTH_SHORT).show();
    }
}
