package com.evrovo.yyb.clazz.student.minegames.bean;

import com.evrovo.framework.speech.model.SpeechResult;

/**
 * A weak item of a mine clearing as the server hands it (its text, the text evaluated, audio and
 * time allowed in ms), or a result of one: the item's id (as resourcesId or resourceId), the
 * score, the learner's recording (userMp3) and the evaluation with its word scores (result).
 */
public class WordMineDataBean {

    private String bookId;
    private String resourcesId;
    private String resourceId;
    private String resourcesName;
    private String soundText;
    private String mp3File;
    private int waitTimes;
    private int score;
    private String userMp3;
    private SpeechResult result;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getResourcesId() {
        return resourcesId;
    }

    public void setResourcesId(String resourcesId) {
        this.resourcesId = resourcesId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourcesName() {
        return resourcesName;
    }

    public void setResourcesName(String resourcesName) {
        this.resourcesName = resourcesName;
    }

    public String getSoundText() {
        return soundText;
    }

    public void setSoundText(String soundText) {
        this.soundText = soundText;
    }

    public String getMp3File() {
        return mp3File;
    }

    public void setMp3File(String mp3File) {
        this.mp3File = mp3File;
    }

    public int getWaitTimes() {
        return waitTimes;
    }

    public void setWaitTimes(int waitTimes) {
        this.waitTimes = waitTimes;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUserMp3() {
        return userMp3;
    }

    public void setUserMp3(String userMp3) {
        this.userMp3 = userMp3;
    }

    public SpeechResult getResult() {
        return result;
    }

    public void setResult(SpeechResult result) {
        this.result = result;
    }
}
