package com.evrovo.framework.utils.oss;

/**
 * The kinds of files uploaded to the file server; each kind goes into a folder of its own.
 */
public enum OssUploadItem {
    /**
     * Recordings of recitations.
     */
    UPLOAD_RECITE_RECORD,
    /**
     * Recordings of a dialogue, kept with a shared record.
     */
    UPLOAD_MP3,
    /**
     * Recordings handed in as answers.
     */
    UPLOAD_RECORD,
    /**
     * Recordings of a recitation question.
     */
    UPLOAD_RECITE_QUESTION_RECORD,
    /**
     * Recordings of a word read along in a word course.
     */
    WORD_COURSE_DUBBING,
    /**
     * Video dubbings entered in a contest.
     */
    NATIONWIDE_DUBBING_SHOW,
    /**
     * Video dubbings handed in as homework.
     */
    DUBBING_SHOW,
    /**
     * Recordings of the spoken sentences' practice.
     */
    NIGHT_HUNDRED
}
