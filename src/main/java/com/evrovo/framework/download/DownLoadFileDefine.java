package com.evrovo.framework.download;

import com.evrovo.framework.app.BaseApp;

import java.io.File;

/**
 * Where the app keeps the files it downloads and records: a folder per kind of file under the
 * app's files folder.
 */
public class DownLoadFileDefine {

    /**
     * The kinds of files; each names its folder.
     */
    public enum eDownLoadFileName {
        /**
         * Recordings of read-aloud and recitation.
         */
        eCnRecitation,
        /**
         * Recordings of speech evaluation.
         */
        eDownLoadYuYinPingCe,
        /**
         * Recordings of question pages and word read-along.
         */
        eDownLoadListenExercuse,
        /**
         * Picture dubbing resources and their recordings.
         */
        eDownLoadFileKanTuPeiYin,
        /**
         * Video dubbing resources and their recordings and mixes.
         */
        eDubbingShow,
        /**
         * Recordings of the spoken sentences' practice.
         */
        eSpokenNightHundred
    }

    /**
     * The folder files/kind/bookId/names.../, made when missing; an empty or null bookId or name
     * adds no level. The path ends with a separator, so a file name can be appended.
     */
    public static String getSaveDownLoadPathByName(String bookId, eDownLoadFileName type, String... names) {
        File dir = new File(BaseApp.getInstance().getFilesDir(), type.name());
        if (bookId != null && !bookId.isEmpty()) {
            dir = new File(dir, bookId);
        }
        for (String name : names) {
            if (name != null && !name.isEmpty()) {
                dir = new File(dir, name);
            }
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
