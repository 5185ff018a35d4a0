package com.evrovo.framework.utils.oss;

import android.app.Activity;
import android.view.View;

import com.evrovo.framework.R;
import com.evrovo.framework.ui.BaseDialogFragment;
import com.evrovo.framework.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Uploads files through OssManager while showing the progress in percent, with a cancel button.
 * It closes itself when the upload ends and hands the result on; cancel only tells the caller,
 * which asks the learner and then cancels the upload and closes the dialog.
 */
public class UpLoadProgressCancelDialog extends BaseDialogFragment<Object> {

    /**
     * The end of the upload, and the cancel button.
     */
    public interface OnUploadComplete {
        /**
         * @param result   each uploaded file's local path to its address, in the order of the files
         * @param failList the local paths that were not uploaded
         */
        void onComplete(boolean isSuccess, LinkedHashMap<String, String> result, List<String> failList);

        void onCancel();
    }

    private List<String> mPaths;
    private OssUploadItem mType;
    private OnUploadComplete mListener;

    public static UpLoadProgressCancelDialog showDialog(Activity activity, List<String> paths, OssUploadItem type,
                                                        OnUploadComplete listener) {
        UpLoadProgressCancelDialog dialog = new UpLoadProgressCancelDialog();
        dialog.mPaths = new ArrayList<>(paths);
        dialog.mType = type;
        dialog.mListener = listener;
        dialog.showDialog(activity, dialog);
        return dialog;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.upload_progress_cancel_dialog;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        getTextView(R.id.tv_progress).setText("0%");
        getButton(R.id.btn_cancel).setOnClickListener(v -> mListener.onCancel());
    }

    @Override
    protected void onFirstUserVisible() {
        OssManager.getInstance().ossUpload(mPaths, mType, new OssUploadListener() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize, boolean isCancel) {
                if (getView() != null) {
                    getTextView(R.id.tv_progress).setText(Utils.getProgress((int) totalSize, (int) currentSize) + "%");
                }
            }

            @Override
            public void onUploadComplete(boolean isSuccess, LinkedHashMap<String, String> resultHashMap, List<String> failFileList) {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
                mListener.onComplete(isSuccess, resultHashMap, failFileList);
            }
        });
    }
}
