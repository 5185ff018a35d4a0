package com.evrovo.framework.bean;

import java.util.List;

/**
 * The dictionary entry of one word as the server hands it: its extra resources, among them the
 * word's reference audio (type "dcyp").
 */
public class WordDetailBean {

    private List<ExpendBean> expendList;

    public List<ExpendBean> getExpendList() {
        return expendList;
    }

    /**
     * One extra resource of the word: its kind, its file and, for audio, the sentence info.
     */
    public static class ExpendBean {

        /**
         * "dcyp" for the word's reference audio.
         */
        private String type;
        private String filePath;
        private SentenceInfo sentenceInfo;

        public String getType() {
            return type;
        }

        public String getFilePath() {
            return filePath;
        }

        public SentenceInfo getSentenceInfo() {
            return sentenceInfo;
        }
    }

    /**
     * The audio's length.
     */
    public static class SentenceInfo {

        /**
         * Length of the audio in ms, as text.
         */
        private String mp3Time;

        public String getMp3Time() {
            return mp3Time;
        }
    }
}
