package com.evrovo.framework.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * English evaluation result handed to {@link SpeechListener#onResult}. Word and sentence types
 * are bound straight from the engine's "result" JSON; paragraph (en.pred.score), picture
 * (en.pict.score) and keyword (en.pqan.score) results are copied in by the speech classes.
 */
public class SpeechResult implements Parcelable {

    private float overall;
    private float accuracy;
    private float integrity;
    /**
     * Pronunciation score, filled only for en.pict.score.
     */
    private float pron;
    private SpeechFluency fluency;
    /**
     * One entry per word for word and sentence types.
     */
    private List<SpeechDetails> details;
    /**
     * One entry per sentence for the paragraph type.
     */
    private List<NewSpeechDetails> paragraphDetails;
    /**
     * Recognised text, when the engine returns one.
     */
    private String res;
    private String requestId;
    /**
     * Where the recording of this result can be played from.
     */
    private String audioUrl;
    /**
     * Uploaded (or local) recording path kept by imitation screens for their answer string.
     */
    private String userMp3;

    public SpeechResult() {
    }

    protected SpeechResult(Parcel in) {
        overall = in.readFloat();
        accuracy = in.readFloat();
        integrity = in.readFloat();
        pron = in.readFloat();
        fluency = in.readParcelable(SpeechFluency.class.getClassLoader());
        details = in.createTypedArrayList(SpeechDetails.CREATOR);
        paragraphDetails = in.createTypedArrayList(NewSpeechDetails.CREATOR);
        res = in.readString();
        requestId = in.readString();
        audioUrl = in.readString();
        userMp3 = in.readString();
    }

    public static final Creator<SpeechResult> CREATOR = new Creator<SpeechResult>() {
        @Override
        public SpeechResult createFromParcel(Parcel in) {
            return new SpeechResult(in);
        }

        @Override
        public SpeechResult[] newArray(int size) {
            return new SpeechResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(overall);
        dest.writeFloat(accuracy);
        dest.writeFloat(integrity);
        dest.writeFloat(pron);
        dest.writeParcelable(fluency, flags);
        dest.writeTypedList(details);
        dest.writeTypedList(paragraphDetails);
        dest.writeString(res);
        dest.writeString(requestId);
        dest.writeString(audioUrl);
        dest.writeString(userMp3);
    }

    public float getOverall() {
        return overall;
    }

    public void setOverall(float overall) {
        this.overall = overall;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getIntegrity() {
        return integrity;
    }

    public void setIntegrity(float integrity) {
        this.integrity = integrity;
    }

    public float getPron() {
        return pron;
    }

    public void setPron(float pron) {
        this.pron = pron;
    }

    public SpeechFluency getFluency() {
        return fluency;
    }

    public void setFluency(SpeechFluency fluency) {
        this.fluency = fluency;
    }

    public List<SpeechDetails> getDetails() {
        return details;
    }

    public void setDetails(List<SpeechDetails> details) {
        this.details = details;
    }

    public List<NewSpeechDetails> getParagraphDetails() {
        return paragraphDetails;
    }

    public void setParagraphDetails(List<NewSpeechDetails> paragraphDetails) {
        this.paragraphDetails = paragraphDetails;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getUserMp3() {
        return userMp3;
    }

    public void setUserMp3(String userMp3) {
        this.userMp3 = userMp3;
    }

    /**
     * The result as JSON; result dialogs show this text.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
