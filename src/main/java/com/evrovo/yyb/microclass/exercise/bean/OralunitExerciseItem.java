/*
 * Wraps a dialogue's list of lines so it can travel in a Parcel, for example between screens. The
 * list is the only field. writeTypedList and createTypedArrayList carry each line through
 * OralunitExerciseDetailItem's own writeToParcel and CREATOR.
 */
package com.evrovo.yyb.microclass.exercise.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A micro-class's spoken exercise: a dialogue of two speakers, line by line.
 */
public class OralunitExerciseItem implements Parcelable {

    private List<OralunitExerciseDetailItem> weiclassOralunitDetailList;

    protected OralunitExerciseItem(Parcel in) {
        // createTypedArrayList gives null when a null list was written, so
        // getWeiclassOralunitDetailList can return null as well as an empty list.
        weiclassOralunitDetailList = in.createTypedArrayList(OralunitExerciseDetailItem.CREATOR);
    }

    public static final Creator<OralunitExerciseItem> CREATOR = new Creator<OralunitExerciseItem>() {
        @Override
        public OralunitExerciseItem createFromParcel(Parcel in) {
            return new OralunitExerciseItem(in);
        }

        @Override
        public OralunitExerciseItem[] newArray(int size) {
            return new OralunitExerciseItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(weiclassOralunitDetailList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<OralunitExerciseDetailItem> getWeiclassOralunitDetailList() {
        return weiclassOralunitDetailList;
    }
}
