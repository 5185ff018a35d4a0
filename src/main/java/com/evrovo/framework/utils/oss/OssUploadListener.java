package com.evrovo.framework.utils.oss;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Progress and end of an upload, on the main thread.
 */
public interface OssUploadListener {

    /**
     * Bytes sent so far of all the files' bytes.
     */
    void onUploadProgress(long currentSize, long totalSize, boolean isCancel);

    /**
     * @param isSuccess      every file was uploaded
     * @param resultHashMap  each uploaded file's local path to its address on the server, in the
     *                       order of the files
     * @param failFileList   the local paths that were not uploaded
     */
    void onUploadComplete(boolean isSuccess, LinkedHashMap<String, String> resultHashMap, List<String> failFileList);
}
