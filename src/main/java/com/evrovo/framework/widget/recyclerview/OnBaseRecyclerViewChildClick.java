package com.evrovo.framework.widget.recyclerview;

/**
 * A tap on a part of a list row; clickId tells which part, as the row's adapter numbers them.
 */
public interface OnBaseRecyclerViewChildClick {

    void childClick(int position, int clickId);
}
