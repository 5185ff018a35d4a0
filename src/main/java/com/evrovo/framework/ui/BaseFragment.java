package com.evrovo.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;

/**
 * Base of the fragments, with lazy loading for pages of a ViewPager. The layout from
 * getContentViewLayoutID is inflated and handed to initViewsAndEvents. onFirstUserVisible runs
 * once the view is ready and the page has been made visible through setUserVisibleHint(true), or
 * at once when the fragment was added without any visibility hint. After that, onUserVisible and
 * onUserInvisible follow the visibility hint and, while the page is visible, resume and pause.
 * detoryViewAndThing runs in onDestroy. Subclasses create mPresenter themselves.
 */
public abstract class BaseFragment<P> extends Fragment implements View.OnClickListener, BaseView {

    protected P mPresenter;

    /**
     * The host activity, set in onAttach.
     */
    protected FragmentActivity mActivity;

    private View mRootView;

    private boolean isFirstResume = true;
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    private boolean isPrepared;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getContentViewLayoutID(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsAndEvents(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isFirstVisible && getUserVisibleHint()) {
            // Added without a visibility hint: counts as visible now.
            isFirstVisible = false;
            isPrepared = true;
        }
        initPrepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false;
            } else {
                onUserInvisible();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detoryViewAndThing();
    }

    /**
     * onFirstUserVisible needs both the view (onActivityCreated) and the first visible hint;
     * whichever comes second calls it.
     */
    private void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    protected abstract int getContentViewLayoutID();

    /**
     * Finds the views of rootView; runs before onFirstUserVisible.
     */
    protected abstract void initViewsAndEvents(View rootView);

    protected void onFirstUserVisible() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    /**
     * Releases what the fragment holds; called from onDestroy.
     */
    protected void detoryViewAndThing() {
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(String msg) {
        Utils.showToast(msg);
    }

    /**
     * The loading dialog belongs to the host screen; nothing shows when the host is not a
     * BaseActivity.
     */
    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String msg) {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity<?>) mActivity).showLoading(msg);
        }
    }

    public void hideLoading() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity<?>) mActivity).hideLoading();
        }
    }

    /**
     * findViewById on the fragment's view, typed by the caller.
     */
    public <T extends View> T $(int id) {
        return mRootView.findViewById(id);
    }

    public TextView getTextView(int id) {
        return $(id);
    }

    public ImageView getImageView(int id) {
        return $(id);
    }

    public MRecyclerView getMRecyclerView(int id) {
        return $(id);
    }
}
