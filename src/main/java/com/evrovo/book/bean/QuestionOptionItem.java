package com.evrovo.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One option of a question as the server gives it: for a read-aloud question, an answer sentence
 * and its recording; for a spoken question page, the sentence or dialogue line to say
 * (questionOptionChildItem); for a situational response, a reference answer and whether it is
 * right, with the keywords a spoken answer is scored against (keyWordTags). The composite spoken
 * pages also make one of their own per sub-question, as the row that is recorded: its text,
 * picture and audio, its keywords (key) and reference answers (lm), points and answer time.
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
    private String contentImage;
    private List<String> keyWordTags;
    private List<String> key;
    private List<String> lm;
    private double scoreVal;
    /**
     * Longest answer, in seconds.
     */
    private int answerTime;

    public QuestionOptionItem() {
    }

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

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentAudio(String contentAudio) {
        this.contentAudio = contentAudio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentImage() {
        return contentImage;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public List<String> getKeyWordTags() {
        return keyWordTags;
    }

    public List<String> getKey() {
        return key;
    }

    public void setKey(List<String> key) {
        this.key = key;
    }

    public List<String> getLm() {
        return lm;
    }

    public void setLm(List<String> lm) {
        this.lm = lm;
    }

    public double getScoreVal() {
        return scoreVal;
    }

    public void setScoreVal(double scoreVal) {
        this.scoreVal = scoreVal;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(int answerTime) {
        this.answerTime = answerTime;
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
