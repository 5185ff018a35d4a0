package com.evrovo.yyb.microclass.exercise.bean;

import com.evrovo.framework.speech.model.SpeechResult;

/**
 * A row of a micro-class exercise's list: its sentence (item), its view type, the state of its
 * audio and of the learner's recording, and the learner's result. S is the row's own class, which
 * the chained setters return.
 */
public abstract class ExerciseRowItem<S extends ExerciseRowItem<S, T>, T> {

    private int itemViewType;
    private T item;
    /**
     * The sentence's own audio is playing, with its position and length in ms.
     */
    private boolean playAudio;
    private int playAudioProgress;
    private int playAudioMaxProgress;
    /**
     * The learner's recording is playing, with its position and length in ms.
     */
    private boolean playEvaluation;
    private int playEvaluationProgress;
    private int playEvaluationMaxProgress;
    private SpeechResult evaluationResult;
    private int evaluationSocre;
    /**
     * The sentence as HTML, its words coloured by their scores.
     */
    private String contextSpannable;

    @SuppressWarnings("unchecked")
    public S setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
        return (S) this;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    @SuppressWarnings("unchecked")
    public S setItem(T item) {
        this.item = item;
        return (S) this;
    }

    public T getItem() {
        return item;
    }

    public boolean isPlayAudio() {
        return playAudio;
    }

    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    public void setPlayAudioProgress(int playAudioProgress) {
        this.playAudioProgress = playAudioProgress;
    }

    public void setPlayAudioMaxProgress(int playAudioMaxProgress) {
        this.playAudioMaxProgress = playAudioMaxProgress;
    }

    public boolean isPlayEvaluation() {
        return playEvaluation;
    }

    public void setPlayEvaluation(boolean playEvaluation) {
        this.playEvaluation = playEvaluation;
    }

    public void setPlayEvaluationProgress(int playEvaluationProgress) {
        this.playEvaluationProgress = playEvaluationProgress;
    }

    public void setPlayEvaluationMaxProgress(int playEvaluationMaxProgress) {
        this.playEvaluationMaxProgress = playEvaluationMaxProgress;
    }

    public SpeechResult getEvaluationResult() {
        return evaluationResult;
    }

    public void setEvaluationResult(SpeechResult evaluationResult) {
        this.evaluationResult = evaluationResult;
    }

    public int getEvaluationSocre() {
        return evaluationSocre;
    }

    public void setEvaluationSocre(int evaluationSocre) {
        this.evaluationSocre = evaluationSocre;
    }

    public String getContextSpannable() {
        return contextSpannable;
    }

    public void setContextSpannable(String contextSpannable) {
        this.contextSpannable = contextSpannable;
    }
}
