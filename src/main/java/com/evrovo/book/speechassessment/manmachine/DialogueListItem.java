/*
 * A plain mutable holder with getters and setters and no logic of its own. Every field starts at
 * its Java default, so a new item has view type 0, is neither playing nor recording, scores 0, and
 * has no line, result or recording path until a setter fills it in. Nothing here keeps the
 * progress values within their maxima, or keeps the score in step with the stored result.
 */
package com.evrovo.book.speechassessment.manmachine;

import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.framework.speech.model.SpeechResult;

/**
 * A row of a dialogue list: its line, whether it is played (view type 0) or recorded by the
 * learner (view type 1), and the state of its playback and recording.
 */
public class DialogueListItem {

    /**
     * The line this row shows; null until setSpeechItem is called.
     */
    private SpeechEvaluationDetailItem speechItem;
    private int itemViewType;
    private boolean playing;
    /**
     * Playback position on the same scale as playMaxProgress; nothing here limits it to the range
     * 0 to that maximum.
     */
    private int playProgress;
    private int playMaxProgress;
    private boolean speeching;
    /**
     * Recording progress on the same scale as speechMaxProgress; nothing here checks the range
     * either.
     */
    private int speechProgress;
    private int speechMaxProgress;
    /**
     * Kept apart from speechResult, so a caller that stores a new result must also set the score.
     */
    private int score;
    private SpeechResult speechResult;
    /**
     * Null until a recording path is set.
     */
    private String evaluationPath;

    public SpeechEvaluationDetailItem getSpeechItem() {
        return speechItem;
    }

    public void setSpeechItem(SpeechEvaluationDetailItem speechItem) {
        this.speechItem = speechItem;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getPlayMaxProgress() {
        return playMaxProgress;
    }

    public void setPlayMaxProgress(int playMaxProgress) {
        this.playMaxProgress = playMaxProgress;
    }

    public boolean isSpeeching() {
        return speeching;
    }

    public void setSpeeching(boolean speeching) {
        this.speeching = speeching;
    }

    public int getSpeechProgress() {
        return speechProgress;
    }

    public void setSpeechProgress(int speechProgress) {
        this.speechProgress = speechProgress;
    }

    public int getSpeechMaxProgress() {
        return speechMaxProgress;
    }

    public void setSpeechMaxProgress(int speechMaxProgress) {
        this.speechMaxProgress = speechMaxProgress;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public SpeechResult getSpeechResult() {
        return speechResult;
    }

    public void setSpeechResult(SpeechResult speechResult) {
        this.speechResult = speechResult;
    }

    public String getEvaluationPath() {
        return evaluationPath;
    }

    public void setEvaluationPath(String evaluationPath) {
        this.evaluationPath = evaluationPath;
    }
}
