package com.evrovo.framework.utils.oss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Uploads files while a dialog shows how much is sent; the dialog closes when all are done.
 */
public class UpLoadProgressDialog {

    public interface OnUploadComplete {

        /**
         * @param isCancel     the learner cancelled the upload (never, as this dialog can't be)
         * @param fileNameMap  each uploaded file's local path to its address on the server
         * @param errorFileList the local paths that were not uploaded
         */
        void onComplete(boolean isCancel, LinkedHashMap<String, String> fileNameMap, List<String> errorFileList);
    }

    public static void showDialog(Activity activity, List<String> files, OssUploadItem type, OnUploadComplete listener) {
        showDialog(activity, files, type, false, listener);
    }

    /**
     * cancelable adds a button that stops the upload; the files not sent are reported failed.
     */
    public static void showDialog(Activity activity, List<String> files, OssUploadItem type, boolean cancelable, OnUploadComplete listener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在上传…");
        dialog.setMax(100);
        dialog.setCancelable(false);
        if (cancelable) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (d, which) -> OssManager.getInstance().cancleTasks());
        }
        dialog.show();
        OssManager.getInstance().ossUpload(files, type, new OssUploadListener() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize, boolean isCancel) {
                dialog.setProgress(totalSize <= 0 ? 100 : (int) (currentSize * 100 / totalSize));
            }

            @Override
            public void onUploadComplete(boolean isSuccess, LinkedHashMap<String, String> resultHashMap, List<String> failFileList) {
                dialog.dismiss();
                listener.onComplete(false, resultHashMap, failFileList);
            }
        });
    }
}
