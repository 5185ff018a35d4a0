package com.evrovo.framework.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Score of one word of an English word or sentence result.
 */
public class SpeechDetails implements Parcelable {

    /**
     * The word as evaluated.
     */
    private String content;
    private int score;
    private float fluency;
    /**
     * Phonemes of the word; may be null.
     */
    private List<SpeechPhone> phone;
    /**
     * Syllables of the word with their stress; may be null.
     */
    private List<SpeechStress> stress;

    public SpeechDetails() {
    }

    protected SpeechDetails(Parcel in) {
        content = in.readString();
        score = in.readInt();
        fluency = in.readFloat();
        phone = in.createTypedArrayList(SpeechPhone.CREATOR);
        stress = in.createTypedArrayList(SpeechStress.CREATOR);
    }

    public static final Creator<SpeechDetails> CREATOR = new Creator<SpeechDetails>() {
        @Override
        public SpeechDetails createFromParcel(Parcel in) {
            return new SpeechDetails(in);
        }

        @Override
        public SpeechDetails[] newArray(int size) {
            return new SpeechDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(score);
        dest.writeFloat(fluency);
        dest.writeTypedList(phone);
        dest.writeTypedList(stress);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public float getFluency() {
        return fluency;
    }

    public void setFluency(float fluency) {
        this.fluency = fluency;
    }

    public List<SpeechPhone> getPhone() {
        return phone;
    }

    public void setPhone(List<SpeechPhone> phone) {
        this.phone = phone;
    }

    public List<SpeechStress> getStress() {
        return stress;
    }

    public void setStress(List<SpeechStress> stress) {
        this.stress = stress;
    }
}
