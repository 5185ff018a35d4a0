package com.evrovo.book.newspeech.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The review groups of a unit, as the server hands them.
 */
public class UnitReviewListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One review group: its name, the learner's score and how the pronunciation went, and the tip
     * shown above its sentences.
     */
    public static class ListBean implements Parcelable {

        private String id;
        /**
         * Identifies the group when it has no id of its own.
         */
        private String reviewCategoryId;
        private String name;
        /**
         * Empty until the group was practised.
         */
        private String score;
        /**
         * HTML telling how the pronunciation went.
         */
        private String vocalSituation;
        private String vocalTip;
        private String vocalTipUrl;
        private String descName;

        protected ListBean(Parcel in) {
            id = in.readString();
            reviewCategoryId = in.readString();
            name = in.readString();
            score = in.readString();
            vocalSituation = in.readString();
            vocalTip = in.readString();
            vocalTipUrl = in.readString();
            descName = in.readString();
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(reviewCategoryId);
            dest.writeString(name);
            dest.writeString(score);
            dest.writeString(vocalSituation);
            dest.writeString(vocalTip);
            dest.writeString(vocalTipUrl);
            dest.writeString(descName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getReviewCategoryId() {
            return reviewCategoryId;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public String getVocalSituation() {
            return vocalSituation;
        }

        public String getVocalTip() {
            return vocalTip;
        }

        public String getVocalTipUrl() {
            return vocalTipUrl;
        }

        public String getDescName() {
            return descName;
        }
    }
}
