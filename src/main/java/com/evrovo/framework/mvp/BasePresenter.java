package com.evrovo.framework.mvp;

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
}
