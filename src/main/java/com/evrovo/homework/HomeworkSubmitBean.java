package com.evrovo.homework;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrovo.framework.utils.oss.OssUploadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The homework a practice screen is opened for, handed on to its result screen; the dialogue
 * screens only pass it on. What HomeworkListenerUtils.homeworkSubmit hands in: the recordings
 * (uploadUrls, local paths, of kind uploadType) with their scores (results), in the same order.
 */
public class HomeworkSubmitBean implements Parcelable {

    private List<String> uploadUrls = new ArrayList<>();
    private OssUploadItem uploadType;
    private List<String> results = new ArrayList<>();

    public HomeworkSubmitBean() {
    }

    protected HomeworkSubmitBean(Parcel in) {
        in.readStringList(uploadUrls);
        String type = in.readString();
        uploadType = type == null ? null : OssUploadItem.valueOf(type);
        in.readStringList(results);
    }

    public List<String> getUploadUrls() {
        return uploadUrls;
    }

    public void setUploadUrls(List<String> uploadUrls) {
        this.uploadUrls = uploadUrls;
    }

    public OssUploadItem getUploadType() {
        return uploadType;
    }

    public void setUploadType(OssUploadItem uploadType) {
        this.uploadType = uploadType;
    }

    public List<String> getResults() {
        return results;
    }

    public void setResults(List<String> results) {
        this.results = results;
    }

    public static final Creator<HomeworkSubmitBean> CREATOR = new Creator<HomeworkSubmitBean>() {
        @Override
        public HomeworkSubmitBean createFromParcel(Parcel in) {
            return new HomeworkSubmitBean(in);
        }

        @Override
        public HomeworkSubmitBean[] newArray(int size) {
            return new HomeworkSubmitBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(uploadUrls);
        dest.writeString(uploadType == null ? null : uploadType.name());
        dest.writeStringList(results);
    }
}
