package com.evrovo.yyb.spoken.model;

/**
 * One sentence of a spoken-English unit as the server hands it, with the learner's last result:
 * the score and dubbingInfo, "coloured text@@recording path".
 */
public class SpokenNightHundredBean {

    private String evaluatingId;
    private String sentenceId;
    private String parentId;
    private String content;
    private String translate;
    private String filePath;
    /**
     * Seconds allowed for recording the sentence.
     */
    private int mp3Time;
    private String dubbingInfo;
    private int machineScore;

    public String getEvaluatingId() {
        return evaluatingId;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getContent() {
        return content;
    }

    public String getTranslate() {
        return translate;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMp3Time() {
        return mp3Time;
    }

    public String getDubbingInfo() {
        return dubbingInfo;
    }

    public void setDubbingInfo(String dubbingInfo) {
        this.dubbingInfo = dubbingInfo;
    }

    public int getMachineScore() {
        return machineScore;
    }

    public void setMachineScore(int machineScore) {
        this.machineScore = machineScore;
    }
}
