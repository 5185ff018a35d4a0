/*
 * Carries a video's name and its sentence ranges between screens as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the two strings in the same order, because a Parcel
 * keeps no field names.
 */
package com.evrovo.activities.dubbing.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to dub: its name and its sentences' ranges, as JSON (DubbingShowResourceRangeInfoBean
 * list).
 */
public class DubbingResourceInfo implements Parcelable {

    private String videoName;
    private String videoInfo;

    /**
     * Reads videoName and then videoInfo, the order writeToParcel writes them; swapping either
     * side would swap the two values.
     */
    protected DubbingResourceInfo(Parcel in) {
        videoName = in.readString();
        videoInfo = in.readString();
    }

    public static final Creator<DubbingResourceInfo> CREATOR = new Creator<DubbingResourceInfo>() {
        @Override
        public DubbingResourceInfo createFromParcel(Parcel in) {
            return new DubbingResourceInfo(in);
        }

        @Override
        public DubbingResourceInfo[] newArray(int size) {
            return new DubbingResourceInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoName);
        dest.writeString(videoInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoInfo() {
        return videoInfo;
    }
}
