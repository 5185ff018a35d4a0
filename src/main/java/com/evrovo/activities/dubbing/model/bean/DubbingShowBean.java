/*
 * Carries a contest's picture dubbing between screens as a Parcelable. The four strings go through
 * the Parcel one after another, and the entrant's details, a nested Serializable, go last as one
 * serialized object. The no-argument constructor leaves every field null for the setters to fill.
 * statisticsId and dubbingUserBean have no setter here, so in the shown code only the Parcel
 * constructor fills them.
 */
package com.evrovo.activities.dubbing.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picture dubbing of a contest: its resource (id, download address, update time), the
 * contest's statistics id and, when the learner has entered before, the details the learner
 * entered with.
 */
public class DubbingShowBean implements Parcelable {

    private String resourceId;
    private String resourceAddress;
    private String updateTime;
    private String statisticsId;
    /**
     * Null when the learner has not entered before; writeSerializable and readSerializable carry a
     * null through, so the copy also holds null.
     */
    private DubbingUserBean dubbingUserBean;

    /**
     * The entrant's details of an earlier entry.
     */
    public static class DubbingUserBean implements Serializable {
        /**
         * Implementing Serializable is what lets the enclosing bean write this object with
         * writeSerializable; its non-transient fields travel with it.
         */
        private String id;
        private String name;
        private String address;
        private String phone;
        private String teacher;
        private String school;
        private String guidePhone;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getSchool() {
            return school;
        }

        public String getGuidePhone() {
            return guidePhone;
        }
    }

    /**
     * Builds an empty bean for code that fills it through the setters.
     */
    public DubbingShowBean() {
    }

    /**
     * Reads the four strings and then the entrant's details, in writeToParcel's order.
     */
    protected DubbingShowBean(Parcel in) {
        resourceId = in.readString();
        resourceAddress = in.readString();
        updateTime = in.readString();
        statisticsId = in.readString();
        // The cast expects the serialized object to be a DubbingUserBean; a null written by
        // writeToParcel comes back as null and passes the cast.
        dubbingUserBean = (DubbingUserBean) in.readSerializable();
    }

    public static final Creator<DubbingShowBean> CREATOR = new Creator<DubbingShowBean>() {
        @Override
        public DubbingShowBean createFromParcel(Parcel in) {
            return new DubbingShowBean(in);
        }

        @Override
        public DubbingShowBean[] newArray(int size) {
            return new DubbingShowBean[size];
        }
    };

    /**
     * Must stay in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(resourceAddress);
        dest.writeString(updateTime);
        dest.writeString(statisticsId);
        dest.writeSerializable(dubbingUserBean);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceAddress() {
        return resourceAddress;
    }

    public void setResourceAddress(String resourceAddress) {
        this.resourceAddress = resourceAddress;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getStatisticsId() {
        return statisticsId;
    }

    public DubbingUserBean getDubbingUserBean() {
        return dubbingUserBean;
    }
}
