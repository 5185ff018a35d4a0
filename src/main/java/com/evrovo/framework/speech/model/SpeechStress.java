package com.evrovo.framework.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One syllable of a word detail with its stress mark.
 */
public class SpeechStress implements Parcelable {

    /**
     * Phonemes of the syllable joined by "_", for example "l_ou".
     */
    private String content;
    /**
     * 1 when the reference pronunciation stresses this syllable.
     */
    private int ref;

    public SpeechStress() {
    }

    protected SpeechStress(Parcel in) {
        content = in.readString();
        ref = in.readInt();
    }

    public static final Creator<SpeechStress> CREATOR = new Creator<SpeechStress>() {
        @Override
        public SpeechStress createFromParcel(Parcel in) {
            return new SpeechStress(in);
        }

        @Override
        public SpeechStress[] newArray(int size) {
            return new SpeechStress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(ref);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }
}
