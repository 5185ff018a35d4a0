package com.evrovo.yyb.spoken.model;

/**
 * A row of the spoken sentences' list: the sentence and the row's state. View type 1 is the
 * expanded row with its buttons, 0 a collapsed one.
 */
public class SpokenNightHundredItem {

    private int itemViewType;
    private SpokenNightHundredBean spokenNightHundredBean;
    /**
     * The sentence's own audio is playing.
     */
    private boolean playSysAudio;
    /**
     * The learner's recording is playing.
     */
    private boolean playUserEvaluation;
    /**
     * The sentence is being recorded.
     */
    private boolean playAnim;

    public int getItemViewType() {
        return itemViewType;
    }

    public SpokenNightHundredItem setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
        return this;
    }

    public SpokenNightHundredBean getSpokenNightHundredBean() {
        return spokenNightHundredBean;
    }

    public SpokenNightHundredItem setSpokenNightHundredBean(SpokenNightHundredBean spokenNightHundredBean) {
        this.spokenNightHundredBean = spokenNightHundredBean;
        return this;
    }

    public boolean isPlaySysAudio() {
        return playSysAudio;
    }

    public void setPlaySysAudio(boolean playSysAudio) {
        this.playSysAudio = playSysAudio;
    }

    public boolean isPlayUserEvaluation() {
        return playUserEvaluation;
    }

    public void setPlayUserEvaluation(boolean playUserEvaluation) {
        this.playUserEvaluation = playUserEvaluation;
    }

    public boolean isPlayAnim() {
        return playAnim;
    }

    public void setPlayAnim(boolean playAnim) {
        this.playAnim = playAnim;
    }
}
