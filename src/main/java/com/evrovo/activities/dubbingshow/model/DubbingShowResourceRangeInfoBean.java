package com.evrovo.activities.dubbingshow.model;

/**
 * One sentence of a video: where it starts and ends in the video, in seconds, and its English
 * with the Chinese translation.
 */
public class DubbingShowResourceRangeInfoBean {

    private double startPoint;
    private double endPoint;
    private String english;
    private String translation;

    public double getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(double startPoint) {
        this.startPoint = startPoint;
    }

    public double getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(double endPoint) {
        this.endPoint = endPoint;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
