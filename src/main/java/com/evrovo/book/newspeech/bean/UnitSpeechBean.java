package com.evrovo.book.newspeech.bean;

/**
 * One sentence (or letter, or word) of a unit review group as the server hands it.
 */
public class UnitSpeechBean {

    private String id;
    private String content;
    /**
     * The text handed to the evaluator.
     */
    private String soundText2;
    /**
     * The capital letter evaluated in letter review.
     */
    private String upperName;
    private String translate;
    private String voiceUrl;
    /**
     * Time allowed for reading, in ms.
     */
    private int waitTimes;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSoundText2() {
        return soundText2;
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
}
