package com.evrovo.activities.dubbingshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrovo.framework.database.bean.SpokenInfo;

/**
 * One sentence of a dubbing: its text and, for a video, the range (ms) it takes in the original
 * audio. The field names follow SpeechEvaluationDetailItem, which a JSON copy of it fills.
 */
public class VideoDubbingSpeechItem implements Parcelable {

    /**
     * "id_" and the sentence's index in a video; names the sentence's recording.
     */
    private String id;
    private String text;
    private String translate;
    private String readSex;
    /**
     * ms allowed for reading the sentence.
     */
    private int readTime;
    private String type;
    /**
     * Start and end of the sentence in the original audio, in ms.
     */
    private int start;
    private int end;
    /**
     * The oral sentence the item was made for, when it comes from a textbook.
     */
    private String referenceId;
    private int score;
    private String evaluationPath;
    private transient SpokenInfo spokenInfo;

    public VideoDubbingSpeechItem() {
    }

    protected VideoDubbingSpeechItem(Parcel in) {
        id = in.readString();
        text = in.readString();
        translate = in.readString();
        readSex = in.readString();
        readTime = in.readInt();
        type = in.readString();
        start = in.readInt();
        end = in.readInt();
        referenceId = in.readString();
        score = in.readInt();
        evaluationPath = in.readString();
    }

    public static final Creator<VideoDubbingSpeechItem> CREATOR = new Creator<VideoDubbingSpeechItem>() {
        @Override
        public VideoDubbingSpeechItem createFromParcel(Parcel in) {
            return new VideoDubbingSpeechItem(in);
        }

        @Override
        public VideoDubbingSpeechItem[] newArray(int size) {
            return new VideoDubbingSpeechItem[size];
        }
    };

    /**
     * Must stay in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(translate);
        dest.writeString(readSex);
        dest.writeInt(readTime);
        dest.writeString(type);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(referenceId);
        dest.writeInt(score);
        dest.writeString(evaluationPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setReadSex(String readSex) {
        this.readSex = readSex;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setEvaluationPath(String evaluationPath) {
        this.evaluationPath = evaluationPath;
    }

    public void setSpokenInfo(SpokenInfo spokenInfo) {
        this.spokenInfo = spokenInfo;
    }
}
