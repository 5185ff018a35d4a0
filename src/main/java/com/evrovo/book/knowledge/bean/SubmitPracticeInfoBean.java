package com.evrovo.book.knowledge.bean;

import java.util.List;

/**
 * The report of a timed speaking question (short essay or situational response) that is handed
 * in with the answer: the question, the time spent, the score out of overall with its stars and
 * rates, and one DetailListBean per recorded answer.
 */
public class SubmitPracticeInfoBean {

    private String type;
    private String bigTitle;
    private String questionId;
    /**
     * Seconds spent on the question.
     */
    private int spendTime;
    /**
     * The longest recording allowed, in seconds.
     */
    private int speechTime;
    private List<DetailListBean> detailList;
    /**
     * Full points of the question.
     */
    private int overall;
    private float score;
    private double starsNum;
    private int completeRate;
    private int integrity;
    private int fluency;
    private int accuracy;
    private int pron;
    /**
     * score as a percentage of overall.
     */
    private int tfRate;
    private String titleImageUp;
    private String titleImage;

    public void setType(String type) {
        this.type = type;
    }

    public void setBigTitle(String bigTitle) {
        this.bigTitle = bigTitle;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setSpendTime(int spendTime) {
        this.spendTime = spendTime;
    }

    public void setSpeechTime(int speechTime) {
        this.speechTime = speechTime;
    }

    public List<DetailListBean> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<DetailListBean> detailList) {
        this.detailList = detailList;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setStarsNum(double starsNum) {
        this.starsNum = starsNum;
    }

    public void setCompleteRate(int completeRate) {
        this.completeRate = completeRate;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public void setTfRate(int tfRate) {
        this.tfRate = tfRate;
    }

    public void setTitleImageUp(String titleImageUp) {
        this.titleImageUp = titleImageUp;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    /**
     * One recorded answer: its (sub-)question, full points, points earned, the learner's uploaded
     * recording and the question's audio, and the marked-up text of the evaluation.
     */
    public static class DetailListBean {

        private String title;
        private int overall;
        private float score;
        private String ownVoice;
        private String questionVoice;
        private int speechTime;
        private int spendTime;
        private String details;

        public void setTitle(String title) {
            this.title = title;
        }

        public int getOverall() {
            return overall;
        }

        public void setOverall(int overall) {
            this.overall = overall;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setOwnVoice(String ownVoice) {
            this.ownVoice = ownVoice;
        }

        public void setQuestionVoice(String questionVoice) {
            this.questionVoice = questionVoice;
        }

        public void setSpeechTime(int speechTime) {
            this.speechTime = speechTime;
        }

        public void setSpendTime(int spendTime) {
            this.spendTime = spendTime;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }
}
