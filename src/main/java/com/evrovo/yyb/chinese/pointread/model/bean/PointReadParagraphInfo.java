package com.evrovo.yyb.chinese.pointread.model.bean;

/**
 * One paragraph of a Chinese point-read text: its text, reference audio, evaluation type, time
 * limit and alignment, and the learner's saved recording, result and score.
 */
public class PointReadParagraphInfo {

    private String id;
    /**
     * The text, as HTML: it may hold &lt;br&gt;, &lt;p&gt; tags and [ ] marks, which are not read.
     */
    private String content;
    /**
     * Path of the reference audio on the file server; empty when there is none.
     */
    private String mp3Url;
    /**
     * Evaluation type handed to the engine, such as "cn.pred.raw".
     */
    private String type;
    /**
     * Longest recording, in seconds.
     */
    private int reciteTime;
    /**
     * 1 left, 2 centred, 3 right.
     */
    private int textAlign;
    /**
     * Path of the learner's uploaded recording; empty while the paragraph is not recorded.
     */
    private String userMp3Url;
    /**
     * The learner's result as SpeechCnResult JSON.
     */
    private String resultJson;
    private int userScore;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public String getType() {
        return type;
    }

    public int getReciteTime() {
        return reciteTime;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public String getUserMp3Url() {
        return userMp3Url;
    }

    public void setUserMp3Url(String userMp3Url) {
        this.userMp3Url = userMp3Url;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }
}
