package com.evrovo.framework.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** TEMPORARY stand-in until issue 4's class lands. */
public class MRecyclerView extends RecyclerView {

    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
    }
}
