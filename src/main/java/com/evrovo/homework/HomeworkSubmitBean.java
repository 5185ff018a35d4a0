package com.evrovo.homework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The homework a practice screen is opened for, handed on to its result screen; the dialogue
 * screens only pass it on.
 */
public class HomeworkSubmitBean implements Parcelable {

    public HomeworkSubmitBean() {
    }

    protected HomeworkSubmitBean(Parcel in) {
    }

    public static final Creator<HomeworkSubmitBean> CREATOR = new Creator<HomeworkSubmitBean>() {
        @Override
        public HomeworkSubmitBean createFromParcel(Parcel in) {
            return new HomeworkSubmitBean(in);
        }

        @Override
        public HomeworkSubmitBean[] newArray(int size) {
            return new HomeworkSubmitBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
