package com.evrovo.book.datalist.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A module of a textbook's list. The role-play screens only hand it on to the practice details.
 */
public class ModuleListItem implements Parcelable {

    public ModuleListItem() {
    }

    protected ModuleListItem(Parcel in) {
    }

    public static final Creator<ModuleListItem> CREATOR = new Creator<ModuleListItem>() {
        @Override
        public ModuleListItem createFromParcel(Parcel in) {
            return new ModuleListItem(in);
        }

        @Override
        public ModuleListItem[] newArray(int size) {
            return new ModuleListItem[size];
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
