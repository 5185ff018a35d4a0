package com.evrovo.book.datalist.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One recitation item of a textbook unit: a dialogue (type "1") or a passage, its reference audio
 * and its lines. It travels to the recite and report screens as a Parcelable.
 */
public class TextReciteInfoBean implements Parcelable {

    private String id;
    private String title;
    /**
     * "1" for a dialogue, anything else for a passage.
     */
    private String type;
    /**
     * URL of the reference audio.
     */
    private String mp3File;
    /**
     * Length of the reference audio in milliseconds.
     */
    private int audioTimes;
    /**
     * The lines in reading order; never null, so an empty bean has no lines.
     */
    private List<ReciteDetailBean> textReciteDetailApiVOList = new ArrayList<>();

    public TextReciteInfoBean() {
    }

    protected TextReciteInfoBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readString();
        mp3File = in.readString();
        audioTimes = in.readInt();
        textReciteDetailApiVOList = in.createTypedArrayList(ReciteDetailBean.CREATOR);
    }

    public static final Creator<TextReciteInfoBean> CREATOR = new Creator<TextReciteInfoBean>() {
        @Override
        public TextReciteInfoBean createFromParcel(Parcel in) {
            return new TextReciteInfoBean(in);
        }

        @Override
        public TextReciteInfoBean[] newArray(int size) {
            return new TextReciteInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(mp3File);
        dest.writeInt(audioTimes);
        dest.writeTypedList(textReciteDetailApiVOList);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getMp3File() {
        return mp3File;
    }

    public int getAudioTimes() {
        return audioTimes;
    }

    public List<ReciteDetailBean> getTextReciteDetailApiVOList() {
        return textReciteDetailApiVOList;
    }

    /**
     * One line: the speaker's name (dialogues only), the text, its translation and, on the
     * report, the score the learner's recitation of it got.
     */
    public static class ReciteDetailBean implements Parcelable {

        private String nickName;
        private String content;
        private String translate;
        private float score;

        public ReciteDetailBean() {
        }

        protected ReciteDetailBean(Parcel in) {
            nickName = in.readString();
            content = in.readString();
            translate = in.readString();
            score = in.readFloat();
        }

        public static final Creator<ReciteDetailBean> CREATOR = new Creator<ReciteDetailBean>() {
            @Override
            public ReciteDetailBean createFromParcel(Parcel in) {
                return new ReciteDetailBean(in);
            }

            @Override
            public ReciteDetailBean[] newArray(int size) {
                return new ReciteDetailBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(nickName);
            dest.writeString(content);
            dest.writeString(translate);
            dest.writeFloat(score);
        }

        public String getNickName() {
            return nickName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTranslate() {
            return translate;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }
    }
}
