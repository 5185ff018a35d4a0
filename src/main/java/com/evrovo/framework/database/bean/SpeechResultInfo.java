package com.evrovo.framework.database.bean;

/**
 * A sentence's evaluation kept on the device: the score and recording of sentence sentenceId in
 * the piece of homework infoId (homework, question and user ids joined).
 */
public class SpeechResultInfo {

    private String infoId;
    private String sentenceId;
    private int score;
    private String evaluationPath;
    /**
     * The evaluation (SpeechResult) as JSON, and the sentence coloured by it (HTML).
     */
    private String result;
    private String resultContent;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultContent() {
        return resultContent;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }
}
