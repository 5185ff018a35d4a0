package com.evrovo.yyb.microclass.exercise.bean;

/**
 * A row of the read-aloud exercise: type 0 a sentence, 1 the control row under the selected
 * sentence, which also shows the recording under way.
 */
public class VoiceItem extends ExerciseRowItem<VoiceItem, VoiceExerciseItem> {

    /**
     * The sentence was opened by a tap.
     */
    private boolean expansion;
    /**
     * A recording is under way, with its remaining and total time in ms.
     */
    private boolean evaluation;
    private int evaluationProgress;
    private int evaluationMaxProgress;

    public boolean isExpansion() {
        return expansion;
    }

    public VoiceItem setExpansion(boolean expansion) {
        this.expansion = expansion;
        return this;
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
