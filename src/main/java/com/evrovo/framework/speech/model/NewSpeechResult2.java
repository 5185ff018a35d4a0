/*
 * Plain holder for a picture-talk evaluation: the four scores it shares with the paragraph result,
 * plus a pronunciation score. It has no per-sentence details and is not Parcelable.
 */
package com.evrovo.framework.speech.model;

/**
 * Engine "result" of a picture-talk evaluation (en.pict.score). Fluency is a plain number here.
 */
public class NewSpeechResult2 {

    /**
     * Every score defaults to 0 until its setter runs, so a score that is never set cannot be told
     * apart from a real 0.
     */
    private float overall;
    private float accuracy;
    private float fluency;
    private float integrity;
    /**
     * Pronunciation score.
     */
    private float pron;

    public float getOverall() {
        return overall;
    }

    public void setOverall(float overall) {
        this.overall = overall;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getFluency() {
        return fluency;
    }

    public void setFluency(float fluency) {
        this.fluency = fluency;
    }

    public float getIntegrity() {
        return integrity;
    }

    public void setIntegrity(float integrity) {
        this.integrity = integrity;
    }

    public float getPron() {
        return pron;
    }

    /**
     * Stored on its own and not linked to accuracy or overall.
     */
    public void setPron(float pron) {
        this.pron = pron;
    }
}
