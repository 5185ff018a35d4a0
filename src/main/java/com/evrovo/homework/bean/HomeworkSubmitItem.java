package com.evrovo.homework.bean;

/**
 * The homework being done: what its pages key the progress they keep on the device with.
 */
public class HomeworkSubmitItem {

    private String homeworkId;

    public HomeworkSubmitItem(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }
}
