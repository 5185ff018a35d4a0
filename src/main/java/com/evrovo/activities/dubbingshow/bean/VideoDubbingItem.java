/*
 * Holds one row of a dubbing list and the state its adapter binds. A sentence row and the panel
 * row under it are both this class, told apart by itemViewType. The sentence row carries the
 * sentence, its score, its result, its recording path and its coloured text. The panel row's play
 * and recording flags and progress values drive the panel's buttons and bars. The nine panel
 * fields are not written to the Parcel, so an item rebuilt from one comes back with them false or
 * 0.
 */
package com.evrovo.activities.dubbingshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrovo.framework.speech.model.SpeechResult;

/**
 * One row of a dubbing list: a sentence row (view type 0) with the learner's result, or the panel
 * row (view type 1) under the open sentence, with the state of its players and recorder.
 */
public class VideoDubbingItem implements Parcelable {

    /**
     * The sentence's index in its list.
     */
    private int id;
    /**
     * 0 marks a sentence row and 1 a panel row; VideoDubbingAdapter picks the layout from this
     * value, and any value other than 0 gets the panel layout.
     */
    private int itemViewType;
    /**
     * The adapter reads this object's text and translation for every sentence row, so a sentence
     * row needs a non-null item.
     */
    private VideoDubbingSpeechItem item;
    /**
     * The sentence row is open, with the panel under it.
     */
    private boolean expansion;
    /**
     * Shown as the row's score label in a contest; the label stays hidden until evaluationPath is
     * non-empty.
     */
    private int score;
    /**
     * Read back with SpeechResult's class loader, which readParcelable needs to find the class's
     * CREATOR; a null result comes back as null.
     */
    private SpeechResult myResult;
    /**
     * While this is null or empty, the adapter hides the sentence row's score label.
     */
    private String evaluationPath;
    /**
     * The sentence as HTML with its words coloured by their scores.
     */
    private String contextSpannable;
    /**
     * A note on the panel, such as an evaluation error.
     */
    private String msg;
    /**
     * Panel state, in ms: the original audio, the learner's recording and the running recording.
     */
    private boolean playSysAudio;
    private int playSysProgress;
    /**
     * A max of 0 with a progress of 0 leaves the bar empty, which is how every new or rebuilt item
     * starts.
     */
    private int playSysMaxProgress;
    private boolean playEvaluation;
    private int playEvaluationProgress;
    private int playEvaluationMaxProgress;
    private boolean evaluation;
    private int evaluationProgress;
    private int evaluationMaxProgress;

    public VideoDubbingItem() {
    }

    /**
     * Reads in writeToParcel's order. The panel fields are not read, so they keep their defaults
     * of false and 0.
     */
    protected VideoDubbingItem(Parcel in) {
        id = in.readInt();
        itemViewType = in.readInt();
        // readParcelable finds VideoDubbingSpeechItem's CREATOR through this class loader; a null
        // item written out comes back as null.
        item = in.readParcelable(VideoDubbingSpeechItem.class.getClassLoader());
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        expansion = in.readByte() != 0;
        score = in.readInt();
        myResult = in.readParcelable(SpeechResult.class.getClassLoader());
        evaluationPath = in.readString();
        contextSpannable = in.readString();
        msg = in.readString();
    }

    public static final Creator<VideoDubbingItem> CREATOR = new Creator<VideoDubbingItem>() {
        @Override
        public VideoDubbingItem createFromParcel(Parcel in) {
            return new VideoDubbingItem(in);
        }

        @Override
        public VideoDubbingItem[] newArray(int size) {
            return new VideoDubbingItem[size];
        }
    };

    /**
     * Must stay in the order the Parcel constructor reads; the panel state is not kept.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(itemViewType);
        dest.writeParcelable(item, flags);
        dest.writeByte((byte) (expansion ? 1 : 0));
        dest.writeInt(score);
        dest.writeParcelable(myResult, flags);
        dest.writeString(evaluationPath);
        dest.writeString(contextSpannable);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this so that calls can chain, for example new
     * VideoDubbingItem().setId(2).setItemViewType(0).setItem(sentence).
     */
    public VideoDubbingItem setId(int id) {
        this.id = id;
        return this;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public VideoDubbingItem setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
        return this;
    }

    public VideoDubbingSpeechItem getItem() {
        return item;
    }

    public VideoDubbingItem setItem(VideoDubbingSpeechItem item) {
        this.item = item;
        return this;
    }

    public boolean isExpansion() {
        return expansion;
    }

    /**
     * The adapter reads this only while binding, so the row must be bound again before its
     * background changes.
     */
    public void setExpansion(boolean expansion) {
        this.expansion = expansion;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public SpeechResult getMyResult() {
        return myResult;
    }

    public void setMyResult(SpeechResult myResult) {
        this.myResult = myResult;
    }

    public String getEvaluationPath() {
        return evaluationPath;
    }

    public void setEvaluationPath(String evaluationPath) {
        this.evaluationPath = evaluationPath;
    }

    public String getContextSpannable() {
        return contextSpannable;
    }

    public void setContextSpannable(String contextSpannable) {
        this.contextSpannable = contextSpannable;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isPlaySysAudio() {
        return playSysAudio;
    }

    public void setPlaySysAudio(boolean playSysAudio) {
        this.playSysAudio = playSysAudio;
    }

    public int getPlaySysProgress() {
        return playSysProgress;
    }

    public void setPlaySysProgress(int playSysProgress) {
        this.playSysProgress = playSysProgress;
    }

    public int getPlaySysMaxProgress() {
        return playSysMaxProgress;
    }

    public void setPlaySysMaxProgress(int playSysMaxProgress) {
        this.playSysMaxProgress = playSysMaxProgress;
    }

    public boolean isPlayEvaluation() {
        return playEvaluation;
    }

    public void setPlayEvaluation(boolean playEvaluation) {
        this.playEvaluation = playEvaluation;
    }

    public int getPlayEvaluationProgress() {
        return playEvaluationProgress;
    }

    public void setPlayEvaluationProgress(int playEvaluationProgress) {
        this.playEvaluationProgress = playEvaluationProgress;
    }

    public int getPlayEvaluationMaxProgress() {
        return playEvaluationMaxProgress;
    }

    public void setPlayEvaluationMaxProgress(int playEvaluationMaxProgress) {
        this.playEvaluationMaxProgress = playEvaluationMaxProgress;
    }

    public boolean isEvaluation() {
        return evaluation;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    public int getEvaluationProgress() {
        return evaluationProgress;
    }

    public void setEvaluationProgress(int evaluationProgress) {
        this.evaluationProgress = evaluationProgress;
    }

    public int getEvaluationMaxProgress() {
        return evaluationMaxProgress;
    }

    public void setEvaluationMaxProgress(int evaluationMaxProgress) {
        this.evaluationMaxProgress = evaluationMaxProgress;
    }
}
