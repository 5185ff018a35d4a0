package com.evrovo.framework.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/** TEMPORARY stand-in until issue 4's class lands. */
public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
