/*
 * Parcelable value of one day's sentence item; SentencePresenter.getDailySentence asks
 * HttpViewCallback for it as SentenceItem.class. Its 17 fields (15 strings and 2 ints) are read by
 * the Parcel constructor in exactly the order writeToParcel writes them. Every field but the two
 * recording times is fixed once the item is built. Those two times have setters and are parcelled
 * too, so a copy sent on carries the values set on it.
 */
package com.evrovo.yyb.main.sentence.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day's item of the daily sentence: a first sentence and an optional second one ("Sec"), each
 * with its picture, translation, usage note (HTML) and reference audio.
 */
public class SentenceItem implements Parcelable {

    /**
     * Kept apart from sentenceId and sentenceIdSec; each sentence has its own id.
     */
    private String id;
    private String publishDate;
    private String title;
    private String sentenceId;
    private String content;
    private String translate;
    private String usage;
    private String imagePath;
    /**
     * Path of the first sentence's reference audio.
     */
    private String filePath;
    /**
     * Seconds allowed for recording; 0 until known.
     */
    private int mp3Time;
    private String sentenceIdSec;
    private String contentSec;
    private String translateSec;
    private String usageSec;
    private String imagePathSec;
    private String filePathSec;
    /**
     * Recording time of the second sentence, in the same unit as mp3Time; 0 until known.
     */
    private int mp3TimeSec;

    /**
     * Reads follow the write order in writeToParcel; a new field must be added at the same place
     * in both, or every later field is read into the wrong member.
     */
    protected SentenceItem(Parcel in) {
        id = in.readString();
        publishDate = in.readString();
        title = in.readString();
        sentenceId = in.readString();
        content = in.readString();
        translate = in.readString();
        usage = in.readString();
        imagePath = in.readString();
        filePath = in.readString();
        // readInt matches writeInt in writeToParcel; reading a string here would shift all seven
        // fields after it.
        mp3Time = in.readInt();
        sentenceIdSec = in.readString();
        contentSec = in.readString();
        translateSec = in.readString();
        usageSec = in.readString();
        imagePathSec = in.readString();
        filePathSec = in.readString();
        mp3TimeSec = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild items from a Parcel, for example one taken out of an Intent
     * or Bundle.
     */
    public static final Creator<SentenceItem> CREATOR = new Creator<SentenceItem>() {
        @Override
        public SentenceItem createFromParcel(Parcel in) {
            return new SentenceItem(in);
        }

        @Override
        public SentenceItem[] newArray(int size) {
            // The array starts as nulls; the caller fills it.
            return new SentenceItem[size];
        }
    };

    /**
     * The order here is the contract with the Parcel constructor: first sentence, its time, second
     * sentence, its time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(publishDate);
        dest.writeString(title);
        dest.writeString(sentenceId);
        dest.writeString(content);
        dest.writeString(translate);
        dest.writeString(usage);
        dest.writeString(imagePath);
        dest.writeString(filePath);
        dest.writeInt(mp3Time);
        dest.writeString(sentenceIdSec);
        dest.writeString(contentSec);
        dest.writeString(translateSec);
        dest.writeString(usageSec);
        dest.writeString(imagePathSec);
        dest.writeString(filePathSec);
        dest.writeInt(mp3TimeSec);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written into the parcel.
        return 0;
    }

    public String getId() {
        return id;
    }

    /**
     * The day the item is published, yyyy-MM-dd.
     */
    public String getPublishDate() {
        return publishDate;
    }

    public String getTitle() {
        return title;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public String getContent() {
        return content;
    }

    public String getTranslate() {
        return translate;
    }

    public String getUsage() {
        return usage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMp3Time() {
        return mp3Time;
    }

    /**
     * Lets the first sentence's recording time be filled in after the item is built.
     */
    public void setMp3Time(int mp3Time) {
        this.mp3Time = mp3Time;
    }

    public String getSentenceIdSec() {
        return sentenceIdSec;
    }

    public String getContentSec() {
        return contentSec;
    }

    public String getTranslateSec() {
        return translateSec;
    }

    public String getUsageSec() {
        return usageSec;
    }

    public String getImagePathSec() {
        return imagePathSec;
    }

    public String getFilePathSec() {
        return filePathSec;
    }

    public int getMp3TimeSec() {
        return mp3TimeSec;
    }

    /**
     * Same as setMp3Time, for the second sentence.
     */
    public void setMp3TimeSec(int mp3TimeSec) {
        this.mp3TimeSec = mp3TimeSec;
    }
}
