package com.evrovo.framework.mvp;

import com.evrovo.framework.bean.HttpErrorItem;

import java.util.List;

/**
 * Callback from a model request to its caller: one item, a page of items, a plain message, or an
 * error.
 */
public interface BaseHttpModelListener<T> {

    void setItem(T item);

    /**
     * A list result; pages is the page count the server reports.
     */
    void setListData(List<T> list, int pages);

    void setMsg(String msg);

    void onError(HttpErrorItem errorItem);
}
