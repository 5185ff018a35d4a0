package com.evrovo.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The homework being done: what its pages key the progress they keep on the device with, and
 * when it was started.
 */
public class HomeworkSubmitItem implements Parcelable {

    private String homeworkId;
    /**
     * Milliseconds since the epoch at which the homework was started.
     */
    private long doHomworkStartTime;
    /**
     * The ids of the homework's parts being done.
     */
    private List<String> detailIds = new ArrayList<>();

    public HomeworkSubmitItem(String homeworkId) {
        this.homeworkId = homeworkId;
        this.doHomworkStartTime = System.currentTimeMillis();
    }

    protected HomeworkSubmitItem(Parcel in) {
        homeworkId = in.readString();
        doHomworkStartTime = in.readLong();
        in.readStringList(detailIds);
    }

    public static final Creator<HomeworkSubmitItem> CREATOR = new Creator<HomeworkSubmitItem>() {
        @Override
        public HomeworkSubmitItem createFromParcel(Parcel in) {
            return new HomeworkSubmitItem(in);
        }

        @Override
        public HomeworkSubmitItem[] newArray(int size) {
            return new HomeworkSubmitItem[size];
        }
    };

    public String getHomeworkId() {
        return homeworkId;
    }

    public List<String> getDetailIds() {
        return detailIds;
    }

    public long getDoHomworkStartTime() {
        return doHomworkStartTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(homeworkId);
        dest.writeLong(doHomworkStartTime);
        dest.writeStringList(detailIds);
    }
}
