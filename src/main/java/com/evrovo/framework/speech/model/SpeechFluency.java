package com.evrovo.framework.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fluency part of an English result, bound from the engine's "fluency" object.
 */
public class SpeechFluency implements Parcelable {

    private float overall;

    public SpeechFluency() {
    }

    protected SpeechFluency(Parcel in) {
        overall = in.readFloat();
    }

    public static final Creator<SpeechFluency> CREATOR = new Creator<SpeechFluency>() {
        @Override
        public SpeechFluency createFromParcel(Parcel in) {
            return new SpeechFluency(in);
        }

        @Override
        public SpeechFluency[] newArray(int size) {
            return new SpeechFluency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(overall);
    }

    public float getOverall() {
        return overall;
    }

    public void setOverall(float overall) {
        this.overall = overall;
    }
}
