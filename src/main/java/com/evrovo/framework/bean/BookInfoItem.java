package com.evrovo.framework.bean;

/**
 * The textbook the learner chose: its version, grade and term.
 */
public class BookInfoItem {

    private String id;
    private String version;
    private String grade;
    private String fascicule;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getGrade() {
        return grade;
    }

    public String getFascicule() {
        return fascicule;
    }
}
