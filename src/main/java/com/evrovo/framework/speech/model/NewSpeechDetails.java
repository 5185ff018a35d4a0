/*
 * Holds the text and score of one sentence and lets Android pass it between components as a
 * Parcelable. The parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.evrovo.framework.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Score of one sentence of a paragraph (en.pred.score) result.
 */
public class NewSpeechDetails implements Parcelable {

    /**
     * The sentence as evaluated.
     */
    private String text;
    private float score;

    public NewSpeechDetails() {
    }

    /**
     * Reads text and then score, the order writeToParcel writes them; if one side changes without
     * the other, the fields come back wrong.
     */
    protected NewSpeechDetails(Parcel in) {
        text = in.readString();
        score = in.readFloat();
    }

    /**
     * Parcelable needs this so the platform can rebuild single instances and arrays from a parcel.
     */
    public static final Creator<NewSpeechDetails> CREATOR = new Creator<NewSpeechDetails>() {
        @Override
        public NewSpeechDetails createFromParcel(Parcel in) {
            return new NewSpeechDetails(in);
        }

        @Override
        public NewSpeechDetails[] newArray(int size) {
            return new NewSpeechDetails[size];
        }
    };

    /**
     * Returns 0 because only a string and a float are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeFloat(score);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
