/*
 * Carries one dialogue line through an Android Parcel. The parent ExerciseSentenceItem writes and
 * reads its own fields first, and the speaker string follows them, so the constructor and
 * writeToParcel must keep the same order.
 */
package com.evrovo.yyb.microclass.exercise.bean;

import android.os.Parcel;

/**
 * One line of a micro-class's spoken dialogue, with its speaker ("A" or "B").
 */
public class OralunitExerciseDetailItem extends ExerciseSentenceItem {

    private String readPeople;

    protected OralunitExerciseDetailItem(Parcel in) {
        super(in);
        // This is read only after super(in) has read the parent's fields, because writeToParcel
        // writes readPeople after them; a different order would hand the wrong strings to every
        // field.
        readPeople = in.readString();
    }

    public static final Creator<OralunitExerciseDetailItem> CREATOR = new Creator<OralunitExerciseDetailItem>() {
        @Override
        public OralunitExerciseDetailItem createFromParcel(Parcel in) {
            return new OralunitExerciseDetailItem(in);
        }

        @Override
        public OralunitExerciseDetailItem[] newArray(int size) {
            return new OralunitExerciseDetailItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(readPeople);
    }

    public String getReadPeople() {
        return readPeople;
    }
}
