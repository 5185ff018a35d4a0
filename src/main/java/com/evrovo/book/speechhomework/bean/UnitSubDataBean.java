package com.evrovo.book.speechhomework.bean;

import com.evrovo.framework.database.bean.SpokenInfo;

import java.util.List;

/**
 * One group of a unit's homework sentences as the server hands it: its name, tip and sentences.
 */
public class UnitSubDataBean {

    private String name;
    private String tips;
    private String tipUrl;
    private List<ListBean> list;

    public String getName() {
        return name;
    }

    public String getTips() {
        return tips;
    }

    public String getTipUrl() {
        return tipUrl;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One sentence (or letter) of a group; the learner's score and recordings are set on the
     * device.
     */
    public static class ListBean {

        private String id;
        private String content;
        /**
         * The text handed to the evaluator.
         */
        private String soundText;
        /**
         * The capital letter evaluated in letter practice.
         */
        private String upperName;
        private String translate;
        private String voiceUrl;
        /**
         * Time allowed for reading, in ms.
         */
        private int waitTimes;
        private transient int score;
        private transient String evaluationPath;
        /**
         * The recording handed in with the homework.
         */
        private transient String homeworkEvaluationPath;
        private transient SpokenInfo spokenInfo;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getSoundText() {
            return soundText;
        }

        public String getUpperName() {
            return upperName;
        }

        public String getTranslate() {
            return translate;
        }

        public String getVoiceUrl() {
            return voiceUrl;
        }

        public int getWaitTimes() {
            return waitTimes;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getEvaluationPath() {
            return evaluationPath;
        }

        public void setEvaluationPath(String evaluationPath) {
            this.evaluationPath = evaluationPath;
        }

        public String getHomeworkEvaluationPath() {
            return homeworkEvaluationPath;
        }

        public void setHomeworkEvaluationPath(String homeworkEvaluationPath) {
            this.homeworkEvaluationPath = homeworkEvaluationPath;
        }

        public void setSpokenInfo(SpokenInfo spokenInfo) {
            this.spokenInfo = spokenInfo;
        }
    }
}
