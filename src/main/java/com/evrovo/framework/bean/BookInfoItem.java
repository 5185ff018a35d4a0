/*
 * Carries the chosen textbook between Android components as a Parcelable. writeToParcel writes the
 * four strings, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.evrovo.framework.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The textbook the learner chose: its id, version, grade and term.
 */
public class BookInfoItem implements Parcelable {

    private String id;
    private String version;
    private String grade;
    private String fascicule;

    public BookInfoItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping a line here or
     * there would put one field's value into another.
     */
    protected BookInfoItem(Parcel in) {
        id = in.readString();
        version = in.readString();
        grade = in.readString();
        fascicule = in.readString();
    }

    public static final Creator<BookInfoItem> CREATOR = new Creator<BookInfoItem>() {
        @Override
        public BookInfoItem createFromParcel(Parcel in) {
            return new BookInfoItem(in);
        }

        @Override
        public BookInfoItem[] newArray(int size) {
            return new BookInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(version);
        dest.writeString(grade);
        dest.writeString(fascicule);
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getGrade() {
        return grade;
    }

    public String getFascicule() {
        return fascicule;
    }
}
