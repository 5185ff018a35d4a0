package com.evrovo.framework.widget.recyclerview;

/**
 * Hears an MRecyclerView: a pull to refresh, a tap on its note, a scroll to its end for more.
 */
public interface OnMRecyclerViewListener {

    void onRefresh();

    void tipsClick(MRecyclerTipsItem item);

    void onLoadMore();
}
