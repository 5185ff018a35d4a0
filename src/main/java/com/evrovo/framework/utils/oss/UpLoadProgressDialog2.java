package com.evrovo.framework.utils.oss;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * UpLoadProgressDialog whose answer carries a code instead of a success flag.
 */
public class UpLoadProgressDialog2 {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;

    public interface OnUploadListener {

        /**
         * @param code        CODE_SUCCESS when every file was uploaded, else CODE_FAIL
         * @param resultList  each uploaded file's local path to its address on the server
         * @param failUrlList the local paths that were not uploaded
         */
        void onComplete(int code, LinkedHashMap<String, String> resultList, List<String> failUrlList);
    }

    public static void showDialog(Activity activity, List<String> files, OssUploadItem type, OnUploadListener listener) {
        UpLoadProgressDialog.showDialog(activity, files, type, (isCancel, fileNameMap, errorFileList) ->
                listener.onComplete(!isCancel && (errorFileList == null || errorFileList.isEmpty()) ? CODE_SUCCESS : CODE_FAIL,
                        fileNameMap, errorFileList));
    }
}
