package com.evrovo.yyb.clazz.student.minegames.bean;

import java.util.List;

/**
 * The weak sentences of a learning report's period, and the earlier results as a JSON text of a
 * WordMineDataBean list.
 */
public class MineClearanceInfo {

    private List<WordMineDataBean> sentenceDetails;
    private String sentenceProData;

    public List<WordMineDataBean> getSentenceDetails() {
        return sentenceDetails;
    }

    public String getSentenceProData() {
        return sentenceProData;
    }
}
