package com.evrovo.framework.database.bean;

/**
 * The learner's saved evaluation of one line of an oral unit, kept on the device: the last score,
 * how often the line was read and the recording.
 */
public class SpokenInfo {

    /**
     * Row id in the database; 0 until the record is added.
     */
    private long id;
    private String spokenId;
    private String unitId;
    private int score;
    private int readCount;
    /**
     * 1 once the recording has been sent to the server.
     */
    private int status;
    private String speakFilePath;
    /**
     * The JSON of the last result, held with the record while the screen lives.
     */
    private String result;

    public SpokenInfo() {
    }

    public SpokenInfo(String spokenId, String unitId, int score, int readCount, int status, String speakFilePath) {
        this.spokenId = spokenId;
        this.unitId = unitId;
        this.score = score;
        this.readCount = readCount;
        this.status = status;
        this.speakFilePath = speakFilePath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSpokenId() {
        return spokenId;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getStatus() {
        return status;
    }

    public String getSpeakFilePath() {
        return speakFilePath;
    }

    public void setSpeakFilePath(String speakFilePath) {
        this.speakFilePath = speakFilePath;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
