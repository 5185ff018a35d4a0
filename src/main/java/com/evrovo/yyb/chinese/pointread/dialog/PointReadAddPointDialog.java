/*
 * Shows an earned-points dialog. showDialog stores the point count and name in the fragment
 * arguments and keeps the listener in a field, and initViewsAndEvents renders them. Every
 * dismissal, by the OK button or otherwise, reaches onDismiss, which tells the listener at most
 * once.
 */
package com.evrovo.yyb.chinese.pointread.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.evrovo.framework.ui.BaseDialogFragment;
import com.evrovo.yyb.R;

/**
 * Tells the learner the points a good result earned ("+5 积分" and what earned them); closing it
 * tells its listener.
 */
public class PointReadAddPointDialog extends BaseDialogFragment<Object> {

    /**
     * The listener is kept outside the arguments bundle, so a dialog the system recreates has no
     * listener and closes without calling back.
     */
    private OnCloseListener mListener;

    /**
     * Told once, when the dialog closes.
     */
    public interface OnCloseListener {
        void onClose();
    }

    public static void showDialog(Activity activity, int point, String pointName, OnCloseListener listener) {
        PointReadAddPointDialog dialog = new PointReadAddPointDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("point", point);
        bundle.putString("pointName", pointName);
        dialog.setArguments(bundle);
        dialog.mListener = listener;
        dialog.showDialog(activity, dialog);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.point_read_add_point_dialog;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        // The arguments are set by showDialog; a point of 5 renders as +5 积分.
        getTextView(R.id.tv_point).setText("+" + getArguments().getInt("point") + " 积分");
        getTextView(R.id.tv_point_name).setText(getArguments().getString("pointName"));
        getButton(R.id.btn_ok).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            // The field is cleared before the call, so a repeated dismiss, or one started from
            // inside onClose, cannot call the listener twice.
            OnCloseListener listener = mListener;
            mListener = null;
            listener.onClose();
        }
    }
}
