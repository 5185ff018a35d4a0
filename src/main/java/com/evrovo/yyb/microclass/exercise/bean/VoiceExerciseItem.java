/*
 * Carries one read-aloud sentence through a Parcel. The parent writes its fields first and the
 * translation string follows them.
 */
package com.evrovo.yyb.microclass.exercise.bean;

import android.os.Parcel;

/**
 * One sentence of a micro-class's read-aloud exercise, with its translation.
 */
public class VoiceExerciseItem extends ExerciseSentenceItem {

    private String translate;

    protected VoiceExerciseItem(Parcel in) {
        super(in);
        // This must mirror writeToParcel: translate is read only after super(in) has read the
        // parent's fields, or each later field would get the wrong string.
        translate = in.readString();
    }

    public static final Creator<VoiceExerciseItem> CREATOR = new Creator<VoiceExerciseItem>() {
        @Override
        public VoiceExerciseItem createFromParcel(Parcel in) {
            return new VoiceExerciseItem(in);
        }

        @Override
        public VoiceExerciseItem[] newArray(int size) {
            return new VoiceExerciseItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(translate);
    }

    public String getTranslate() {
        return translate;
    }
}
