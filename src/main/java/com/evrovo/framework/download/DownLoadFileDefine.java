package com.evrovo.framework.download;

import com.evrovo.framework.app.BaseApp;

import java.io.File;

/**
 * Where the app keeps its downloaded and recorded files: one folder per kind of file under the
 * app's files folder.
 */
public class DownLoadFileDefine {

    /**
     * The kinds of files, each with its folder's name.
     */
    public enum eDownLoadFileName {
        /**
         * Recordings of Chinese and English recitations.
         */
        eCnRecitation("cn_recitation");

        private final String mFolder;

        eDownLoadFileName(String folder) {
            mFolder = folder;
        }
    }

    /**
     * The folder, ending with a separator, for files of kind type: under the folder bookId when
     * it is not empty, then each of subFolders in turn; for example ("", eCnRecitation, "cp1")
     * gives files/download/cn_recitation/cp1/.
     */
    public static String getSaveDownLoadPathByName(String bookId, eDownLoadFileName type, String... subFolders) {
        StringBuilder path = new StringBuilder(new File(BaseApp.getInstance().getFilesDir(), "download").getAbsolutePath());
        path.append(File.separator);
        if (bookId != null && !bookId.isEmpty()) {
            path.append(bookId).append(File.separator);
        }
        path.append(type.mFolder).append(File.separator);
        for (String folder : subFolders) {
            path.append(folder).append(File.separator);
        }
        return path.toString();
    }
}
