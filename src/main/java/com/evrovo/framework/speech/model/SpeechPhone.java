package com.evrovo.framework.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phoneme of a word detail.
 */
public class SpeechPhone implements Parcelable {

    /**
     * Phoneme as the engine writes it.
     */
    private String content;
    /**
     * The same phoneme in phonetic-alphabet form, used for display.
     */
    private String ph2alpha;
    private float score;

    public SpeechPhone() {
    }

    protected SpeechPhone(Parcel in) {
        content = in.readString();
        ph2alpha = in.readString();
        score = in.readFloat();
    }

    public static final Creator<SpeechPhone> CREATOR = new Creator<SpeechPhone>() {
        @Override
        public SpeechPhone createFromParcel(Parcel in) {
            return new SpeechPhone(in);
        }

        @Override
        public SpeechPhone[] newArray(int size) {
            return new SpeechPhone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(ph2alpha);
        dest.writeFloat(score);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPh2alpha() {
        return ph2alpha;
    }

    public void setPh2alpha(String ph2alpha) {
        this.ph2alpha = ph2alpha;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
