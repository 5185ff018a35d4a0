package com.evrovo.framework.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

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
}
