package com.evrovo.framework.database.bean;

/**
 * A piece of homework finished on the device: its recordings' paths and scores (JSON arrays in
 * sentence order), their upload kind and the seconds spent, under hid (homework, question and
 * user ids joined).
 */
public class QuestionFinishInfo {

    private String hid;
    private String uploadType;
    private String mp3Urls;
    private String results;
    private int finish;
    private int useTime;

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getMp3Urls() {
        return mp3Urls;
    }

    public void setMp3Urls(String mp3Urls) {
        this.mp3Urls = mp3Urls;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    /**
     * 1 once every part has a result.
     */
    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    /**
     * Seconds spent on the homework so far.
     */
    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
