package com.evrovo.book.newspeech.bean;

/**
 * A finished role play as it is submitted: the unit, the average score and the answers as JSON.
 */
public class SpeechSubmitBean {

    private String moduleConfigId;
    private String moduleUnitConfigId;
    private String oralunitId;
    private int score;
    private String answers;

    public void setModuleConfigId(String moduleConfigId) {
        this.moduleConfigId = moduleConfigId;
    }

    public void setModuleUnitConfigId(String moduleUnitConfigId) {
        this.moduleUnitConfigId = moduleUnitConfigId;
    }

    public void setOralunitId(String oralunitId) {
        this.oralunitId = oralunitId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
}
