package com.evrovo.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;

/**
 * Base of the dialogs, with the visibility hooks of BaseFragment. Callers show a dialog with
 * showDialog and then set its fields; the transaction runs after that, so onFirstUserVisible,
 * called once the view is ready, is the place to read them. The window takes
 * getDialogAnim and isCancelable when the dialog is created, and setDialogWidth once it is shown.
 */
public abstract class BaseDialogFragment<P> extends DialogFragment implements View.OnClickListener, BaseView {

    protected P mPresenter;

    /**
     * The host activity, set in onAttach.
     */
    protected FragmentActivity mActivity;

    private View mRootView;

    private boolean isFirstResume = true;

    /**
     * Shows dialog on activity, which must be a FragmentActivity; the tag is the dialog's simple
     * class name.
     */
    public void showDialog(Activity activity, DialogFragment dialog) {
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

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
        setCancelable(isCancelable());
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(getDialogAnim());
        }
        onFirstUserVisible();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogWidth();
    }

    /**
     * A dialog is seen while it is shown, so it turns visible again on each resume after the
     * first and invisible on each pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        onUserVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        onUserInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detoryViewAndThing();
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
     * Releases what the dialog holds; called from onDestroy.
     */
    protected void detoryViewAndThing() {
    }

    /**
     * Window animation style of the dialog; 0 keeps the default.
     */
    public int getDialogAnim() {
        return 0;
    }

    /**
     * Sizes the dialog window; called each time the dialog starts.
     */
    public void setDialogWidth() {
    }

    /**
     * Makes the dialog window background transparent, so only the layout shows.
     */
    public void setBackgroundTranslucent() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void closeDialog() {
        dismiss();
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
     * findViewById on the dialog's view, typed by the caller.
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

    public LinearLayout getLinearLayout(int id) {
        return $(id);
    }

    public Button getButton(int id) {
        return $(id);
    }

    public MRecyclerView getMRecyclerView(int id) {
        return $(id);
    }
}
