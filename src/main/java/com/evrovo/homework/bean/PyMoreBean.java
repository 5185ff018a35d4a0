package com.evrovo.homework.bean;

/**
 * An extra pinyin row shown under the sentence id.
 */
public class PyMoreBean {

    private String id;
    private String pinyin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
