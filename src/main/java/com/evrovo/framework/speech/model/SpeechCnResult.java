package com.evrovo.framework.speech.model;

import java.util.List;

/**
 * Chinese evaluation result handed to {@link SpeechCnListener#onResult}, bound from the engine's
 * "result" JSON. The English engine also reads the overall score of keyword (en.pqan.score)
 * results through this class.
 */
public class SpeechCnResult {

    private float overall;
    private float accuracy;
    /**
     * One entry per character.
     */
    private List<SpeechCnDetails> details;
    /**
     * Mean speaking speed, worked out by the screen from the details' fluency.
     */
    private float speed;
    private String audioUrl;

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

    public List<SpeechCnDetails> getDetails() {
        return details;
    }

    public void setDetails(List<SpeechCnDetails> details) {
        this.details = details;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
