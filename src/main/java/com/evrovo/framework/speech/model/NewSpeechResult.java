/*
 * Plain holder for the scores of a paragraph evaluation, filled and read through setters and
 * getters. Only its details entries are Parcelable, so the result itself cannot go into a parcel
 * as it stands.
 */
package com.evrovo.framework.speech.model;

import java.util.List;

/**
 * Engine "result" of a paragraph evaluation (en.pred.score). Fluency is a plain number here.
 */
public class NewSpeechResult {

    /**
     * The float scores default to 0 until set, so a missing score reads as 0, not as absent.
     */
    private float overall;
    private float accuracy;
    private float fluency;
    private float integrity;
    /**
     * One entry per sentence.
     */
    private List<NewSpeechDetails> details;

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

    /**
     * Returns the list held by the field, or null if setDetails was never called.
     */
    public List<NewSpeechDetails> getDetails() {
        return details;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show here.
     */
    public void setDetails(List<NewSpeechDetails> details) {
        this.details = details;
    }
}
