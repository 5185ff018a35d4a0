package com.evrovo.yyb.microclass.exercise.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sentence of a micro-class exercise as the server hands it: its text and audio, and the
 * evaluator's sentence type and time allowed (ms) for reading it. Subclasses parcel their own
 * fields after these.
 */
public abstract class ExerciseSentenceItem implements Parcelable {

    private String id;
    private String text;
    private String type;
    private int readTime;
    private String mp3File;

    protected ExerciseSentenceItem(Parcel in) {
        id = in.readString();
        text = in.readString();
        type = in.readString();
        readTime = in.readInt();
        mp3File = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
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
