/*
 * Carries a dubbing resource between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel move its ten fields in one fixed order, and CREATOR rebuilds the bean on the
 * receiving side. The resource fields can only be read through getters, while the scores and
 * dubbingInfo are set after dubbing, so they travel in the same parcel.
 */
package com.evrovo.activities.dubbingshow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video dubbing resource (id, download address, cover, update time) and, once dubbed, the
 * learner's scores and the entry's JSON.
 */
public class DivisionSourceBean implements Parcelable {

    private String resourceId;
    private String resourceAddress;
    private String resourceCover;
    private String updateTime;
    /**
     * The sentences' scores joined by commas, in list order.
     */
    private String totalScoreString;
    /**
     * The averages over all sentences: total, integrity, accuracy and fluency.
     */
    private double total;
    private double complete;
    private double accrcuray;
    private double fluency;
    private String dubbingInfo;

    /**
     * Parcel data carries no field names, so the fields are read back purely by position; a
     * swapped or missing read would misread every later value.
     */
    protected DivisionSourceBean(Parcel in) {
        resourceId = in.readString();
        resourceAddress = in.readString();
        resourceCover = in.readString();
        updateTime = in.readString();
        totalScoreString = in.readString();
        // A bean whose scores were never set parcels 0.0 for each average.
        total = in.readDouble();
        complete = in.readDouble();
        accrcuray = in.readDouble();
        fluency = in.readDouble();
        dubbingInfo = in.readString();
    }

    /**
     * Android finds this static field by name to unparcel the class; createFromParcel hands the
     * Parcel to the constructor above.
     */
    public static final Creator<DivisionSourceBean> CREATOR = new Creator<DivisionSourceBean>() {
        @Override
        public DivisionSourceBean createFromParcel(Parcel in) {
            return new DivisionSourceBean(in);
        }

        @Override
        public DivisionSourceBean[] newArray(int size) {
            return new DivisionSourceBean[size];
        }
    };

    /**
     * Must stay in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(resourceAddress);
        dest.writeString(resourceCover);
        dest.writeString(updateTime);
        dest.writeString(totalScoreString);
        dest.writeDouble(total);
        dest.writeDouble(complete);
        dest.writeDouble(accrcuray);
        dest.writeDouble(fluency);
        // dubbingInfo is written last, so a field added after it must also be read after it in the
        // constructor.
        dest.writeString(dubbingInfo);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceAddress() {
        return resourceAddress;
    }

    public String getResourceCover() {
        return resourceCover;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getTotalScoreString() {
        return totalScoreString;
    }

    /**
     * Expected comma-joined, e.g. three sentences scored 80, 90 and 70 give "80,90,70".
     */
    public void setTotalScoreString(String totalScoreString) {
        this.totalScoreString = totalScoreString;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getComplete() {
        return complete;
    }

    public void setComplete(double complete) {
        this.complete = complete;
    }

    public double getAccrcuray() {
        return accrcuray;
    }

    public void setAccrcuray(double accrcuray) {
        this.accrcuray = accrcuray;
    }

    public double getFluency() {
        return fluency;
    }

    public void setFluency(double fluency) {
        this.fluency = fluency;
    }

    /**
     * dubbingInfo has no getter in this class; it leaves the bean only through writeToParcel.
     */
    public void setDubbingInfo(String dubbingInfo) {
        this.dubbingInfo = dubbingInfo;
    }
}
