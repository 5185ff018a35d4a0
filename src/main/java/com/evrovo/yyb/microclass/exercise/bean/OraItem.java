package com.evrovo.yyb.microclass.exercise.bean;

/**
 * A row of the spoken dialogue exercise: type 0 a partner's line that plays, 1 the learner's line
 * to record, 2 a line of the result list.
 */
public class OraItem extends ExerciseRowItem<OraItem, OralunitExerciseDetailItem> {

    /**
     * The learner's photo, shown beside the learner's lines.
     */
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public OraItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }
}
