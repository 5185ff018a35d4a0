/*
 * Holds the data for one resource record: its id, name, image, translation, an extra name and MP3,
 * a hit count, a publish date string, a status, two video id/value pairs, and start and end times.
 * It is filled either field by field through the setters or by Android rebuilding it from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order with the same types, because a Parcel is read back strictly in sequence.
 */
package com.evrovo.yyb.main.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EnglishOtherResourceInfo implements Parcelable {

    /**
     * Every String field starts as null, and Parcel writeString/readString carry null through
     * unchanged.
     */
    private String mId;
    private String mName;
    private String mImage;
    private String mTranslate;
    private String mExName;
    /**
     * Defaults to 0 when never set.
     */
    private int mHits;
    private String mExMp3;
    private String mPublishDateStr;
    private String mStatus;
    private String mVideoId;
    private String mVideo;
    private String mPlaybackVideoId;
    private String mPlaybackVideo;
    /**
     * The two long fields default to 0 when unset; their unit is not fixed here.
     */
    private long mStartDate;
    private long mEndDate;

    /**
     * Leaves every String null and every number zero until the setters are called.
     */
    public EnglishOtherResourceInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. If one side gains, loses or
     * reorders a field, every later read shifts: swapping the first two reads would put the name
     * into mId.
     */
    protected EnglishOtherResourceInfo(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mImage = in.readString();
        mTranslate = in.readString();
        mExName = in.readString();
        mHits = in.readInt();
        mExMp3 = in.readString();
        mPublishDateStr = in.readString();
        mStatus = in.readString();
        mVideoId = in.readString();
        mVideo = in.readString();
        mPlaybackVideoId = in.readString();
        mPlaybackVideo = in.readString();
        mStartDate = in.readLong();
        mEndDate = in.readLong();
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild instances.
     * newArray lets it create typed arrays of them.
     */
    public static final Creator<EnglishOtherResourceInfo> CREATOR = new Creator<EnglishOtherResourceInfo>() {
        @Override
        public EnglishOtherResourceInfo createFromParcel(Parcel in) {
            return new EnglishOtherResourceInfo(in);
        }

        @Override
        public EnglishOtherResourceInfo[] newArray(int size) {
            return new EnglishOtherResourceInfo[size];
        }
    };

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 13 strings with one int after the fifth, then two longs. The flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mImage);
        dest.writeString(mTranslate);
        dest.writeString(mExName);
        dest.writeInt(mHits);
        dest.writeString(mExMp3);
        dest.writeString(mPublishDateStr);
        dest.writeString(mStatus);
        dest.writeString(mVideoId);
        dest.writeString(mVideo);
        dest.writeString(mPlaybackVideoId);
        dest.writeString(mPlaybackVideo);
        dest.writeLong(mStartDate);
        dest.writeLong(mEndDate);
    }

    /**
     * Getters return the stored values directly, with no defaults or checks.
     */
    public long getEndDate() {
        return mEndDate;
    }

    public String getExMp3() {
        return mExMp3;
    }

    public String getExName() {
        return mExName;
    }

    public int getHits() {
        return mHits;
    }

    public String getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getName() {
        return mName;
    }

    public String getPlaybackVideo() {
        return mPlaybackVideo;
    }

    public String getPlaybackVideoId() {
        return mPlaybackVideoId;
    }

    public String getPublishDateStr() {
        return mPublishDateStr;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTranslate() {
        return mTranslate;
    }

    public String getVideo() {
        return mVideo;
    }

    public String getVideoId() {
        return mVideoId;
    }

    /**
     * Setters accept any value, null included, without validation. A change reaches another
     * component only if it is made before writeToParcel runs.
     */
    public void setEndDate(long endDate) {
        this.mEndDate = endDate;
    }

    public void setExMp3(String exMp3) {
        this.mExMp3 = exMp3;
    }

    public void setExName(String exName) {
        this.mExName = exName;
    }

    public void setHits(int hits) {
        this.mHits = hits;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPlaybackVideo(String playbackVideo) {
        this.mPlaybackVideo = playbackVideo;
    }

    public void setPlaybackVideoId(String playbackVideoId) {
        this.mPlaybackVideoId = playbackVideoId;
    }

    public void setPublishDateStr(String publishDateStr) {
        this.mPublishDateStr = publishDateStr;
    }

    public void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTranslate(String translate) {
        this.mTranslate = translate;
    }

    public void setVideo(String video) {
        this.mVideo = video;
    }

    public void setVideoId(String videoId) {
        this.mVideoId = videoId;
    }
}
