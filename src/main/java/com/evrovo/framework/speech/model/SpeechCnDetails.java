package com.evrovo.framework.speech.model;

/**
 * Score of one character of a Chinese result.
 */
public class SpeechCnDetails {

    /**
     * The character as evaluated.
     */
    private String content;
    private float score;
    /**
     * The engine's "fluency" object kept as JSON text; parse it with {@link FluencyBean}.
     */
    private String fluency;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getFluency() {
        return fluency;
    }

    public void setFluency(String fluency) {
        this.fluency = fluency;
    }

    /**
     * Parsed form of {@link #getFluency()}.
     */
    public static class FluencyBean {

        /**
         * Speaking speed of the character.
         */
        private float speed;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }
}
