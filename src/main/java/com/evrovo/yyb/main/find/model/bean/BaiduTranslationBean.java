package com.evrovo.yyb.main.find.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Baidu's translation of a text: a source/result pair per paragraph.
 */
public class BaiduTranslationBean {

    @SerializedName("trans_result")
    private List<TransResultBean> transResult;

    public List<TransResultBean> getTransResult() {
        return transResult;
    }

    /**
     * One paragraph: src the text sent, dst its translation.
     */
    public static class TransResultBean {

        private String src;

        private String dst;

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }
    }
}
