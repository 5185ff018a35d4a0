package com.evrovo.yyb.microclass.exercise.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a micro-class's spoken dialogue: its text, its speaker ("A" or "B") and audio, and
 * the evaluator's sentence type and time allowed (ms) for reading it.
 */
public class OralunitExerciseDetailItem implements Parcelable {

    private String id;
    private String text;
    private String readPeople;
    private String type;
    private int readTime;
    private String mp3File;

    protected OralunitExerciseDetailItem(Parcel in) {
        id = in.readString();
        text = in.readString();
        readPeople = in.readString();
        type = in.readString();
        readTime = in.readInt();
        mp3File = in.readString();
    }

    public static final Creator<OralunitExerciseDetailItem> CREATOR = new Creator<OralunitExerciseDetailItem>() {
        @Override
        public OralunitExerciseDetailItem createFromParcel(Parcel in) {
            return new OralunitExerciseDetailItem(in);
        }

        @Override
        public OralunitExerciseDetailItem[] newArray(int size) {
            return new OralunitExerciseDetailItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(readPeople);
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

    public String getReadPeople() {
        return readPeople;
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
