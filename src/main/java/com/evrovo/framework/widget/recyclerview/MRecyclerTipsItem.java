package com.evrovo.framework.widget.recyclerview;

/**
 * A note that an MRecyclerView shows in place of its rows, such as "暂无数据"; a tap on it goes
 * to OnMRecyclerViewListener.tipsClick.
 */
public class MRecyclerTipsItem {

    private final String msg;

    public MRecyclerTipsItem(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
