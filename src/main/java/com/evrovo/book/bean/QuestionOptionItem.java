package com.evrovo.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a question as the server gives it: for a read-aloud question, an answer sentence
 * and its recording.
 */
public class QuestionOptionItem implements Parcelable {

    private String content;
    /**
     * Url of the recording of content.
     */
    private String contentAudio;

    protected QuestionOptionItem(Parcel in) {
        content = in.readString();
        contentAudio = in.readString();
    }

    public static final Creator<QuestionOptionItem> CREATOR = new Creator<QuestionOptionItem>() {
        @Override
        public QuestionOptionItem createFromParcel(Parcel in) {
            return new QuestionOptionItem(in);
        }

        @Override
        public QuestionOptionItem[] newArray(int size) {
            return new QuestionOptionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(contentAudio);
    }

    public String getContent() {
        return content;
    }

    public String getContentAudio() {
        return contentAudio;
    }
}
