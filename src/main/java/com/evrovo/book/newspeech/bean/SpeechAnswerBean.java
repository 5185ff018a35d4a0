package com.evrovo.book.newspeech.bean;

/**
 * One answered line of a role play as it is submitted. The getters are what the JSON of the
 * answers is written from.
 */
public class SpeechAnswerBean {

    private String id;
    private String text;
    /**
     * The text marked in the colours of its words' scores.
     */
    private String content;
    private String translate;
    private int score;
    private int sort;
    private String mp3Url;
    /**
     * The learner's uploaded recording.
     */
    private String userMp3;
    private int waitTimes;
    /**
     * "2" for a sentence, "1" for a single word.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getUserMp3() {
        return userMp3;
    }

    public void setUserMp3(String userMp3) {
        this.userMp3 = userMp3;
    }

    public int getWaitTimes() {
        return waitTimes;
    }

    public void setWaitTimes(int waitTimes) {
        this.waitTimes = waitTimes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
