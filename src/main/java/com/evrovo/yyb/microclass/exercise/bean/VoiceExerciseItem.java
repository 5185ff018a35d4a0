package com.evrovo.yyb.microclass.exercise.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sentence of a micro-class's read-aloud exercise: its text, translation and audio, and the
 * evaluator's sentence type and time allowed (ms) for reading it.
 */
public class VoiceExerciseItem implements Parcelable {

    private String id;
    private String text;
    private String translate;
    private String type;
    private int readTime;
    private String mp3File;

    protected VoiceExerciseItem(Parcel in) {
        id = in.readString();
        text = in.readString();
        translate = in.readString();
        type = in.readString();
        readTime = in.readInt();
        mp3File = in.readString();
    }

    public static final Creator<VoiceExerciseItem> CREATOR = new Creator<VoiceExerciseItem>() {
        @Override
        public VoiceExerciseItem createFromParcel(Parcel in) {
            return new VoiceExerciseItem(in);
        }

        @Override
        public VoiceExerciseItem[] newArray(int size) {
            return new VoiceExerciseItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(translate);
        dest.writeString(type);
        dest.writeInt(readTime);
        dest.writeString(mp3File);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTranslate() {
        return translate;
    }

    public String getType() {
        return type;
    }

    public int getReadTime() {
        return readTime;
    }

    public String getMp3File() {
        return mp3File;
    }
}
