package com.evrovo.framework.mvp;

import com.evrovo.framework.bean.HttpErrorItem;

import java.util.List;

/**
 * Base of the presenters: holds the model that does the requests and the view that shows the
 * results. Subclasses set both in their constructor through setVM.
 */
public abstract class BasePresenter<M, V> {

    protected M mModel;

    protected V mView;

    protected void setVM(M model, V view) {
        mModel = model;
        mView = view;
    }

    /**
     * Hands a model's answer on to the screen's listener: an item or a list to setSuccess (a
     * list with its page count as the code), an error to setError.
     */
    protected static <T> BaseHttpModelListener<T> toView(BaseHttpViewListener<T> listener) {
        return new BaseHttpModelListener<T>() {
            @Override
            public void setItem(T item) {
                listener.setSuccess(item, null, 0);
            }

            @Override
            public void setListData(List<T> list, int pages) {
                listener.setSuccess(null, list, pages);
            }

            @Override
            public void setMsg(String msg) {
            }

            @Override
            public void onError(HttpErrorItem errorItem) {
                listener.setError(errorItem);
            }
        };
    }
}
