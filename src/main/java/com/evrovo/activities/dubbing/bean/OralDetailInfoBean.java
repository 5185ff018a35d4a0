package com.evrovo.activities.dubbing.bean;

/**
 * An oral sentence of a textbook: its text, its recording on the server and the seconds allowed
 * for reading it.
 */
public class OralDetailInfoBean {

    private String id;
    private String text;
    private String mp3File;
    private int readTime;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getMp3File() {
        return mp3File;
    }

    public int getReadTime() {
        return readTime;
    }
}
