package com.evrovo.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a question as the server gives it: for a read-aloud question, an answer sentence
 * and its recording; for a spoken question page, the sentence or dialogue line to say
 * (questionOptionChildItem); for a situational response, a reference answer and whether it is
 * right.
 */
public class QuestionOptionItem implements Parcelable {

    private String content;
    /**
     * Url of the recording of content.
     */
    private String contentAudio;
    private String id;
    private boolean right;
    private QuestionOptionChildItem questionOptionChildItem;

    protected QuestionOptionItem(Parcel in) {
        content = in.readString();
        contentAudio = in.readString();
        id = in.readString();
        right = in.readByte() != 0;
        questionOptionChildItem = in.readParcelable(QuestionOptionChildItem.class.getClassLoader());
    }

    public static final Creator<QuestionOptionItem> CREATOR = new Creator<QuestionOptionItem>() {
        @Override
        public QuestionOptionItem createFromParcel(Parcel in) {
            return new QuestionOptionItem(in);
        }

        @Override
        public QuestionOptionItem[] newArray(int size) {
            return new QuestionOptionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(contentAudio);
        dest.writeString(id);
        dest.writeByte((byte) (right ? 1 : 0));
        dest.writeParcelable(questionOptionChildItem, flags);
    }

    public String getContent() {
        return content;
    }

    public String getContentAudio() {
        return contentAudio;
    }

    public String getId() {
        return id;
    }

    public boolean isRight() {
        return right;
    }

    /**
     * What the learner says for this option on a spoken question page; null for an option that
     * has none, which the pages leave out.
     */
    public QuestionOptionChildItem getQuestionOptionChildItem() {
        return questionOptionChildItem;
    }

    /**
     * A sentence or dialogue line to say: its text and translation, its recording, the longest
     * answer in ms, and for a dialogue the role ("rowA", "rowB") that says it.
     */
    public static class QuestionOptionChildItem implements Parcelable {

        private String content;
        private String translation;
        private String contentAudio;
        private int answerTime;
        private String rowType;

        protected QuestionOptionChildItem(Parcel in) {
            content = in.readString();
            translation = in.readString();
            contentAudio = in.readString();
            answerTime = in.readInt();
            rowType = in.readString();
        }

        public static final Creator<QuestionOptionChildItem> CREATOR = new Creator<QuestionOptionChildItem>() {
            @Override
            public QuestionOptionChildItem createFromParcel(Parcel in) {
                return new QuestionOptionChildItem(in);
            }

            @Override
            public QuestionOptionChildItem[] newArray(int size) {
                return new QuestionOptionChildItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            dest.writeString(translation);
            dest.writeString(contentAudio);
            dest.writeInt(answerTime);
            dest.writeString(rowType);
        }

        public String getContent() {
            return content;
        }

        public String getTranslation() {
            return translation;
        }

        public String getContentAudio() {
            return contentAudio;
        }

        public int getAnswerTime() {
            return answerTime;
        }

        public String getRowType() {
            return rowType;
        }
    }
}
