package com.evrovo.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A Chinese text to recite or read aloud, passage by passage, as the server hands it out: the
 * unit's config id and the passages with the learner's saved results.
 */
public class ReciteTextBean {

    private String moduleUnitConfigId;
    private List<ReciteContentBean> reciteContentList;

    public String getModuleUnitConfigId() {
        return moduleUnitConfigId;
    }

    public List<ReciteContentBean> getReciteContentList() {
        return reciteContentList;
    }

    /**
     * One passage: its text and reference audio, the evaluation type and time limit, and the
     * learner's saved result, if any.
     */
    public static class ReciteContentBean implements Parcelable {

        private String id;
        /**
         * The text; may hold &lt;br&gt; line breaks and [ ] marks, which are not read.
         */
        private String content;
        /**
         * The text coloured by the learner's saved result; null when nothing is saved.
         */
        private String resultContent;
        /**
         * URL of the reference audio; empty when there is none.
         */
        private String mp3Url;
        /**
         * Evaluation type handed to the engine, such as "cn.pred.raw".
         */
        private String type;
        /**
         * Longest recording, in seconds.
         */
        private int reciteTime;
        /**
         * Number shown for the passage; -1 lets the list index stand for it.
         */
        private int position = -1;
        private ResultBean resultBean;
        /**
         * Set once a recording of this passage is saved while the dialog is open; not from the
         * server.
         */
        private boolean uploadMp3;

        public ReciteContentBean() {
        }

        protected ReciteContentBean(Parcel in) {
            id = in.readString();
            content = in.readString();
            resultContent = in.readString();
            mp3Url = in.readString();
            type = in.readString();
            reciteTime = in.readInt();
            position = in.readInt();
            resultBean = in.readParcelable(ResultBean.class.getClassLoader());
            uploadMp3 = in.readByte() != 0;
        }

        public static final Creator<ReciteContentBean> CREATOR = new Creator<ReciteContentBean>() {
            @Override
            public ReciteContentBean createFromParcel(Parcel in) {
                return new ReciteContentBean(in);
            }

            @Override
            public ReciteContentBean[] newArray(int size) {
                return new ReciteContentBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(content);
            dest.writeString(resultContent);
            dest.writeString(mp3Url);
            dest.writeString(type);
            dest.writeInt(reciteTime);
            dest.writeInt(position);
            dest.writeParcelable(resultBean, flags);
            dest.writeByte((byte) (uploadMp3 ? 1 : 0));
        }

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getResultContent() {
            return resultContent;
        }

        public String getMp3Url() {
            return mp3Url;
        }

        public String getType() {
            return type;
        }

        public int getReciteTime() {
            return reciteTime;
        }

        public int getPosition() {
            return position;
        }

        public ResultBean getResultBean() {
            return resultBean;
        }

        public boolean isUploadMp3() {
            return uploadMp3;
        }

        public void setUploadMp3(boolean uploadMp3) {
            this.uploadMp3 = uploadMp3;
        }
    }

    /**
     * The learner's saved result of a passage: the recording's URL and the score.
     */
    public static class ResultBean implements Parcelable {

        private String mp3Url;
        private int score;

        public ResultBean() {
        }

        protected ResultBean(Parcel in) {
            mp3Url = in.readString();
            score = in.readInt();
        }

        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mp3Url);
            dest.writeInt(score);
        }

        public String getMp3Url() {
            return mp3Url;
        }

        public int getScore() {
            return score;
        }
    }
}
