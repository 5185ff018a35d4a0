/*
 * Holds one section or item of an ice-break plan and carries it between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: scalars first, then the last flag as a byte, then the two nested lists. Items nest through
 * the same type, so writing or reading a section walks its whole tree of items recursively.
 * ChildListBean wraps a tip and its own items, and it parcels those items through this class's
 * CREATOR.
 */
package com.evrovo.book.speechhomework.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One section of an ice-break plan, or one item of it: its texts, audio, tip and teaching video,
 * the items to read ("list") or, for sentence patterns, groups of them ("childList").
 */
public class IceBreakDetailBean implements Parcelable {

    private String id;
    /**
     * The section's kind: "zm" letters, "zrpd" phonics, "dccz" words, else sentence patterns.
     */
    private String itemType;
    /**
     * In phonics, "1" when the video comes before the items.
     */
    private String type;
    private String name;
    private String categoryName;
    private String content;
    private String translate;
    /**
     * The capital letter of a letter item.
     */
    private String upperName;
    /**
     * The letter whose sound a phonics section teaches.
     */
    private String vocal;
    private String voiceUrl;
    /**
     * Time allowed for reading, in ms.
     */
    private int waitTimes;
    private String tip;
    private String tipUrl;
    private String videoFile;
    /**
     * The video's cover image.
     */
    private String frontImage;
    /**
     * The picture of a sentence pattern.
     */
    private String url;
    /**
     * The plan's last section.
     */
    private boolean last;
    /**
     * The items of a letter, phonics or word section, each itself an IceBreakDetailBean that may
     * carry its own nested lists.
     */
    private List<IceBreakDetailBean> list;
    /**
     * Used in place of list for sentence patterns, where items come in groups, each with its own
     * tip.
     */
    private List<ChildListBean> childList;

    /**
     * The reads must match writeToParcel one for one. A field added or moved in only one of them
     * shifts every later read onto the wrong value or type.
     */
    protected IceBreakDetailBean(Parcel in) {
        id = in.readString();
        itemType = in.readString();
        type = in.readString();
        name = in.readString();
        categoryName = in.readString();
        content = in.readString();
        translate = in.readString();
        upperName = in.readString();
        vocal = in.readString();
        voiceUrl = in.readString();
        waitTimes = in.readInt();
        tip = in.readString();
        tipUrl = in.readString();
        videoFile = in.readString();
        frontImage = in.readString();
        url = in.readString();
        // The flag travels as a byte: 1 for true, 0 for false. Any nonzero byte reads as true.
        last = in.readByte() != 0;
        // This class's own CREATOR rebuilds each nested item, which in turn reads its own lists. A
        // null list written by writeTypedList comes back as null, not as an empty list.
        list = in.createTypedArrayList(CREATOR);
        // Each group is rebuilt by ChildListBean.CREATOR, whose constructor reads the group's
        // items back through IceBreakDetailBean.CREATOR.
        childList = in.createTypedArrayList(ChildListBean.CREATOR);
    }

    /**
     * Parcel uses this to rebuild beans and typed arrays of them, including the nested items read
     * in the constructor.
     */
    public static final Creator<IceBreakDetailBean> CREATOR = new Creator<IceBreakDetailBean>() {
        @Override
        public IceBreakDetailBean createFromParcel(Parcel in) {
            return new IceBreakDetailBean(in);
        }

        @Override
        public IceBreakDetailBean[] newArray(int size) {
            return new IceBreakDetailBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(itemType);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(categoryName);
        dest.writeString(content);
        dest.writeString(translate);
        dest.writeString(upperName);
        dest.writeString(vocal);
        dest.writeString(voiceUrl);
        dest.writeInt(waitTimes);
        dest.writeString(tip);
        dest.writeString(tipUrl);
        dest.writeString(videoFile);
        dest.writeString(frontImage);
        dest.writeString(url);
        // Mirrors the byte read in the constructor: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (last ? 1 : 0));
        // Each element is written through its own writeToParcel, so the whole subtree below this
        // section goes into the parcel.
        dest.writeTypedList(list);
        dest.writeTypedList(childList);
    }

    @Override
    public int describeContents() {
        // None of the fields hold file descriptors, so no content flags are needed.
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getItemType() {
        return itemType;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    public String getTranslate() {
        return translate;
    }

    public String getUpperName() {
        return upperName;
    }

    public String getVocal() {
        return vocal;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getWaitTimes() {
        return waitTimes;
    }

    public String getTip() {
        return tip;
    }

    public String getTipUrl() {
        return tipUrl;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public String getFrontImage() {
        return frontImage;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLast() {
        return last;
    }

    /**
     * Returns the bean's own list rather than a copy, so any change made through it changes this
     * section.
     */
    public List<IceBreakDetailBean> getList() {
        return list;
    }

    public List<ChildListBean> getChildList() {
        return childList;
    }

    /**
     * A group of a sentence pattern: its tip and its items.
     */
    public static class ChildListBean implements Parcelable {

        private String tip;
        private List<IceBreakDetailBean> list;

        /**
         * Reads the tip and then the items, the same order as the group's writeToParcel.
         */
        protected ChildListBean(Parcel in) {
            tip = in.readString();
            list = in.createTypedArrayList(IceBreakDetailBean.CREATOR);
        }

        public static final Creator<ChildListBean> CREATOR = new Creator<ChildListBean>() {
            @Override
            public ChildListBean createFromParcel(Parcel in) {
                return new ChildListBean(in);
            }

            @Override
            public ChildListBean[] newArray(int size) {
                return new ChildListBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tip);
            // Each item is written in full, including its own list and childList.
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getTip() {
            return tip;
        }

        public List<IceBreakDetailBean> getList() {
            return list;
        }
    }
}
