package com.evrovo.bean;

/**
 * One recorded line of a dialogue as it is saved on the server, so that the dialogue can be
 * shared. The setters return the item, so a record is built in one chain.
 */
public class UploadRecordItem {

    private String unitId;
    private int sort;
    private String oralunitDetailEn;
    private String oralunitDetailId;
    private String oralunitDetailZh;
    private String unitConfigId;
    /**
     * The uploaded recording's name on the file server.
     */
    private String mp3File;

    public UploadRecordItem setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public UploadRecordItem setSort(int sort) {
        this.sort = sort;
        return this;
    }

    public UploadRecordItem setOralunitDetailEn(String oralunitDetailEn) {
        this.oralunitDetailEn = oralunitDetailEn;
        return this;
    }

    public UploadRecordItem setOralunitDetailId(String oralunitDetailId) {
        this.oralunitDetailId = oralunitDetailId;
        return this;
    }

    public UploadRecordItem setOralunitDetailZh(String oralunitDetailZh) {
        this.oralunitDetailZh = oralunitDetailZh;
        return this;
    }

    public UploadRecordItem setUnitConfigId(String unitConfigId) {
        this.unitConfigId = unitConfigId;
        return this;
    }

    public UploadRecordItem setMp3File(String mp3File) {
        this.mp3File = mp3File;
        return this;
    }
}
