/*
 * Passes a speech-module unit between screens as a Parcelable. The Parcel constructor and
 * writeToParcel move its eleven fields in the same fixed order, and CREATOR rebuilds the item from
 * a Parcel. The public no-argument constructor and the setters build an item from scratch, while
 * the protected constructor only unparcels one. hasTalk travels as a single byte, and every other
 * field travels as a string.
 */
package com.evrovo.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit of a speech module as the screens are handed it: its oral unit, whose lines are evaluated,
 * and the ids under which results are saved.
 */
public class ModuleSubUnitItem implements Parcelable {

    private String oralunitId;
    private String unitId;
    private String unitConfigId;
    private String parentId;
    private String name;
    private String language;
    private String id;
    /**
     * The unit also has a dialogue to practise after its sentences.
     */
    private boolean hasTalk;
    /**
     * The chapter and page of the textbook whose sentences the unit holds.
     */
    private String chapterNo;
    /**
     * chapterPage has a getter but no setter in this class.
     */
    private String chapterPage;
    /**
     * The unit's kind ("1" letters).
     */
    private String typeStr;

    /**
     * Builds an empty unit to be filled with the setters; every field starts as null, and hasTalk
     * starts as false.
     */
    public ModuleSubUnitItem() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it, so a field that is added must
     * go at the same position in both methods, or every later value shifts.
     */
    protected ModuleSubUnitItem(Parcel in) {
        oralunitId = in.readString();
        unitId = in.readString();
        unitConfigId = in.readString();
        parentId = in.readString();
        name = in.readString();
        language = in.readString();
        id = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        hasTalk = in.readByte() != 0;
        chapterNo = in.readString();
        chapterPage = in.readString();
        typeStr = in.readString();
    }

    /**
     * Android looks up this static field by name when unparcelling; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<ModuleSubUnitItem> CREATOR = new Creator<ModuleSubUnitItem>() {
        @Override
        public ModuleSubUnitItem createFromParcel(Parcel in) {
            return new ModuleSubUnitItem(in);
        }

        @Override
        public ModuleSubUnitItem[] newArray(int size) {
            return new ModuleSubUnitItem[size];
        }
    };

    /**
     * 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oralunitId);
        dest.writeString(unitId);
        dest.writeString(unitConfigId);
        dest.writeString(parentId);
        dest.writeString(name);
        dest.writeString(language);
        dest.writeString(id);
        // The flag is packed as a byte, 1 for true and 0 for false, which matches the readByte()
        // != 0 in the constructor.
        dest.writeByte((byte) (hasTalk ? 1 : 0));
        dest.writeString(chapterNo);
        dest.writeString(chapterPage);
        // typeStr is written last, so a new field appended after it must also be read last.
        dest.writeString(typeStr);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHasTalk() {
        return hasTalk;
    }

    public void setHasTalk(boolean hasTalk) {
        this.hasTalk = hasTalk;
    }

    public String getChapterNo() {
        return chapterNo;
    }

    public String getChapterPage() {
        return chapterPage;
    }

    public String getOralunitId() {
        return oralunitId;
    }

    public void setOralunitId(String oralunitId) {
        this.oralunitId = oralunitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitConfigId() {
        return unitConfigId;
    }

    public void setUnitConfigId(String unitConfigId) {
        this.unitConfigId = unitConfigId;
    }

    /**
     * The oral unit this unit belongs to, whose lines the server hands.
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Only chapterNo can be changed here; chapterPage keeps the value from the parcel, or null on
     * an item built with the empty constructor.
     */
    public void setChapterNo(String chapterNo) {
        this.chapterNo = chapterNo;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

}
